/*
 * Feedback screen: only the title bar, whose back arrow closes it.
 */
package com.ixtetix.flashloanzhdk.mine.activity;

import com.ixtetix.flashloanzhdk.base.TitleOnlyActivity;

/**
 * 反馈建议
 */
public class FeedbackNewActivity extends TitleOnlyActivity {

    @Override
    protected CharSequence getTitleText() {
        // Literal text here, not a string resource.
        return "反馈建议";
    }
}
