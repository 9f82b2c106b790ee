/*
 * Shows a live camera preview, scans each frame for barcodes and, on the first hit, hands the
 * decoded value on to the member registration screen. For an email barcode the value is its
 * address; otherwise it is the barcode's display text. The value is stored in the application-wide
 * Global object as sScannedQRCode. The detector and camera source are rebuilt on every onResume
 * and released in onPause. The surface callback and isSurfaceCreated decide whether the camera
 * starts as the surface appears or straight away on a surface that already exists.
 */
package com.evbelia.vdma;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

public class ScannedBarcodeActivity extends AppCompatActivity {
    SurfaceView surfaceView;
    TextView txtBarcodeValue;
    /**
     * Request code passed with the camera permission prompt; only its identity matters.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 201;
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    Intent intent;
    String intentData = "";
    boolean isEmail = false;
    /**
     * True while the preview surface exists. The surface callback sets and clears it, and the end
     * of initialiseDetectorsAndSources reads it.
     */
    boolean isSurfaceCreated = false;
    Global appState = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_barcode);
        initViews();
    }

    private void initViews() {
        txtBarcodeValue = (TextView) findViewById(R.id.txtBarcodeValue);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        // The application object, cast to Global, carries the scanned value to the next screen.
        appState = ((Global)getApplicationContext());
    }

    /**
     * Runs on every resume and builds a new detector and camera source each time, because onPause
     * releases the previous camera source.
     */
    private void initialiseDetectorsAndSources() {
        Toast.makeText(getApplicationContext(), "Barcode scanner started", Toast.LENGTH_SHORT).show();
        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();
        // The detector is attached to the camera source here, so every preview frame is passed to
        // it once the camera starts.
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build();
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                isSurfaceCreated = true;
                try {
                    if (ActivityCompat.checkSelfPermission(ScannedBarcodeActivity.this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        // start throws IOException if the surface cannot take the preview; the
                        // exception is only logged, and the screen stays without a preview.
                        cameraSource.start(surfaceView.getHolder());
                    } else {
                        // After a grant the preview starts when the screen resumes.
                        ActivityCompat.requestPermissions(ScannedBarcodeActivity.this, new
                                String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                isSurfaceCreated = false;
                // This only stops the preview; the camera source is released in onPause.
                cameraSource.stop();
            }
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {
            }
        });
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }
            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Detections arrive on the detector's worker thread, so all view and navigation
                // work is posted to the UI thread through txtBarcodeValue.
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {
                    txtBarcodeValue.post(new Runnable() {
                        public void run() {
                            // A code seen in several frames opens the registration once.
                            if (isFinishing()) return;
                            // Only the first detected barcode is used, even if a frame holds
                            // several.
                            if(barcodes.valueAt(0).email != null){
                                txtBarcodeValue.removeCallbacks(null);
                                intentData = barcodes.valueAt(0).email.address;
                                txtBarcodeValue.setText(intentData);
                                isEmail = true;
                                appState.sScannedQRCode = intentData;
                            }else{
                                isEmail = false;
                                intentData = barcodes.valueAt(0).displayValue;
                                txtBarcodeValue.setText(intentData);
                                appState.sScannedQRCode = intentData;
                            }
                            intent = new Intent(ScannedBarcodeActivity.this, RegistrationOrgMember.class);
                            startActivity(intent);
                            // Finishing keeps the scanner off the back stack, and isFinishing
                            // stops any later posted detections from opening the screen again.
                            finish();
                        }
                    });
                }
            }
        });
        // A surface that outlived the pause (e.g. behind the permission dialog) is not created
        // again, so the new camera source is started on it here.
        try {
            if (isSurfaceCreated && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                cameraSource.start(surfaceView.getHolder());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera so other apps can use it while this screen is paused; onResume
        // builds a new one.
        cameraSource.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initialiseDetectorsAndSources();
    }

    @Override
    public void onBackPressed() {
        // Back always goes to RegistrationOrg and closes the scanner, instead of returning to
        // whichever screen came before.
        intent = new Intent(ScannedBarcodeActivity.this, RegistrationOrg.class);
        startActivity(intent);
        finish();
    }
}
