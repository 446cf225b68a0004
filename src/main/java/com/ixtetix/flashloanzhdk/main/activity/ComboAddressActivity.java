/*
 * Edits a composite form field whose parts are its subset. Each sub-field gets a generated
 * EditText, prefilled from its stored default value. Save checks every part before it writes
 * anything back. The edits list and field.getSubset() stay index-aligned, and onClick relies on
 * that to map an input back to its sub-field and that sub-field's empty message.
 */
package com.ixtetix.flashloanzhdk.main.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.base.BaseActivity;
import com.ixtetix.flashloanzhdk.main.bean.DynamicFormBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A combined field ("key"): one input per field of its subset. Returns the joined text as
 * "result" and the field, its subset filled, as "bean".
 */
public class ComboAddressActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout fieldsLayout;
    private DynamicFormBean.FieldsBean field;
    /**
     * Edit i matches subset entry i, because setupTitleBar adds exactly one edit per sub-field, in
     * subset order.
     */
    private List<EditText> edits = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_combo_address;
    }

    @Override
    public void initViews() {
        fieldsLayout = (LinearLayout) findViewById(R.id.ll_fields);
    }

    @Override
    public void initData() {
        findViewById(R.id.title_back_iv).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void setupTitleBar() {
        // The "key" extra must hold a FieldsBean. The loop below also needs fieldsLayout, which
        // initViews sets, to already be assigned.
        field = (DynamicFormBean.FieldsBean) getIntent().getSerializableExtra("key");
        ((TextView) findViewById(R.id.title_tv)).setText(field.getName());
        for (DynamicFormBean.FieldsBean sub : field.getSubset()) {
            EditText edit = new EditText(this);
            edit.setHint(sub.getName());
            edit.setText(sub.getDefaultValue());
            fieldsLayout.addView(edit);
            edits.add(edit);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.btn_save:
                // The parts are joined with no separator; for example, "Street" and "12" give
                // "Street12".
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < edits.size(); i++) {
                    String value = edits.get(i).getText().toString().trim();
                    // The check stops at the first blank part, shows that sub-field's empty
                    // message, and leaves every default untouched.
                    if (TextUtils.isEmpty(value)) {
                        showToast(field.getSubset().get(i).getEmptymsg());
                        return;
                    }
                    text.append(value);
                }
                // This runs only after all parts have passed, so the subset is updated all at once
                // or not at all, and the "bean" result carries these values as its new defaults.
                for (int i = 0; i < edits.size(); i++) {
                    field.getSubset().get(i).setDefaultValue(edits.get(i).getText().toString().trim());
                }
                setResult(RESULT_OK, new Intent().putExtra("result", text.toString()).putExtra("bean", field));
                finish();
                break;
        }
    }
}
