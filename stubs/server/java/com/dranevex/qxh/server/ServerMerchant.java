/*
 * Stand-in for the app's HTTP backend (not the real service): merchant endpoints of the stand-in
 * server (banners, hot, nearby, category and search lists, cities, merchant detail and share texts,
 * street address of a point).
 */
package com.dranevex.qxh.server;

import com.dranevex.qxh.server.ServerModel.Banner;
import com.dranevex.qxh.server.ServerModel.City;
import com.dranevex.qxh.server.ServerModel.Discount;
import com.dranevex.qxh.server.ServerModel.Merchant;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ServerMerchant {

    static void register(QxhServer server) {
        server.route("merchantBanners", ServerMerchant::merchantBanners);
        server.route("hotMerchant", ServerMerchant::hotMerchant);
        server.route("nearbyMerchant", ServerMerchant::nearbyMerchant);
        server.route("merchantCities", ServerMerchant::merchantCities);
        server.route("merchantDetail", ServerMerchant::merchantDetail);
        server.route("merchantDetailByShortCode", ServerMerchant::merchantDetailByShortCode);
        server.route("merchantListByCategory", ServerMerchant::merchantListByCategory);
        server.route("merchantSearch", ServerMerchant::merchantSearch);
        server.route("merchantShareInfo", ServerMerchant::merchantShareInfo);
        server.route("reverseGeocode", ServerMerchant::reverseGeocode);
    }

    /** A request's point; the app sends 1000.0 when it has no fix. */
    static class Point {
        final double lat;
        final double lng;

        Point(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        /** null unless latitude and longitude are real coordinates. */
        static Point of(Call c) {
            double lat = c.doubleParam("latitude");
            double lng = c.doubleParam("longitude");
            if (Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                return null;
            }
            return new Point(lat, lng);
        }

        /** Haversine distance in metres. */
        double metresTo(double lat2, double lng2) {
            double dLat = Math.toRadians(lat2 - lat);
            double dLng = Math.toRadians(lng2 - lng);
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                    * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
            return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        }
    }

    /**
     * The city of the request: the city parameter when given (matched to a known city the way the
     * app matches located names, by prefix), else the nearest city whose radius holds the point,
     * else null.
     */
    static String resolveCity(Call c, Point point) {
        String param = c.param("city");
        if (param.length() > 0) {
            for (City city : c.state.cities) {
                if (param.startsWith(city.name) || city.name.startsWith(param)) return city.name;
            }
            return param;
        }
        if (point == null) return null;
        City best = null;
        double bestDistance = Double.MAX_VALUE;
        for (City city : c.state.cities) {
            double d = point.metresTo(city.latitude, city.longitude);
            if (d <= city.radius_km * 1000 && d < bestDistance) {
                best = city;
                bestDistance = d;
            }
        }
        return best == null ? null : best.name;
    }

    /** Merchants already online, in the city (remote ones are in every city; null = all). */
    static List<Merchant> onlineIn(Call c, String city) {
        List<Merchant> result = new ArrayList<Merchant>();
        long now = c.state.now();
        for (Merchant m : c.state.merchants) {
            if (m.online_time <= now && (city == null || m.remote || city.equals(m.city))) {
                result.add(m);
            }
        }
        return result;
    }

    /** The merchant as the app reads it: only running discounts, distance when a point is known. */
    static JsonObject merchantJson(Call c, Merchant m, Point point) {
        JsonObject json = QxhServer.GSON.toJsonTree(m).getAsJsonObject();
        json.remove("share");
        JsonArray discounts = new JsonArray();
        long now = c.state.now();
        for (Discount d : m.merchant_discount) {
            if (d.discount_begin_date <= now && now <= d.discount_end_date) {
                discounts.add(QxhServer.GSON.toJsonTree(d));
            }
        }
        json.add("merchant_discount", discounts);
        json.addProperty("distance", point == null || m.remote ? 0 : Math.round(point.metresTo(m.latitude, m.longitude)));
        return json;
    }

    static <T> List<T> page(List<T> all, int pageNo, int pageSize) {
        int from = Math.max(0, (pageNo - 1) * pageSize);
        if (from >= all.size()) return new ArrayList<T>();
        return all.subList(from, Math.min(all.size(), from + pageSize));
    }

    /** {city, total_count, list} for one page (page_no from 1, page_size) of the merchants. */
    static JsonObject merchantPage(Call c, List<Merchant> all, String city, Point point, int defaultSize) {
        int pageNo = Math.max(1, c.intParam("page_no", 1));
        int pageSize = Math.min(100, Math.max(1, c.intParam("page_size", defaultSize)));
        JsonArray list = new JsonArray();
        for (Merchant m : page(all, pageNo, pageSize)) {
            list.add(merchantJson(c, m, point));
        }
        JsonObject data = new JsonObject();
        if (city != null) data.addProperty("city", city);
        data.addProperty("total_count", all.size());
        data.add("list", list);
        return data;
    }

    /** latitude, longitude, city: the banners of the request's city (and those for every city). */
    static Reply merchantBanners(Call c) {
        String city = resolveCity(c, Point.of(c));
        JsonArray data = new JsonArray();
        for (Banner b : c.state.banners) {
            if (b.city == null || b.city.equals(city)) {
                data.add(QxhServer.GSON.toJsonTree(b));
            }
        }
        return Reply.ok(data);
    }

    /**
     * user_id, latitude, longitude, page_size, page_no, city: the merchants of the city, nearest
     * first when the point is known (remote ones after), else the most popular first.
     */
    static Reply hotMerchant(Call c) {
        final Point point = Point.of(c);
        String city = resolveCity(c, point);
        List<Merchant> all = onlineIn(c, city);
        sortByDistance(all, point);
        return Reply.ok(merchantPage(c, all, city, point, 10));
    }

    /** Nearest first when the point is known (remote ones after, by popularity), else the most popular first. */
    static void sortByDistance(List<Merchant> merchants, final Point point) {
        if (point != null) {
            merchants.sort((a, b) -> a.remote != b.remote ? (a.remote ? 1 : -1)
                    : a.remote ? b.hot - a.hot
                    : Double.compare(point.metresTo(a.latitude, a.longitude), point.metresTo(b.latitude, b.longitude)));
        } else {
            merchants.sort((a, b) -> b.hot - a.hot);
        }
    }

    /**
     * latitude, longitude, page_no, page_size, category (-1 all, 0 food, 1 entertainment, 2 life),
     * city, favorites (merchant ids, most visited first): one page of the city's merchants of the
     * category, the favourites first, then as hotMerchant orders them; data[category] holds
     * {total_count, list}.
     */
    static Reply merchantListByCategory(Call c) {
        Point point = Point.of(c);
        String city = resolveCity(c, point);
        int category = c.intParam("category", -1);
        List<Merchant> picked = new ArrayList<Merchant>();
        for (Merchant m : onlineIn(c, city)) {
            if (category < 0 || m.category == category) picked.add(m);
        }
        sortByDistance(picked, point);
        List<Merchant> all = new ArrayList<Merchant>();
        for (String id : c.param("favorites").split(",")) {
            for (Merchant m : picked) {
                if (String.valueOf(m.merchant_id).equals(id.trim()) && !all.contains(m)) all.add(m);
            }
        }
        for (Merchant m : picked) {
            if (!all.contains(m)) all.add(m);
        }
        JsonObject data = new JsonObject();
        data.add(String.valueOf(category), merchantPage(c, all, city, point, 10));
        return Reply.ok(data);
    }

    /**
     * name, latitude, longitude, city: the city's merchants whose name holds the words (any case),
     * ordered as hotMerchant orders them; data is the array, empty when none match.
     */
    static Reply merchantSearch(Call c) {
        c.require(c.has("name"), "INVALID_PARAM", "请输入商户名称");
        Point point = Point.of(c);
        String name = c.param("name").toLowerCase();
        List<Merchant> found = new ArrayList<Merchant>();
        for (Merchant m : onlineIn(c, resolveCity(c, point))) {
            if (m.short_name != null && m.short_name.toLowerCase().contains(name)) found.add(m);
        }
        sortByDistance(found, point);
        JsonArray data = new JsonArray();
        for (Merchant m : found) {
            data.add(merchantJson(c, m, point));
        }
        return Reply.ok(data);
    }

    /** merchant_id: the merchant's WeChat share texts, "" where it has none; HTTP 404 when unknown. */
    static Reply merchantShareInfo(Call c) {
        Merchant merchant = null;
        for (Merchant m : c.state.merchants) {
            if (m.merchant_id == c.longParam("merchant_id", -1) && m.online_time <= c.state.now()) merchant = m;
        }
        if (merchant == null) {
            return Reply.error(404, "MERCHANT_NOT_FOUND", "商户不存在");
        }
        ServerModel.MerchantShare share = merchant.share == null ? new ServerModel.MerchantShare() : merchant.share;
        JsonObject data = new JsonObject();
        data.addProperty("weixin_title", share.weixin_title == null ? "" : share.weixin_title);
        data.addProperty("weixin_desc", share.weixin_desc == null ? "" : share.weixin_desc);
        data.addProperty("weixin_link", share.weixin_link == null ? "" : share.weixin_link);
        data.addProperty("weixin_img_url", share.weixin_img_url == null ? "" : share.weixin_img_url);
        return Reply.ok(data);
    }

    /**
     * latitude, longitude (MapApi): the street address of the point, i.e. the address of the
     * nearest merchant of the city the point lies in, else the city's name, as
     * result.formatted_address; a point outside every known city has no address (NO_ADDRESS).
     */
    static Reply reverseGeocode(Call c) {
        Point point = Point.of(c);
        c.require(point != null, "INVALID_LOCATION", "位置信息有误");
        String city = resolveCity(c, point);
        if (city == null) {
            return Reply.fail("NO_ADDRESS", "无法获取该位置的地址");
        }
        String address = city;
        double best = Double.MAX_VALUE;
        for (Merchant m : c.state.merchants) {
            if (!m.remote && city.equals(m.city) && point.metresTo(m.latitude, m.longitude) < best) {
                best = point.metresTo(m.latitude, m.longitude);
                address = m.merchant_address;
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("formatted_address", address);
        result.addProperty("city", city);
        return Reply.ok(null).with("result", result);
    }

    /**
     * user_id, latitude, longitude, page_size, page_no, city: merchants with a place within
     * nearby_radius_m of the point, nearest first; none without a point.
     */
    static Reply nearbyMerchant(Call c) {
        final Point point = Point.of(c);
        String city = resolveCity(c, point);
        List<Merchant> near = new ArrayList<Merchant>();
        if (point != null) {
            for (Merchant m : onlineIn(c, null)) {
                if (!m.remote && point.metresTo(m.latitude, m.longitude) <= c.state.nearby_radius_m) {
                    near.add(m);
                }
            }
            near.sort((a, b) -> Double.compare(point.metresTo(a.latitude, a.longitude),
                    point.metresTo(b.latitude, b.longitude)));
        }
        return Reply.ok(merchantPage(c, near, city, point, 20));
    }

    /** The names of the opened cities. */
    static Reply merchantCities(Call c) {
        JsonArray data = new JsonArray();
        for (City city : c.state.cities) {
            if (city.opened) data.add(city.name);
        }
        return Reply.ok(data);
    }

    /** merchant_account_no, split_desc: one online merchant, HTTP 404 when unknown. */
    static Reply merchantDetail(Call c) {
        return merchantReply(c, c.state.merchantByAccount(c.param("merchant_account_no")));
    }

    /** merchant_short_code: one online merchant, HTTP 404 when unknown. */
    static Reply merchantDetailByShortCode(Call c) {
        return merchantReply(c, c.state.merchantByShortCode(c.param("merchant_short_code")));
    }

    static Reply merchantReply(Call c, Merchant m) {
        if (m == null || m.online_time > c.state.now()) {
            return Reply.error(404, "MERCHANT_NOT_FOUND", "商户不存在");
        }
        return Reply.ok(merchantJson(c, m, Point.of(c)));
    }
}
