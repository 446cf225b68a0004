package com.ixtetix.flashloanzhdk.main.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.base.BaseActivity;
import com.ixtetix.flashloanzhdk.main.fragment.HomeLoanFragment;
import com.ixtetix.flashloanzhdk.main.fragment.MeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the loan list and the "me" tab, switched by showing one fragment and hiding
 * the other. It opens on the tab shown last ("currentFragment" in the changeIndex prefs), or on
 * the loan list when "indexFragment" is 3. While the permission request is up,
 * permissionDialogShown holds; once it is answered the loan list is told by broadcast that its
 * promotion may show.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /** The red dot of the "me" tab. */
    public static ImageView msgIcon;
    public static boolean permissionDialogShown;
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE};
    private HomeLoanFragment homeLoanFragment;
    private MeFragment meFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        msgIcon = (ImageView) findViewById(R.id.iv_main_msg);
        findViewById(R.id.btn_tab_loan).setOnClickListener(this);
        findViewById(R.id.btn_tab_me).setOnClickListener(this);
    }

    @Override
    public void initData() {
        homeLoanFragment = new HomeLoanFragment();
        meFragment = new MeFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fl_main_content, homeLoanFragment)
                .add(R.id.fl_main_content, meFragment).hide(meFragment).commit();
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            permissionDialogShown = true;
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
        }
    }

    /** No title bar here: picks the starting tab, which needs the preferences. */
    @Override
    public void setupTitleBar() {
        boolean me = changeIndexPreferences.getInt("indexFragment", 0) != 3
                && "meFragment".equals(changeIndexPreferences.getString("currentFragment", ""));
        changeIndexPreferences.edit().remove("indexFragment").commit();
        showTab(me);
    }

    @Override
    public void onClick(View v) {
        showTab(v.getId() == R.id.btn_tab_me);
    }

    private void showTab(boolean me) {
        if (me) {
            HomeLoanFragment.dismissPopup();
        }
        getSupportFragmentManager().beginTransaction().show(me ? meFragment : homeLoanFragment)
                .hide(me ? homeLoanFragment : meFragment).commit();
        findViewById(R.id.btn_tab_loan).setSelected(!me);
        findViewById(R.id.btn_tab_me).setSelected(me);
        changeIndexPreferences.edit().putString("currentFragment", me ? "meFragment" : "homeLoanFragment").commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionDialogShown = false;
        sendBroadcast(new Intent("com.ixtetix.flashloan.mainactivity").putExtra("clickPop", false));
    }
}
