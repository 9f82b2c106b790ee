/*
 * Stand-in for Play services vision's CameraSource (not served). The camera is a device this
 * machine lacks: setPicture(Bitmap) says what is in front of the lens, and start() hands that
 * picture to the detector as a frame on a background thread (nothing when no picture is set).
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {
    private static volatile Bitmap picture;
    private final Detector<?> detector;
    private volatile boolean running;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public static void setPicture(Bitmap bitmap) {
        picture = bitmap;
    }

    public CameraSource start(SurfaceHolder holder) throws IOException {
        running = true;
        final Bitmap bitmap = picture;
        if (bitmap != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (running) {
                        detector.receiveFrame(new Frame.Builder().setBitmap(bitmap).build());
                    }
                }
            }, "CameraSource").start();
        }
        return this;
    }

    public void stop() {
        running = false;
    }

    public void release() {
        stop();
        detector.release();
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
