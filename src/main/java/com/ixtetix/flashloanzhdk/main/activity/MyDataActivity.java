/*
 * Hosts the personal-information fragment. It also builds the education and sex option lists from
 * string-array resources into static fields, so other code can read them without a reference to
 * this activity. Both lists are rebuilt each time initViews runs.
 */
package com.ixtetix.flashloanzhdk.main.activity;

import android.view.View;
import android.widget.TextView;

import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.base.BaseActivity;
import com.ixtetix.flashloanzhdk.mine.bean.Option;
import com.ixtetix.flashloanzhdk.mine.fragment.BaseInformationFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人信息：放BaseInformationFragment，并提供学历、性别的选项
 */
public class MyDataActivity extends BaseActivity {
    /**
     * Keys start at 1, so a user's unset key 0 matches no option.
     */
    public static List<Option> educationOptions;
    /**
     * This list uses the same numbering as educationOptions: the i-th resource string gets key i +
     * 1.
     */
    public static List<Option> sexOptions;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_data;
    }

    @Override
    public void initViews() {
        educationOptions = toOptions(R.array.education_options);
        sexOptions = toOptions(R.array.sex_options);
    }

    @Override
    public void initData() {
        // The fragment is added only when the container is empty, so a recreated activity, whose
        // fragment manager restores the earlier fragment, does not get a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_my_data) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_my_data, new BaseInformationFragment()).commit();
        }
    }

    @Override
    public void setupTitleBar() {
        ((TextView) findViewById(R.id.title_tv)).setText("个人信息");
        findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private List<Option> toOptions(int arrayId) {
        String[] names = getResources().getStringArray(arrayId);
        List<Option> options = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            // For example, a three-item array gives options with keys 1, 2 and 3, in resource
            // order.
            options.add(new Option(i + 1, names[i]));
        }
        return options;
    }
}
