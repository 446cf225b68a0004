package com.ixtetix.flashloanzhdk.main.activity;

import com.ixtetix.flashloanzhdk.base.TitleOnlyActivity;

/** The match page opened after a login with from=1. */
public class MatchInfoNewActivity extends TitleOnlyActivity {

    @Override
    protected CharSequence getTitleText() {
        return "匹配信息";
    }
}
