/*
 * Base for cases that change the server's data. Before each case it restarts the server so its
 * state is read again from the data file, and it clears the user cache. It also has helpers to
 * wait for the next activity the app starts and to write a picture file for upload flows.
 */
package com.dranevex.qxh.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.dranevex.qxh.AppTestCase;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.util.UserStore;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * For cases that change the server's data: each starts from the data file, signed out. Answers
 * to requests of the case before (the queue and the signed-in user are static) are let through
 * first, so they cannot sign that user in again.
 */
public abstract class FreshStateTestCase extends AppTestCase {

    @Before
    public void freshState() throws Exception {
        stopServer();
        // Stopping first keeps new answers out. The 50 ms pause gives answers already received
        // time to post to the main looper, and idle runs them here, before the cache is cleared
        // below.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        UserStore.clearCache();
        startServer();
    }

    /** Waits for the next screen the app starts (after a server answer) and returns its intent. */
    public static Intent awaitStarted() throws Exception {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes and returns the oldest started intent, so each call uses
        // up one screen start. A one-slot array carries it out of the lambda, which cannot assign
        // a local variable.
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A JPEG in the cache folder, as a camera or the gallery leaves one. */
    public static File picture(String name) throws Exception {
        File file = new File(QxhApplication.instance.getCacheDir(), name);
        // A blank 300 by 300 bitmap is enough for a valid JPEG. Quality 90 is written, replacing
        // any file of the same name.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
