/*
 * Asks the server for the latest version through a signed POST, decrypts the answer with the same
 * key that signed it, and compares its version_code with the installed versionCode. A higher
 * server code opens a download dialog. Otherwise only type 1 tells the user the app is current,
 * and any other type stays silent.
 */
package com.ixtetix.flashloanzhdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ixtetix.flashloanzhdk.net.NetConstantParams;
import com.ixtetix.flashloanzhdk.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanzhdk.utils.volley.PostRequest;
import com.ixtetix.flashloanzhdk.utils.volley.VolleyManager;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 版本检测：向服务端要最新版本，比较versionCode，有新版本就提示去下载
 */
public class CheckVersionUtil {
    private Activity activity;

    public CheckVersionUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * type 1: the user asked, so an up-to-date app is told so as well.
     */
    public void checkVersion(final int type) {
        // Read once and captured, so the key that signs the request is also the one that decrypts
        // its answer.
        final String secret = NetConstantParams.getSecretKey(activity);
        String url = NetConstantParams.signedUrl(activity, NetConstantParams.VERSION_URL)
                + "&auth_uid=" + NetConstantParams.getUserId(activity);
        PostRequest<String> request = new PostRequest<>(url, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Any code but 1000 shows the server's message and stops before decrypting.
                    if (json.optInt("rs_code") != 1000) {
                        Toast.makeText(activity, json.optString("rs_msg"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A failed decrypt, bad JSON or package lookup lands in the catch below and
                    // only prints the trace, so the user sees nothing.
                    JSONObject version = new JSONObject(AESUtil.getInstance().decrypt(secret, json.optString("details")));
                    // Only a strictly greater code offers the update: server 12 over installed 11
                    // opens the dialog; 11 against 11 with type 1 shows the toast, and with type 0
                    // shows nothing.
                    if (version.optInt("version_code") > currentVersionCode()) {
                        offerDownload(version);
                    } else if (type == 1) {
                        Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                Toast.makeText(activity, "很抱歉，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });
        request.setShouldCache(false);
        // No form fields are sent; the sign, time, device and user all travel in the URL.
        request.setParams(secret, new HashMap<String, String>());
        VolleyManager.addRequest(request, null);
    }

    /**
     * Throws when the package is missing, which the caller's catch absorbs.
     */
    private int currentVersionCode() throws PackageManager.NameNotFoundException {
        return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
    }

    private void offerDownload(final JSONObject version) {
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本" + version.optString("version_name"))
                .setMessage(version.optString("content"))
                .setPositiveButton("去下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.optString("download_url"))));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
