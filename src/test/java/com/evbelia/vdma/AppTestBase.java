package com.evbelia.vdma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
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
        g.deleteRecursive(new File(Environment.getExternalStorageDirectory(), "EventLinkit"));
        g.deleteRecursive(new File(Environment.getExternalStorageDirectory(), "EventLinkitDocuments"));
    }

    /** Runs the main looper until the activity asks for another one, or the wait runs out. */
    protected static String nextStarted(Activity activity) {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
            }
        }
        return null;
    }
}
