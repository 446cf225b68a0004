/*
 * Base for the app's activities. onCreate registers the activity with MyApplication, removes the
 * window title, inflates the subclass layout and runs the subclass hooks initViews and initData.
 * It then opens four SharedPreferences files whose names depend on the package name, styles the
 * shared title bar if the layout has one, and finally calls setupTitleBar. Subclasses read the
 * public preference fields, which are only set after initViews and initData have returned. Resume
 * and pause are forwarded to Umeng analytics, and destruction removes the activity from
 * MyApplication.
 */
package com.ixtetix.flashloanzhdk.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.myapplication.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import qiu.niorgai.StatusBarCompat;

/**
 * Activity的基类，必须提供一些特性（共同代码，比如统计）
 */
public abstract class BaseActivity extends FragmentActivity {
    private WeakReference<Context> activityRef;
    private Context context;
    /**
     * Null until the package switch in onCreate, so subclass initViews and initData see null here,
     * while setupTitleBar and every later callback see the opened file; the same holds for the
     * three fields below.
     */
    public SharedPreferences userPreferences;
    public SharedPreferences mainPreferences;
    public SharedPreferences changeIndexPreferences;
    public SharedPreferences cachePreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the layout exists; onDestroy later passes this same instance
        // to MyApplication.removeActivity.
        MyApplication.addToStack(this);
        MyApplication.putActivity(this,this.getClass());
        activityRef = new WeakReference<Context>(this);
        context = activityRef.get();
        // Must come before setContentView, because requestWindowFeature throws
        // AndroidRuntimeException once content has been added.
        hideTitleBar();
        setContentView(getLayoutId());
        // Both hooks run after the layout is inflated, so findViewById works inside them, but
        // before the preference fields are assigned.
        initViews();
        initData();
        // tb is null when the layout has no view with this id. tv and iv are only dereferenced
        // when tb is non-null, so any layout that has the title bar must also contain
        // title_back_iv and title_tv.
        RelativeLayout tb = (RelativeLayout) findViewById(R.id.rl_title_bar);
        ImageView iv = (ImageView) findViewById(R.id.title_back_iv);
        TextView tv =  (TextView) findViewById(R.id.title_tv);

        // preference file names differ per build flavour
        switch (getPackageName()){
            // The default branch opens the same file names as this one, so any package without its
            // own case shares data with com.ixtetix.flashloan.
            case "com.ixtetix.flashloan":
                userPreferences = getSharedPreferences("ShanDaiUser", MODE_PRIVATE);
                mainPreferences = getSharedPreferences("ShanDai", MODE_PRIVATE);
                changeIndexPreferences = getSharedPreferences("changeIndex",
                        MODE_PRIVATE);
                cachePreferences = getSharedPreferences("ShanDaiCache", MODE_PRIVATE);
                // The status bar is turned black even when the layout has no title bar.
                StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.pure_black));
                if (tb != null) {
                    StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.pure_black));
                    tb.setBackgroundColor(getResources().getColor(R.color.pure_white));
                    tv.setTextColor(getResources().getColor(R.color.font_important_color));
                    iv.setImageResource(R.mipmap.back_icon_black);
                }
                break;
            case "com.ixtetix.flashloanpre":
                userPreferences = getSharedPreferences("ShanDaiUserPre", MODE_PRIVATE);
                mainPreferences = getSharedPreferences("ShanDaiPre", MODE_PRIVATE);
                changeIndexPreferences = getSharedPreferences("changeIndexPre",
                        MODE_PRIVATE);
                cachePreferences = getSharedPreferences("ShanDaiCachePre", MODE_PRIVATE);
                StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.pure_black));
                if (tb != null) {
                    tb.setBackgroundColor(getResources().getColor(R.color.pure_white));
                    tv.setTextColor(getResources().getColor(R.color.font_important_color));
                    iv.setImageResource(R.mipmap.back_icon_black);
                }
                break;
            case "com.ixtetix.flashloanhdk":
                userPreferences = getSharedPreferences("ShanDaiUserHDK", MODE_PRIVATE);
                mainPreferences = getSharedPreferences("ShanDaiHDK", MODE_PRIVATE);
                changeIndexPreferences = getSharedPreferences("changeIndexHDK",
                        MODE_PRIVATE);
                cachePreferences = getSharedPreferences("ShanDaiCacheHDK", MODE_PRIVATE);
                StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.pure_black));
                if (tb != null) {
                    tb.setBackgroundColor(getResources().getColor(R.color.pure_white));
                    tv.setTextColor(getResources().getColor(R.color.font_important_color));
                    iv.setImageResource(R.mipmap.back_icon_black);
                }

                break;
            // Only the preference files are chosen for this package; the status bar and title bar
            // are left unstyled by this method.
            case "com.ixtetix.flashloanljq":
                userPreferences = getSharedPreferences("ShanDaiUserLJQ", MODE_PRIVATE);
                mainPreferences = getSharedPreferences("ShanDaiLJQ", MODE_PRIVATE);
                changeIndexPreferences = getSharedPreferences("changeIndexLJQ",
                        MODE_PRIVATE);
                cachePreferences = getSharedPreferences("ShanDaiCacheLJQ", MODE_PRIVATE);

                break;
            // A package name with no case, for example com.ixtetix.flashloanzhdk, which matches
            // this source namespace, lands here.
            default:

                userPreferences = getSharedPreferences("ShanDaiUser", MODE_PRIVATE);
                mainPreferences = getSharedPreferences("ShanDai", MODE_PRIVATE);
                changeIndexPreferences = getSharedPreferences("changeIndex",
                        MODE_PRIVATE);
                cachePreferences = getSharedPreferences("ShanDaiCache", MODE_PRIVATE);
                StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.pure_black));
                if (tb != null) {
                    tb.setBackgroundColor(getResources().getColor(R.color.pure_white));
                    tv.setTextColor(getResources().getColor(R.color.font_important_color));
                    iv.setImageResource(R.mipmap.back_icon_black);
                }

                break;
        }

        // Called last, so implementations can read the preference fields and override the title
        // bar colours that were just applied.
        setupTitleBar();
    }

    protected abstract int getLayoutId();
    public abstract void initViews();
    public abstract void initData();
    public abstract void setupTitleBar();

    /**
     * onCreate calls this before setContentView, so an override must still request its window
     * features before any content is set.
     */
    public void hideTitleBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Short toast centred on the screen with zero x and y offset.
     */
    public void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session statistics rely on onResume and onPause being paired in each activity, so
        // a subclass that overrides either must call super.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.removeActivity(this);
    }

}
