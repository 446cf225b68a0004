/*
 * Builds one catalogue at install: the institutions of forms.json, plus every other institution of
 * loans.json's list under its name, each filled with the defaults for the keys it lacks. The
 * routes then read that catalogue and the signed-in user's JSON object from server.user(call).
 * form/get shows each field with the value stored on the user under its key. form/select and apply
 * write the values they accept back onto that user. bank/bind stores the card under bankdata,
 * which auth/info and apply (when authen_book is 1) read. apply also adds an order with the next
 * free id and an HTML page for it, and answers with that page's url.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the backend stand-in: each institution's details and dynamic form (xd_id) with the
 * user's stored values, single-choice saves, applications (which make orders), banks, card binding,
 * the authorization record and image upload.
 */
class FormApi {

    static void install(final LoanServer server) {
        final JSONObject data = LoanServer.data("forms.json");
        final JSONArray banks = data.optJSONArray("banks");
        final JSONArray list = LoanServer.data("loans.json").optJSONArray("institutions");
        final JSONObject institutions = catalogue(data, list);

        // an institution's details: its list terms with what its authorization and application need
        server.route("loan/detail", call -> {
            for (int i = 0; i < list.length(); i++) {
                JSONObject terms = list.getJSONObject(i);
                if (terms.getString("id").equals(call.param("id"))) {
                    JSONObject details = new JSONObject(institutions.getJSONObject(call.param("id")).toString());
                    details.remove("form");
                    details.remove("banks");
                    for (String name : new String[]{"id", "limit_min", "limit_max", "rate", "date_max"}) {
                        details.put(name, terms.get(name));
                    }
                    return LoanServer.Reply.ok(details.put("agree", LoanServer.url("page/authorize/" + call.param("id"))));
                }
            }
            return LoanServer.Reply.fail(3001, "没有该机构");
        });

        // the user's authorization record: its id and the bank card bank/bind stored
        server.route("auth/info", call -> {
            JSONObject user = server.user(call);
            if (user == null) {
                return LoanServer.Reply.fail(1003, "请先登录");
            }
            return LoanServer.Reply.ok(new JSONObject().put("aid", "" + user.getInt("uid")).putOpt("data", user.opt("bankdata")));
        });

        // the institution's form, each field showing what the user stored under its key
        server.route("form/get", call -> {
            JSONObject institution = institutions.optJSONObject(call.param("xd_id"));
            if (institution == null) {
                return LoanServer.Reply.fail(3001, "该机构暂无表单");
            }
            JSONObject user = server.user(call);
            JSONArray form = new JSONArray(institution.getJSONArray("form").toString());
            for (int i = 0; i < form.length(); i++) {
                JSONArray fields = form.getJSONObject(i).getJSONArray("fields");
                for (int j = 0; j < fields.length(); j++) {
                    JSONObject field = fields.getJSONObject(j);
                    field.put("defaultValue", user == null ? "" : user.optString(field.getString("key")));
                }
            }
            return LoanServer.Reply.ok(form);
        });

        // one single-choice field of any form, saved as soon as it is picked
        server.route("form/select", call -> {
            JSONObject user = server.user(call);
            if (user == null) {
                return LoanServer.Reply.fail(1003, "请先登录");
            }
            for (String key : call.params.keySet()) {
                JSONObject field = findField(institutions, key);
                if (field != null && "3".equals(field.optString("type"))) {
                    if (!has(field, "value", call.param(key))) {
                        return LoanServer.Reply.fail(3002, field.optString("emptymsg"));
                    }
                    user.put(key, call.param(key));
                    return LoanServer.Reply.ok(null);
                }
            }
            return LoanServer.Reply.fail(3002, "没有该选项");
        });

        server.route("form/apply", call -> apply(server, institutions, call, 1));
        server.route("form/h5apply", call -> apply(server, institutions, call, 2));

        server.route("bank/list", call -> LoanServer.Reply.ok(banksOf(banks, institutions.optJSONObject(call.param("xd_id")))));

        server.route("bank/bind", call -> {
            JSONObject user = server.user(call);
            if (user == null) {
                return LoanServer.Reply.fail(1003, "请先登录");
            }
            if (call.param("name").isEmpty() || call.param("idcard").isEmpty()) {
                return LoanServer.Reply.fail(4001, "请先完善姓名和身份证号");
            }
            if (!call.param("phone").matches("1[3-9]\\d{9}")) {
                return LoanServer.Reply.fail(4002, "手机号错误");
            }
            if (!call.param("bank_card").matches("\\d{12,19}")) {
                return LoanServer.Reply.fail(4003, "银行卡号错误");
            }
            JSONArray accepted = banksOf(banks, institutions.optJSONObject(call.param("xd_id")));
            for (int i = 0; i < accepted.length(); i++) {
                JSONObject bank = accepted.getJSONObject(i);
                if (bank.getString("bankCode").equals(call.param("openbank"))) {
                    user.put("card_no", call.param("bank_card")).put("bankdata", new JSONObject()
                            .put("openbank", bank.getString("name")).put("bank_card", call.param("bank_card"))
                            .put("mobile", call.param("phone")));
                    return LoanServer.Reply.ok(null);
                }
            }
            return LoanServer.Reply.fail(4004, "该机构不支持此银行");
        });

        // image = the picture's bytes in Base64; kept in files, answered with its url
        server.route("image/upload", call -> {
            if (server.user(call) == null) {
                return LoanServer.Reply.fail(1003, "请先登录");
            }
            byte[] image;
            try {
                image = Base64.getDecoder().decode(call.param("image"));
            } catch (IllegalArgumentException e) {
                image = new byte[0];
            }
            boolean png = image.length > 4 && image[0] == (byte) 0x89 && image[1] == 'P' && image[2] == 'N';
            boolean jpeg = image.length > 4 && image[0] == (byte) 0xFF && image[1] == (byte) 0xD8;
            if (!png && !jpeg) {
                return LoanServer.Reply.fail(5001, "图片格式错误");
            }
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(image)) {
                name.append(String.format("%02x", b));
            }
            name.append(png ? ".png" : ".jpg");
            server.files.put(name.toString(), image);
            return LoanServer.Reply.ok(new JSONObject().put("url", LoanServer.url("files/" + name)));
        });
    }

    /**
     * An application to the institution xd_id: the amount and term of the form's first group and
     * every other field must be filled; those are stored on the user, and an order is made whose
     * page url is answered.
     */
    private static LoanServer.Reply apply(LoanServer server, JSONObject institutions, LoanServer.Call call, int isH5)
            throws Exception {
        JSONObject user = server.user(call);
        JSONObject institution = institutions.optJSONObject(call.param("xd_id"));
        if (user == null) {
            return LoanServer.Reply.fail(1003, "请先登录");
        }
        if (institution == null) {
            return LoanServer.Reply.fail(3001, "没有该机构");
        }
        if (institution.getInt("authen_book") == 1 && !user.has("bankdata")) {
            return LoanServer.Reply.fail(3005, "请先绑定银行卡");
        }
        JSONArray form = institution.getJSONArray("form");
        int money = 0;
        String term = "";
        Map<String, String> values = new LinkedHashMap<>();
        for (int i = 0; i < form.length(); i++) {
            JSONArray fields = form.getJSONObject(i).getJSONArray("fields");
            for (int j = 0; j < fields.length(); j++) {
                JSONObject field = fields.getJSONObject(j);
                String value = call.param(field.getString("key"));
                if (i > 0 && value.isEmpty() && institution.getInt("authen_book") == 1) {
                    // applied from the authorization screen: the app checked the form, only amount and term come
                    continue;
                }
                boolean ok;
                if (i == 0 && j == 0) {
                    // the amount: on the range by its scale, or one of the option names
                    ok = "1".equals(field.optString("type")) ? value.matches("\\d+") && inRange(field, Integer.parseInt(value))
                            : has(field, "name", value);
                } else if ("3".equals(field.optString("type"))) {
                    ok = has(field, "value", value);
                } else {
                    ok = !value.isEmpty();
                }
                if (!ok) {
                    return LoanServer.Reply.fail(3003, field.optString("emptymsg"));
                }
                if (i > 0) {
                    values.put(field.getString("key"), value);
                } else if (j == 0) {
                    money = Integer.parseInt(value);
                } else if (j == 1) {
                    term = value;
                }
            }
        }
        for (Map.Entry<String, String> value : values.entrySet()) {
            user.put(value.getKey(), value.getValue());
        }
        int id = 1;
        for (int orderId : server.orders.keySet()) {
            id = Math.max(id, orderId + 1);
        }
        String[] unitCount = term.split("-");
        JSONObject order = new JSONObject().put("id", id).put("uid", call.uid()).put("xd_id", call.intParam("xd_id"))
                .put("name", institution.getString("name"))
                .put("created_at", "" + System.currentTimeMillis() / 1000)
                .put("bank", new JSONObject().put("name", institution.getString("name"))
                        .put("contact_tel", institution.getString("contact_tel")))
                .put("money", money)
                .put("month", "2".equals(unitCount[0]) ? Integer.parseInt(unitCount[1]) : 0)
                .put("loanday", "1".equals(unitCount[0]) ? Integer.parseInt(unitCount[1]) : 0)
                .put("is_monitor", institution.getInt("is_monitor")).put("is_h5", isH5).put("r_status", 1)
                .put("whether_pay", institution.getInt("whether_pay")).put("pay_type", institution.getInt("pay_type"))
                .put("which_form", institution.getInt("which_form")).put("authen_book", institution.getInt("authen_book"));
        server.orders.put(id, order);
        server.pages.put("apply/" + id, "<html><body><h1>" + institution.getString("name") + "</h1><p>申请编号 " + id
                + (money > 0 ? "，借款 " + money + " 元" : "") + "</p></body></html>");
        return LoanServer.Reply.ok(new JSONObject().put("url", LoanServer.url("page/apply/" + id)).put("id", id));
    }

    /** forms.json's institutions and every other one of the loan list, each with the defaults for what it does not set. */
    private static JSONObject catalogue(JSONObject data, JSONArray list) {
        try {
            JSONObject institutions = data.getJSONObject("institutions");
            JSONObject defaults = data.getJSONObject("defaults");
            for (int i = 0; i < list.length(); i++) {
                String id = list.getJSONObject(i).getString("id");
                JSONObject institution = institutions.has(id) ? institutions.getJSONObject(id)
                        : new JSONObject().put("name", list.getJSONObject(i).getString("name"));
                for (Iterator<String> names = defaults.keys(); names.hasNext(); ) {
                    String name = names.next();
                    if (!institution.has(name)) {
                        institution.put(name, defaults.get(name));
                    }
                }
                institutions.put(id, institution);
            }
            return institutions;
        } catch (JSONException e) {
            throw new IllegalStateException("data file forms.json", e);
        }
    }

    private static JSONObject findField(JSONObject institutions, String key) throws Exception {
        for (Iterator<String> ids = institutions.keys(); ids.hasNext(); ) {
            JSONArray form = institutions.getJSONObject(ids.next()).getJSONArray("form");
            for (int i = 1; i < form.length(); i++) {
                JSONArray fields = form.getJSONObject(i).getJSONArray("fields");
                for (int j = 0; j < fields.length(); j++) {
                    if (fields.getJSONObject(j).getString("key").equals(key)) {
                        return fields.getJSONObject(j);
                    }
                }
            }
        }
        return null;
    }

    private static boolean has(JSONObject field, String part, String text) throws Exception {
        JSONArray options = field.optJSONArray("options");
        for (int k = 0; options != null && k < options.length(); k++) {
            if (options.getJSONObject(k).getString(part).equals(text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean inRange(JSONObject field, int money) throws Exception {
        int min = Integer.parseInt(field.getString("min"));
        int max = Integer.parseInt(field.getString("max"));
        int scale = Integer.parseInt(field.getString("scale"));
        return money >= min && money <= max && (scale == 0 ? money == min : (money - min) % scale == 0);
    }

    /** The banks the institution accepts; all of them for no institution or none listed. */
    private static JSONArray banksOf(JSONArray banks, JSONObject institution) throws Exception {
        JSONArray codes = institution == null ? null : institution.optJSONArray("banks");
        JSONArray result = new JSONArray();
        for (int i = 0; i < banks.length(); i++) {
            boolean accepted = codes == null;
            for (int k = 0; codes != null && k < codes.length(); k++) {
                accepted |= codes.getString(k).equals(banks.getJSONObject(i).getString("bankCode"));
            }
            if (accepted) {
                result.put(banks.getJSONObject(i));
            }
        }
        return result;
    }
}
