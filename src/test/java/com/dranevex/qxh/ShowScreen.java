/*
 * Opens one activity under Robolectric against the test server and lets it run for three seconds.
 * It then prints the application class, the activity (marked when finishing), its title, and the
 * text of every visible TextView in the window, plus the latest dialog if it is still showing. The
 * system property "screen" names the activity class. When it is empty, the package's launch intent
 * decides.
 */
package com.dranevex.qxh;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test: opens the launcher screen (or the activity named by -Dscreen=) under Robolectric
 * against the server stand-in and prints what it shows. The build leaves it out of its test run;
 * README.md gives the command.
 */
public class ShowScreen extends AppTestCase {

    @Test
    public void show() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String screen = System.getProperty("screen", "");
        // An empty property selects the launcher intent, so with no argument the activity is the
        // one a user would open first.
        Intent intent = screen.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, screen);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        long end = System.currentTimeMillis() + 3000;
        // The condition depends only on time, so await keeps idling the main looper for the full
        // three seconds. During that time requests are answered and the screen settles.
        await(() -> System.currentTimeMillis() > end);

        System.out.println("application: " + app.getClass().getName());
        System.out.println("screen: " + type.getName() + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("title: " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    private static void print(View view, String indent) {
        // isShown is false when this view or any ancestor is hidden, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are walked depth-first in their order in the layout. The indent is
                // passed on unchanged, so the output is flat rather than nested.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
