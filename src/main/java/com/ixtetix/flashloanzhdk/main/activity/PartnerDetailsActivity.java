package com.ixtetix.flashloanzhdk.main.activity;

import com.ixtetix.flashloanzhdk.base.TitleOnlyActivity;

/** An institution's page (extras id, institutionName): the title bar with the institution's name. */
public class PartnerDetailsActivity extends TitleOnlyActivity {

    @Override
    protected CharSequence getTitleText() {
        return getIntent().getStringExtra("institutionName");
    }
}
