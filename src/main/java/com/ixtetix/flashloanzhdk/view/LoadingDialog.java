package com.ixtetix.flashloanzhdk.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/** The one progress dialog shown while a request runs. */
public class LoadingDialog {
    private static ProgressDialog dialog;

    public static void show(Context context, boolean cancelable) {
        dismiss();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // the window of a finished activity is gone already
                }
            }
            dialog = null;
        }
    }
}
