/*
 * Base for the app's fragments. onCreateView lets the subclass build its view through createView,
 * colours that view's title bar if it has one, and opens three SharedPreferences files named after
 * the host activity's package. The subclass hooks initViews and initData run later, from
 * onActivityCreated, by which point the preference fields are set. For each package the file names
 * match the user, main and cache files that BaseActivity opens, so a fragment and its activity
 * share that data.
 */
package com.ixtetix.flashloanzhdk.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixtetix.flashloanzhdk.R;

/**
 * Fragment抽象类，有些公共的业务逻辑可以写在这里，供所有子类使用。
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Assigned in onCreateView after createView returns, so code inside createView sees null; each
     * new view creation reassigns all three fields.
     */
    public SharedPreferences userPreferences;
    public SharedPreferences mainPreferences;
    public SharedPreferences cachePreferences;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // createView must return a non-null view, because it is searched immediately.
        View view = createView(inflater, container, savedInstanceState);
        // Only the fragment's own view is searched, not the activity's, so tb is null when this
        // layout lacks the id.
        RelativeLayout tb = (RelativeLayout) view.findViewById(R.id.rl_title_bar);
        // getActivity() is usable here because onCreateView only runs while the fragment is
        // attached.
        switch (getActivity().getPackageName()) {
            case "com.ixtetix.flashloan":

                if (tb != null) {
                    // Every branch uses title_background, unlike the pure_white used by
                    // BaseActivity, and the status bar is not touched.
                    tb.setBackgroundColor(getResources().getColor(R.color.title_background));
                }
                userPreferences = getActivity().getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                mainPreferences = getActivity().getSharedPreferences("ShanDai", Context.MODE_PRIVATE);
                cachePreferences = getActivity().getSharedPreferences("ShanDaiCache", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanpre":

                if (tb != null) {
                    tb.setBackgroundColor(getResources().getColor(R.color.title_background));
                }
                userPreferences = getActivity().getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE);
                mainPreferences = getActivity().getSharedPreferences("ShanDaiPre", Context.MODE_PRIVATE);
                cachePreferences = getActivity().getSharedPreferences("ShanDaiCachePre", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanhdk":

                if (tb != null) {
                    tb.setBackgroundColor(getResources().getColor(R.color.title_background));
                }
                userPreferences = getActivity().getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE);
                mainPreferences = getActivity().getSharedPreferences("ShanDaiHDK", Context.MODE_PRIVATE);
                cachePreferences = getActivity().getSharedPreferences("ShanDaiCacheHDK", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanljq":

                if (tb != null) {
                    tb.setBackgroundColor(getResources().getColor(R.color.title_background));
                }
                userPreferences = getActivity().getSharedPreferences("ShanDaiUserLJQ", Context.MODE_PRIVATE);
                mainPreferences = getActivity().getSharedPreferences("ShanDaiLJQ", Context.MODE_PRIVATE);
                cachePreferences = getActivity().getSharedPreferences("ShanDaiCacheLJQ", Context.MODE_PRIVATE);
                break;
            // Fragments never open a changeIndex file.
            default:

                if (tb != null) {
                    tb.setBackgroundColor(getResources().getColor(R.color.title_background));
                }
                userPreferences = getActivity().getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                mainPreferences = getActivity().getSharedPreferences("ShanDai", Context.MODE_PRIVATE);
                cachePreferences = getActivity().getSharedPreferences("ShanDaiCache", Context.MODE_PRIVATE);
                break;
        }
        return view;
    }

    public abstract View createView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState);


    /**
     * This runs after onCreateView, so both the views and the preference fields are ready when
     * initViews and initData execute.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initData();
    }

    public abstract void initViews();

    public abstract void initData();

    /**
     * Call only while the fragment is attached, since the toast's context comes from
     * getActivity().
     */
    public void showToast(String message) {
        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
