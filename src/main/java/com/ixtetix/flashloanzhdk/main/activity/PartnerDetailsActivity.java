package com.ixtetix.flashloanzhdk.main.activity;

import android.view.View;
import android.widget.TextView;

import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.base.BaseActivity;

/** An institution's page (extras id, institutionName): the title bar with the institution's name. */
public class PartnerDetailsActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_title_only;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void setupTitleBar() {
        ((TextView) findViewById(R.id.title_tv)).setText(getIntent().getStringExtra("institutionName"));
        findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
