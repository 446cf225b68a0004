package com.ixtetix.flashloanzhdk.base;

import android.view.View;
import android.widget.TextView;

import com.ixtetix.flashloanzhdk.R;

/**
 * A screen with the shared title bar and its title; the back arrow closes it. The navigation
 * screens are just that; the others add their layout and views.
 */
public abstract class TitleOnlyActivity extends BaseActivity {

    protected abstract CharSequence getTitleText();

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
        ((TextView) findViewById(R.id.title_tv)).setText(getTitleText());
        findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
