package backend;

import com.ixtetix.flashloanzhdk.utils.AESUtil;

import org.json.JSONObject;

/**
 * Part of the backend stand-in: device registration, the splash ad, the push token and the
 * device info the app posts.
 */
class DeviceApi {

    static void install(final LoanServer server) {
        final JSONObject ad = LoanServer.data("device.json").optJSONObject("ad");
        server.files.put(ad.optString("img"), LoanServer.file(ad.optString("img")));

        // Registration is proven by its data: the fields encrypted with the app's secret. A device
        // whose data can't be read (a wrong key kept by the app) is refused with 10012.
        server.routeUnsigned("device/register", call -> {
            JSONObject fields;
            try {
                fields = new JSONObject(AESUtil.getInstance().decrypt(call.key, call.param("data")));
            } catch (Exception e) {
                return LoanServer.Reply.fail(10012, "设备注册失败");
            }
            if (fields.optString("imei").isEmpty()) {
                return LoanServer.Reply.fail(10012, "设备注册失败");
            }
            return LoanServer.Reply.ok(server.newDevice(fields));
        });

        // the ad runs for its seconds from the time it is asked for
        server.route("device/ad", call -> LoanServer.Reply.ok(new JSONObject()
                .put("url", LoanServer.url(ad.optString("url")))
                .put("img", LoanServer.url("files/" + ad.optString("img")))
                .put("type", ad.optInt("type"))
                .put("state", ad.optInt("state"))
                .put("time", System.currentTimeMillis() / 1000 + ad.optLong("seconds"))
                .put("activity", ad.optJSONObject("activity"))));

        server.route("device/pushtoken", call -> {
            JSONObject device = server.devices.get(call.did);
            if (device == null) {
                return LoanServer.Reply.fail(10013, "设备未注册");
            }
            device.put("pushcode", call.param("pushcode"))
                    .put("is_enterprise", call.param("is_enterprise"))
                    .put("edition", call.param("edition"));
            return LoanServer.Reply.ok(null);
        });

        server.route("device/info", call -> {
            JSONObject device = server.devices.get(call.did);
            if (device == null) {
                return LoanServer.Reply.fail(10013, "设备未注册");
            }
            for (String name : call.params.keySet()) {
                if (!name.startsWith("auth_")) {
                    device.put(name, call.params.get(name));
                }
            }
            return LoanServer.Reply.ok(null);
        });
    }
}
