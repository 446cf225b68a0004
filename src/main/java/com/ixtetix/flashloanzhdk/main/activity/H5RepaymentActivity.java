package com.ixtetix.flashloanzhdk.main.activity;

import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.net.NetConstantParams;
import com.ixtetix.flashloanzhdk.utils.AESUtil;
import com.ixtetix.flashloanzhdk.utils.CommonWebviewUtilActivity;
import com.ixtetix.flashloanzhdk.utils.MD5Util;
import com.ixtetix.flashloanzhdk.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanzhdk.utils.volley.PostRequest;
import com.ixtetix.flashloanzhdk.utils.volley.VolleyManager;
import com.ixtetix.flashloanzhdk.view.LoadingDialog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The repayment web page of the order `id`: asks the server for its address (type 2), then shows it. */
public class H5RepaymentActivity extends CommonWebviewUtilActivity {

    @Override
    public void setupTitleBar() {
        super.setupTitleBar();
        ((TextView) findViewById(R.id.title_tv)).setText("还款");

        long timestamp = System.currentTimeMillis() / 1000;
        final String secretKey = NetConstantParams.getSecretKey(this);
        String uid = NetConstantParams.getUid(this);
        String authSign = "";
        try {
            authSign = MD5Util.md5(timestamp + secretKey).substring(8, 24);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = NetConstantParams.ORDER_H5_URL + authSign + "&auth_tms=" + timestamp
                + "&auth_did=" + NetConstantParams.getAuthDid(this) + "&auth_uid=" + uid;
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("id", "" + getIntent().getIntExtra("id", 0));
        map.put("type", "2");

        PostRequest<String> request = new PostRequest<String>(url, String.class, new OnVolleyResponseListener<String>() {

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismissDialog();
                showToast("很抱歉，没有找到网络！");
            }

            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("rs_code") == 1000) {
                        String details = AESUtil.getInstance().decrypt(secretKey, jsonObject.optString("details"));
                        loadUrl(new JSONObject(details).optString("url"));
                    } else {
                        showToast(jsonObject.optString("rs_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.setNeedCache(false);
        request.setParams(secretKey, map);
        LoadingDialog.showDialog(this, false);
        VolleyManager.addRequest(request, null);
    }
}
