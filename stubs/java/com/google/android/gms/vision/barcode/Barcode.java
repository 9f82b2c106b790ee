/*
 * Stand-in for Play services vision's Barcode (not served): the value found in a code, and the
 * e-mail address when the code holds one.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int ALL_FORMATS = 0;

    public String rawValue;
    public String displayValue;
    public Email email;

    public static class Email {
        public String address;
    }
}
