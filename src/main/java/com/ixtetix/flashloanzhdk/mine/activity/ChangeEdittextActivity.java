/*
 * Opens with the caller's text in one EditText and lets the user change it. On save it returns the
 * trimmed text; back closes the screen with no result. When a form field is passed, its name, type
 * and empty message replace the plain title, the input type and the default warning.
 */
package com.ixtetix.flashloanzhdk.mine.activity;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.base.BaseActivity;
import com.ixtetix.flashloanzhdk.main.bean.DynamicFormBean;

/**
 * Edits one text and returns it as "result". Title from "title", or the form field "key" (whose
 * type 1 takes whole numbers, 2 decimals); the text starts as "content".
 */
public class ChangeEdittextActivity extends BaseActivity implements View.OnClickListener {
    private EditText contentEdit;
    private DynamicFormBean.FieldsBean field;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_edittext;
    }

    @Override
    public void initViews() {
        contentEdit = (EditText) findViewById(R.id.et_content);
    }

    @Override
    public void initData() {
        findViewById(R.id.title_back_iv).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void setupTitleBar() {
        // This method reads the field and changes contentEdit, so it relies on initViews having
        // run first.
        field = (DynamicFormBean.FieldsBean) getIntent().getSerializableExtra("key");
        TextView titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText(field != null ? field.getName() : getIntent().getStringExtra("title"));
        // Other types, or no field at all, keep the layout's own input type.
        if (field != null && "1".equals(field.getType())) {
            contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (field != null && "2".equals(field.getType())) {
            contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        contentEdit.setText(getIntent().getCharSequenceExtra("content"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.btn_save:
                // The text is trimmed first, so input made only of spaces counts as empty and is
                // refused with a toast.
                String text = contentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    showToast(field != null ? field.getEmptymsg() : "内容不能为空");
                    break;
                }
                setResult(RESULT_OK, new Intent().putExtra("result", text));
                finish();
                break;
        }
    }
}
