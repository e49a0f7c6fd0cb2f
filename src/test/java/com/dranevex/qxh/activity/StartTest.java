package com.dranevex.qxh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dranevex.qxh.AppTestCase;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.login.LoginActivity;
import com.dranevex.qxh.activity.register.InputPhoneNameCardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTestCase {

    @Test
    public void theLauncherShowsTheOfficialVersionDialogAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof QxhApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString()
                .contains("www.official-app.example"));
        dialog.findViewById(R.id.confirm).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void theWelcomePagesLeadToRegistrationLoginAndTheMainScreen() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(4, ((ViewPager) welcome.findViewById(R.id.container)).getAdapter().getCount());
        welcome.findViewById(R.id.bt_register).performClick();
        assertNext(welcome, InputPhoneNameCardActivity.class, "welcome");

        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.bt_login).performClick();
        assertNext(welcome, LoginActivity.class, "welcome");

        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.tv).performClick();
        assertNext(welcome, ContainerActivity.class, null);
    }

    private static void assertNext(WelcomeActivity welcome, Class<?> next, String refer) {
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        assertEquals(refer, intent.getStringExtra("refer"));
        assertTrue(welcome.isFinishing());
    }
}
