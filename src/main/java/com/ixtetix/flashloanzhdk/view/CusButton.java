/*
 * Sets its submit text when it is created and forwards each tap to the listener given to
 * setOnCusBtnClickListener, so that listener has to be set before the button can be tapped.
 */
package com.ixtetix.flashloanzhdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.ixtetix.flashloanzhdk.R;

/** The form's submit button: a tap goes to its CusOnClickListener. */
public class CusButton extends Button {
    private CusOnClickListener listener;

    public interface CusOnClickListener {
        void onClick();
    }

    public CusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is set in the constructor after super has read the attributes, so it replaces any
        // text given in the layout XML.
        setText(R.string.cus_button_submit);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
    }

    public void setOnCusBtnClickListener(CusOnClickListener listener) {
        this.listener = listener;
    }
}
