/*
 * Drives the college-information step of registration, InputEducationInfoActivity, through its
 * school, degree and entry-year pickers, then checks what the server and the app's current user
 * hold. Picking a school is a chain: the form starts ChooseCityActivity, which starts
 * ChooseSchoolActivity, and the test carries each result back by hand from the innermost screen
 * outward. The helpers are static and package-visible, so other tests can reuse them. The tests
 * cover a successful submission followed by the limit-reveal screen, a checked city row out of
 * sight, and the rejection paths.
 */
package com.dranevex.qxh.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranevex.qxh.AppTestCase;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.ContainerActivity;
import com.dranevex.qxh.bean.VerifyItem;
import com.dranevex.qxh.server.ServerModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class AccountCollegeTest extends AppTestCase {

    /** Signs the user in with the college step still to do; returns the screen with its options loaded. */
    static InputEducationInfoActivity open(String cellphone) throws Exception {
        // college_info is set back to PENDING_UPLOAD on the server before signIn, so the user who
        // signs in has the college step still to do, whatever the seeded state was.
        for (ServerModel.VerifyItem item : server.state().userByPhone(cellphone).verify_items) {
            if ("college_info".equals(item.name)) item.verify_state = ServerModel.PENDING_UPLOAD;
        }
        signIn(cellphone);
        InputEducationInfoActivity activity = Robolectric.buildActivity(InputEducationInfoActivity.class).setup().get();
        // The supported cities arrive by request. Touching the school field before they load would
        // hand the city screen no list.
        await(() -> activity.supportedCities != null);
        return activity;
    }

    static void touch(Activity activity, int spinnerId) {
        // A bare ACTION_UP at (0,0) is all the school, degree and entry-year fields need to open
        // their pickers; the tests never perform a click on them.
        activity.findViewById(spinnerId).dispatchTouchEvent(
                MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
    }

    static void tapRow(ListView list, String text) {
        // Items are compared with equals, so the adapter must hold strings. A row view is built
        // fresh because performItemClick needs one, and a missing text fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    /** School field: city list, then the city's colleges (tapped, or typed when not listed). */
    static void pickSchool(InputEducationInfoActivity activity, String city, String school) throws Exception {
        touch(activity, R.id.sp_school);
        // This is the intent that the school-field touch started; ChooseCityActivity is built from
        // it, so the cities extra reaches it.
        Intent toCity = shadowOf(activity).getNextStartedActivity();
        ChooseCityActivity cities = Robolectric.buildActivity(ChooseCityActivity.class, toCity).setup().get();
        tapRow((ListView) cities.findViewById(R.id.lv_city), city);
        await(() -> shadowOf(cities).peekNextStartedActivity() != null);
        Intent toSchool = shadowOf(cities).getNextStartedActivity();
        ChooseSchoolActivity schools = Robolectric.buildActivity(ChooseSchoolActivity.class, toSchool).setup().get();
        // The school list comes from the extra the city screen passed on. A listed school is
        // tapped; any other is typed into cet_school and confirmed, which is how an unlisted
        // college gets submitted.
        if (toSchool.getStringArrayListExtra("supported_schools").contains(school)) {
            tapRow((ListView) schools.findViewById(R.id.lv_schools), school);
        } else {
            ((EditText) schools.findViewById(R.id.cet_school)).setText(school);
            schools.findViewById(R.id.bt_confirm).performClick();
        }
        // Robolectric does not deliver results between activities, so the school result goes to
        // the city screen first. That makes the city screen set its own result, which is then
        // given to the form. In the other order, the city screen would have no result to pass on.
        shadowOf(cities).receiveResult(toSchool, Activity.RESULT_OK, shadowOf(schools).getResultIntent());
        shadowOf(activity).receiveResult(toCity, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
    }

    /** Picks a row of the degree or entry-year dialog; -1 is the last row. */
    static void choose(Activity activity, int spinnerId, int row) {
        touch(activity, spinnerId);
        // The picker is taken as the latest dialog, so it must be read right after the touch that
        // opened it.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // A negative row maps to the last index; for example, a list of 6 rows gives row 5.
        row = row < 0 ? list.getAdapter().getCount() - 1 : row;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    static Intent submit(InputEducationInfoActivity activity) throws Exception {
        ((EditText) activity.findViewById(R.id.cet_major)).setText("计算机系");
        // The test requires the next button to be enabled once the school, degree, entry year and
        // major are all set.
        assertTrue(activity.findViewById(R.id.bt_next).isEnabled());
        activity.findViewById(R.id.bt_next).performClick();
        // Submitting is asynchronous, so the test waits for the next screen before it returns that
        // intent.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void collegeInfoIsPickedAndSentThenTheNewLimitIsRevealed() throws Exception {
        InputEducationInfoActivity activity = open("13800138001");
        pickSchool(activity, "北京", "京华大学");
        // Row 1 of the degree list and row 0 of the entry years; the reveal text later names the
        // tier these rows lead to.
        choose(activity, R.id.sp_degree, 1);
        choose(activity, R.id.sp_entrance_time, 0);

        assertEquals(CalculateRPActivity.class.getName(), submit(activity).getComponent().getClassName());
        ServerModel.User user = server.state().userByPhone("13800138001");
        assertEquals("京华大学", user.org);
        // The server's user already holds 2000, but the app's cached current user updates later,
        // hence the wait.
        assertEquals(2000, user.credit_limit.intValue());
        await(() -> QxhApplication.getCurrentUser().credit_limit.intValue() == 2000);

        CalculateRPActivity reveal = Robolectric.buildActivity(CalculateRPActivity.class).setup().get();
        // setup() does not give the window focus, so the focus call is made by hand; the next
        // button appears only after it.
        reveal.onWindowFocusChanged(true);
        await(() -> reveal.findViewById(R.id.bt_rp_next).getVisibility() == View.VISIBLE);
        String desc = ((TextView) reveal.findViewById(R.id.tv_rp_desc)).getText().toString();
        assertEquals("你的先花额度是\n2000元\n本科新生额度", desc);
        reveal.findViewById(R.id.bt_rp_next).performClick();
        // the head photo is the next step still to do
        assertEquals(CaptureHeadActivity.class.getName(),
                shadowOf(reveal).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCityIsCheckedWhenTheOneChosenBeforeIsOffScreen() throws Exception {
        ArrayList<String> names = new ArrayList<String>();
        // Forty cities with the last one preselected means the checked row is not among the row
        // views laid out at the top. Tapping row 0 must still mark it, on the very view that was
        // tapped.
        for (int i = 0; i < 40; i++) names.add("城市" + i);
        ChooseCityActivity cities = Robolectric.buildActivity(ChooseCityActivity.class, new Intent()
                .putExtra("supported_cities", names).putExtra("city", "城市39")).setup().get();
        ListView list = (ListView) cities.findViewById(R.id.lv_city);
        View row = list.getChildAt(0);
        list.performItemClick(row, 0, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_img).getVisibility());
    }

    @Test
    public void anUntakenCollegeFailsTheItemAndAFinishedCourseRejects() throws Exception {
        InputEducationInfoActivity activity = open("13800138003");
        touch(activity, R.id.sp_school);
        ChooseCityActivity cities = Robolectric.buildActivity(ChooseCityActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // A city with no schools raises a toast, and no school screen starts.
        tapRow((ListView) cities.findViewById(R.id.lv_city), "成都");
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("该城市暂无开通学校", ShadowToast.getTextOfLatestToast());

        // A typed, unlisted school makes the server fail the college item. The app then goes home
        // on tab 2, with the reject comment and the VERIFY_FAILED state on the cached user.
        pickSchool(activity, "北京", "无名学院");
        choose(activity, R.id.sp_degree, 1);
        choose(activity, R.id.sp_entrance_time, 0);
        Intent home = submit(activity);
        assertEquals(ContainerActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(2, home.getIntExtra("tab", -1));
        assertEquals("暂不支持无名学院的学生申请", QxhApplication.getCurrentUser().reject_comment);
        for (VerifyItem item : QxhApplication.getCurrentUser().verify_items) {
            if ("college_info".equals(item.name)) assertEquals(VerifyItem.VERIFY_FAILED, item.verify_state);
        }

        // a course that began too long ago to be running still
        pickSchool(activity, "武汉", "江城师范学院");
        // Only the entry year changes, to the last row. The degree picked earlier stays, and
        // submit types the major again; this time the server rejects the whole account.
        choose(activity, R.id.sp_entrance_time, -1);
        assertEquals(2, submit(activity).getIntExtra("tab", -1));
        assertEquals("REJECT", server.state().userByPhone("13800138003").state);
    }
}
