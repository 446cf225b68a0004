/*
 * loan/locate answers with the zone nearest to latitude and longitude. The distance is squared,
 * with the longitude difference scaled by the cosine of the latitude. loan/list keeps the
 * institutions whose zones include zone_id; for loan_money 2 to 6 it also keeps only those whose
 * limits overlap that AMOUNTS range. It sorts them by the sort key and answers with page pg_id of
 * limit rows. count is the number of pages, rounded up.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the backend stand-in: the zone nearest to a position, and the loan list of a zone
 * (amount filter, sort, pages) with the promotion, the share data and the one-yuan offer.
 */
class LoanApi {
    /** The amount filters loan_money 2..6 sends (1, or anything else, is every amount): [low, high]. */
    private static final int[][] AMOUNTS = {{0, 999}, {1000, 5000}, {5001, 10000}, {10001, 50000},
            {50001, Integer.MAX_VALUE}};

    static void install(final LoanServer server) {
        final JSONObject data = LoanServer.data("loans.json");
        final JSONObject peacock = data.optJSONObject("peacock");
        final JSONObject share = data.optJSONObject("share");
        server.files.put("peacock.png", LoanServer.file("peacock.png"));

        // unsigned, and its details travel as plain JSON (the app reads them so)
        server.routePlain("loan/locate", call -> {
            double lat = Double.parseDouble(call.param("latitude"));
            double lng = Double.parseDouble(call.param("longitude"));
            JSONObject nearest = null;
            double best = Double.MAX_VALUE;
            JSONArray zones = data.optJSONArray("zones");
            for (int i = 0; i < zones.length(); i++) {
                JSONObject zone = zones.optJSONObject(i);
                double dLat = zone.optDouble("lat") - lat;
                double dLng = (zone.optDouble("lng") - lng) * Math.cos(Math.toRadians(lat));
                if (dLat * dLat + dLng * dLng < best) {
                    best = dLat * dLat + dLng * dLng;
                    nearest = zone;
                }
            }
            return LoanServer.Reply.ok(new JSONObject().put("zone_id", nearest.optInt("zone_id"))
                    .put("zone_name", nearest.optString("zone_name")));
        });

        server.route("loan/list", call -> {
            JSONObject user = server.user(call);
            if (call.uid() != 0 && user == null) {
                return LoanServer.Reply.fail(1005, "登录已失效，请重新登录");
            }
            int zone = call.intParam("zone_id");
            int money = call.intParam("loan_money");
            List<JSONObject> found = new ArrayList<>();
            boolean served = false, elsewhere = false;
            JSONArray all = data.optJSONArray("institutions");
            for (int i = 0; i < all.length(); i++) {
                JSONObject institution = all.optJSONObject(i);
                if (!serves(institution, zone)) {
                    elsewhere = true;
                    continue;
                }
                served = true;
                if (money < 2 || money > 6 || (institution.optInt("limit_min") <= AMOUNTS[money - 2][1]
                        && institution.optInt("limit_max") >= AMOUNTS[money - 2][0])) {
                    found.add(institution);
                }
            }
            if (!served) {
                return LoanServer.Reply.ok(null);
            }
            // sort_f 1 is rising, anything else falling; rate_sort orders by the rate
            final String key = call.param("sort").equals("rate_sort") ? "rate" : call.param("sort");
            Comparator<JSONObject> order = Comparator.comparingDouble(o -> o.optDouble(key, 0));
            found.sort(call.intParam("sort_f") == 1 ? order : order.reversed());
            int limit = Math.max(1, call.intParam("limit"));
            int page = Math.max(1, call.intParam("pg_id"));
            JSONArray rows = new JSONArray();
            for (int i = (page - 1) * limit; i < Math.min(found.size(), page * limit); i++) {
                rows.put(found.get(i));
            }
            JSONObject other = new JSONObject().put("share", new JSONObject()
                    .put("title", share.optString("title")).put("introduce", share.optString("introduce"))
                    .put("share_img", LoanServer.url("files/" + share.optString("img")))
                    .put("jump_url", LoanServer.url("page/" + share.optString("page"))));
            if (user != null) {
                // the offer: to register for a user without loans yet, to share for the others
                other.put("pop_box", new JSONObject().put("status", data.optInt("one_yuan"))
                        .put("type", user.optInt("loan_cnt") == 0 ? 2 : 1));
            }
            return LoanServer.Reply.ok(new JSONObject().put("data", rows)
                    .put("count", (found.size() + limit - 1) / limit)
                    .put("more_operate", elsewhere ? 1 : 0)
                    .put("peacock", new JSONObject().put("status", peacock.optString("status"))
                            .put("title", peacock.optString("title"))
                            .put("img_url", LoanServer.url("files/" + peacock.optString("img")))
                            .put("detail_url", LoanServer.url("page/" + peacock.optString("page"))))
                    .put("other", other));
        });
    }

    private static boolean serves(JSONObject institution, int zone) {
        JSONArray zones = institution.optJSONArray("zones");
        for (int i = 0; i < zones.length(); i++) {
            if (zones.optInt(i) == zone) {
                return true;
            }
        }
        return false;
    }
}
