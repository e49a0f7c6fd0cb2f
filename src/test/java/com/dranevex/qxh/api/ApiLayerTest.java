/*
 * Exercises the request layer against the stub server. One test calls the cities request and
 * checks that the callback receives exactly the cities the server state marks as opened. The other
 * empties the server's sessions so that a profile request is refused. It then checks that
 * DialogResponseListener shows the server's message, logs out once it is confirmed and opens
 * ContainerActivity on tab 2.
 */
package com.dranevex.qxh.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dranevex.qxh.AppTestCase;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BarcodeResultActivity;
import com.dranevex.qxh.activity.ContainerActivity;
import com.dranevex.qxh.server.ServerModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class ApiLayerTest extends AppTestCase {

    @Test
    public void openedCitiesArriveThroughTheCallback() throws Exception {
        // The callback fills this list when the answer arrives, and the test waits until it is not
        // empty.
        final List<JSONObject> answers = new ArrayList<>();
        MerchantRequests.loadCities(new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                // Any network error fails the test at once, without waiting for the timeout.
                fail("network error " + error);
            }

            @Override
            public void onSuccess(JSONObject response) {
                answers.add(response);
            }
        });
        await(() -> !answers.isEmpty());

        JSONArray cities = answers.get(0).getJSONArray("data");
        List<String> opened = new ArrayList<>();
        // The expected names are the server's opened cities; closed ones must not be returned.
        for (ServerModel.City city : server.state().cities) {
            if (city.opened) {
                opened.add(city.name);
            }
        }
        assertEquals("SUCCESS", answers.get(0).getString("status"));
        // Equal counts plus every returned name being opened make the two sets match, in whatever
        // order.
        assertEquals(opened.size(), cities.length());
        for (int i = 0; i < cities.length(); i++) {
            assertTrue(opened.contains(cities.getString(i)));
        }
    }

    @Test
    public void anExpiredSessionShowsTheServerMessageThenLogsOut() throws Exception {
        signIn("13800138000");
        // Clearing the sessions after signing in makes the server refuse the still-held login as
        // expired.
        server.state().sessions.clear();
        // The activity serves only as a host for the dialog the listener shows.
        BarcodeResultActivity activity = Robolectric.buildActivity(BarcodeResultActivity.class,
                new Intent().putExtra("result", "x")).setup().get();

        UserApi.loadProfile(new DialogResponseListener(activity, null));
        await(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's text is the message the server sent with the refusal.
        assertEquals("登录已过期，请重新登录", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.confirm).performClick();
        // Logging out completes after the dialog is confirmed, so it is awaited.
        await(() -> !QxhApplication.isUserLoggedIn());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), next.getComponent().getClassName());
        // The next screen is ContainerActivity with its tab extra set to 2.
        assertEquals(2, next.getIntExtra("tab", -1));
    }
}
