/*
 * Base class for the app's Robolectric tests. Once per test class it starts a QxhServer, which the
 * app's requests reach, and stops it afterwards. Before each test it clears static app state and
 * grants location; after each test it cancels the requests still in RequestHelper's static Volley
 * queue. Robolectric runs the main looper only when told, and Volley answers on its own threads
 * and posts results to that looper. So tests drive the UI and then call await or awaitRequests to
 * idle the looper until the outcome shows. signIn writes a user from the server's state into
 * UserStore, as a login answer would.
 */
package com.dranevex.qxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.android.volley.RequestQueue;
import com.dranevex.qxh.activity.ContainerActivity;
import com.dranevex.qxh.activity.register.RegisterSuccessActivity;
import com.dranevex.qxh.api.RequestHelper;
import com.dranevex.qxh.location.LocationManager;
import com.dranevex.qxh.server.QxhServer;
import com.dranevex.qxh.server.ServerModel;
import com.dranevex.qxh.util.UserStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Runs a test class under Robolectric with the server stand-in listening where ApiUrls points
 * (qxh.server.port), loaded afresh from its data for each class.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Shared by every test of the class. It is static so the static class hooks can reach it.
     * Subclasses stop and start it mid-class to reload data or to cut the network.
     */
    protected static QxhServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Integer.getInteger reads the JVM system property and falls back to 18080 when it is
        // unset or not an integer. The port must be the one the app's URLs name.
        server = QxhServer.start(Integer.getInteger("qxh.server.port", 18080));
    }

    @AfterClass
    public static void stopServer() {
        // Subclasses also call this directly, so between tests the server may already have been
        // stopped and started several times.
        server.stop();
    }

    /**
     * Each test gets a new app with empty preferences and folders, as a new process would, but
     * static fields outlive it: the current user (QxhApplication.onCreate would read the previous
     * test's back), the last fix and city, the location singleton holding the previous test's
     * application, and FileProvider's cache of the first test's folders (camera files of later
     * tests would fail). Location is granted, as on a phone that allowed it before.
     */
    @Before
    public void forgetStaticState() throws Exception {
        QxhApplication.setCurrentUser(null);
        // Both coordinates go back to the default, so the first location of a test is compared
        // with that default and not with the previous test's place.
        AppConfig.latitude = AppConfig.defaultCoordinate;
        AppConfig.longitude = AppConfig.defaultCoordinate;
        AppConfig.selectedCity = null;
        AppConfig.lastCurrentCity = null;
        // This static flag is set back to false so no test starts with the value another test
        // left.
        RegisterSuccessActivity.shown = false;
        // Both are private statics of the app's LocationManager, so reflection is the only way to
        // null them.
        for (String name : new String[]{"instance", "client"}) {
            Field field = LocationManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // sCache is FileProvider's private static map, keyed by authority. Once it is cleared, the
        // next lookup resolves the paths against this test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The grant is made on the shadow application. A test that needs the refused path revokes
        // the permission itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Answers still on their way belong to this test: they are dropped, so that none of them can
     * sign its user into the next test.
     */
    @After
    public void cancelRequests() throws Exception {
        // The queue stays null until the app has built one, for example in a test that sent no
        // request, so there is nothing to cancel.
        if (requestQueue() != null) {
            // The filter accepts every request. Volley does not deliver the answer of a cancelled
            // request, so late answers never reach listeners.
            requestQueue().cancelAll(request -> true);
        }
    }

    /**
     * Reads RequestHelper's private static queue. It returns null before the app has created the
     * queue.
     */
    protected static RequestQueue requestQueue() throws Exception {
        Field queue = RequestHelper.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        return (RequestQueue) queue.get(null);
    }

    /**
     * Runs the main looper until every request sent so far has been answered and delivered, and
     * nothing is left on the main looper that could send another (a fix or broadcast posted
     * before, or by, the last answer).
     */
    public static void awaitRequests() throws Exception {
        // Volley keeps every request that has been added but not yet finished in mCurrentRequests.
        // A request leaves the set only after its answer has been delivered on the main looper, so
        // an empty set means every answer has run.
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        // The queue must already exist: with no queue, reading this instance field throws.
        Set<?> requests = (Set<?>) current.get(requestQueue());
        await(() -> {
            // Volley guards this set with its own monitor. Locking it here gives a consistent view
            // while network threads add or remove requests.
            synchronized (requests) {
                // Both must hold at the same moment. The set can be empty while a location update
                // or broadcast is still queued on the looper, about to send a new request.
                return requests.isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
    }

    /**
     * Runs the main looper until the condition holds: Volley answers on its own threads and posts
     * the result back to the main looper.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The limit is ten seconds of wall-clock time. The assertion below then fails the test
        // with "timed out" instead of letting it hang.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle runs every message queued on the main looper, including answers Volley posted
            // from its worker threads.
            shadowOf(Looper.getMainLooper()).idle();
            // The 5 ms pause gives the network threads time to work between checks.
            Thread.sleep(5);
        }
        // One last idle after the condition holds runs whatever the final delivery posted, so the
        // caller sees its side effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Brings the stopped home screen back with a flow's intent as the system does for its launch
     * mode: singleTask closes the screens above the one home screen and hands it the intent.
     */
    public static ContainerActivity backHome(ActivityController<ContainerActivity> home, Intent intent) throws Exception {
        // If the target were not the home screen with singleTask in the manifest, the system would
        // start a new instance. Reusing this controller would then not match what a device does.
        assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(intent.getComponent(), 0).launchMode);
        // The order follows the system: the intent reaches onNewIntent first, then the stopped
        // activity restarts and resumes. get returns the same instance that was stopped.
        return home.newIntent(intent).restart().resume().get();
    }

    /** Signs the user with this phone in as a login answer does: its profile with a new token. */
    public static ServerModel.User signIn(String cellphone) throws Exception {
        // The user comes from the server's live state, and issueToken creates a token that this
        // server will accept on later requests.
        ServerModel.User user = server.state().userByPhone(cellphone);
        // Serialising with the server's own Gson gives the same field names that a login answer
        // carries.
        JSONObject profile = new JSONObject(QxhServer.GSON.toJson(user));
        profile.put("user_token", server.state().issueToken(user));
        UserStore.saveUserInfo(profile);
        return user;
    }
}
