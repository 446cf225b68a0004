package com.ixtetix.flashloanzhdk.main.activity;

import android.view.View;
import android.widget.TextView;

import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.base.BaseActivity;

/** The "more loans" page opened from the end of the loan list: the title bar with its title. */
public class MoreLoanActivity extends BaseActivity {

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
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.more_loan_title);
        findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
