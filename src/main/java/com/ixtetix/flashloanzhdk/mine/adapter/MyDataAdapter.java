/*
 * Feeds a list view from two parallel arrays, icons and titles, where row n shows icons[n] beside
 * titles[n], reusing recycled row views.
 */
package com.ixtetix.flashloanzhdk.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetix.flashloanzhdk.R;

/**
 * 我的页资料列表：每行一个图标和标题
 */
public class MyDataAdapter extends BaseAdapter {
    private Context context;
    /**
     * Drawable resource ids; must be at least as long as titles, since the row count comes from
     * titles alone.
     */
    private int[] icons;
    private String[] titles;

    public MyDataAdapter(Context context, int[] icons, String[] titles) {
        this.context = context;
        this.icons = icons;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are only stable while the arrays stay unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as is; inflating against parent without attaching gives the
            // row its layout params and leaves adding it to the list view.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_data, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.iv_my_data_icon)).setImageResource(icons[position]);
        ((TextView) convertView.findViewById(R.id.tv_my_data_title)).setText(titles[position]);
        return convertView;
    }
}
