package com.ixtetix.flashloanzhdk.utils.volley;

import com.android.volley.VolleyError;
import com.ixtetix.flashloanzhdk.base.BaseActivity;
import com.ixtetix.flashloanzhdk.net.NetConstantParams;
import com.ixtetix.flashloanzhdk.utils.AESUtil;
import com.ixtetix.flashloanzhdk.view.LoadingDialog;

import org.json.JSONObject;

import java.util.Map;

/**
 * An answer to a screen's request behind the loading dialog: rs_code 1000 hands on the details
 * decrypted with the request's key, any other code shows rs_msg, a network error says so.
 */
public abstract class DetailsListener extends OnVolleyResponseListener<String> {
    private final BaseActivity activity;
    private final String key;

    public DetailsListener(BaseActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    protected abstract void onDetails(String details) throws Exception;

    /** Posts the fields to the endpoint, signed for the device and the signed-in user, behind the loading dialog. */
    public void post(String endpoint, Map<String, String> fields) {
        PostRequest<String> request = new PostRequest<>(NetConstantParams.signedUrl(activity, endpoint)
                + "&auth_uid=" + NetConstantParams.getUserId(activity), String.class, this);
        request.setShouldCache(false);
        request.setParams(key, fields);
        LoadingDialog.show(activity, false);
        VolleyManager.addRequest(request, null);
    }

    @Override
    public void onSuccess(String response) {
        LoadingDialog.dismiss();
        try {
            JSONObject json = new JSONObject(response);
            if (json.optInt("rs_code") == 1000) {
                onDetails(AESUtil.getInstance().decrypt(key, json.optString("details")));
            } else {
                activity.showToast(json.optString("rs_msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(VolleyError error) {
        LoadingDialog.dismiss();
        activity.showToast("很抱歉，没有找到网络！");
    }
}
