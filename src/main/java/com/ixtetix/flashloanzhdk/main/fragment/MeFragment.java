/*
 * Runs the "me" tab: it shows either a logged-out prompt or the user's name and masked phone, and
 * routes taps on the header, loan row, info list, feedback and settings to their screens. Each
 * time the tab resumes or is unhidden it reads the stored user id; "0" means logged out and only
 * resets the views, and any other id fires two signed POST requests, one for profile data and one
 * for the loan red-dot flag. Taps made while logged out open LoginActivity for a result, and
 * onActivityResult then finishes the original action through navigateTo. All views are found in
 * createView and used by every later callback, and context is set only in onAttach.
 */
package com.ixtetix.flashloanzhdk.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.base.BaseFragment;
import com.ixtetix.flashloanzhdk.main.activity.LoginActivity;
import com.ixtetix.flashloanzhdk.main.activity.MainActivity;
import com.ixtetix.flashloanzhdk.main.activity.MyDataActivity;
import com.ixtetix.flashloanzhdk.main.activity.PictureInfoActivity;
import com.ixtetix.flashloanzhdk.mine.activity.AuthInformationActivity;
import com.ixtetix.flashloanzhdk.mine.activity.FeedbackNewActivity;
import com.ixtetix.flashloanzhdk.mine.activity.MyLoanActivity;
import com.ixtetix.flashloanzhdk.mine.activity.SettingActivity;
import com.ixtetix.flashloanzhdk.mine.adapter.MyDataAdapter;
import com.ixtetix.flashloanzhdk.net.NetConstantParams;
import com.ixtetix.flashloanzhdk.utils.AESUtil;
import com.ixtetix.flashloanzhdk.utils.MD5Util;
import com.ixtetix.flashloanzhdk.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanzhdk.utils.volley.PostRequest;
import com.ixtetix.flashloanzhdk.utils.volley.VolleyManager;
import com.ixtetix.flashloanzhdk.view.ListViewForScrollView;
import com.ixtetix.flashloanzhdk.view.LoadingDialog;
import com.tendcloud.tenddata.TCAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @see 我的tab
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Declared but no shown code reads it; the log calls use literal tags.
     */
    private static final String TAG = MeFragment.class.getSimpleName();
    //标题栏相关
    private ImageView titleBack;
    private TextView titleText;
    private ImageView titleRightIv;
    private ImageView myLoanMsgIv;
    //用户信息
    private TextView nameTv, loginHintTv, phoneTv;
    //我的贷款
    private RelativeLayout myLoanLayout;
    //个人信息列表
    private ListViewForScrollView infoListView;
    //头像
    private RelativeLayout headLayout;
    //反馈建议&&设置
    private RelativeLayout feedbackLayout;
    private RelativeLayout settingLayout;
    private ScrollView scrollView;

    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences userPrefs;
    private Context context;
    private String uid;

    /**
     * Request codes for the header login and the loan-row login; the info list uses a third code,
     * 100, which onActivityResult handles in its final else branch.
     */
    private int loginRequestCode = 109;
    private int loanRequestCode = 110;

    /**
     * Mirrors the last setUserVisibleHint value; it is public so other classes can read it.
     */
    public boolean userVisible;
    /**
     * Written only when a list item is tapped while logged out, and read back in onActivityResult
     * once login returns RESULT_OK.
     */
    private int pendingItemPosition;//未登录的情况下，选择了哪个item

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every field below must be found here, because initViews, initData and the network
        // callbacks use them without null checks.
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        titleBack = (ImageView) view.findViewById(R.id.title_back_iv);
        titleText = (TextView) view.findViewById(R.id.title_tv);
        titleRightIv = (ImageView) view.findViewById(R.id.title_right_iv);
        myLoanMsgIv = (ImageView) view.findViewById(R.id.iv_myloan_msg);
        feedbackLayout = (RelativeLayout) view.findViewById(R.id.rl_feedback);
        settingLayout = (RelativeLayout) view.findViewById(R.id.rl_setting);
        nameTv = (TextView) view.findViewById(R.id.tv_name);
        loginHintTv = (TextView) view.findViewById(R.id.tv_click_login);
        phoneTv = (TextView) view.findViewById(R.id.tv_phone);

        myLoanLayout = (RelativeLayout) view.findViewById(R.id.rl_myloan);
        infoListView = (ListViewForScrollView) view.findViewById(R.id.lv_my_infor);
        headLayout = (RelativeLayout) view.findViewById(R.id.rl_head);

        scrollView = (ScrollView) view.findViewById(R.id.scrollview);
        return view;
    }

    /**
     * Holds four titles after initViews, but the adapter is built from its own three-element
     * arrays, so this list does not drive what the info list shows.
     */
    private ArrayList<String> menuTitles = new ArrayList<>();

    @Override
    public void initViews() {
        // Each of these package names reads its own preferences file. An unknown package falls
        // back to the same file as com.ixtetix.flashloan.
        String packageName = context.getPackageName();
        // The context used here is the one stored in onAttach, so this must run after the fragment
        // is attached.
        switch (packageName) {
            case "com.ixtetix.flashloan":
                userPrefs = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanpre":
                userPrefs = context.getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanhdk":
                userPrefs = context.getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanljq":
                userPrefs = context.getSharedPreferences("ShanDaiUserLJQ", Context.MODE_PRIVATE);
                break;
            default:
                userPrefs = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
        }
        // prefsEditor is created here, but refreshUserInfo writes through a fresh editor of its
        // own.
        prefsEditor = userPrefs.edit();
        uid = NetConstantParams.getUserId(context);
        titleRightIv.setVisibility(View.GONE);
        titleRightIv.setImageResource(R.mipmap.icon_set);
        titleBack.setVisibility(View.GONE);
        titleText.setText("我的");
        menuTitles.add("个人信息");
        menuTitles.add("授权认证");
        menuTitles.add("图片资料");
        menuTitles.add("信用分");
        // The icons and titles arrays are matched by index, so item 0 is the basic-info entry, 1
        // the authorization entry and 2 the picture entry; navigateTo uses the same numbering.
        int[] icons = {R.mipmap.my_basic_icon, R.mipmap.my_aut_icon, R.mipmap.my_pi_icon};
        String[] titles = {"个人信息", "授权认证", "图片资料"};
        infoListView.setFocusable(false);
        MyDataAdapter adapter = new MyDataAdapter(context, icons, titles);
        infoListView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void initData() {
        titleRightIv.setOnClickListener(this);
        myLoanLayout.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        infoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An id that parses to 0 counts as logged out, matching the string check against
                // "0" elsewhere; a non-numeric id would make parseInt throw.
                if (Integer.parseInt(NetConstantParams.getUserId(context)) == 0) {
                    pendingItemPosition = position;
                    Intent loginIntent = new Intent(context, LoginActivity.class);
                    // Request code 100 is neither loginRequestCode nor loanRequestCode, so a
                    // successful login lands in the else branch of onActivityResult and reopens
                    // pendingItemPosition.
                    startActivityForResult(loginIntent, 100);
                } else {
                    navigateTo(position);
                }
            }
        });


    }


    /**
     * Maps a position to a destination: 0 to 2 are the info list rows, 3 opens the authorization
     * screen with type 2, 4 is the loan list after a loan-row login, and any other value, such as
     * -1 after a header login, only refreshes the profile.
     */
    private void navigateTo(int position) {
        switch (position) {
            case 0:
                TCAgent.onEvent(context,"我的页个人信息");
                Intent myInfoIntent = new Intent(context, MyDataActivity.class);
                context.startActivity(myInfoIntent);
                break;
            case 1:
                TCAgent.onEvent(context,"我的页授权认证");
                Intent authenticationIntent = new Intent(context, AuthInformationActivity.class);
                // This screen gets "from" set to 1, while case 3 sends the same activity "type"
                // set to 2 instead.
                authenticationIntent.putExtra("from", 1);
                context.startActivity(authenticationIntent);
                break;
            case 2:
                TCAgent.onEvent(context,"我的页图片材料");
                Intent pictureIntent = new Intent(context, PictureInfoActivity.class);
                context.startActivity(pictureIntent);
                break;
            case 3:
                TCAgent.onEvent(context,"我的页信用分");
                Intent bigCreditIntent = new Intent(context, AuthInformationActivity.class);
                bigCreditIntent.putExtra("type",2);
                context.startActivity(bigCreditIntent);
                break;
            case 4:
                Intent myLoanIntent = new Intent(context, MyLoanActivity.class);
                context.startActivity(myLoanIntent);
                break;
            default:
                refreshUserInfo();
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed logins do nothing, so the tapped action is dropped and the view
        // stays as it was.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == loginRequestCode) {
                // After a header login the user stays on this tab; -1 hits the default branch and
                // reloads the name and phone.
                navigateTo(-1);
            } else if (requestCode == loanRequestCode) {
                navigateTo(4);
            } else {
                navigateTo(pendingItemPosition);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // rl_setting and title_right_iv lead to the same SettingActivity; the title icon is hidden
        // in initViews, so in practice only the row triggers it.
        switch (v.getId()) {
            case R.id.rl_feedback:
                TCAgent.onEvent(context,"反馈建议");
                startActivity(new Intent(context, FeedbackNewActivity.class));
                break;
            case R.id.rl_head:
                // The id is read again on each tap instead of trusting the cached field, since
                // login or logout in another screen can change it.
                uid = NetConstantParams.getUserId(context);
                if (uid.equals("0")) {// 未登录
                    TCAgent.onEvent(context,"我的页登录");
                    Intent loginIntent = new Intent(context, LoginActivity.class);
                    startActivityForResult(loginIntent, loginRequestCode);
                } else {
                    TCAgent.onEvent(context,"顶部个人信息");
                    startActivity(new Intent(context, MyDataActivity.class));
                }
                break;
            case R.id.rl_myloan:
                TCAgent.onEvent(context,"我的页贷款查看全部");
                uid = NetConstantParams.getUserId(context);
                if (uid.equals("0")) {
                    Intent loginIntent = new Intent(context, LoginActivity.class);
                    startActivityForResult(loginIntent, loanRequestCode);
                } else {
                    //去掉我的贷款右上角的小红点
                    MainActivity.msgIcon.setVisibility(View.GONE);
                    myLoanMsgIv.setVisibility(View.GONE);
                    Intent intent = new Intent(context, MyLoanActivity.class).putExtra("from", 0);
                    startActivity(intent);
                }
                break;
            case R.id.rl_setting:
                startActivity(new Intent(context, SettingActivity.class));
                break;
            case R.id.title_right_iv:
                startActivity(new Intent(context, SettingActivity.class));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from LoginActivity or SettingActivity redraws the
        // header for the current login state.
        uid = NetConstantParams.getUserId(context);
        if (!uid.equals("0")) {
            refreshUserInfo();
            requestRedDot();
        } else {
            showLoggedOutState();
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        //先判断用户有没有登录
        uid = NetConstantParams.getUserId(context);
        if (!hidden) {
            if (!uid.equals("0")) {
                refreshUserInfo();
                requestRedDot();
            } else {
                showLoggedOutState();
            }
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
    }


    /**
     * Resets the header to the login prompt and clears both red dots; the host's dot is set
     * INVISIBLE here but GONE in the other paths.
     */
    private void showLoggedOutState() {
        // The loading dialog is shown and then dismissed within the same call, with only view
        // updates in between.
        LoadingDialog.show(context, false);
        nameTv.setVisibility(View.GONE);
        phoneTv.setVisibility(View.GONE);
        loginHintTv.setVisibility(View.VISIBLE);
        loginHintTv.setText("请点击登录");
        myLoanMsgIv.setVisibility(View.GONE);
        MainActivity.msgIcon.setVisibility(View.INVISIBLE);
        LoadingDialog.dismiss();
    }

    private void requestRedDot() {
        // The timestamp is in whole seconds; it is signed together with the secret key and also
        // sent in the query as auth_tms, so both must come from this one value.
        long tms = System.currentTimeMillis() / 1000;
        final String secretkey = NetConstantParams.getSecretKey(context);
        String signSource = tms + secretkey;

        String authSign = "";
        String did = NetConstantParams.getDeviceId(context);
        uid = NetConstantParams.getUserId(context);

        try {
            // Keeps hex characters 8 to 23 of the 32-character MD5, 16 characters in all. If
            // hashing throws, authSign keeps its initial value.
            authSign = MD5Util.md5(signSource).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // authSign is appended straight after the base URL, followed by the timestamp, device id
        // and user id as query parameters.
        String url = NetConstantParams.redDotCountUrl + authSign + "&auth_tms=" + tms + "&auth_did=" + did + "&auth_uid=" + uid;

        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + uid);

        // The callbacks run after the network round trip and touch this fragment's views directly.
        PostRequest<String> request = new PostRequest<>(url, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("me_OrderRedDot", error.toString());
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int rs_code = object.optInt("rs_code");
                    String rs_msg = object.optString("rs_msg");
                    // Only rs_code 1000 leads to decrypting details with the same secret key used
                    // for signing; any other code is handled as a logged-out state and its rs_msg
                    // is shown as a toast.
                    if (rs_code == 1000) {
                        String details = object.optString("details");
                        String decodeValue = AESUtil.getInstance().decrypt(secretkey, details);
                        JSONObject jsonObject = new JSONObject(decodeValue);
                        Log.e("我的页面小红点", jsonObject.toString());
                        //红点展示规则为：0/不显示小红点 1/显示小红点
                        int showRedDot = jsonObject.optInt("red_dot");
                        // A value of 1 shows only this tab's dot, 0 hides both this one and the
                        // host's, and any other value leaves both unchanged.
                        if (showRedDot == 1) {
                            myLoanMsgIv.setVisibility(View.VISIBLE);
                        } else if (showRedDot == 0) {
                            myLoanMsgIv.setVisibility(View.GONE);
                            MainActivity.msgIcon.setVisibility(View.GONE);

                        }
                    } else {
                        showLoggedOutState();
                        showToast(rs_msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        request.setShouldCache(false);
        request.setParams(secretkey, params);
        VolleyManager.addRequest(request, null);
    }


    /**
     * Fetches the profile with the same timestamp, secret-key and MD5 signing scheme as
     * requestRedDot, then fills the header and caches the decrypted profile in userPrefs.
     */
    private void refreshUserInfo() {
        long tms = System.currentTimeMillis() / 1000;
        final String secretkey = NetConstantParams.getSecretKey(context);
        String signSource = tms + secretkey;
        String authSign = "";
        String did = NetConstantParams.getDeviceId(context);
        uid = NetConstantParams.getUserId(context);
        Log.e("uid-did",uid+"--"+did);
        try {
            // If hashing throws, authSign stays empty and the request is still sent with an empty
            // signature.
            authSign = MD5Util.md5(signSource).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = NetConstantParams.USER_INFO_URL + authSign + "&auth_tms=" + tms + "&auth_did=" + did + "&auth_uid=" + uid;
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + uid);
        PostRequest<String> request = new PostRequest<>(url, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("mefragment_getUserInfo ", error.toString());
                // The dialog is dismissed on both error and success, so a request that fails does
                // not leave it open.
                LoadingDialog.dismiss();
            }

            @Override
            public void onResponse(final String response) {
                LoadingDialog.dismiss();
                Log.e("MeFragment刷新用户信息", response.toString());
                try {
                    JSONObject originalJson = new JSONObject(response);
                    if (originalJson.optInt("rs_code") == 1000) {
                        String details = originalJson.optString("details");
                        String detailsStr = AESUtil.getInstance().decrypt(secretkey, details);
                        JSONObject object = new JSONObject(detailsStr);

                        String userName = object.optString("username");
                        // The phone number comes from the locally stored "tel" preference, not
                        // from the response.
                        String phoneNum = userPrefs.getString("tel", "");
                        loginHintTv.setVisibility(View.GONE);
                        nameTv.setVisibility(View.VISIBLE);
                        nameTv.setText(TextUtils.isEmpty(userName) ? "点击填写姓名" : "" + userName);
                        phoneTv.setVisibility(View.VISIBLE);
                        // Keeps the first three and the last characters from index 7 on, so
                        // "13812345678" becomes "138****5678"; a value shorter than 7 characters
                        // throws into the catch below after the name views were already updated.
                        phoneTv.setText(phoneNum.substring(0, 3) + "****" + phoneNum.substring(7, phoneNum.length()));

                        Log.e("matching_xd", "" + object.optInt("matching_xd"));
                        Log.e("datafull", "" + object.optInt("datafull", 0));
                        Log.e("-----", "" + object.toString());
                        SharedPreferences.Editor editor = userPrefs.edit();
                        // The whole decrypted profile is stored as JSON under "User"; matching_xd
                        // falls back to 0 when the field is missing.
                        editor.putString("User", new Gson().toJson(object));
                        editor.putInt("matching_xd", object.optInt("matching_xd"));
                        // commit writes to disk synchronously on the main thread, before the
                        // method returns.
                        editor.commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.setShouldCache(false);
        request.setParams(secretkey, params);
        VolleyManager.addRequest(request, null);
    }
}
