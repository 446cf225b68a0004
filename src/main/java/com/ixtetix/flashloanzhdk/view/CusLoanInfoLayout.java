/*
 * Builds the amount-and-term head from its layout, then adds a MoneySeekBar in code. Callers fill
 * the titles and texts through the setters and configure the slider with setData. After that, each
 * progress change writes the amount into tv_money, so tv_money follows the slider. seekBar,
 * tv_money and ll_term are public so screens can reach them directly.
 */
package com.ixtetix.flashloanzhdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixtetix.flashloanzhdk.R;

import java.util.List;

/** The amount and term head of the form: the amount with its slider, the term row. */
public class CusLoanInfoLayout extends LinearLayout {
    public MoneySeekBar seekBar;
    public TextView tv_money;
    public LinearLayout ll_term;
    private TextView moneyTitleView;
    private TextView termTitleView;
    private TextView termView;
    private TextView unitView;

    public CusLoanInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_cus_loan_info, this, true);
        moneyTitleView = (TextView) findViewById(R.id.tv_money_title);
        tv_money = (TextView) findViewById(R.id.tv_money);
        ll_term = (LinearLayout) findViewById(R.id.ll_term);
        termTitleView = (TextView) findViewById(R.id.tv_term_title);
        termView = (TextView) findViewById(R.id.tv_term);
        unitView = (TextView) findViewById(R.id.tv_term_unit);
        seekBar = new MoneySeekBar(context);
        // Adding at the term row's index pushes that row down one place, so the slider sits
        // between the amount and the term row.
        addView(seekBar, indexOfChild(ll_term));
    }

    public void setMoneyStr(String money) {
        tv_money.setText(money);
    }

    public void setMoneyTitleStr(String title) {
        moneyTitleView.setText(title);
    }

    public void setTermStr(String term) {
        termView.setText(term);
    }

    public void setTermTitleStr(String title) {
        termTitleView.setText(title);
    }

    public void setUnitStr(String unit) {
        unitView.setText(unit);
    }

    /** The amount slider: steps over option names, or over min..max by scale, writing the amount into tv_money. */
    public class MoneySeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
        private List<String> names;
        private int min;
        private int scale;

        MoneySeekBar(Context context) {
            super(context);
            setOnSeekBarChangeListener(this);
        }

        /** A locked slider keeps its amount and shows the given thumb. */
        public void setCanMove(boolean canMove, int thumbId) {
            // While disabled, touches no longer move the thumb, and the shown amount stays as it
            // is.
            setEnabled(canMove);
            setThumbImage(thumbId);
        }

        public void setThumbImage(int thumbId) {
            setThumb(getResources().getDrawable(thumbId, null));
        }

        /** names given: one step per name; else min..max in steps of scale. Starts at position (-1: the first). */
        public void setData(List<String> names, int min, int max, int scale, int position) {
            this.names = names;
            this.min = min;
            this.scale = scale;
            // Max is the last step index. With names it is size minus one, so three names give
            // steps 0..2. Otherwise it is (max - min) / scale with integer division: min 1000, max
            // 5000 and scale 500 give steps 0..8.
            setMax(names != null ? names.size() - 1 : (max - min) / scale);
            // -1, or any other negative position, becomes 0, the first step.
            setProgress(Math.max(position, 0));
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // With names, the name at that index is shown as it is. Otherwise progress 4 with min
            // 1000 and scale 500 shows 1000 + 4 * 500 = 3000.
            tv_money.setText(names != null ? names.get(progress) : "" + (min + progress * scale));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
