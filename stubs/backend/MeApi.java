package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Part of the backend stand-in: the signed-in user's info and its saving, logout, the "my loans" red dot, the
 * app's share content and the newest app version.
 */
class MeApi {
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    static void install(final LoanServer server) {
        final JSONObject data = LoanServer.data("me.json");

        server.route("user/info", call -> {
            JSONObject user = server.user(call);
            return user == null ? unknownUser() : LoanServer.Reply.ok(info(user));
        });

        // the personal fields sent (the ones the app shows, plus account_zone_id); an empty one keeps what is stored
        server.route("user/save", call -> {
            JSONObject user = server.user(call);
            if (user == null) {
                return unknownUser();
            }
            for (String name : new String[]{"username", "iden_card", "education", "sex", "address", "zone_id", "card_no", "account_zone_id"}) {
                if (!call.param(name).isEmpty()) {
                    user.put(name, call.param(name));
                }
            }
            return new LoanServer.Reply(LoanServer.OK, "保存成功", info(user));
        });

        server.route("user/logout", call -> {
            JSONObject user = server.user(call);
            if (user == null) {
                return unknownUser();
            }
            user.put("logout_at", System.currentTimeMillis() / 1000);
            return LoanServer.Reply.ok(null);
        });

        // 1 while one of the user's orders waits for the user (a status listed in red_dot_status)
        server.route("user/reddot", call -> {
            JSONObject user = server.user(call);
            if (user == null) {
                return unknownUser();
            }
            JSONArray waiting = data.getJSONArray("red_dot_status");
            int dot = 0;
            for (JSONObject order : server.orders.values()) {
                for (int i = 0; i < waiting.length(); i++) {
                    if (order.optInt("uid") == user.getInt("uid") && order.optInt("r_status") == waiting.getInt(i)) {
                        dot = 1;
                    }
                }
            }
            return LoanServer.Reply.ok(new JSONObject().put("red_dot", dot));
        });

        // the link carries the sharing user, so a sign-up from it can be credited
        server.route("user/share", call -> {
            JSONObject share = new JSONObject(data.getJSONObject("share").toString());
            share.put("share_img", LoanServer.url(share.getString("share_img")))
                    .put("jump_url", LoanServer.url(share.getString("jump_url")) + "?from=" + call.uid());
            return LoanServer.Reply.ok(new JSONObject().put("share", share));
        });

        server.route("app/version", call -> {
            JSONObject version = new JSONObject(data.getJSONObject("version").toString());
            return LoanServer.Reply.ok(version.put("download_url", LoanServer.url(version.getString("download_url"))));
        });
    }

    /**
     * The user's record as the app gets it (user/info, and userinfo of a sign-in): personal fields
     * defaulted; card_check 0 asks to re-enter a stored ID that fails its check digit.
     */
    static JSONObject info(JSONObject user) throws JSONException {
        JSONObject info = new JSONObject(user.toString());
        JSONObject personal = LoanServer.data("me.json").getJSONObject("personal");
        for (Iterator<String> it = personal.keys(); it.hasNext(); ) {
            String name = it.next();
            if (!info.has(name)) {
                info.put(name, personal.get(name));
            }
        }
        return info.put("card_check", idValid(info.optString("iden_card")) ? 1 : 0);
    }

    private static LoanServer.Reply unknownUser() {
        return LoanServer.Reply.fail(9022, "用户不存在，请重新登录");
    }

    /** Empty, or 18 characters whose last is the check digit of the first 17. */
    private static boolean idValid(String id) {
        if (id.isEmpty()) {
            return true;
        }
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }
}
