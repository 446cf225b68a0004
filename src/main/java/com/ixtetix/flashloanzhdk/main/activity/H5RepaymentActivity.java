/*
 * Repayment web screen whose page address is not passed in but fetched from the server. It posts
 * the user id, the order id and type 2 to the order page endpoint, then loads the url found in the
 * decoded reply details.
 */
package com.ixtetix.flashloanzhdk.main.activity;

import android.widget.TextView;

import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.net.NetConstantParams;
import com.ixtetix.flashloanzhdk.utils.CommonWebviewUtilActivity;
import com.ixtetix.flashloanzhdk.utils.volley.DetailsListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The repayment web page of the order `id`: asks the server for its address (type 2), then shows it. */
public class H5RepaymentActivity extends CommonWebviewUtilActivity {

    @Override
    public void setupTitleBar() {
        super.setupTitleBar();
        ((TextView) findViewById(R.id.title_tv)).setText("还款");

        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", NetConstantParams.getUserId(this));
        // A missing "id" extra is sent as "0", since getIntExtra falls back to 0.
        map.put("id", "" + getIntent().getIntExtra("id", 0));
        map.put("type", "2");
        new DetailsListener(this, NetConstantParams.getSecretKey(this)) {
            @Override
            protected void onDetails(String details) throws Exception {
                // optString returns an empty string when the reply has no url key, so loadUrl
                // receives "" rather than null.
                loadUrl(new JSONObject(details).optString("url"));
            }
        }.post(NetConstantParams.ORDER_H5_URL, map);
    }
}
