package com.ixtetix.flashloanzhdk.main.activity;

import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.base.TitleOnlyActivity;

/** The "more loans" page opened from the end of the loan list: the title bar with its title. */
public class MoreLoanActivity extends TitleOnlyActivity {

    @Override
    protected CharSequence getTitleText() {
        return getString(R.string.more_loan_title);
    }
}
