/*
 * Institution detail screen. The title first comes from the extra, then the server reply replaces
 * it and fills in the amount and terms text. The reply is kept in institution, and
 * openAuthorization later copies it field by field into the authorization screen's extras. A
 * logged-out user, seen as uid "0", goes through LoginActivity first and comes back here through
 * onActivityResult.
 */
package com.ixtetix.flashloanzhdk.main.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.base.TitleOnlyActivity;
import com.ixtetix.flashloanzhdk.net.NetConstantParams;
import com.ixtetix.flashloanzhdk.utils.volley.DetailsListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * An institution's page (extras id, institutionName): its amounts, rate and longest term from the
 * server; apply opens its authorization (after a login when logged out).
 */
public class PartnerDetailsActivity extends TitleOnlyActivity {
    private static final int LOGIN_REQUEST_CODE = 1;
    private TextView moneyText;
    private TextView termsText;
    private Button applyButton;
    /**
     * This stays null until the detail reply arrives; openAuthorization reads every extra it sends
     * from it.
     */
    private JSONObject institution;

    @Override
    protected CharSequence getTitleText() {
        // This is the provisional title shown before the reply; it is null when the extra is
        // absent.
        return getIntent().getStringExtra("institutionName");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_partner_details;
    }

    @Override
    public void initViews() {
        moneyText = (TextView) findViewById(R.id.tv_partner_money);
        termsText = (TextView) findViewById(R.id.tv_partner_terms);
        applyButton = (Button) findViewById(R.id.btn_apply);
    }

    @Override
    public void initData() {
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user id of "0" is treated as logged out, so login comes first and
                // authorization follows only on its result.
                if ("0".equals(NetConstantParams.getUserId(PartnerDetailsActivity.this))) {
                    startActivityForResult(new Intent(PartnerDetailsActivity.this, LoginActivity.class), LOGIN_REQUEST_CODE);
                } else {
                    openAuthorization();
                }
            }
        });
    }

    @Override
    public void setupTitleBar() {
        // The super call lets TitleOnlyActivity set the provisional title and the back arrow
        // before the request goes out.
        super.setupTitleBar();
        Map<String, String> map = new HashMap<>();
        map.put("id", "" + getIntent().getIntExtra("id", 0));
        new DetailsListener(this, NetConstantParams.getSecretKey(this)) {
            @Override
            protected void onDetails(String details) throws Exception {
                institution = new JSONObject(details);
                ((TextView) findViewById(R.id.title_tv)).setText(institution.optString("name"));
                // For example, limit_min 1000 and limit_max 5000 fill the two integer slots of
                // partner_money; any missing key becomes 0.
                moneyText.setText(getString(R.string.partner_money, institution.optInt("limit_min"), institution.optInt("limit_max")));
                termsText.setText(getString(R.string.partner_terms, institution.optString("rate"), institution.optInt("date_max")));
                // Apply is enabled only after institution has been assigned from the reply, the
                // state that openAuthorization reads.
                applyButton.setEnabled(true);
            }
        }.post(NetConstantParams.INSTITUTION_DETAIL_URL, map);
    }

    private void openAuthorization() {
        Intent intent = new Intent(this, AuthorizationAgreementActivity.class);
        // optInt and optString never throw here: an absent integer key is sent as 0 and an absent
        // string key as "".
        intent.putExtra("xd_id", institution.optInt("id"));
        intent.putExtra("institutionName", institution.optString("name"));
        intent.putExtra("agree", institution.optString("agree"));
        intent.putExtra("img", institution.optString("img"));
        // Each flag goes under its JSON name, so the authorization screen reads the same names
        // that the server sent.
        for (String name : new String[]{"which_form", "is_h5", "make_order", "authen_book", "linkman_book", "device_book"}) {
            intent.putExtra(name, institution.optInt(name));
        }
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login continues to authorization; a cancelled login leaves the page as
        // it was.
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
            openAuthorization();
        }
    }
}
