package com.ixtetix.flashloanzhdk.main.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.base.BaseActivity;
import com.ixtetix.flashloanzhdk.main.bean.AuthBank;
import com.ixtetix.flashloanzhdk.net.NetConstantParams;
import com.ixtetix.flashloanzhdk.utils.AESUtil;
import com.ixtetix.flashloanzhdk.utils.MD5Util;
import com.ixtetix.flashloanzhdk.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanzhdk.utils.volley.PostRequest;
import com.ixtetix.flashloanzhdk.utils.volley.VolleyManager;
import com.ixtetix.flashloanzhdk.view.LoadingDialog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The banks the institution "xd_id" accepts; a tap returns that one as "bank". */
public class SelectBankListActivity extends BaseActivity {
    private ListView bankList;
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
                setResult(RESULT_OK, new Intent().putExtra("bank", banks.get(position)));
                finish();
            }
        });
    }

    @Override
    public void setupTitleBar() {
        ((TextView) findViewById(R.id.title_tv)).setText("选择银行");
        try {
            fetchBanks();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchBanks() throws Exception {
        long timestamp = System.currentTimeMillis() / 1000;
        final String appKey = NetConstantParams.getAppKey(this);
        String sign = MD5Util.md5(timestamp + appKey).substring(8, 24);
        String url = NetConstantParams.BANK_LIST_URL + sign + "&auth_tms=" + timestamp
                + "&auth_did=" + NetConstantParams.getDeviceId(this) + "&auth_uid=" + NetConstantParams.getUserId(this);
        Map<String, String> map = new HashMap<>();
        map.put("xd_id", "" + getIntent().getIntExtra("xd_id", 0));
        PostRequest<String> request = new PostRequest<>(url, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("rs_code") == 1000) {
                        String details = AESUtil.getInstance().decrypt(appKey, json.optString("details"));
                        banks = new Gson().fromJson(details, new TypeToken<List<AuthBank>>() {}.getType());
                        List<String> names = new ArrayList<>();
                        for (AuthBank bank : banks) {
                            names.add(bank.getName());
                        }
                        bankList.setAdapter(new ArrayAdapter<>(SelectBankListActivity.this,
                                android.R.layout.simple_list_item_1, names));
                    } else {
                        showToast(json.optString("rs_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
                showToast("很抱歉，没有找到网络！");
            }
        });
        request.setCacheEnabled(false);
        request.setParams(appKey, map);
        LoadingDialog.show(this, false);
        VolleyManager.addRequest(request, null);
    }
}
