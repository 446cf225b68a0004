/*
 * init inflates the share sheet, and each platform button becomes a ShareSDK share of the current
 * ShareBean under a fixed platform name; cancel only closes the sheet. A context must be present,
 * from the constructor or setContext, when init runs. setShareBean can come any time before a tap,
 * because share reads the bean when the tap happens. Share results go to the context, which must
 * implement PlatformActionListener.
 */
package com.ixtetix.flashloanzhdk.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.main.bean.ShareBean;

/**
 * 分享弹窗：每个平台按钮用ShareSDK分享shareBean，结果回调给context（PlatformActionListener）
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {
    private Context context;
    private ShareBean shareBean;

    public SharePopupWindow(Context context) {
        super(context);
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setShareBean(ShareBean shareBean) {
        this.shareBean = shareBean;
    }

    public void init() {
        // The view is inflated without a parent, so its root layout params are dropped; the
        // popup's width and height are set below instead.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_share, null);
        view.findViewById(R.id.share_wechat).setOnClickListener(this);
        view.findViewById(R.id.share_moments).setOnClickListener(this);
        view.findViewById(R.id.share_qq).setOnClickListener(this);
        view.findViewById(R.id.share_cancel).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Color 0 is fully transparent, so only the inflated layout is seen.
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.PopupAnimations);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_wechat:
                // Each button maps to the name ShareSDK.getPlatform expects for that platform.
                share("Wechat");
                break;
            case R.id.share_moments:
                share("WechatMoments");
                break;
            case R.id.share_qq:
                share("QQ");
                break;
            case R.id.share_cancel:
                dismiss();
                break;
        }
    }

    private void share(String platformName) {
        Platform.ShareParams params = new Platform.ShareParams();
        // 分享信息还没取到时shareBean为空，平台会报告分享失败
        if (shareBean != null) {
            params.setTitle(shareBean.getTitle());
            params.setText(shareBean.getText());
            params.setImageUrl(shareBean.getImageUrl());
            params.setUrl(shareBean.getUrl());
        }
        Platform platform = ShareSDK.getPlatform(platformName);
        // The cast throws ClassCastException unless the current context implements
        // PlatformActionListener.
        platform.setPlatformActionListener((PlatformActionListener) context);
        platform.share(params);
    }
}
