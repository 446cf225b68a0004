/*
 * Each public constructor builds the shared layout through the private one, adapts it, then calls
 * show, so creating the object is enough to display it. The message variant keeps the text and the
 * button. The image variant hides both, loads imgUrl with Universal Image Loader and closes on an
 * outside touch. The offer variant picks its text by type and relabels the button. A tap on the
 * image or the button reaches onClick.
 */
package com.ixtetix.flashloanzhdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetix.flashloanzhdk.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A dialog that shows itself: a message with a confirm button, an image to tap, or the one-yuan
 * offer (type 1 after sharing, 2 after registering) with its button. The tap runs the listener and
 * closes the dialog.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {
    private final View.OnClickListener listener;
    private final ImageView imageView;
    private final TextView messageText;
    private final Button confirmButton;

    private CustomDialog(Context context, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
        // This must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
        imageView = (ImageView) findViewById(R.id.iv_dialog_img);
        messageText = (TextView) findViewById(R.id.tv_dialog_msg);
        confirmButton = (Button) findViewById(R.id.btn_dialog_confirm);
        imageView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public CustomDialog(Context context, String message, View.OnClickListener listener) {
        this(context, listener);
        messageText.setText(message);
        show();
    }

    public CustomDialog(Context context, View.OnClickListener listener, String imgUrl) {
        this(context, listener);
        messageText.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(imgUrl, imageView);
        setCanceledOnTouchOutside(true);
        show();
    }

    public CustomDialog(Context context, View.OnClickListener listener, int type) {
        this(context, listener);
        // Any type other than 1, not only 2, shows the register text.
        messageText.setText(type == 1 ? R.string.one_yuan_share : R.string.one_yuan_register);
        confirmButton.setText(R.string.one_yuan_go);
        setCanceledOnTouchOutside(true);
        show();
    }

    @Override
    public void onClick(View v) {
        // The listener gets the tapped view, image or button, and runs before the dialog closes.
        listener.onClick(v);
        dismiss();
    }
}
