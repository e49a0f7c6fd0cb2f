/*
 * Chooses the next verification step for the signed-in user from QxhApplication's current user.
 * findRouteItem scans verify_items up to three times with rising looseness, and getRouteName and
 * getRouteActivity map the item it finds to a name or a screen. Nothing is cached: each call reads
 * the current user again.
 */
package com.dranevex.qxh.util;

import android.app.Activity;

import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.activity.register.CaptureHeadActivity;
import com.dranevex.qxh.activity.register.CaptureIdentityActivity;
import com.dranevex.qxh.activity.register.InputEducationInfoActivity;
import com.dranevex.qxh.bean.User;
import com.dranevex.qxh.bean.VerifyItem;

/**
 * Which account-check step the current user has to do again, picked as the start screen does:
 * college_info first when it waits for upload or failed, then the first mandatory photo item that
 * does, then any other item that does.
 */
public class RouteHelper {

    private static boolean isOpen(VerifyItem item) {
        // Only items awaiting upload or that failed verification still need the user's action.
        return item.verify_state == VerifyItem.PENDING_UPLOAD || item.verify_state == VerifyItem.VERIFY_FAILED;
    }

    private static boolean isKnown(VerifyItem item) {
        // Restricts the later passes to the three names that have screens, so getRouteActivity is
        // never null when getRouteName is not.
        return "college_info".equalsIgnoreCase(item.name) || "photo_with_id".equalsIgnoreCase(item.name)
                || "photo".equalsIgnoreCase(item.name);
    }

    private static VerifyItem findRouteItem() {
        User user = QxhApplication.getCurrentUser();
        if (user == null || user.verify_items == null) {
            return null;
        }
        for (VerifyItem item : user.verify_items) {
            if ("college_info".equalsIgnoreCase(item.name) && isOpen(item)) {
                return item;
            }
        }
        for (VerifyItem item : user.verify_items) {
            // For example, an optional failed "photo" followed by a mandatory pending
            // "photo_with_id" gives "photo_with_id" here, before the last pass would pick "photo".
            if (item.mandatory_for_activate && isOpen(item) && isKnown(item)) {
                return item;
            }
        }
        for (VerifyItem item : user.verify_items) {
            if (isOpen(item) && isKnown(item)) {
                return item;
            }
        }
        return null;
    }

    /**
     * "photo", "photo_with_id" or "college_info"; null when nothing is to be done.
     */
    public static String getRouteName() {
        VerifyItem item = findRouteItem();
        // Returns the name as stored, in whatever case the server sent it.
        return item == null ? null : item.name;
    }

    /**
     * Screen of that step; null when nothing is to be done.
     */
    public static Class<? extends Activity> getRouteActivity() {
        String name = getRouteName();
        // Compares ignoring case to match findRouteItem, which also found the name ignoring case.
        if ("college_info".equalsIgnoreCase(name)) {
            return InputEducationInfoActivity.class;
        } else if ("photo_with_id".equalsIgnoreCase(name)) {
            return CaptureIdentityActivity.class;
        } else if ("photo".equalsIgnoreCase(name)) {
            return CaptureHeadActivity.class;
        }
        return null;
    }
}
