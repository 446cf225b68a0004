package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Part of the backend stand-in: the user's loan orders (server.orders, made by the applications):
 * list, detail, the status the user declares (11 = repaid), the order's web pages, its agreement and
 * signing it (which pays the loan out).
 */
class OrderApi {

    static void install(final LoanServer server) {
        final JSONObject data = LoanServer.data("order.json");

        // the signed-in user's orders, each with the name of its status
        server.route("order/list", call -> {
            if (server.user(call) == null) {
                return LoanServer.Reply.fail(1003, "请先登录");
            }
            JSONArray list = new JSONArray();
            for (JSONObject order : server.orders.values()) {
                if (order.optInt("uid") == call.uid()) {
                    list.put(new JSONObject(order.toString())
                            .put("status_text", data.getJSONObject("status_names").optString(order.optString("r_status"))));
                }
            }
            return LoanServer.Reply.ok(list);
        });

        server.route("order/detail", call -> {
            JSONObject order = order(server, call);
            return order == null ? notFound() : LoanServer.Reply.ok(order);
        });

        // st is the status the user declares; an approved loan must be withdrawn before it is repaid
        server.route("order/status", call -> {
            JSONObject order = order(server, call);
            if (order == null) {
                return notFound();
            }
            int shown = data.getJSONObject("declared_status").optInt(call.param("st"), -1);
            if (shown < 0) {
                return LoanServer.Reply.fail(3003, "状态错误");
            }
            for (int i = 0; i < data.getJSONArray("withdraw_first").length(); i++) {
                if (order.optInt("r_status") == data.getJSONArray("withdraw_first").getInt(i)) {
                    return LoanServer.Reply.fail(4002, "请先提现");
                }
            }
            order.put("st", call.intParam("st")).put("r_status", shown);
            return LoanServer.Reply.ok(null);
        });

        // type 1 product page, 2 repayment page, 3 withdraw page of the order
        server.route("order/h5", call -> {
            JSONObject order = order(server, call);
            if (order == null) {
                return notFound();
            }
            String page = data.getJSONObject("h5_pages").optString(call.param("type"));
            if (page.isEmpty()) {
                return LoanServer.Reply.fail(3003, "类型错误");
            }
            return LoanServer.Reply.ok(new JSONObject()
                    .put("url", LoanServer.url("page/order/" + call.param("id") + "/" + page)));
        });

        server.route("order/agreements", call -> {
            JSONObject order = order(server, call);
            if (order == null) {
                return notFound();
            }
            String html = data.getString("agreement")
                    .replace("{bank}", order.getJSONObject("bank").optString("name")).replace("{id}", call.param("id"));
            for (Iterator<String> names = order.keys(); names.hasNext(); ) {
                String name = names.next();
                html = html.replace("{" + name + "}", order.get(name).toString());
            }
            return LoanServer.Reply.ok(new JSONObject().put("r_agreements", html));
        });

        // signing the agreement of an approved loan pays it out
        server.route("order/sign", call -> {
            JSONObject order = order(server, call);
            if (order == null) {
                return notFound();
            }
            JSONObject sign = data.getJSONObject("sign");
            if (order.optInt("r_status") != sign.getInt("from")) {
                return LoanServer.Reply.fail(3004, "该借款无需签约");
            }
            order.put("signed", 1).put("r_status", sign.getInt("to"));
            return new LoanServer.Reply(LoanServer.OK, "签约成功，款项将打入您的银行卡", null);
        });
    }

    /** The order `id` of the calling user, or null. */
    private static JSONObject order(LoanServer server, LoanServer.Call call) {
        JSONObject order = server.orders.get(call.intParam("id"));
        return order != null && order.optInt("uid") == call.uid() ? order : null;
    }

    private static LoanServer.Reply notFound() {
        return LoanServer.Reply.fail(3001, "订单不存在");
    }
}
