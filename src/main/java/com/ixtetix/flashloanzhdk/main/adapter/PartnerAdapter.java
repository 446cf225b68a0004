/*
 * Turns a list of Institution beans into loan list rows, filling three text views per row from
 * string resources. setData replaces the contents of the list in place and triggers a redraw, so
 * the owner's reference and the adapter's stay the same object.
 */
package com.ixtetix.flashloanzhdk.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.main.bean.Institution;

import java.util.List;

/** The rows of the loan list: each institution's name, amount range, rate and longest term. */
public class PartnerAdapter extends BaseAdapter {
    private Context context;
    private List<Institution> list;

    public PartnerAdapter(Context context, List<Institution> list) {
        this.context = context;
        this.list = list;
    }

    /** Refills the list this adapter was built with, so its owner keeps reading the shown rows. */
    public void setData(List<Institution> data) {
        // Clearing before adding replaces rather than appends: giving 3 items when 5 are shown
        // leaves exactly those 3.
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_partner, parent, false);
        }
        Institution institution = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_partner_name)).setText(institution.getName());
        ((TextView) convertView.findViewById(R.id.tv_partner_money)).setText(context.getString(
                R.string.partner_money, institution.getLimit_min(), institution.getLimit_max()));
        ((TextView) convertView.findViewById(R.id.tv_partner_terms)).setText(context.getString(
                R.string.partner_terms, institution.getRate() + "", institution.getDate_max()));
        return convertView;
    }
}
