package com.evbelia.vdma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.EditText;

import com.evbelia.vdma.services.UploadService;

import fieldportal.FieldPortalServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Each test starts with empty tables: the app's folders on external storage are removed. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Global g;

    @Before
    public void clearTables() {
        g = (Global) RuntimeEnvironment.getApplication();
        // The app's tables are files under these two folders, so deleting them gives every table
        // empty.
        g.deleteRecursive(new File(Environment.getExternalStorageDirectory(), "EventLinkit"));
        g.deleteRecursive(new File(Environment.getExternalStorageDirectory(), "EventLinkitDocuments"));
    }

    /** Lets the app's background tasks end, so none of them writes into the next test's tables. */
    @After
    public void finishBackgroundTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this task runs only after every
        // task queued before it. After 60 s the test goes on without failing.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(60, TimeUnit.SECONDS);
    }

    /** Starts the server stand-in (once) with its seed state. */
    protected FieldPortalServer server() throws Exception {
        return FieldPortalServer.startOnce();
    }

    /** One run of the background upload, as the timer starts it. */
    protected void upload() {
        // handleIntent runs the service's work on the test thread, so it has finished when this
        // returns.
        Robolectric.buildIntentService(UploadService.class, new Intent(g, UploadService.class)).create().handleIntent();
    }

    /** Runs the main looper, letting background work go on, until the condition holds or 20 s pass. */
    protected static boolean waitFor(BooleanSupplier condition) {
        // 1000 rounds of 20 ms sleep is 20 s of real time. Each round also moves the main looper
        // clock 50 ms.
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Clears the interrupt flag and keeps polling.
                Thread.interrupted();
            }
        }
        return false;
    }

    /** The class of the next activity the given one starts (the system's own screens left out). */
    protected static String nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // Skips started intents that name no component, such as choosers and implicit system
            // intents.
            do {
                next[0] = shadowOf(activity).getNextStartedActivity();
            } while (next[0] != null && next[0].getComponent() == null);
            return next[0] != null;
        });
        // null when nothing was started within the wait.
        return next[0] == null ? null : next[0].getComponent().getClassName();
    }

    /** The session of member 2 of org 103, as a login leaves it. */
    protected void session() {
        g.sOrgId = "103";
        g.sOrgName = "VDMA";
        g.sMemberId = "2";
        g.sLoggedUserId = "ravi@member.example";
        g.sUserId = "ravi@member.example";
        g.sLoggedUserName = "Ravi Iyer";
    }

    /** A file in the Download folder, as the document picker hands it on. */
    protected static Uri picked(String name) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        f.getParentFile().mkdirs();
        // The file's content is its own name, so a copy can be matched to the file it came from.
        Files.write(f.toPath(), name.getBytes());
        // Document id "primary:Download/<name>", URL-encoded (%3A is ':', %2F is '/'). It points
        // at the file written above.
        return Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2F" + name);
    }

    /** The picker's answer when several files are chosen. */
    protected static Intent several(Uri first, Uri second) {
        ClipData clip = ClipData.newRawUri("files", first);
        clip.addItem(new ClipData.Item(second));
        Intent several = new Intent();
        several.setClipData(clip);
        return several;
    }

    /** A document on a volume other than the primary one, as the document picker hands it on. */
    protected static Uri pickedElsewhere(String name) {
        // Names a non-primary volume. No file is written for it.
        return Uri.parse("content://com.android.externalstorage.documents/document/1A2B-3C4D%3ADownload%2F" + name);
    }

    /** The root of the volume holding the app's first storage dir (/storage/emulated/0 on a phone). */
    protected static String volumeRoot(Context context) {
        // A path like "/storage/emulated/0/Android/data/..." splits into ["", "storage",
        // "emulated", "0", ...]. Parts 1 to 3 give "/storage/emulated/0", so the path must have at
        // least four parts.
        String[] dir = context.getExternalFilesDirs(null)[0].getPath().split("/");
        return "/" + dir[1] + "/" + dir[2] + "/" + dir[3];
    }

    protected String table(String name) {
        return g.GetContentsGenTable(name);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    protected void noNetwork() {
        ConnectivityManager cm = (ConnectivityManager) g.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
