/*
 * Posts the user id for the order list on every resume, keeps the reply as a JSON array and lists
 * one text row per order. A tap reads the same array at the tapped position. It then opens
 * NewOrderDetailsActivity with that order's id, xd_id and name.
 */
package com.ixtetix.flashloanzhdk.mine.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.base.TitleOnlyActivity;
import com.ixtetix.flashloanzhdk.main.activity.NewOrderDetailsActivity;
import com.ixtetix.flashloanzhdk.net.NetConstantParams;
import com.ixtetix.flashloanzhdk.utils.volley.DetailsListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 我的借款: the signed-in user's orders (name, amount, status), reloaded each time it shows; a tap opens one. */
public class MyLoanActivity extends TitleOnlyActivity {
    private ListView loanList;
    /**
     * Starts empty and is replaced by each reply. The rows and the click handler index this same
     * array, so a row's position always matches its order.
     */
    private JSONArray orders = new JSONArray();

    @Override
    protected CharSequence getTitleText() {
        return "我的借款";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_loan;
    }

    @Override
    public void initViews() {
        loanList = (ListView) findViewById(R.id.lv_loan);
    }

    @Override
    public void initData() {
        loanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject order = orders.optJSONObject(position);
                Intent intent = new Intent(MyLoanActivity.this, NewOrderDetailsActivity.class);
                intent.putExtra("uid", NetConstantParams.getUserId(MyLoanActivity.this));
                intent.putExtra("id", order.optInt("id"));
                intent.putExtra("xd_id", order.optInt("xd_id"));
                intent.putExtra("name", order.optString("name"));
                // Every order opened from this screen carries source 2.
                intent.putExtra("source", 2);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume means the list shows status changes made on the detail screen
        // once the user comes back.
        Map<String, String> map = new HashMap<>();
        map.put("uid", NetConstantParams.getUserId(this));
        new DetailsListener(this, NetConstantParams.getSecretKey(this)) {
            @Override
            protected void onDetails(String details) throws Exception {
                // The reply must be a top-level array. If it is not, the constructor throws before
                // either orders or the list changes.
                orders = new JSONArray(details);
                List<String> rows = new ArrayList<>();
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject order = orders.getJSONObject(i);
                    // A row reads like "name  3000元  status_text", and a missing money field shows
                    // as 0.
                    rows.add(order.optString("name") + "  " + order.optInt("money") + "元  " + order.optString("status_text"));
                }
                loanList.setAdapter(new ArrayAdapter<>(MyLoanActivity.this, android.R.layout.simple_list_item_1, rows));
            }
        }.post(NetConstantParams.ORDER_LIST_URL, map);
    }
}
