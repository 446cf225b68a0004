package com.ixtetix.flashloanzhdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtetix.flashloanzhdk.R;

/** One row of the form: its title, the value shown, and a tap that goes to its listener. */
public class CusLinLayout extends LinearLayout {
    private TextView titleView;
    private TextView contentView;
    private CusLinOnClickListener listener;

    public interface CusLinOnClickListener {
        void onClick();
    }

    public CusLinLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_cus_lin, this, true);
        titleView = (TextView) findViewById(R.id.tv_cus_lin_title);
        contentView = (TextView) findViewById(R.id.tv_cus_lin_content);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setContentText(String content) {
        contentView.setText(content);
    }

    /** Typed values (1 integer, 2 decimal) ask for input, the other types for a choice. */
    public void setViewType(String type) {
        contentView.setHint("1".equals(type) || "2".equals(type) ? "请输入" : "请选择");
    }

    public void setOnCusLinClickListener(CusLinOnClickListener listener) {
        this.listener = listener;
    }
}
