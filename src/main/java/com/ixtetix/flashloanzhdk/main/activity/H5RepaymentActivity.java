package com.ixtetix.flashloanzhdk.main.activity;

import android.widget.TextView;

import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.net.NetConstantParams;
import com.ixtetix.flashloanzhdk.utils.CommonWebviewUtilActivity;
import com.ixtetix.flashloanzhdk.utils.volley.DetailsListener;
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

        final String secretKey = NetConstantParams.getSecretKey(this);
        String uid = NetConstantParams.getUid(this);
        String url = NetConstantParams.signedUrl(this, NetConstantParams.ORDER_H5_URL) + "&auth_uid=" + uid;
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("id", "" + getIntent().getIntExtra("id", 0));
        map.put("type", "2");

        PostRequest<String> request = new PostRequest<String>(url, String.class, new DetailsListener(this, secretKey) {
            @Override
            protected void onDetails(String details) throws Exception {
                loadUrl(new JSONObject(details).optString("url"));
            }
        });
        request.setNeedCache(false);
        request.setParams(secretKey, map);
        LoadingDialog.showDialog(this, false);
        VolleyManager.addRequest(request, null);
    }
}
