/*
 * Lists title and content pairs, one inflated row per PartnerCondition. The adapter keeps the list
 * it was given and reads it on every call, so the count and the rows follow whatever the caller
 * later puts in that list once the view is redrawn.
 */
package com.ixtetix.flashloanzhdk.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.main.bean.PartnerCondition;

import java.util.List;

/** The rows of the order detail: each shows its title and content. */
public class OrderDetailAdapter extends BaseAdapter {
    private Context context;
    private List<PartnerCondition> list;

    public OrderDetailAdapter(Context context, List<PartnerCondition> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A null convertView means there is no row to recycle. Otherwise the old row is reused
            // and both of its texts are overwritten.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_detail, parent, false);
        }
        PartnerCondition condition = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_condition_title)).setText(condition.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_condition_content)).setText(condition.getContent());
        return convertView;
    }
}
