/*
 * Shows the Option list from the intent as single-choice rows and checks the row whose name equals
 * the current content. Tapping a row returns that Option as the result. names is built in the same
 * order as options, so a row's position picks the matching Option.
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
import com.ixtetix.flashloanzhdk.mine.bean.Option;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选：列出"options"，当前选中"content"，点一项后返回"result"（Option）
 */
public class ChangeSingleSelectedActivity extends BaseActivity {
    private List<Option> options;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_single_selected;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initViews() {
        options = (List<Option>) getIntent().getSerializableExtra("options");
        List<String> names = new ArrayList<>();
        for (Option option : options) {
            names.add(option.getName());
        }
        ListView listView = (ListView) findViewById(R.id.lv_options);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // With no content extra, String.valueOf gives "null", so no row is checked unless an
        // option has that name. When two options share a name, the first one is checked.
        int checked = names.indexOf(String.valueOf(getIntent().getCharSequenceExtra("content")));
        if (checked >= 0) {
            listView.setItemChecked(checked, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any tap, including one on the row already checked, returns at once.
                setResult(RESULT_OK, new Intent().putExtra("result", options.get(position)));
                finish();
            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void setupTitleBar() {
        // the caller puts the title under the empty key
        ((TextView) findViewById(R.id.title_tv)).setText(getIntent().getStringExtra(""));
        findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
