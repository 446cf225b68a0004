/*
 * Loads the authorization record for one institution (xd_id) on every resume and shows the bound
 * card as its bank and last four digits. Tapping the card row opens BindBankCardActivity with the
 * record's aid and card data; on return, onResume loads the record again. The apply button posts
 * the amount and term, closes the dynamic form that MyApplication holds, and opens H5ApplyActivity
 * with the url from the reply.
 */
package com.ixtetix.flashloanzhdk.mine.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.base.TitleOnlyActivity;
import com.ixtetix.flashloanzhdk.main.activity.BindBankCardActivity;
import com.ixtetix.flashloanzhdk.main.activity.H5ApplyActivity;
import com.ixtetix.flashloanzhdk.mine.bean.AuthInfor;
import com.ixtetix.flashloanzhdk.myapplication.MyApplication;
import com.ixtetix.flashloanzhdk.net.NetConstantParams;
import com.ixtetix.flashloanzhdk.utils.volley.DetailsListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 授权认证: the user's authorization record, one bank card row that opens the card binding (read-only
 * once bound). Started by the dynamic form ("from" 0 with money and day), its apply button finishes
 * that application.
 */
public class AuthInformationActivity extends TitleOnlyActivity {
    private TextView bankCardText;
    private Button applyButton;
    private AuthInfor record;
    private int xdId;

    @Override
    protected CharSequence getTitleText() {
        return "授权认证";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_information;
    }

    @Override
    public void initViews() {
        bankCardText = (TextView) findViewById(R.id.tv_bank_card);
        applyButton = (Button) findViewById(R.id.btn_apply);
    }

    @Override
    public void initData() {
        // Defaults to 0 when the caller sends no xd_id. It is read once here and reused by every
        // request and intent below.
        xdId = getIntent().getIntExtra("xd_id", 0);
        bankCardText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // record stays null until the first reply arrives, so taps before then do nothing.
                if (record != null) {
                    Intent intent = new Intent(AuthInformationActivity.this, BindBankCardActivity.class);
                    intent.putExtra("xd_id", xdId);
                    intent.putExtra("aid", record.getAid());
                    // When no card is bound, no bankdata extra is sent at all.
                    if (record.getData() != null) {
                        intent.putExtra("bankdata", record.getData());
                    }
                    startActivity(intent);
                }
            }
        });
        applyButton.setVisibility(getIntent().getIntExtra("from", -1) == 0 ? View.VISIBLE : View.GONE);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than once in initData means the row refreshes after the user comes
        // back from the binding screen.
        Map<String, String> map = new HashMap<>();
        map.put("uid", NetConstantParams.getUserId(this));
        map.put("xd_id", "" + xdId);
        new DetailsListener(this, NetConstantParams.getSecretKey(this)) {
            @Override
            protected void onDetails(String details) {
                record = new Gson().fromJson(details, AuthInfor.class);
                AuthInfor.DataBean card = record.getData();
                // The card number is cut to its last four characters, so 6222020200112233 is shown
                // as 尾号2233.
                bankCardText.setText(card == null ? "银行卡  未绑定" : "银行卡  " + card.getOpenbank() + " 尾号"
                        + card.getBank_card().substring(card.getBank_card().length() - 4));
            }
        }.post(NetConstantParams.AUTH_INFO_URL, map);
    }

    /** Posts the form's amount and term as the form's own submit does, then opens the application page. */
    private void apply() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", NetConstantParams.getUserId(this));
        map.put("xd_id", "" + xdId);
        // money and day are strings supplied by the caller and are sent on unchanged as loan_money
        // and loan_term.
        map.put("loan_money", getIntent().getStringExtra("money"));
        map.put("loan_term", getIntent().getStringExtra("day"));
        // is_h5 defaults to 1 when it is absent, which selects APPLY_URL; any other value posts to
        // H5_APPLY_URL.
        new DetailsListener(this, NetConstantParams.getSecretKey(this)) {
            @Override
            protected void onDetails(String details) throws Exception {
                // The form may already be gone, so it is finished only while MyApplication still
                // holds it.
                if (MyApplication.getInstance().dynamicFormActivity != null) {
                    MyApplication.getInstance().dynamicFormActivity.finish();
                }
                Intent intent = new Intent(AuthInformationActivity.this, H5ApplyActivity.class);
                intent.putExtra("title", getIntent().getStringExtra("name"));
                intent.putExtra("uid", NetConstantParams.getUserId(AuthInformationActivity.this));
                intent.putExtra("xd_id", xdId);
                intent.putExtra("url", new JSONObject(details).optString("url"));
                startActivity(intent);
                // Finishing this screen as well means going back from the application page skips
                // both it and the closed form.
                finish();
            }
        }.post(getIntent().getIntExtra("is_h5", 1) == 1 ? NetConstantParams.APPLY_URL : NetConstantParams.H5_APPLY_URL, map);
    }
}
