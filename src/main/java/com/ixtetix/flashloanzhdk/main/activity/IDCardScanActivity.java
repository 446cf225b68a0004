/*
 * Collects a name and an ID number typed by hand and returns them to the caller as one string,
 * after checking both. The hyphen separates the two parts in the result, which is why a name may
 * not contain one.
 */
package com.ixtetix.flashloanzhdk.main.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.base.BaseActivity;

/** The ID card as its scan would read it: name and ID number typed in, returned as "name-idnumber". */
public class IDCardScanActivity extends BaseActivity implements View.OnClickListener {
    private EditText nameEdit;
    private EditText idNoEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_id_card_scan;
    }

    @Override
    public void initViews() {
        nameEdit = (EditText) findViewById(R.id.et_name);
        idNoEdit = (EditText) findViewById(R.id.et_id_no);
    }

    @Override
    public void initData() {
        findViewById(R.id.title_back_iv).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void setupTitleBar() {
        ((TextView) findViewById(R.id.title_tv)).setText("身份证信息");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.btn_ok:
                String name = nameEdit.getText().toString().trim();
                // Upper-casing lets a lowercase final x pass the pattern below; for example,
                // seventeen digits followed by "x" become seventeen digits followed by "X".
                String idNo = idNoEdit.getText().toString().trim().toUpperCase();
                if (name.isEmpty() || name.contains("-")) {
                    showToast("请输入姓名");
                } else if (!idNo.matches("\\d{17}[\\dX]|\\d{15}")) {
                    showToast("身份证号错误");
                } else {
                    // For example, the name "Li" and a 15-digit number give "Li-" followed by the
                    // digits, so the caller can split at the single hyphen.
                    setResult(RESULT_OK, new Intent().putExtra("result", name + "-" + idNo));
                    finish();
                }
                break;
        }
    }
}
