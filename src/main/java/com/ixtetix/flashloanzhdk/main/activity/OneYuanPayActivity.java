package com.ixtetix.flashloanzhdk.main.activity;

import com.ixtetix.flashloanzhdk.utils.CommonWebviewUtilActivity;

/** The web screen under this name. */
public class OneYuanPayActivity extends CommonWebviewUtilActivity {
}
