/*
 * Robolectric tests of the QR code screens and the notification list. qrCode renders
 * GenerateQRCode for org 103, member 2 and takes the bitmap from its image view. scan grants the
 * camera, gives a picture to CameraSource and runs the surface callbacks so that
 * ScannedBarcodeActivity begins reading. The tests decode the generated code with ZXing, check
 * that a scan opens RegistrationOrgMember with the read text in Global.sScannedQRCode, and check
 * that AllNotifications lists the NotificationData table. lensCovered clears the picture after
 * each test so it cannot reach the next one.
 */
package com.evbelia.vdma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class CodesTest extends AppTestBase {

    private Bitmap qrCode() {
        // Org and member are set before the activity is built, because the generated code embeds
        // them.
        g.sOrgId = "103";
        g.sMemberId = "2";
        GenerateQRCode a = Robolectric.buildActivity(GenerateQRCode.class).setup().get();
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imgBarcode)).getDrawable()).getBitmap();
    }

    private ScannedBarcodeActivity scan(Bitmap picture) {
        shadowOf(g).grantPermissions(Manifest.permission.CAMERA);
        CameraSource.setPicture(picture);
        ScannedBarcodeActivity a = Robolectric.buildActivity(ScannedBarcodeActivity.class).setup().get();
        SurfaceView surface = (SurfaceView) a.findViewById(R.id.surfaceView);
        // The surface callbacks are run by hand here, so the activity's surfaceCreated handling
        // runs exactly as it would when the view appears.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        return a;
    }

    @After
    public void lensCovered() {
        CameraSource.setPicture(null);
    }

    @Test
    public void generatedQrCodeHoldsUuidOrgAndMember() throws Exception {
        Bitmap code = qrCode();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        // RGBLuminanceSource expects one ARGB int per pixel, row by row, which is the layout
        // getPixels fills when the stride equals the width.
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // The expected text is a lowercase UUID in 8-4-4-4-12 hex groups followed by "-103-2", the
        // org and member ids set in qrCode.
        assertTrue(text, text.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}-103-2"));
    }

    @Test
    public void scannedQrCodeGoesToMemberRegistration() {
        ScannedBarcodeActivity a = scan(qrCode());
        assertEquals(RegistrationOrgMember.class.getName(), nextStarted(a));
        assertTrue(g.sScannedQRCode.endsWith("-103-2"));
        // The screen must show exactly the text it stored in Global.
        assertEquals(g.sScannedQRCode, ((TextView) a.findViewById(R.id.txtBarcodeValue)).getText().toString());
    }

    @Test
    public void codeSeenInSeveralFramesOpensRegistrationOnce() {
        Bitmap code = qrCode();
        // A null picture keeps the camera from delivering frames, so only the two frames pushed
        // into the detector below, which is read from the field barcodeDetector, reach the
        // activity.
        ScannedBarcodeActivity a = scan(null);
        Detector<?> detector = ReflectionHelpers.getField(a, "barcodeDetector");
        detector.receiveFrame(new Frame.Builder().setBitmap(code).build());
        detector.receiveFrame(new Frame.Builder().setBitmap(code).build());
        assertEquals(RegistrationOrgMember.class.getName(), nextStarted(a));
        // The same code seen in two frames must start one registration; a second started activity
        // here would mean the first frame's handling ran again.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void grantingTheCameraStartsThePreview() {
        // The camera permission is not granted yet, so creating the surface should only trigger a
        // request for it.
        CameraSource.setPicture(qrCode());
        ActivityController<ScannedBarcodeActivity> screen = Robolectric.buildActivity(ScannedBarcodeActivity.class).setup();
        ScannedBarcodeActivity a = screen.get();
        SurfaceView surface = (SurfaceView) a.findViewById(R.id.surfaceView);
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(g).grantPermissions(Manifest.permission.CAMERA);
        // Pausing and resuming after the grant must start the preview and the scan without a new
        // surface callback.
        screen.pause().resume();
        assertEquals(RegistrationOrgMember.class.getName(), nextStarted(a));
    }

    @Test
    public void scannedEmailCodeGivesTheAddress() throws Exception {
        // The code is painted with the app's BLACK and WHITE values, and the expected result is
        // the address without the "mailto:" prefix.
        com.google.zxing.common.BitMatrix m = new com.google.zxing.MultiFormatWriter().encode("mailto:asha@vdma.example", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                picture.setPixel(x, y, m.get(x, y) ? GenerateQRCode.BLACK : GenerateQRCode.WHITE);
            }
        }
        ScannedBarcodeActivity a = scan(picture);
        assertEquals(RegistrationOrgMember.class.getName(), nextStarted(a));
        assertEquals("asha@vdma.example", g.sScannedQRCode);

        // A fresh screen, because Back must lead to org registration, not member registration.
        a = Robolectric.buildActivity(ScannedBarcodeActivity.class).setup().get();
        a.onBackPressed();
        assertEquals(RegistrationOrg.class.getName(), nextStarted(a));
    }

    @Test
    public void notificationsAreListedWithDocumentLinks() {
        // Records are type and text joined by '#' and closed by '~'. The expected display turns
        // backslashes into slashes and the space into %20.
        g.InitTableWithThis(g.NotificationData, "New task#Check stand 12~Document#Document at C:\\docs\\Site Plan.pdf~");
        AllNotifications a = Robolectric.buildActivity(AllNotifications.class).setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler_view);
        // Measuring and laying out the list makes the RecyclerView create its row views; before
        // this, getChildAt would find nothing.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView first = (TextView) list.getChildAt(0).findViewById(R.id.tvData);
        assertEquals("Check stand 12", first.getText().toString());
        TextView doc = (TextView) list.getChildAt(1).findViewById(R.id.tvData);
        assertEquals("Document at C:/docs/Site%20Plan.pdf", doc.getText().toString());
        assertEquals("Document", ((TextView) list.getChildAt(1).findViewById(R.id.tvNotificationFor)).getText().toString());

        a.onBackPressed();
        assertEquals(MenuList.class.getName(), nextStarted(a));
    }

    @Test
    public void noNotificationsIsTold() {
        Robolectric.buildActivity(AllNotifications.class).setup();
        // With an empty NotificationData table, the screen shows a dialog instead of a list.
        assertEquals("No new notifications present", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
