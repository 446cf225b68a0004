/*
 * Message settings screen: TitleOnlyActivity supplies the layout and back arrow.
 */
package com.ixtetix.flashloanzhdk.mine.activity;

import com.ixtetix.flashloanzhdk.base.TitleOnlyActivity;

/**
 * 消息设置
 */
public class MessageSettingActivity extends TitleOnlyActivity {

    @Override
    protected CharSequence getTitleText() {
        // setupTitleBar puts this text into title_tv.
        return "消息设置";
    }
}
