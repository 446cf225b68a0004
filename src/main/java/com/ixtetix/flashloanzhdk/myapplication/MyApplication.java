package com.ixtetix.flashloanzhdk.myapplication;

import android.app.Activity;
import android.app.Application;

import com.ixtetix.flashloanzhdk.mine.activity.MyLoanActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    private static MyApplication instance;
    /** The running activities, in the order they were created. */
    private static final List<Activity> activities = new ArrayList<>();

    public Activity loginActivity;
    public Activity dynamicFormActivity;
    public Activity orderDetailsActivity;
    /** The two activities created last above the loan list, finished together when a flow unwinds. */
    public Activity firstStackActivity;
    public Activity secondStackActivity;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        activities.clear();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static void addToStack(Activity activity) {
        // the loan list starts a flow: only the screens opened above it are unwound back to it
        boolean root = activity instanceof MyLoanActivity;
        instance.secondStackActivity = root ? null : instance.firstStackActivity;
        instance.firstStackActivity = root ? null : activity;
    }

    public static void putActivity(Activity activity, Class<?> clazz) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
        if (instance.firstStackActivity == activity) {
            instance.firstStackActivity = null;
        }
        if (instance.secondStackActivity == activity) {
            instance.secondStackActivity = null;
        }
    }

    public static boolean isActivityRunning(Class<?> clazz) {
        for (Activity activity : activities) {
            if (activity.getClass() == clazz && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }
}
