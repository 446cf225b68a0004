/*
 * Holds a NumberPicker in an untitled dialog. setPicker maps the items onto values 0..size-1.
 * Submit closes the dialog and reports the chosen index as the first option, with 0 for the other
 * two.
 */
package com.ixtetix.flashloanzhdk.view.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ixtetix.flashloanzhdk.R;

import java.util.ArrayList;

/** A picker dialog over one list: confirm reports the chosen position. */
public class OptionsPickerView extends Dialog {
    private TextView titleView;
    private NumberPicker picker;
    private OnOptionsSelectListener listener;

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3);
    }

    public OptionsPickerView(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pickerview_options);
        titleView = (TextView) findViewById(R.id.tv_picker_title);
        picker = (NumberPicker) findViewById(R.id.np_options);
        findViewById(R.id.btn_picker_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // getValue is the zero-based index into the list given to setPicker, so the third
                // item reports 2.
                listener.onOptionsSelect(picker.getValue(), 0, 0);
            }
        });
    }

    /**
     * This writes into the layout's own title view, since the window title bar is removed.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setPicker(ArrayList<String> items) {
        // Dropping the old array first lets the range change without the picker reading old values
        // by new indexes. For example, five old names and a new list of eight would otherwise need
        // positions 5..7 from the old array.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(items.size() - 1);
        picker.setDisplayedValues(items.toArray(new String[0]));
        picker.setValue(0);
    }

    public void setCyclic(boolean cyclic) {
        picker.setWrapSelectorWheel(cyclic);
    }

    public void setOnOptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }
}
