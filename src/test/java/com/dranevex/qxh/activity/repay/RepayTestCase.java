/*
 * Base for the repay tests. Before each test it reloads users, repayments and banks into the
 * running stub server and signs in. It offers helpers to build an intent for a screen, start an
 * activity from an intent, wait for and check the next started screen, and read a TextView. Tests
 * chain them as open(next(activity, Expected.class)), so each step both asserts and hands back the
 * screen to drive next.
 */
package com.dranevex.qxh.activity.repay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dranevex.qxh.AppTestCase;
import com.dranevex.qxh.server.ServerModel;
import com.dranevex.qxh.server.ServerState;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Repay tests change what the user owes, so each test gets the server's users, repayments and banks
 * afresh from its data (sessions stay, so answers still on their way from an earlier test do not
 * end this one's session).
 */
public abstract class RepayTestCase extends AppTestCase {

    /**
     * Tests read balances and bound cards from this user after server calls, which holds only
     * while it is the object the server state changes.
     */
    protected ServerModel.User user;

    @Before
    public void freshServerAndSignIn() throws Exception {
        ServerState fresh;
        // The qxh.server.data system property can point the reload at another data file.
        try (Reader reader = Files.newBufferedReader(Paths.get(System.getProperty("qxh.server.data",
                "stubs/server/data.json")), StandardCharsets.UTF_8)) {
            fresh = ServerState.load(reader);
        }
        ServerState state = server.state();
        // The fields are swapped under the state's lock, so code that synchronizes on it sees them
        // change together.
        synchronized (state) {
            state.users = fresh.users;
            state.repayments = fresh.repayments;
            state.banks = fresh.banks;
            // Emptying these keeps repay requests and pay nonces from an earlier test from
            // counting in this one.
            state.repayRequests.clear();
            state.payNonces.clear();
        }
        user = signIn("13800138000");
    }

    public static Intent screen(Class<? extends Activity> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** Starts the activity of the intent (its component names the class). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the activity to start the next screen, checks its class and returns its intent. */
    public static Intent next(Activity activity, Class<?> expected) throws Exception {
        try {
            // A timeout becomes an assertion that names the latest toast, which is where these
            // screens report a refusal.
            await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        } catch (AssertionError e) {
            throw new AssertionError("no next screen; toast " + ShadowToast.getTextOfLatestToast());
        }
        // Unlike peek, getNextStartedActivity takes the intent off the queue, so the next call
        // waits for the following screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
