/*
 * Shows a QR code for a new random UUID joined with "-" to the org id and member id from Global,
 * so each creation shows a different code. encodeAsBitmap turns ZXing's BitMatrix into an ARGB
 * bitmap of opaque black and white pixels.
 */
package com.evbelia.vdma;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.UUID;

public class GenerateQRCode extends AppCompatActivity {
    Global appState;
    ImageView imgBarcode;
    public static final int WHITE = 0xFFFFFFFF;
    public static final int BLACK = 0xFF000000;
    public static final int WIDTH = 400;
    public static final int HEIGHT = 400;
    public static final String STR = "A string to be encoded as QR code";
    Intent intent;
    String uniqueID="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_qrcode);
        appState = ((Global)getApplicationContext());

        imgBarcode=(ImageView)findViewById(R.id.imgBarcode);

        try {
             uniqueID = UUID.randomUUID().toString();
            // The encoded text has the form "<uuid>-<org id>-<member id>", using whatever values
            // Global holds at this moment.
            Bitmap bitmap = encodeAsBitmap(uniqueID+"-"+appState.sOrgId+"-"+appState.sMemberId);
            imgBarcode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

    }
  /**
   * Returns null when ZXing throws IllegalArgumentException, and lets WriterException propagate to
   * the caller. Width and height are read back from the matrix, and pixel (x, y) goes at index y*w
   * + x.
   */
  Bitmap encodeAsBitmap(String str) throws WriterException {
        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(str,
                    BarcodeFormat.QR_CODE, WIDTH, HEIGHT, null);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A stride of w with offset 0 copies the whole row-major array in one call.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
    @Override
    public void onBackPressed() {
        // Back opens MenuList and finishes this screen instead of popping the back stack.
        intent = new Intent(this, MenuList.class);
        startActivity(intent);
        finish();
    }
}
