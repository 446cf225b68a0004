/*
 * Feeds a popup list from a fixed array of option strings and colours one row by index. The owner
 * picks a row with setSelectedIndex, which stores the index and asks the list to redraw. getView
 * then compares each position with that index to choose the row's colour.
 */
package com.ixtetix.flashloanzhdk.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtetix.flashloanzhdk.R;

/** The options of the loan list's amount or sort popup; the selected one is drawn in green. */
public class LoanFragOrderAdapter extends BaseAdapter {
    private Context context;
    private String[] options;
    /**
     * -1 matches no position, so until setSelectedIndex runs every row uses the normal font
     * colour.
     */
    private int selectedIndex = -1;

    public LoanFragOrderAdapter(Context context, String[] options) {
        this.context = context;
        this.options = options;
    }

    /** The option shown as chosen; -1 for none. */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return options.length;
    }

    @Override
    public Object getItem(int position) {
        return options[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when the list has none to reuse. A recycled row gets both its
            // text and its colour set again below, so an old highlight never carries over.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_option, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.tv_order_option);
        text.setText(options[position]);
        text.setTextColor(position == selectedIndex ? Color.parseColor("#01cf99")
                : context.getResources().getColor(R.color.font_important_color));
        return convertView;
    }
}
