package com.ixtetix.flashloanzhdk.mine.activity;

import com.ixtetix.flashloanzhdk.base.TitleOnlyActivity;

/** 我的借款: the title bar with its title. */
public class MyLoanActivity extends TitleOnlyActivity {

    @Override
    protected CharSequence getTitleText() {
        return "我的借款";
    }
}
