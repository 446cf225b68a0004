package com.ixtetix.flashloanzhdk.mine.activity;

import com.ixtetix.flashloanzhdk.base.TitleOnlyActivity;

/** 授权认证: the title bar with its title. */
public class AuthInformationActivity extends TitleOnlyActivity {

    @Override
    protected CharSequence getTitleText() {
        return "授权认证";
    }
}
