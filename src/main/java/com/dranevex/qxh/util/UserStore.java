/*
 * Keeps the app's settings and caches in one private SharedPreferences file, and orders in a
 * second file per user. The typed getters tolerate a value written under another type by falling
 * back to the raw map entry. The current user shapes several key names: favourites and visits
 * embed its id, and orders use a file named after it. These methods therefore act on whoever is
 * current at the time of the call. Lists and objects are stored as Gson JSON text.
 */
package com.dranevex.qxh.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.bean.Merchant;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.bean.SplashConfig;
import com.dranevex.qxh.bean.User;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * App-wide key/value store on SharedPreferences, plus the cached user, merchant lists, orders and
 * favourites. The current user lives in QxhApplication; every save of the user also sets it there.
 * Reads of a missing key give "", 0 or false.
 */
public class UserStore {
    /**
     * Every plain value and cache below shares this file; only orders live elsewhere.
     */
    private static final String PREFS_NAME = "qxh_store";

    private static final String KEY_USER = "user";
    private static final String KEY_PAY_ACCOUNTS = "pay_accounts";
    private static final String KEY_SEARCH_HISTORY = "search_history";
    private static final String KEY_SPLASH_CONFIG = "splash_config";
    /**
     * Home list under "merchants", the per-category lists under "merchants_" + type.
     */
    private static final String KEY_MERCHANTS = "merchants";
    /**
     * Merchant visits of a user: "favorite_merchants_" + user id.
     */
    private static final String KEY_FAVORITE_VISITS = "favorite_merchants_";
    /**
     * The computed favourites of a user: user id + "favorites".
     */
    private static final String KEY_FAVORITES = "favorites";
    /**
     * How many merchant ids getFavorites sends.
     */
    private static final int FAVORITE_COUNT = 10;

    /**
     * Looked up on each call rather than kept in a field; Android returns the same instance per
     * name, so edits made by any method are seen by the others.
     */
    private static SharedPreferences prefs() {
        return QxhApplication.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Raw stored object of whatever type, or null when the key is missing; the typed getters use
     * it after a ClassCastException.
     */
    private static Object getValue(String key) {
        return prefs().getAll().get(key);
    }

    // ---- plain values ----

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    /**
     * A value stored under another type comes back as text, e.g. an int 5 reads as "5".
     */
    public static String getString(String key) {
        try {
            return prefs().getString(key, "");
        } catch (ClassCastException e) {
            return String.valueOf(getValue(key));
        }
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * A value stored as text or int is read as a number too; anything unreadable gives 0.
     */
    public static long getLong(String key) {
        // Example: "42" written by putString reads as 42, an int 5 as 5, and "abc" as 0.
        try {
            return prefs().getLong(key, 0L);
        } catch (ClassCastException e) {
            Object value = getValue(key);
            if (value instanceof Number) {
                return ((Number) value).longValue();
            }
            try {
                return Long.parseLong(String.valueOf(value).trim());
            } catch (NumberFormatException ex) {
                return 0L;
            }
        }
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /**
     * Same fallbacks as getLong; a stored long is narrowed by intValue.
     */
    public static int getInt(String key) {
        try {
            return prefs().getInt(key, 0);
        } catch (ClassCastException e) {
            Object value = getValue(key);
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
            try {
                return Integer.parseInt(String.valueOf(value).trim());
            } catch (NumberFormatException ex) {
                return 0;
            }
        }
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /**
     * A flag written as the text "true" (putString) counts as true as well, so both ways of
     * setting it read back the same.
     */
    public static boolean getBoolean(String key) {
        try {
            return prefs().getBoolean(key, false);
        } catch (ClassCastException e) {
            // Only the text "true", in any case, counts; an int 1 stored here reads as "1" and so
            // as false.
            return "true".equalsIgnoreCase(String.valueOf(getValue(key)));
        }
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * All keys go into one edit and one apply, so they disappear together.
     */
    public static void remove(String... keys) {
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    // ---- user ----

    /**
     * The current user, read from the store when QxhApplication holds none yet (start-up). Null
     * when nobody is saved.
     */
    public static User getUser() {
        // A user read from the store is not put into QxhApplication, so each such call parses the
        // JSON again until saveUser runs.
        User user = QxhApplication.getCurrentUser();
        if (user == null) {
            String json = getString(KEY_USER);
            if (!TextUtils.isEmpty(json)) {
                try {
                    user = new Gson().fromJson(json, User.class);
                } catch (Exception e) {
                    // Unreadable JSON is logged and treated as no user.
                    Logger.logError("stored user unreadable: " + e.getMessage());
                }
            }
        }
        return user;
    }

    /**
     * Keeps the user and makes it the current one.
     */
    public static void saveUser(User user) {
        // Set in memory first, so getUser sees the new user at once, even though apply writes the
        // file later.
        QxhApplication.setCurrentUser(user);
        putString(KEY_USER, new Gson().toJson(user));
    }

    public static void saveUserInfo(JSONObject data) {
        if (data != null) {
            saveUserInfo(data.toString());
        }
    }

    /**
     * Saves user JSON as the current user. When it is about the current user (same user_id, or
     * none given), the fields it carries replace the stored ones and the others stay, so a brief
     * profile without user_token keeps the session.
     */
    public static void saveUserInfo(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        Gson gson = new Gson();
        // Gson gives null for input such as the JSON literal null; nothing is saved then.
        JsonObject fresh = gson.fromJson(json, JsonObject.class);
        if (fresh == null) {
            return;
        }
        User current = getUser();
        JsonElement id = fresh.get("user_id");
        // Example: the stored user has id 7. JSON with user_id 7, or with no user_id, merges into
        // it; JSON with user_id 8 does not. When nobody is stored, only an id of 0 or a missing id
        // counts as the same user.
        boolean sameUser = id == null || !id.isJsonPrimitive() || id.getAsLong() == (current == null ? 0 : current.user_id);
        if (current != null && sameUser) {
            // The stored user, as a JSON tree, is the base, so fields absent from fresh keep their
            // old values.
            JsonObject merged = gson.toJsonTree(current).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : fresh.entrySet()) {
                // A null or empty token never overwrites the stored one, so the session survives a
                // profile refresh.
                if ("user_token".equals(entry.getKey()) && (entry.getValue().isJsonNull()
                        || TextUtils.isEmpty(entry.getValue().getAsString()))) {
                    continue;
                }
                merged.add(entry.getKey(), entry.getValue());
            }
            fresh = merged;
        }
        // When the ids differ or no user is stored, fresh is saved as it stands, and none of the
        // old user's fields carry over.
        saveUser(gson.fromJson(fresh, User.class));
    }

    /**
     * Logout: drops the user with its orders and the cached merchant lists and favourites. Device
     * settings (device id, first boot, city, flags) stay.
     */
    public static void clearCache() {
        // Cleared while the user is still current, because orderPrefs picks its file by the user
        // id.
        orderPrefs().edit().clear().apply();
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : prefs().getAll().keySet()) {
            // Visit counts under "favorite_merchants_<id>" match neither test, so they survive
            // logout; only the computed "<id>favorites" and the merchant lists go.
            if (key.startsWith(KEY_MERCHANTS) || key.endsWith(KEY_FAVORITES)) {
                editor.remove(key);
            }
        }
        editor.remove(KEY_USER);
        editor.remove("saved_repayment_no");
        editor.remove("saved_repayment_time");
        editor.remove("pay_amount_method");
        editor.apply();
        // The user becomes null only after the edits above are queued.
        QxhApplication.setCurrentUser(null);
    }

    /**
     * Removes every value whose key starts with one of the names, e.g. "merchants" removes all
     * cached merchant lists.
     */
    public static void clearCache(String[] names) {
        // Example: names {"merchants"} removes "merchants" and every "merchants_<type>"; the break
        // keeps a key from being removed twice when several names match.
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : prefs().getAll().keySet()) {
            for (String name : names) {
                if (key.startsWith(name)) {
                    editor.remove(key);
                    break;
                }
            }
        }
        editor.apply();
    }

    // ---- lists of strings ----

    private static List<String> readStringList(String key, TypeToken<List<String>> type) {
        // The token gives only the element type; every list here is a list of strings.
        List<String> list = null;
        String json = getString(key);
        if (!TextUtils.isEmpty(json)) {
            try {
                list = new Gson().fromJson(json, type.getType());
            } catch (Exception e) {
                Logger.logError("stored list unreadable: " + key);
            }
        }
        // A fresh ArrayList is returned even for a missing or unreadable value, so callers may add
        // and remove freely.
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    private static void writeStringList(String key, List<String> list) {
        // Always written with StringListType; the JSON is the same whichever token reads it back.
        putString(key, new Gson().toJson(list, new StringListType().getType()));
    }

    /**
     * Merchant account numbers already paid at, in the order first paid. Never null.
     */
    public static List<String> getPayAccounts() {
        return readStringList(KEY_PAY_ACCOUNTS, new PayAccountListType());
    }

    public static void savePayAccounts(List<String> accounts) {
        writeStringList(KEY_PAY_ACCOUNTS, accounts);
    }

    /**
     * Search words, newest first. Never null, and may be changed by the caller.
     */
    public static List<String> getSearchHistory() {
        return readStringList(KEY_SEARCH_HISTORY, new SearchHistoryListType());
    }

    public static void saveSearchHistory(List<String> history) {
        writeStringList(KEY_SEARCH_HISTORY, history);
    }

    // ---- merchants ----

    private static List<Merchant> readMerchants(String key) {
        // Null for both a missing and an unreadable list, so callers can tell "nothing cached"
        // from an empty list.
        String json = getString(key);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, new MerchantListType().getType());
        } catch (Exception e) {
            Logger.logError("stored merchants unreadable: " + key);
            return null;
        }
    }

    private static void writeMerchants(String key, List<Merchant> merchants) {
        putString(key, new Gson().toJson(merchants, new MerchantListType().getType()));
    }

    /**
     * First page of the home list as last loaded; null when none is stored.
     */
    public static List<Merchant> getMerchants() {
        return readMerchants(KEY_MERCHANTS);
    }

    public static void saveMerchants(List<Merchant> merchants) {
        writeMerchants(KEY_MERCHANTS, merchants);
    }

    /**
     * Keeps a category list; replace false appends to the stored one.
     */
    public static void saveMerchants(List<Merchant> merchants, int type, boolean replace) {
        // Example: 20 stored merchants plus a new page of 20 gives 40. With nothing stored, the
        // new page alone is written even when replace is false.
        List<Merchant> all = merchants;
        if (!replace) {
            List<Merchant> stored = readMerchants(KEY_MERCHANTS + "_" + type);
            if (stored != null) {
                stored.addAll(merchants);
                all = stored;
            }
        }
        writeMerchants(KEY_MERCHANTS + "_" + type, all);
    }

    /**
     * At most count merchants of a category list. Never null.
     */
    public static List<Merchant> getCachedMerchants(int type, int count) {
        // Example: 30 stored and count 10 gives a copy of the first 10; 5 stored gives all 5.
        List<Merchant> merchants = readMerchants(KEY_MERCHANTS + "_" + type);
        if (merchants == null) {
            return new ArrayList<Merchant>();
        }
        if (merchants.size() > count) {
            return new ArrayList<Merchant>(merchants.subList(0, count));
        }
        return merchants;
    }

    // ---- favourites: the merchants a user opens most ----

    private static long userIdForKeys() {
        // -1 when nobody is logged in, so logged-out visits share "favorite_merchants_-1" and
        // "-1favorites".
        User user = getUser();
        return user == null ? -1 : user.user_id;
    }

    private static String favoriteVisitsKey() {
        return KEY_FAVORITE_VISITS + userIdForKeys();
    }

    private static String favoritesKey() {
        // The name is the suffix so that clearCache's endsWith test catches every user's cached
        // favourites.
        return userIdForKeys() + KEY_FAVORITES;
    }

    /**
     * Counts a visit of the merchant's detail page. Visits are kept as "id,count,last time".
     */
    public static void saveMerchant(Merchant merchant) {
        // Visits to ids of zero or below are not counted.
        if (merchant == null || merchant.merchant_id <= 0) {
            return;
        }
        List<String> visits = readStringList(favoriteVisitsKey(), new MerchantVisitListType());
        int count = 0;
        String id = String.valueOf(merchant.merchant_id);
        // Every entry for this id is removed and the last count seen is kept, so the merchant ends
        // up with one entry.
        for (Iterator<String> it = visits.iterator(); it.hasNext(); ) {
            String[] parts = it.next().split(",");
            if (parts.length == 3 && parts[0].equals(id)) {
                count = Integer.parseInt(parts[1]);
                it.remove();
            }
        }
        // Example: "15,3,<old time>" becomes "15,4,<now>" and moves to the end of the list.
        visits.add(id + "," + (count + 1) + "," + System.currentTimeMillis());
        writeStringList(favoriteVisitsKey(), visits);
        // Drops the cached result so the next getFavorites recomputes with the new counts.
        remove(favoritesKey());
    }

    /**
     * Forgets the visits of one merchant.
     */
    public static void clearFavorite(long merchantId) {
        // Only the id field is compared, so even a malformed entry with that id is removed.
        List<String> visits = readStringList(favoriteVisitsKey(), new MerchantVisitListType());
        String id = String.valueOf(merchantId);
        for (Iterator<String> it = visits.iterator(); it.hasNext(); ) {
            if (it.next().split(",")[0].equals(id)) {
                it.remove();
            }
        }
        writeStringList(favoriteVisitsKey(), visits);
        remove(favoritesKey());
    }

    /**
     * Ids of the most visited merchants joined by commas, most visits first (the latest visit
     * first among equals); "" when there are none. Kept until the visits change.
     */
    public static String getFavorites() {
        // A stored "" also counts as cached, so an empty result is not recomputed until the visits
        // change.
        String key = favoritesKey();
        if (contains(key)) {
            return getString(key);
        }
        List<String> visits = readStringList(favoriteVisitsKey(), new MerchantVisitListType());
        final Map<PriorityEntry, String> ids = new HashMap<PriorityEntry, String>();
        List<PriorityEntry> entries = new ArrayList<PriorityEntry>();
        for (String visit : visits) {
            String[] parts = visit.split(",");
            // Entries without exactly three fields are left out of the ranking.
            if (parts.length == 3) {
                PriorityEntry entry = new PriorityEntry(Integer.parseInt(parts[1]), Long.parseLong(parts[2]));
                ids.put(entry, parts[0]);
                entries.add(entry);
            }
        }
        // First pass: latest visit first, so the stable second sort can break ties by time.
        Collections.sort(entries, new Comparator<PriorityEntry>() {
            @Override
            public int compare(PriorityEntry a, PriorityEntry b) {
                return a.timestamp == b.timestamp ? 0 : (a.timestamp > b.timestamp ? -1 : 1);
            }
        });
        // The sort is stable, so entries of equal priority stay newest first.
        Collections.sort(entries);
        StringBuilder favorites = new StringBuilder();
        // At most FAVORITE_COUNT ids; an id is written only after a comma when one precedes it.
        for (int i = 0; i < entries.size() && i < FAVORITE_COUNT; i++) {
            if (favorites.length() > 0) {
                favorites.append(",");
            }
            favorites.append(ids.get(entries.get(i)));
        }
        // Cached under the user's favourites key; saveMerchant and clearFavorite remove it.
        putString(key, favorites.toString());
        return favorites.toString();
    }

    // ---- orders of the current user, one value per order keyed by the padded order id ----

    private static SharedPreferences orderPrefs() {
        // A separate file per user id keeps users' orders apart; logged out, it is "orders_-1".
        return QxhApplication.instance.getSharedPreferences("orders_" + userIdForKeys(), Context.MODE_PRIVATE);
    }

    private static String orderKey(long orderId) {
        // Zero-padding to 19 digits makes text order match numeric order for non-negative ids,
        // e.g. 42 becomes "0000000000000000042", which sorts before "0000000000000000100".
        return String.format(Locale.US, "%019d", orderId);
    }

    /**
     * Stores the orders; one already stored under the same id is replaced.
     */
    public static void saveOrders(List<Order> orders) {
        if (orders == null || orders.isEmpty()) {
            return;
        }
        Gson gson = new Gson();
        SharedPreferences.Editor editor = orderPrefs().edit();
        for (Order order : orders) {
            // The key depends only on the id, so a second save of the same order overwrites the
            // first.
            editor.putString(orderKey(order.order_id), gson.toJson(order));
        }
        editor.apply();
    }

    /**
     * Stored orders as the order list requests them: a negative offset gives up to -offset orders
     * older than startId (startId -1: the newest ones), newest first; a positive offset gives up to
     * offset orders newer than startId, oldest first. Never null.
     */
    @SuppressWarnings("unchecked")
    public static List<Order> getOrders(long startId, int offset) {
        List<Order> result = new ArrayList<Order>();
        // Offset 0 asks for nothing.
        if (offset == 0) {
            return result;
        }
        Map<String, ?> all = orderPrefs().getAll();
        List<String> keys = new ArrayList<String>(all.keySet());
        // The sign of offset sets the walking direction, both for the sort and for the start test
        // below.
        OrderedStringComparator comparator = new OrderedStringComparator(offset);
        Collections.sort(keys, comparator);
        // With startId -1 there is no start key, so the walk begins at the first key in that
        // direction.
        String startKey = startId == -1 ? null : orderKey(startId);
        Gson gson = new Gson();
        for (String key : keys) {
            // Stops once |offset| orders are collected.
            if (result.size() >= Math.abs(offset)) {
                break;
            }
            // Only keys beyond the start id in the walking direction.
            if (startKey != null && comparator.compareStrings(key, startKey) <= 0) {
                continue;
            }
            try {
                // An unreadable order is logged and skipped, and it does not count towards the
                // limit.
                result.add(gson.fromJson(String.valueOf(all.get(key)), Order.class));
            } catch (Exception e) {
                Logger.logError("stored order unreadable: " + key);
            }
        }
        return result;
    }

    /**
     * Id of the newest stored order, -1 when none is stored.
     */
    public static long getLastOrderId() {
        long lastId = -1;
        // Padded keys parse back to plain ids; keys that are not numbers are ignored.
        for (String key : orderPrefs().getAll().keySet()) {
            try {
                lastId = Math.max(lastId, Long.parseLong(key));
            } catch (NumberFormatException e) {
                // not an order
            }
        }
        return lastId;
    }

    // ---- location and start screen ----

    /**
     * Keeps the last located position as text under last_latitude and last_longitude.
     */
    public static void saveLocation(double latitude, double longitude) {
        // SharedPreferences has no double type, and text keeps the full precision that putFloat
        // would lose.
        prefs().edit()
                .putString("last_latitude", String.valueOf(latitude))
                .putString("last_longitude", String.valueOf(longitude))
                .apply();
    }

    /**
     * The start-screen ad stored under splash_config, or null.
     */
    public static SplashConfig getSplashConfig() {
        String json = getString(KEY_SPLASH_CONFIG);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, SplashConfig.class);
        } catch (Exception e) {
            Logger.logError("stored splash config unreadable");
            return null;
        }
    }
}
