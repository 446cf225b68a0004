/*
 * Drives a two-step pick over one ListView. shown holds the JSON array now listed, and province
 * stays null until the first tap. The first tap stores the province and lists its cities array;
 * the second tap returns both choices. Each item's zone_id and zone_name become a CityBean.
 */
package com.ixtetix.flashloanzhdk.mine.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.base.BaseActivity;
import com.ixtetix.flashloanzhdk.mine.bean.CityBean;
import com.ixtetix.flashloanzhdk.utils.CitySelectUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a city from the shipped city data: first the province, then one of its cities. Returns
 * the city as "result" and its province as "firstCity" (CityBean each). The title comes in the
 * extra named "" (as the callers send it).
 */
public class CityActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    /**
     * Kept so that a tap position can be mapped back to its JSON object; each show call replaces
     * it.
     */
    private JSONArray shown;
    private CityBean province;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_city;
    }

    @Override
    public void initViews() {
        listView = (ListView) findViewById(R.id.lv_city);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        show(CitySelectUtils.getProvinces(this));
    }

    @Override
    public void setupTitleBar() {
        String title = getIntent().getStringExtra("");
        ((TextView) findViewById(R.id.title_tv)).setText(title != null ? title : getString(R.string.city_title));
        findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the screen at either level with no result; it does not return to the
                // province list.
                finish();
            }
        });
    }

    private void show(JSONArray list) {
        shown = list;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            names.add(list.optJSONObject(i).optString("zone_name"));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject item = shown.optJSONObject(position);
        CityBean picked = new CityBean(item.optInt("zone_id"), item.optString("zone_name"));
        if (province == null) {
            province = picked;
            // The province list is replaced in the same ListView, and province is now set, so the
            // next tap is read as a city.
            show(item.optJSONArray("cities"));
        } else {
            Intent data = new Intent();
            data.putExtra("result", picked);
            data.putExtra("firstCity", province);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
