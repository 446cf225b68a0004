/*
 * Drives the home loan tab. It gets a position from LocationClient, turns the coordinates into a
 * zone id with a GET request, then posts a signed, paged query for institutions in that zone and
 * shows them in an XListView. Amount and sort picks in a drop-down PopupWindow, a city chosen in
 * CityActivity, pull-to-refresh and load-more each reset or advance pageIndex and page, then call
 * loadInstitutions again with the shared sortKey, sortFlag and loanMoneyIndex. A successful reply
 * is decrypted, cached in cachePreferences for offline use and parsed by parseInstitutions, and
 * the same payload may open a peacock dialog or a one-yuan dialog. The location client, the
 * broadcast receiver and the static popup views are set up with the view and released in
 * onDestroyView.
 */
package com.ixtetix.flashloanzhdk.main.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.base.BaseFragment;
import com.ixtetix.flashloanzhdk.main.activity.H5WebCommonActivity;
import com.ixtetix.flashloanzhdk.main.activity.LoginActivity;
import com.ixtetix.flashloanzhdk.main.activity.MainActivity;
import com.ixtetix.flashloanzhdk.main.activity.MoreLoanActivity;
import com.ixtetix.flashloanzhdk.main.activity.OneYuanPayActivity;
import com.ixtetix.flashloanzhdk.main.activity.PartnerDetailsActivity;
import com.ixtetix.flashloanzhdk.main.adapter.LoanFragOrderAdapter;
import com.ixtetix.flashloanzhdk.main.adapter.PartnerAdapter;
import com.ixtetix.flashloanzhdk.main.bean.Institution;
import com.ixtetix.flashloanzhdk.main.bean.PeaCockBean;
import com.ixtetix.flashloanzhdk.mine.activity.CityActivity;
import com.ixtetix.flashloanzhdk.mine.bean.CityBean;
import com.ixtetix.flashloanzhdk.net.NetConstantParams;
import com.ixtetix.flashloanzhdk.utils.AESUtil;
import com.ixtetix.flashloanzhdk.utils.LogUtil;
import com.ixtetix.flashloanzhdk.utils.MD5Util;
import com.ixtetix.flashloanzhdk.utils.NetWorkUtils;
import com.ixtetix.flashloanzhdk.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanzhdk.utils.volley.PostRequest;
import com.ixtetix.flashloanzhdk.utils.volley.VolleyManager;
import com.ixtetix.flashloanzhdk.view.CustomDialog;
import com.ixtetix.flashloanzhdk.view.LoadingDialog;
import com.ixtetix.flashloanzhdk.view.ptrloadmordview.XListView;
import com.ppdai.loan.PPDLoanAgent;
import com.tendcloud.tenddata.TCAgent;
import com.treefinance.sdk.GFDAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页-贷款
 */
public class HomeLoanFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {
    private static final String TAG = HomeLoanFragment.class.getSimpleName();
    Context context;
    LinearLayout positionLayout, loanMoneyLayout, orderLayout, nonFailLayout, netOffLayout;
    TextView positionText, loanMoneyText, orderText, emptyText;
    ImageView loadingIcon, emptyIcon;
    XListView xListView;
    Button cityButton, reloadButton;
    /**
     * Static, like the two arrow views, so the static dismissPopup can close the popup and reset
     * both arrows without an instance. onDestroyView sets all three back to null.
     */
    public static PopupWindow orderPopup;
    private CityBean selectedCity;
    public static ImageView loanMoneyArrow, orderArrow;
    int zoneId;
    /**
     * page always mirrors pageIndex and is compared with totalCount, the response's count, to
     * decide whether another page exists. lastFilterType holds the flag of the last popup built (0
     * amount, 1 sort), or -1 before any.
     */
    private int page = 1, totalCount, lastFilterType = -1;
    PartnerAdapter partnerAdapter;
    private HashMap<String, String> eventParams = new HashMap<>();
    /**
     * Selected row in each popup, -1 until the user picks one. For amount rows, the row index plus
     * one is what goes out as loan_money, so row 2 sends 3.
     */
    int loanMoneyIndex = -1, orderIndex = -1;
    /**
     * Reused as the sort and sort_f values by every later reload. The sort popup sets them from
     * its row: 0 gives sort/0, 1 gives rate_sort/1, 2 gives limit_max/0 and 3 gives date_max/0.
     */
    String sortKey = "sort";
    int sortFlag = 0;
    /**
     * pageSize goes out as limit and pageIndex as pg_id. pageIndex goes back to 1 on each fresh
     * load and grows by one per load-more.
     */
    int pageSize = 12, pageIndex = 1;
    /**
     * more_operate from the last parsed response. A value of 1 turns the list footer into a link
     * to MoreLoanActivity once the last page is reached, for a user whose id is not 0.
     */
    private int moreOperate;
    /**
     * institutions holds only the page just parsed. institutionList backs PartnerAdapter and the
     * item clicks, and load-more pages are appended to it.
     */
    private List<Institution> institutions = new ArrayList<>();
    private ArrayList<Institution> institutionList = new ArrayList<>();
    /**
     * Row texts of the two popups. A row's position is the value stored in loanMoneyIndex or
     * orderIndex.
     */
    String[] loanMoneyOptions = new String[]{"全部", "1000以下", "1000~5000", "5000~1万", "1万~5万", "5万以上"};
    String[] orderOptions = new String[]{"默认", "费用由低到高", "额度由高到低", "期限由高到低"};
    public LocationClient locationClient = null;
    public HomeLocationListener locationListener = null;
    private int locType;
    private double latitude;
    private double longitude;
    public boolean hasLocated = false;
    /**
     * Makes sure only the first fix received by this fragment instance triggers a zone lookup.
     */
    boolean locationRequested = false;
    /**
     * Copied from the broadcast's clickPop extra. When true, it lets showTipsIfNeeded show the
     * peacock dialog without the restart flag.
     */
    boolean showPopFromBroadcast = false;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_home_loan, container, false);
        context = getActivity();
        positionLayout = (LinearLayout) inflate.findViewById(R.id.ll_position);
        loanMoneyLayout = (LinearLayout) inflate.findViewById(R.id.ll_loan_money);
        orderLayout = (LinearLayout) inflate.findViewById(R.id.ll_order);
        positionText = (TextView) inflate.findViewById(R.id.tv_position_name);
        loanMoneyText = (TextView) inflate.findViewById(R.id.tv_loan_money);
        orderText = (TextView) inflate.findViewById(R.id.tv_order);
        loanMoneyArrow = (ImageView) inflate.findViewById(R.id.iv_loan_money_arrow);
        orderArrow = (ImageView) inflate.findViewById(R.id.iv_order_arrow);
        loadingIcon = (ImageView) inflate.findViewById(R.id.iv_home_loading);
        xListView = (XListView) inflate.findViewById(R.id.listview);
        nonFailLayout = (LinearLayout) inflate.findViewById(R.id.layout_non_fail);
        emptyIcon = (ImageView) inflate.findViewById(R.id.iv);
        emptyText = (TextView) inflate.findViewById(R.id.tv);
        cityButton = (Button) inflate.findViewById(R.id.btn);
        netOffLayout = (LinearLayout) inflate.findViewById(R.id.layout_net_off);
        reloadButton = (Button) inflate.findViewById(R.id.btn_reload);
        // The list stays hidden behind the loading icon until a load succeeds, fails, or falls
        // back to the cache.
        xListView.setVisibility(View.GONE);
        loadingIcon.setVisibility(View.VISIBLE);
        // hasLocated is set once a zone response arrives for this fragment, whose zoneId and list
        // it stands for.
        if (!hasLocated) {
            initLocation();
        }
        return inflate;
    }

    @Override
    public void initViews() {
        xListView.setPullLoadEnable(true);
        xListView.setPullRefreshEnable(true);
        // The adapter is built on institutionList, which is why load-more can append to that list
        // and then just call notifyDataSetChanged.
        partnerAdapter = new PartnerAdapter(context, institutionList);
        xListView.setAdapter(partnerAdapter);
        xListView.setXListViewListener(this);
        // Unregistered in onDestroyView. Each broadcast with this action may show the peacock
        // dialog through showTipsIfNeeded.
        IntentFilter intentFilter = new IntentFilter("com.ixtetix.flashloan.mainactivity");
        getActivity().registerReceiver(popClickReceiver, intentFilter);
    }

    @Override
    public void initData() {
        positionLayout.setOnClickListener(this);
        loanMoneyLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The location listener is unregistered before leaving for the details page.
                locationClient.unRegisterLocationListener(locationListener);
                // Position i counts one row ahead of the data, so i - 1 indexes institutionList.
                // The same eventParams map is reused and overwritten on each click.
                eventParams.put("产品列表", institutionList.get(i - 1).getId() + "_" + institutionList.get(i - 1).getName());
                TCAgent.onEvent(context, "产品列表", "", eventParams);
                Intent intent = new Intent(context, PartnerDetailsActivity.class);
                intent.putExtra("id", institutionList.get(i - 1).getId());
                intent.putExtra("institutionName", institutionList.get(i - 1).getName());
                startActivity(intent);
            }
        });
        cityButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_position:
                TCAgent.onEvent(context, "顶部定位");
                dismissPopup();
                showCityPicker();
                break;
            case R.id.ll_loan_money:
                loanMoneyArrow.setImageResource(R.mipmap.home_screen_icon_select);
                // Opens the amount popup with the current amount row marked. The sort index
                // argument is ignored when the flag is 0.
                showFilterPopup(loanMoneyOptions, loanMoneyText, loanMoneyArrow, 0, loanMoneyIndex, 0);
                break;
            case R.id.ll_order:
                orderArrow.setImageResource(R.mipmap.home_screen_icon_select);
                // Opens the sort popup with the current sort row marked. The amount index argument
                // is ignored when the flag is 1.
                showFilterPopup(orderOptions, orderText, orderArrow, 1, 0, orderIndex);
                break;
            case R.id.btn:
                // The button label shows which failure state is on screen, so the recorded event
                // matches it before the picker opens.
                if (cityButton.getText().toString().equals("选择其它城市")) {
                    TCAgent.onEvent(context, "定位失败", "选择其它城市");
                }
                if (cityButton.getText().toString().equals("手动定位")) {
                    TCAgent.onEvent(context, "定位失败", "手动定位");
                }
                showCityPicker();
                break;
            case R.id.btn_reload:
                // Reload sends sort "sort", sort_f 0 and -1 for the amount, which loadInstitutions
                // turns into loan_money 1, leaving pageIndex as it is.
                loadInstitutions("sort", 0, -1, false);
                break;
        }
    }

    //显示城市列表
    private void showCityPicker() {
        // The picked city returns to onActivityResult under request code 30, which sets the zone
        // and reloads page 1.
        locationClient.unRegisterLocationListener(locationListener);
        Intent intent = new Intent(context, CityActivity.class);
        intent.putExtra("", "选择城市");
        intent.putExtra("requestCode", 30);
        intent.putExtra("from", 0);
        startActivityForResult(intent, 30);
    }

    /**
     * 获取机构列表
     *
     * @param sort              排序字段
     * @param sortF             排序值
     * @param loanMoneyFrom     借款金额
     * @param isLoadMoreReq 是否为加载更多请求
     */
    public void loadInstitutions(final String sort, final int sortF, int loanMoneyFrom, final boolean isLoadMoreReq) {
        // Offline, no request is sent. The last decrypted list cached under the Institution key is
        // shown if there is one; otherwise the network-off layout is shown.
        if (!NetWorkUtils.isNetworkAvailable()) {
            LoadingDialog.dismiss();
            loadingIcon.setVisibility(View.GONE);
            String jsonFromCache = cachePreferences.getString("Institution", "");
            if (TextUtils.isEmpty(jsonFromCache)) {
                netOffLayout.setVisibility(View.VISIBLE);
                xListView.setVisibility(View.GONE);
            } else {
                parseInstitutions(jsonFromCache, false);
            }
        } else {
            netOffLayout.setVisibility(View.GONE);
            // Seconds since the epoch. The same value goes into the auth hash and into auth_tms,
            // so the server can recompute the hash from timestamp + secret key.
            String timestamp = (System.currentTimeMillis() / 1000) + "";
            // The secret key is used three ways: in the hash, to encrypt the params through
            // setParams, and to decrypt the reply.
            final String secretKey = NetConstantParams.getSecretKey(getActivity());
            String signSource = timestamp + secretKey;
            String did = NetConstantParams.getDeviceId(getActivity());
            String auth = "";
            final String uid = NetConstantParams.getUserId(getActivity());
            try {
                // auth is characters 8 to 23 of the MD5Util.md5 result for timestamp + secret key,
                // 16 characters in all.
                auth = MD5Util.md5(signSource).substring(8, 24);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // auth is appended directly after INSTITUTION_LIST_URL, followed by the auth_tms and
            // auth_did query parameters.
            String requestUrl = NetConstantParams.INSTITUTION_LIST_URL + auth + "&auth_tms=" + timestamp + "&auth_did=" + did;
            Map<String, Object> map = new HashMap<>();
            System.out.println("page=" + pageIndex);
            System.out.println("count=" + totalCount);
            System.out.println("more_operate=" + moreOperate);
            map.put("pg_id", pageIndex);
            map.put("limit", pageSize);
            map.put("xd_type", 0);
            // -1, meaning no amount chosen, is sent as 1. Any other value passes through
            // unchanged, so amount row 0 (loanMoneyFrom 1) sends 1 as well.
            map.put("loan_money", loanMoneyFrom == -1 ? 1 : loanMoneyFrom);
            map.put("sort", sort);
            map.put("sort_f", sortF + "");
            // zoneId is 0 until the zone lookup or the city picker sets it.
            map.put("zone_id", zoneId + "");
            map.put("uid", uid);
            Log.e(TAG, requestUrl);
            PostRequest<String> request = new PostRequest<String>(requestUrl, String.class,
                    new OnVolleyResponseListener<String>() {
                        @Override
                        public void onError(VolleyError volleyError) {
                            LoadingDialog.dismiss();
                            // On a request error the list is hidden and the network-off layout is
                            // shown. Its reload button is the way back.
                            xListView.setLoadMoreState(true);
                            xListView.stopRefresh();
                            xListView.setVisibility(View.GONE);
                            loadingIcon.setVisibility(View.GONE);
                            netOffLayout.setVisibility(View.VISIBLE);
                            Log.e("volleyError", volleyError.toString());
                        }

                        @Override
                        public void onSuccess(String response) {
                            loadingIcon.setVisibility(View.GONE);
                            xListView.setVisibility(View.VISIBLE);
                            LoadingDialog.dismiss();
                            try {
                                Log.e(TAG, response);
                                JSONObject object = new JSONObject(response);
                                int rsCode = object.optInt("rs_code");
                                String msg = object.optString("rs_msg");
                                String details = object.optString("details");
                                // 1000 is the only success code this callback acts on.
                                if (rsCode == 1000) {
                                    // Empty details on page 1 means the zone has no products. The
                                    // not-available layout appears, and the button is relabelled
                                    // so onClick logs the matching event.
                                    if (page == 1 && TextUtils.isEmpty(details)) {
                                        LoadingDialog.dismiss();
                                        xListView.setVisibility(View.GONE);
                                        emptyIcon.setImageResource(R.mipmap.home_nothing_icon);
                                        emptyText.setText("抱歉，您当前所在区域暂未开通借款业务");
                                        cityButton.setText("选择其它城市");
                                        nonFailLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        xListView.setVisibility(View.VISIBLE);
                                        nonFailLayout.setVisibility(View.GONE);
                                        // "details" is decrypted with the same secret key that was sent
                                        // with the request. Only the decrypted JSON is cached, so
                                        // the offline path never needs the key.
                                        String decodeMsg = AESUtil.getInstance().decrypt(secretKey, details);
                                        LogUtil.log(TAG, decodeMsg);
                                        JSONObject detail_obj = new JSONObject(decodeMsg);
                                        cachePreferences.edit().putString("Institution", decodeMsg).commit();
                                        // The list is parsed before the peacock and pop-box parts,
                                        // so it is already shown if they fail. parseInstitutions
                                        // catches its own exceptions.
                                        parseInstitutions(decodeMsg, isLoadMoreReq);
                                        Gson gson = new Gson();
                                        // Stored in the field so a later broadcast can call
                                        // showTipsIfNeeded with it.
                                        peacock = gson.fromJson(detail_obj.optString("peacock"), PeaCockBean.class);
                                        // restart defaults to 0. From this path the peacock dialog
                                        // is considered only while the flag is 1, and
                                        // showTipsIfNeeded resets it to 0 after showing.
                                        int restart = cachePreferences.getInt("restart", 0);
                                        if (peacock != null) {
                                            if (peacock.getStatus().equals("1") && restart == 1) {
                                                showTipsIfNeeded();
                                            }
                                        }
                                        JSONObject otherContent = detail_obj.optJSONObject("other");
                                        if (null != otherContent) {
                                            Gson gsonshare = new Gson();
                                            SharedPreferences.Editor editor = cachePreferences.edit();
                                            //分享数据
                                            JSONObject share = otherContent.optJSONObject("share");
                                            if (null != share) {
                                                // The share object is saved as JSON under sharebean.
                                                editor.putString("sharebean", gsonshare.toJson(share));
                                                editor.commit();
                                            }
                                            //1元购
                                            JSONObject oneYuanBean = otherContent.optJSONObject("pop_box");
                                            if (null != oneYuanBean) {
                                                int popStatus = oneYuanBean.optInt("status");
                                                int popType = oneYuanBean.optInt("type");
                                                // Each pop-box type shows once per user. After
                                                // showing, the uid is stored under uid + isPopShare
                                                // or uid + isPopRegis, and a stored value equal to
                                                // the uid blocks it. Example: uid 42, type 1,
                                                // nothing stored: the dialog shows and 42isPopShare
                                                // becomes "42".
                                                String isPopShare = cachePreferences.getString(uid + "isPopShare", "");
                                                String isPopRegis = cachePreferences.getString(uid + "isPopRegis", "");
                                                // user_status defaults to 2 when absent. Status 2
                                                // may see either type, while status 1 may only see
                                                // type 2.
                                                int userStatus = userPreferences.getInt("user_status", 2);
                                                // Nothing is shown while the fragment is hidden or
                                                // when the uid is "0".
                                                if (!isHidden() && !uid.equals("0")) {
                                                    if (userStatus == 2) {
                                                        if (popStatus == 1) {
                                                            if (popType == 1 && !uid.equals(isPopShare)) {
                                                                editor.putString(uid + "isPopShare", uid);
                                                                showOneYuanDialog(popType);
                                                            } else if (popType == 2 && !uid.equals(isPopRegis)) {
                                                                editor.putString(uid + "isPopRegis", uid);
                                                                showOneYuanDialog(popType);
                                                            }
                                                            editor.commit();
                                                        }
                                                    } else if (userStatus == 1) {
                                                        if (popStatus == 1 && popType == 2 && !uid.equals(isPopRegis)) {
                                                            editor.putString(uid + "isPopRegis", uid);
                                                            showOneYuanDialog(popType);
                                                            editor.commit();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                } else {
                                    // Any rs_code other than 1000 ends up here. Confirming clears
                                    // the user file, which logs the user out, and then logs out
                                    // of both SDKs.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setTitle("提示")
                                            .setMessage(msg + "\n 确定退出吗？")
                                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    //退出登录
                                                    SharedPreferences.Editor edit = userPreferences.edit();
                                                    edit.clear();
                                                    edit.commit();
                                                    GFDAgent.getInstance().logout();
                                                    PPDLoanAgent.getInstance().logout(context);
                                                }
                                            });
                                    builder.show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            // Volley's cache is off so each reload reaches the server.
            request.setShouldCache(false);
            // The loading dialog is dismissed by both callbacks and again inside
            // parseInstitutions.
            LoadingDialog.show(context, false);
            // The params map goes to PostRequest together with the secret key. The map is built
            // after the signature, so the timestamp in it matches auth_tms.
            request.setParams(secretKey, map);
            VolleyManager.addRequest(request, null);
        }
    }

    /**
     * 机构列表
     */
    public void parseInstitutions(String response, boolean isLoadMoreReq) {
        try {
            JSONObject object = new JSONObject(response);
            JSONArray array = object.optJSONArray("data");
            // count is compared with page below, so it works as the number of pages: with count 3,
            // loading stops after page 3.
            totalCount = object.optInt("count");
            // Read on every parse, including cached JSON, so the offline list gets the same footer
            // handling.
            moreOperate = object.optInt("more_operate");
            if (array != null) {
                Gson gson = new Gson();
                institutions = gson.fromJson(array.toString(), new TypeToken<List<Institution>>() {
                }.getType());
                // Load-more appends the new page to institutionList. Any other load replaces the
                // adapter's data.
                if (isLoadMoreReq) {
                    xListView.setLoadMoreState(true);
                    institutionList.addAll(institutions);
                    partnerAdapter.notifyDataSetChanged();
                } else {
                    partnerAdapter.setData(institutions);
                    xListView.setLoadMoreState(false);
                }
            } else {
                // A reply without a data array hides the list but still goes through the last-page
                // check below.
                xListView.setVisibility(View.GONE);
            }
            // On the last page, pull-load is turned off. If more_operate is 1 and the user id is
            // not "0", the footer becomes a link to MoreLoanActivity; otherwise the footer is
            // hidden.
            if (page >= totalCount) {
                if (moreOperate == 1 && !NetConstantParams.getUserId(context).equals("0")) {
                    xListView.setPullLoadEnable(false);
                    xListView.setState(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TCAgent.onEvent(context, "产品列表更多借款");
                            // The footer link checks the network again on tap, because the list
                            // may be showing cached data.
                            if (!NetWorkUtils.isNetworkAvailable()) {
                                showToast(getResources().getString(R.string.check_network));
                            } else {
                                locationClient.unRegisterLocationListener(locationListener);
                                Intent intent = new Intent(getActivity(), MoreLoanActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    xListView.setFooterVisible(false);
                    xListView.setPullLoadEnable(false);
                }
            }
            LoadingDialog.dismiss();
            System.out.println(TAG + "机构列表＝＝＝＝" + institutions.size());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 选择金额或排序方式
     *
     * @param options      选项文字
     * @param titleView    显示所选项的标题
     * @param arrowView    标题旁的箭头
     * @param flag         0 为金额，1 为排序
     * @param loanMoneyIdx 当前金额选项
     * @param orderIdx     当前排序选项
     */
    private void showFilterPopup(final String[] options, final TextView titleView, final ImageView arrowView, final int flag, final int loanMoneyIdx, final int orderIdx) {

        // Builds a new popup when switching type or when none is showing. Tapping the same title
        // while its popup is open does nothing, while switching type dismisses the open popup
        // first.
        if (lastFilterType != flag || orderPopup == null || !orderPopup.isShowing()) {
            lastFilterType = flag;
            dismissPopup();
            View view = getActivity().getLayoutInflater().inflate(R.layout.layout_order_window, null);
            // Full-screen size at first. On API N and above the height is recomputed below.
            orderPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            orderListView = (ListView) view.findViewById(R.id.lv_order);
            orderOutsideLayout = (LinearLayout) view.findViewById(R.id.ll_addpop_outside);
            final LoanFragOrderAdapter adapter = new LoanFragOrderAdapter(context, options);
            orderListView.setAdapter(adapter);
            if (flag == 0) {
                adapter.setSelectedIndex(loanMoneyIdx);
            } else {
                adapter.setSelectedIndex(orderIdx);
            }
            orderPopup.setTouchable(true);
            // Neither focusable nor outside-touchable. Closing happens through the outside layout,
            // a row click, or dismissPopup.
            orderPopup.setFocusable(false);
            orderPopup.setOutsideTouchable(false);
            orderPopup.setAnimationStyle(R.style.PopupAnimations);
            orderPopup.setBackgroundDrawable(new BitmapDrawable(this.getResources(), (Bitmap) null));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Rect rect = new Rect();
                View v = getActivity().findViewById(R.id.rl_head);
                v.getGlobalVisibleRect(rect);
                // Height is the screen height minus the bottom of rl_head, so the popup fills the
                // space below the header. For example, 1920 - 300 = 1620 px.
                int popHeight = v.getResources().getDisplayMetrics().heightPixels - rect.bottom;
                orderPopup.setHeight(popHeight);
            }
            // Anchored under the head view, so the dimmed outside layout covers the list rather
            // than the header.
            orderPopup.showAsDropDown(getActivity().findViewById(R.id.rl_head));
            titleView.setTextColor(Color.parseColor("#01cf99"));
            arrowView.setImageResource(R.mipmap.home_screen_icon_select);
            // A tap outside the rows closes the popup and resets only this popup's arrow. The
            // title colour set above stays.
            orderOutsideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orderPopup.dismiss();
                    arrowView.setImageResource(R.mipmap.home_screen_icon_default);
                }
            });
            orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (orderPopup.isShowing()) {
                        orderPopup.dismiss();
                    }
                    if (flag == 0) {
                        // A new amount resets to page 1 and reloads with the current sort. The row
                        // index plus one becomes loan_money.
                        loanMoneyIndex = i;
                        xListView.setPullLoadEnable(true);
                        xListView.setLoadMoreState(false);
                        pageIndex = 1;
                        page = pageIndex;
                        loadInstitutions(sortKey, sortFlag, loanMoneyIndex + 1, false);
                        TCAgent.onEvent(context, "导航匹配", loanMoneyOptions[i]);
                    } else {
                        orderIndex = i;
                        xListView.setPullLoadEnable(true);
                        xListView.setLoadMoreState(false);
                        pageIndex = 1;
                        page = pageIndex;
                        // Each sort row sets sortKey and sortFlag before loading. An unset amount
                        // is sent as 1, and any other amount row as row + 1.
                        switch (orderIndex) {
                            case 0:
                                sortFlag = 0;
                                sortKey = "sort";
                                loadInstitutions(sortKey, sortFlag, loanMoneyIndex == -1 ? 1 : loanMoneyIndex + 1, false);
                                break;
                            case 1:
                                sortFlag = 1;
                                sortKey = "rate_sort";
                                loadInstitutions(sortKey, sortFlag, loanMoneyIndex == -1 ? 1 : loanMoneyIndex + 1, false);
                                break;
                            case 2:
                                sortFlag = 0;
                                sortKey = "limit_max";
                                loadInstitutions(sortKey, sortFlag, loanMoneyIndex == -1 ? 1 : loanMoneyIndex + 1, false);
                                break;
                            case 3:
                                sortFlag = 0;
                                sortKey = "date_max";
                                loadInstitutions(sortKey, sortFlag, loanMoneyIndex == -1 ? 1 : loanMoneyIndex + 1, false);
                                break;
                        }
                        // Both the event and the title use the first two characters of the chosen
                        // option.
                        TCAgent.onEvent(context, "导航排序", options[orderIndex].substring(0, 2));
                    }
                    adapter.setSelectedIndex(i);
                    if (flag == 1) {
                        titleView.setText(options[orderIndex].substring(0, 2));
                    } else {
                        // The amount title shows the whole option text.
                        titleView.setText(options[i]);
                    }
                    arrowView.setImageResource(R.mipmap.home_screen_icon_default);
                    orderPopup.dismiss();
                }
            });
        }
    }

    ListView orderListView;
    LinearLayout orderOutsideLayout;

    /**
     * Acts only while a popup is showing. Both arrows are reset because it cannot tell which popup
     * is open.
     */
    public static void dismissPopup() {
        if (orderPopup != null && orderPopup.isShowing()) {
            loanMoneyArrow.setImageResource(R.mipmap.home_screen_icon_default);
            orderArrow.setImageResource(R.mipmap.home_screen_icon_default);
            orderPopup.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // The static views are cleared so they do not keep this view's widgets after it is gone.
        orderPopup = null;
        loanMoneyArrow = null;
        orderArrow = null;
        // The receiver registered in initViews and the client started in initLocation end with
        // the view.
        getActivity().unregisterReceiver(popClickReceiver);
        locationClient.stop();
        super.onDestroyView();
    }

    //定位当前城市
    private void initLocation() {
        // A new client and listener each time. createView calls this only while hasLocated is
        // false.
        locationListener = new HomeLocationListener();
        locationClient = new LocationClient(getActivity());
        locationClient.registerLocationListener(locationListener);
        setLocationOption();
        locationClient.start();
    }

    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        // A scan span of 0 asks for a single fix. Address and location description are requested,
        // with GPS allowed.
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(false);
        option.setIsNeedLocationDescribe(true);//设置是否需要地址描述
        option.setIsNeedLocationPoiList(true);//设置是否需要周边POI信息
        option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位进程
        option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
        option.setEnableSimulateGps(false);//设置是否需要过滤gps仿真结果
        locationClient.setLocOption(option);
    }

    /**
     * Handles every fix: the offline case, a null location, and the first usable fix that starts
     * the zone lookup.
     */
    public class HomeLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Without a network the zone lookup can't run. The position shows as failed, and the
            // cached list or the network-off layout is shown.
            if (!NetWorkUtils.isNetworkAvailable()) {
                LoadingDialog.dismiss();
                String jsonFromCache = cachePreferences.getString("Institution", "");
                loadingIcon.setVisibility(View.GONE);
                positionText.setText("定位失败");
                if (TextUtils.isEmpty(jsonFromCache)) {
                    netOffLayout.setVisibility(View.VISIBLE);
                    xListView.setVisibility(View.GONE);
                } else {
                    xListView.setVisibility(View.VISIBLE);
                    parseInstitutions(jsonFromCache, false);
                }
                return;
            }
            // A null location shows the failure layout, whose button opens the city picker.
            if (location == null) {
                LoadingDialog.dismiss();
                positionText.setText("定位失败");
                xListView.setVisibility(View.GONE);
                loadingIcon.setVisibility(View.GONE);
                nonFailLayout.setVisibility(View.VISIBLE);
            } else {
                locType = location.getLocType();
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                System.out.println("latitude" + latitude + "lontitude" + longitude);
                // Later fixes still update the coordinates, but no second lookup is sent.
                if (!locationRequested) {
                    locationRequested = true;
                    Log.e("haslocation", locationRequested + "");
                    requestZoneByLocation();
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // A refresh restarts at page 1 with the current sort and amount. The load runs 500 ms
        // later, and stopRefresh follows as soon as the request is queued, before any reply.
        xListView.setPullLoadEnable(true);
        xListView.setLoadMoreState(false);
        pageIndex = 1;
        page = pageIndex;
        xListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadInstitutions(sortKey, sortFlag, loanMoneyIndex + 1, false);
                xListView.stopRefresh();
            }
        }, 500);
    }

    @Override
    public void onLoadMore() {
        xListView.stopRefresh();
        // Load-more advances only while page < count. For example, with count 3 and page 3 nothing
        // is queued.
        if (page < totalCount) {
            pageIndex++;
            page = pageIndex;
            xListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Sends the stored index one higher, as the first page was asked for.
                    loadInstitutions(sortKey, sortFlag, loanMoneyIndex + 1, true);
                }
            }, 500);
        }
    }

    /**
     * 定位接口
     */
    private void requestZoneByLocation() {
        // Sends a GET with latitude, longitude and auth_did appended to LOCATION_CITY_URL. A 1000
        // reply carries zone_name and zone_id in details.
        VolleyManager.addRequest(new StringRequest(Request.Method.GET, NetConstantParams.LOCATION_CITY_URL + "&latitude=" + latitude + "&longitude=" + longitude + "&auth_did=" + NetConstantParams.getDeviceId(getActivity()), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                parseResponse((String) response);
            }

            private void parseResponse(String response) {
                // Set on any response, even one whose rs_code is not 1000. A network error reaches
                // the error listener instead and leaves it false.
                hasLocated = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int resultCode = jsonObject.optInt("rs_code");
                    // On success the zone id is stored and the first list load runs with the
                    // default sort and amount (-1, sent as 1).
                    if (resultCode == 1000) {
                        JSONObject details = jsonObject.optJSONObject("details");
                        String zoneName = details.optString("zone_name");
                        zoneId = details.optInt("zone_id");
                        positionText.setText(zoneName);
                        Log.e(TAG + "首页贷款-定位城市", zoneName);
                        loadInstitutions("sort", 0, -1, false);
                    } else {
                        positionText.setText("定位失败");
                        loadingIcon.setVisibility(View.GONE);
                        nonFailLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed lookup leaves zoneId unchanged. The failure layout's button lets the
                // user pick a city instead.
                positionText.setText("定位失败");
                loadingIcon.setVisibility(View.GONE);
                nonFailLayout.setVisibility(View.VISIBLE);
            }
        }), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored.
        if (Activity.RESULT_OK == resultCode) {
            // 110 is the login started by the one-yuan dialog. Once login returns OK, the pay page
            // opens directly.
            if (requestCode == 110) {
                Intent intent = new Intent(getActivity(), OneYuanPayActivity.class);
                intent.putExtra("url", NetConstantParams.ONE_YUAN_PAY_URL);
                intent.putExtra("title", "一起变土豪");
                startActivity(intent);
            }
            // The picked city replaces the zone, and the list reloads from page 1 with the
            // current sort and amount.
            if (requestCode == 30) {
                selectedCity = (CityBean) data.getSerializableExtra("result");
                positionText.setText(selectedCity.getZone_name());
                zoneId = selectedCity.getZone_id();
                xListView.setPullLoadEnable(true);
                xListView.setLoadMoreState(false);
                pageIndex = 1;
                page = pageIndex;
                loadInstitutions(sortKey, sortFlag, loanMoneyIndex + 1, false);
            }
        }
    }

    /**
     * Registered in initViews for the main activity's action.
     */
    private BroadcastReceiver popClickReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // clickPop is taken as true when the extra is absent.
            showPopFromBroadcast = intent.getBooleanExtra("clickPop", true);
            showTipsIfNeeded();
        }
    };
    PeaCockBean peacock;

    /**
     * Shows the peacock dialog only when a peacock was parsed and showTips is false (a missing key
     * counts as true). If allow is true or the broadcast flag is set, the dialog shows; otherwise
     * restart must be 1 and MainActivity.permissionDialogShown false. Each branch that shows it
     * also resets restart to 0.
     */
    public void showTipsIfNeeded() {
        if (null != peacock) {
            if (!userPreferences.getBoolean("showTips", true)) {
                if (cachePreferences.getBoolean("allow", false)) {
                    showPeacockDialog();
                    cachePreferences.edit().putInt("restart", 0).commit();
                } else {
                    if (showPopFromBroadcast) {
                        showPeacockDialog();
                        cachePreferences.edit().putInt("restart", 0).commit();
                    } else {
                        int restart = cachePreferences.getInt("restart", 0);
                        if (restart == 1) {
                            if (!MainActivity.permissionDialogShown) {
                                showPeacockDialog();
                                cachePreferences.edit().putInt("restart", 0).commit();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The image comes from img_url. A tap opens the detail page only when detail_url is not empty,
     * passing the title, the URL and the whole peacock bean.
     */
    private void showPeacockDialog() {
        new CustomDialog(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(peacock.getDetail_url())) {
                    Intent intent = new Intent(getActivity(), H5WebCommonActivity.class);
                    intent.putExtra("title", peacock.getTitle());
                    intent.putExtra("url", peacock.getDetail_url());
                    intent.putExtra("peacock", peacock);
                    startActivity(intent);
                }
            }
        }, peacock.getImg_url());
    }

    /**
     * A tap checks login. Uid "0" goes to LoginActivity with request code 110, after which
     * onActivityResult opens the pay page. A logged-in user records an event for type 1 or 2 and
     * opens the pay page at once.
     */
    private void showOneYuanDialog(final int type) {
        new CustomDialog(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //登录与否
                if (NetConstantParams.getUserId(getActivity()).equals("0")) {
                    //跳转到登录页
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 110);
                } else {
                    if (type == 1) {
                        //分享
                        MobclickAgent.onEvent(getActivity(), "10061");
                    } else if (type == 2) {
                        MobclickAgent.onEvent(getActivity(), "10062");
                    }
                    Intent intent = new Intent(getActivity(), OneYuanPayActivity.class);
                    intent.putExtra("url", NetConstantParams.ONE_YUAN_PAY_URL);
                    intent.putExtra("title", "一起变土豪");
                    startActivity(intent);
                }
            }
        }, type);
    }
}
