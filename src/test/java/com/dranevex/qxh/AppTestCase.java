package com.dranevex.qxh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dranevex.qxh.server.QxhServer;
import com.dranevex.qxh.server.ServerModel;
import com.dranevex.qxh.util.UserStore;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Runs a test class under Robolectric with the server stand-in listening where ApiUrls points
 * (qxh.server.port), loaded afresh from its data for each class.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static QxhServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = QxhServer.start(Integer.getInteger("qxh.server.port", 18080));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds: Volley answers on its own threads and posts
     * the result back to the main looper.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs the user with this phone in as a login answer does: its profile with a new token. */
    public static ServerModel.User signIn(String cellphone) throws Exception {
        ServerModel.User user = server.state().userByPhone(cellphone);
        JSONObject profile = new JSONObject(QxhServer.GSON.toJson(user));
        profile.put("user_token", server.state().issueToken(user));
        UserStore.saveUserInfo(profile);
        return user;
    }
}
