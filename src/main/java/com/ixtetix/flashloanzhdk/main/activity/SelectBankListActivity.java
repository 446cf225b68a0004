/*
 * Fetches the banks for the institution id in the "xd_id" extra and shows their names in a plain
 * list. The banks list and the adapter's names share positions, so a tap at position p returns
 * banks.get(p). The list starts empty, and the reply replaces it wholesale before the adapter is
 * set.
 */
package com.ixtetix.flashloanzhdk.main.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.base.BaseActivity;
import com.ixtetix.flashloanzhdk.main.bean.AuthBank;
import com.ixtetix.flashloanzhdk.net.NetConstantParams;
import com.ixtetix.flashloanzhdk.utils.volley.DetailsListener;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The banks the institution "xd_id" accepts; a tap returns that one as "bank". */
public class SelectBankListActivity extends BaseActivity {
    private ListView bankList;
    /**
     * This must stay in the same order as the names handed to the adapter, because item clicks
     * index it by list position.
     */
    private List<AuthBank> banks = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_bank_list;
    }

    @Override
    public void initViews() {
        bankList = (ListView) findViewById(R.id.lv_bank);
    }

    @Override
    public void initData() {
        findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // putExtra accepts AuthBank only because it is Serializable or Parcelable, which
                // is how the whole bank object travels back to the caller.
                setResult(RESULT_OK, new Intent().putExtra("bank", banks.get(position)));
                finish();
            }
        });
    }

    @Override
    public void setupTitleBar() {
        ((TextView) findViewById(R.id.title_tv)).setText("选择银行");
        fetchBanks();
    }

    private void fetchBanks() {
        Map<String, String> map = new HashMap<>();
        // A missing xd_id extra is sent as "0".
        map.put("xd_id", "" + getIntent().getIntExtra("xd_id", 0));
        new DetailsListener(this, NetConstantParams.getSecretKey(this)) {
            @Override
            protected void onDetails(String details) {
                // Gson builds a List<AuthBank> from the JSON array in details; the TypeToken keeps
                // the element type, which erasure would otherwise lose.
                banks = new Gson().fromJson(details, new TypeToken<List<AuthBank>>() {}.getType());
                List<String> names = new ArrayList<>();
                // Names are added in list order, so adapter position equals list index.
                for (AuthBank bank : banks) {
                    names.add(bank.getName());
                }
                bankList.setAdapter(new ArrayAdapter<>(SelectBankListActivity.this,
                        android.R.layout.simple_list_item_1, names));
            }
        }.post(NetConstantParams.BANK_LIST_URL, map);
    }
}
