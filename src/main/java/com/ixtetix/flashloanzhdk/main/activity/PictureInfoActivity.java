/*
 * Picture-materials screen: only the shared title bar, with the title getTitleText returns.
 */
package com.ixtetix.flashloanzhdk.main.activity;

import com.ixtetix.flashloanzhdk.base.TitleOnlyActivity;

/**
 * 图片资料
 */
public class PictureInfoActivity extends TitleOnlyActivity {

    @Override
    protected CharSequence getTitleText() {
        return "图片资料";
    }
}
