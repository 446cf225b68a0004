/*
 * Gathers the model, the Android release, the app's version name and the stored device id, and
 * sends them in one signed POST through the shared Volley queue. The listener overrides nothing,
 * so no code here reads the reply.
 */
package com.ixtetix.flashloanzhdk.main.utils;

import android.content.Context;
import android.os.Build;

import com.ixtetix.flashloanzhdk.net.NetConstantParams;
import com.ixtetix.flashloanzhdk.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanzhdk.utils.volley.PostRequest;
import com.ixtetix.flashloanzhdk.utils.volley.VolleyManager;

import java.util.HashMap;
import java.util.Map;

/** Posts the device's basic facts (model, system version, app version, did) to the server. */
public class InformationUtil {

    public static void collect(Context context) {
        String secretKey = NetConstantParams.getSecretKey(context);
        String deviceId = NetConstantParams.getDeviceId(context);
        // Stays empty if the package lookup throws, so the report is still sent, with an empty
        // app_version.
        String appVersion = "";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = NetConstantParams.signedUrl(context, NetConstantParams.DEVICE_INFO_URL);
        Map<String, String> map = new HashMap<String, String>();
        map.put("model", Build.MODEL);
        map.put("sys_version", Build.VERSION.RELEASE);
        map.put("app_version", appVersion);
        map.put("did", deviceId);
        PostRequest<String> request = new PostRequest<String>(url, String.class, new OnVolleyResponseListener<String>() {
        });
        // Caching is turned off so each report goes to the network instead of being answered from
        // the cache.
        request.setShouldCache(false);
        request.setParams(secretKey, map);
        VolleyManager.addRequest(request, null);
    }
}
