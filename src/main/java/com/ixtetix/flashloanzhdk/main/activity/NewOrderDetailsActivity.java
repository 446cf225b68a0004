/*
 * Shows one loan order and lets the user act on it. On each resume it posts a signed request for
 * the order, decrypts the reply into an OrderDetail, fills a four-row ListView, and sets the
 * status text, icon and up to two buttons from is_monitor, is_h5 and r_status. The same three
 * values then decide what a button click does: open a web page fetched by a second request, start
 * a partner SDK or a form screen, or show a dialog that reports the loan repaid through a
 * status-change request, which reloads the order on success. Each request signs with the current
 * Unix second and a secret key, and keeps timestamp, key and sign in fields that requestH5Url
 * reuses. Back navigation depends on the source extra and a stored current-fragment name.
 */
package com.ixtetix.flashloanzhdk.main.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.base.BaseActivity;
import com.ixtetix.flashloanzhdk.main.adapter.OrderDetailAdapter;
import com.ixtetix.flashloanzhdk.main.bean.OrderDetail;
import com.ixtetix.flashloanzhdk.main.bean.PartnerCondition;
import com.ixtetix.flashloanzhdk.main.utils.InformationUtil;
import com.ixtetix.flashloanzhdk.mine.activity.MyLoanActivity;
import com.ixtetix.flashloanzhdk.myapplication.MyApplication;
import com.ixtetix.flashloanzhdk.net.NetConstantParams;
import com.ixtetix.flashloanzhdk.utils.AESUtil;
import com.ixtetix.flashloanzhdk.utils.MD5Util;
import com.ixtetix.flashloanzhdk.utils.TimestampUtils;
import com.ixtetix.flashloanzhdk.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanzhdk.utils.volley.PostRequest;
import com.ixtetix.flashloanzhdk.utils.volley.VolleyManager;
import com.ixtetix.flashloanzhdk.view.LoadingDialog;
import com.ppdai.loan.PPDLoanAgent;
import com.tendcloud.tenddata.TCAgent;
import com.treefinance.sdk.GFDAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A single onClick serves the back arrow, the phone icon and both action buttons; initData
 * attaches this listener to all four.
 */
public class NewOrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Prefix for the console prints of raw and decrypted replies.
     */
    private String logTag = NewOrderDetailsActivity.class.getSimpleName();


    /**
     * Set to this activity in the constructor and used as the Context for preferences, dialogs and
     * intents, including inside the anonymous request callbacks.
     */
    private Context context;

    /**
     * loadOrderDetail and changeOrderStatus both overwrite secretKey, signSource, deviceId and
     * authSign. requestH5Url reads whatever the last of them left, so these fields must hold a
     * recent sign when it runs. productName comes from the launch intent and is used in analytics
     * labels and as the title extra for web screens.
     */
    private String uid, secretKey, signSource, deviceId, authSign, productName;
    /**
     * Seconds, not milliseconds: System.currentTimeMillis() divided by 1000 before each sign.
     */
    private long timestamp;
    /**
     * id is the order id sent as the id parameter of every request. xdId only appears in analytics
     * labels and as the xd_id extra for DynamicFormActivity. Both are 0 when the extra is missing.
     */
    private int id, xdId;

    /**
     * Null until the first successful loadOrderDetail and replaced on each later success; every
     * button handler reads it.
     */
    private OrderDetail orderDetail;

    /**
     * Supplies the stored "tel" value handed to GFDAgent on the partner repayment path.
     */
    private SharedPreferences userPrefs;
    /**
     * Written with indexFragment 3 before MainActivity is opened, and read for currentFragment
     * during back navigation.
     */
    private SharedPreferences indexPrefs;

    private ImageView titleBackIv, institutionIconIv, titleRightIv;
    private TextView titleTv, statusTv, orderTipTv;
    private Button btnOne, btnTwo;
    private ListView listView;
    /**
     * 1 sends back navigation to MainActivity, 2 only finishes, and any other value, including the
     * default 0, defers to the currentFragment preference.
     */
    private int source;


    public NewOrderDetailsActivity() {
        context = this;
    }

    /**
     * Besides the base behaviour, this copies the launch extras into fields. uid and id must be
     * set before loadOrderDetail runs from onResume, because every request sends them. A missing
     * uid stays null and appears as the text null in the URLs and logs.
     */
    @Override
    public void hideTitleBar() {
        super.hideTitleBar();

        uid = getIntent().getStringExtra("uid");
        id = getIntent().getIntExtra("id", 0);
        xdId = getIntent().getIntExtra("xd_id", 0);
        source = getIntent().getIntExtra("source", 0);
        productName = getIntent().getStringExtra("name");

        Log.e("uid+id =",uid+"=="+id);
        // The package name picks the preference file names, so installs under different package
        // names keep separate stores. Any unknown package falls back to the same files as
        // com.ixtetix.flashloan.
        switch (context.getPackageName()){
            case "com.ixtetix.flashloan":
                userPrefs = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                indexPrefs = context.getSharedPreferences("changeIndex", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanpre":
                userPrefs = context.getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE);
                indexPrefs = context.getSharedPreferences("changeIndexPre", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanhdk":
                userPrefs = context.getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE);
                indexPrefs = context.getSharedPreferences("changeIndexHDK", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanljq":
                userPrefs = context.getSharedPreferences("ShanDaiUserLJQ", Context.MODE_PRIVATE);
                indexPrefs = context.getSharedPreferences("changeIndexLJQ", Context.MODE_PRIVATE);
                break;
            default:
                userPrefs = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                indexPrefs = context.getSharedPreferences("changeIndex", Context.MODE_PRIVATE);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activty_new_order_details;
    }

    /**
     * ListView header and footer views have to be added before setAdapter on older Android
     * releases, and loadOrderDetail sets the adapter only later, so the empty ViewStub header and
     * footer go in here.
     */
    @Override
    public void initViews() {
        titleBackIv = (ImageView) findViewById(R.id.title_back_iv);
        titleTv = (TextView) findViewById(R.id.title_tv);
        orderTipTv = (TextView) findViewById(R.id.tv_order_tip);
        statusTv = (TextView) findViewById(R.id.tv_status);
        titleRightIv = (ImageView) findViewById(R.id.title_right_iv);
        btnOne = (Button) findViewById(R.id.btn_one);
        btnTwo = (Button) findViewById(R.id.btn_two);
        institutionIconIv = (ImageView) findViewById(R.id.institution_icon_iv);
        listView = (ListView) findViewById(R.id.listview);
        listView.addHeaderView(new ViewStub(this));
        listView.addFooterView(new ViewStub(this));
    }

    /**
     * Wires the four clickable views to this activity's onClick.
     */
    @Override
    public void initData() {
        titleBackIv.setOnClickListener(this);
        titleRightIv.setOnClickListener(this);
        btnOne.setOnClickListener(this);
        btnTwo.setOnClickListener(this);
    }

    /**
     * Stores this instance in MyApplication.orderDetailsActivity so back navigation can finish it
     * through that shared reference.
     */
    @Override
    public void setupTitleBar() {
        MyApplication.getInstance().orderDetailsActivity = this;

        titleTv.setTextColor(getResources().getColor(R.color.font_important_color));
        titleTv.setText("借款详情");
        titleBackIv.setImageResource(R.mipmap.back_icon_black);

        InformationUtil.collect(context);
    }


    /**
     * Reloads on every return to the foreground, so coming back from the repayment, withdrawal,
     * form or H5 screens shows the server's current status. Each call shows the loading dialog
     * again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        loadOrderDetail();
    }

    /**
     * 修改申请状态
     */
    private void changeOrderStatus(final int type) {
        // A fresh sign is made for each call. signSource is the seconds value followed by the
        // secret key, so 100 and key k give "100k", and authSign keeps characters 8 to 23 of the
        // MD5Util.md5 result, 16 characters. If hashing throws, authSign stays empty and the
        // request is still sent.
        timestamp = System.currentTimeMillis() / 1000;
        secretKey = NetConstantParams.getSecretKey(this);

        signSource = timestamp + secretKey;

        deviceId = NetConstantParams.getDeviceId(NewOrderDetailsActivity.this);
        authSign = "";
        try {
            authSign = MD5Util.md5(signSource).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The base URL is followed directly by authSign, so it must end where the sign's value
        // begins. Timestamp, device id and uid follow as query parameters, and the order fields go
        // in the POST body through setParams with the same secret key.
        String url = NetConstantParams.CHANGE_ORDER_STATUS_URL + authSign + "&auth_tms=" + timestamp
                + "&auth_did=" + deviceId + "&auth_uid=" + uid;
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("id", "" + id);
        // st carries the target status; showRepayDialog passes 11 when the user says the loan is
        // repaid.
        map.put("st", "" + type);

        PostRequest<String> request = new PostRequest<String>(url, String.class, new OnVolleyResponseListener<String>() {

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss();
                System.out.println(logTag + "***********" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    System.out.println(logTag + "改变贷款订单状态***********" + jsonObject.toString());

                    int rs_code = jsonObject.optInt("rs_code");
                    String details = jsonObject.optString("details");

                    // Code 1000 reloads the order so the new status drives the text and buttons,
                    // and 4002 shows a prompt. Any other code, or a reply that is not JSON, ends
                    // silently once the dialog has been dismissed.
                    if (rs_code == 1000) {
                        //成功，请求刷新页面接口
                        loadOrderDetail();
                    } else if (rs_code == 4002) {
                        showToast("请先提现");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.setShouldCache(false);
        request.setParams(secretKey, map);
        // The dialog is shown before the request is queued, and both callbacks dismiss it, so it
        // closes on success and on error alike.
        LoadingDialog.show(context, false);
        VolleyManager.addRequest(request, null);
    }


    /**
     * 贷款详情
     */
    private void loadOrderDetail() {
        // Same signing steps as changeOrderStatus. The results stay in the fields, where a later
        // requestH5Url call picks them up.
        timestamp = System.currentTimeMillis() / 1000;
        secretKey = NetConstantParams.getSecretKey(this);

        signSource = timestamp + secretKey;

        deviceId = NetConstantParams.getDeviceId(NewOrderDetailsActivity.this);
        authSign = "";
        try {
            authSign = MD5Util.md5(signSource).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = NetConstantParams.ORDER_DETAIL_URL + authSign + "&auth_tms=" + timestamp
                + "&auth_did=" + deviceId + "&auth_uid=" + uid;
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("id", "" + id);

        PostRequest<String> request = new PostRequest<String>(url, String.class, new OnVolleyResponseListener<String>() {

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    System.out.println(logTag + "***********" + jsonObject.toString());

                    int rs_code = jsonObject.optInt("rs_code");
                    String msg = jsonObject.optString("rs_msg");
                    String details = jsonObject.optString("details");

                    // A 1000 reply with empty details falls to the else branch and toasts rs_msg.
                    // Non-empty details are decrypted with the secretKey used to sign this very
                    // request, then mapped onto OrderDetail by Gson.
                    if (rs_code == 1000 && !"".equals(details)) {

                        details = AESUtil.getInstance().decrypt(secretKey, details);
                        System.out.println(logTag + "***********" + details);
                        Gson gson = new Gson();
                        orderDetail = gson.fromJson(details, OrderDetail.class);

                        // Rows are rebuilt and a new adapter is set on each success, so old rows
                        // never linger. An exception while building, for example a non-numeric
                        // created_at or a missing bank, is caught below and leaves the list,
                        // status and buttons as they were, although orderDetail has already been
                        // replaced by then.
                        List<PartnerCondition> conditionList = new ArrayList<PartnerCondition>();



                        //借款时间
                        PartnerCondition borrowTime = new PartnerCondition();
                        borrowTime.setTitle("借款时间");
                        // created_at arrives as a string, is parsed to a long and formatted by
                        // TimestampUtils.
                        borrowTime.setContent(TimestampUtils.timestampToDate(Long.parseLong(orderDetail.getCreated_at())));
                        conditionList.add(borrowTime);

                        //产品名称
                        PartnerCondition name = new PartnerCondition();
                        name.setTitle("产品名称");
                        name.setContent(orderDetail.getBank().getName());
                        conditionList.add(name);

                        //借款金额
                        PartnerCondition orderMoney = new PartnerCondition();
                        orderMoney.setTitle("借款金额");
                        // A money value of 0 shows 暂无; 500 shows 500元.
                        orderMoney.setContent(orderDetail.getMoney() == 0 ? "暂无" : orderDetail.getMoney() + "元");
                        conditionList.add(orderMoney);

                        //借款期限
                        PartnerCondition orderTime = new PartnerCondition();
                        orderTime.setTitle("借款期限");
                        // Months take priority over days. month 3 with loanday 90 shows 3个月, month
                        // 0 with loanday 14 shows 14天, and both zero show 暂无.
                        if (orderDetail.getMonth() == 0 && orderDetail.getLoanday() == 0) {
                            orderTime.setContent("暂无");
                        } else {
                            orderTime.setContent(orderDetail.getMonth() > 0 ? orderDetail.getMonth() + "个月" : orderDetail.getLoanday() + "天");
                        }

                        conditionList.add(orderTime);


                        OrderDetailAdapter adapter = new OrderDetailAdapter(context, conditionList);
                        listView.setAdapter(adapter);

                        // Text and buttons are both derived from the same freshly parsed order.
                        updateStatusText(orderDetail);
                        updateButtons(orderDetail);
                    } else {
                        showToast(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        LoadingDialog.show(context, false);
        request.setShouldCache(false);
        request.setParams(secretKey, map);
        VolleyManager.addRequest(request, null);
    }

    /**
     * 更新状态文字
     */
    private void updateStatusText(OrderDetail orderDetail) {
        // The statuses fall into three groups: monitored with is_h5 2, monitored otherwise, and
        // any is_monitor other than 1. In the first group only r_status 12, 13, 6, 2, 1 and 9
        // change anything, and any other status keeps the previous text and icon. The other two
        // groups end in a catch-all repay reminder; for example, is_monitor 1, is_h5 1, r_status 5
        // shows 守护信用 with icon_pay.
        if (orderDetail.getIs_monitor() == 1) {
            if (orderDetail.getIs_h5() == 2) {
                if (orderDetail.getR_status() == 12) {
                    statusTv.setText("由于网络或服务器原因，认证失败请重试~");
                    institutionIconIv.setImageResource(R.mipmap.loan_signal_icon);
                } else if (orderDetail.getR_status() == 13) {
                    statusTv.setText("由于借款人数过多，提交失败，再次提交我们会将您排到最前");
                    institutionIconIv.setImageResource(R.mipmap.loan_queues_icon);
                } else if (orderDetail.getR_status() == 6) {
                    statusTv.setText("守护信用，请按时还款");
                    institutionIconIv.setImageResource(R.mipmap.icon_pay);
                } else if (orderDetail.getR_status() == 2) {
                    statusTv.setText("恭喜，您的借款已审核通过，需您确认后机构才放款");
                    institutionIconIv.setImageResource(R.mipmap.loan_success_icon);
                } else if (orderDetail.getR_status() == 1) {
                    statusTv.setText("借款审核中，请稍后...");
                    institutionIconIv.setImageResource(R.mipmap.icon_sh);
                } else if (orderDetail.getR_status() == 9) {
                    statusTv.setText("抱歉借款审核未通过");
                    institutionIconIv.setImageResource(R.mipmap.icon_not_pass);
                }
            } else {
                if (orderDetail.getR_status() == 1) {
                    statusTv.setText("借款审核中，请稍后...");
                    institutionIconIv.setImageResource(R.mipmap.icon_sh);
                } else if (orderDetail.getR_status() == 9) {
                    statusTv.setText("抱歉借款审核未通过");
                    institutionIconIv.setImageResource(R.mipmap.icon_not_pass);
                } else if (orderDetail.getR_status() == 8) {
                    statusTv.setText("真棒，您的借款已全部还清");
                    institutionIconIv.setImageResource(R.mipmap.icon_hq);
                } else {
                    statusTv.setText("守护信用，请按时还款");
                    institutionIconIv.setImageResource(R.mipmap.icon_pay);
                }
            }
        } else {
            if (orderDetail.getR_status() == 1) {
                statusTv.setText("暂未查询到该机构审核进度");
                institutionIconIv.setImageResource(R.mipmap.icon_jg);
            } else if (orderDetail.getR_status() == 8) {
                statusTv.setText("真棒，您的欠款已全部还清");
                institutionIconIv.setImageResource(R.mipmap.icon_hq);
            } else if (orderDetail.getR_status() == 9) {
                statusTv.setText("抱歉借款审核未通过");
                institutionIconIv.setImageResource(R.mipmap.icon_not_pass);
            } else {
                statusTv.setText("守护信用，请按时还款");
                institutionIconIv.setImageResource(R.mipmap.icon_pay);
            }
        }
    }

    /**
     * 更新页面上按钮的显示
     */
    private void updateButtons(OrderDetail orderDetail) {
        // The phone icon appears only when the bank has a contact number, which the title_right_iv
        // click then dials.
        if (TextUtils.isEmpty(orderDetail.getBank().getContact_tel())) {
            titleRightIv.setVisibility(View.GONE);
        } else {
            titleRightIv.setVisibility(View.VISIBLE);
        }
        // Grouped the same way as updateStatusText, and the labels set here name the actions
        // onClick takes for the same is_monitor, is_h5 and r_status.
        if (orderDetail.getIs_monitor() == 1) {
            if (orderDetail.getIs_h5() == 2) {
                // This group starts from one visible button and no tip, then each status adjusts
                // that. whether_pay values other than 1 and 2, and r_status 9, set no text, so the
                // buttons keep the layout's text or whatever an earlier render set.
                btnOne.setVisibility(View.VISIBLE);
                orderTipTv.setVisibility(View.GONE);
                btnTwo.setVisibility(View.GONE);
                if (orderDetail.getR_status() == 1) {
                    btnOne.setVisibility(View.GONE);
                } else if (orderDetail.getR_status() == 12) {
                    btnOne.setText("重新认证");
                } else if (orderDetail.getR_status() == 13) {
                    btnOne.setText("重新提交");
                } else if (orderDetail.getR_status() == 6) {
                    if (orderDetail.getWhether_pay() == 1) {
                        btnOne.setText("现在就还");
                    } else if (orderDetail.getWhether_pay() == 2) {
                        btnOne.setVisibility(View.GONE);
                    }
                } else if (orderDetail.getR_status() == 2) {
                    btnOne.setText("确认收款");
                } else if (orderDetail.getR_status() == 9) {
                    btnOne.setVisibility(View.VISIBLE);
                    btnTwo.setVisibility(View.VISIBLE);
                }
            } else {

                // Statuses 1 and 8 get a single product-details button, 9 gets the tip plus two
                // buttons, and every other status gets repay-now and already-repaid.
                if (orderDetail.getR_status() == 1 || orderDetail.getR_status() == 8) {
                    orderTipTv.setVisibility(View.GONE);
                    btnOne.setVisibility(View.VISIBLE);
                    btnOne.setText("产品详情");
                    btnTwo.setVisibility(View.GONE);
                    if (orderDetail.getIs_h5() == 2) {
                        btnOne.setVisibility(View.GONE);
                    }
                } else if (orderDetail.getR_status() == 9) {
                    orderTipTv.setVisibility(View.VISIBLE);
                    btnOne.setVisibility(View.VISIBLE);
                    btnOne.setText("试试别的口子");
                    btnTwo.setVisibility(View.VISIBLE);
                    btnTwo.setText("去完善资料");
                } else {
                    orderTipTv.setVisibility(View.GONE);
                    btnOne.setVisibility(View.VISIBLE);
                    btnOne.setText("现在就还");
                    btnTwo.setVisibility(View.VISIBLE);
                    btnTwo.setText("我已还清");
                }
            }
        } else {
            // Only r_status 1, 8, 9 and 6 change the views in this group; any other status leaves
            // the tip and buttons as the previous render set them.
            if (orderDetail.getR_status() == 1) {
                orderTipTv.setVisibility(View.GONE);
                btnOne.setVisibility(View.VISIBLE);
                btnOne.setText("自助查询");
                btnTwo.setVisibility(View.VISIBLE);
                btnTwo.setText("我已还清");
            } else if (orderDetail.getR_status() == 8) {
                orderTipTv.setVisibility(View.GONE);
                btnOne.setVisibility(View.VISIBLE);
                btnOne.setText("产品详情");
                btnTwo.setVisibility(View.GONE);
            } else if (orderDetail.getR_status() == 9) {
                orderTipTv.setVisibility(View.VISIBLE);
                btnOne.setVisibility(View.VISIBLE);
                btnOne.setText("试试别的口子");
                btnTwo.setVisibility(View.VISIBLE);
                btnTwo.setText("去完善资料");
            } else if (orderDetail.getR_status() == 6) {
                orderTipTv.setVisibility(View.GONE);
                btnOne.setVisibility(View.VISIBLE);
                btnOne.setText("现在就还");
                btnTwo.setVisibility(View.VISIBLE);
                btnTwo.setText("我已还清");
            }
        }
    }

    /**
     * super.onBackPressed runs first, then the same routing as the title back arrow without its
     * analytics event. The final finish runs whichever branch was taken.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (source == 1) {
            Intent intent = new Intent(context, MainActivity.class);
            // commit writes synchronously, so indexFragment 3 is stored before MainActivity is
            // started in a new task.
            indexPrefs.edit().putInt("indexFragment", 3).commit();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (source == 2) {
            finish();
        } else {
            // When the stored current fragment is meFragment and MyLoanActivity is running, the
            // two stored stack activities and the stored order-details instance are finished.
            // Otherwise MyLoanActivity is opened in place of this screen.
            if (indexPrefs.getString("currentFragment", "").equals("meFragment")) {
                if (MyApplication.isActivityRunning(MyLoanActivity.class)) {
                    if (MyApplication.getInstance().firstStackActivity != null) {
                        MyApplication.getInstance().firstStackActivity.finish();
                    }
                    if (MyApplication.getInstance().secondStackActivity != null) {
                        MyApplication.getInstance().secondStackActivity.finish();
                    }
                    if (MyApplication.getInstance().orderDetailsActivity != null) {
                        MyApplication.getInstance().orderDetailsActivity.finish();
                    }
                } else {
                    startActivity(new Intent(context, MyLoanActivity.class));
                    finish();
                }
            } else {
                Intent intent = new Intent(context, MainActivity.class);
                indexPrefs.edit().putInt("indexFragment", 3).commit();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_iv:
                // Analytics labels join xdId and productName, so xdId 7 with name A gives "7_A".
                backEventMap.put("借款详情返回", xdId + "_" + productName);
                TCAgent.onEvent(this, "借款详情返回", "", backEventMap);
                Log.e("source", source + "---");
                if (source == 1) {
                    Intent intent = new Intent(context, MainActivity.class);
                    indexPrefs.edit().putInt("indexFragment", 3).commit();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (source == 2) {
                    finish();
                } else if (indexPrefs.getString("currentFragment", "").equals("meFragment")) {
                    if (MyApplication.isActivityRunning(MyLoanActivity.class)) {
                        if (MyApplication.getInstance().firstStackActivity != null) {
                            MyApplication.getInstance().firstStackActivity.finish();
                        }
                        if (MyApplication.getInstance().secondStackActivity != null) {
                            MyApplication.getInstance().secondStackActivity.finish();
                        }
                        if (MyApplication.getInstance().orderDetailsActivity != null) {
                            MyApplication.getInstance().orderDetailsActivity.finish();
                        }
                    } else {
                        startActivity(new Intent(context, MyLoanActivity.class));
                        finish();
                    }
                } else {
                    Intent intent = new Intent(context, MainActivity.class);
                    indexPrefs.edit().putInt("indexFragment", 3).commit();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.title_right_iv:
                phoneMap.put("借款详情", xdId + "_" + productName);
                TCAgent.onEvent(this, "借款详情", "机构电话", phoneMap);
                try {
                    // The call starts only with CALL_PHONE granted; a denial, or any exception
                    // from starting the dialer, shows the same permission toast.
                    int checkForPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
                    if (checkForPermission == PackageManager.PERMISSION_GRANTED) {
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + orderDetail.getBank().getContact_tel())));
                    } else if (checkForPermission == PackageManager.PERMISSION_DENIED) {
                        showToast("启动拨号程序失败，请检查设备并开放权限！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("启动拨号程序失败，请检查设备并开放权限！");
                }
                break;
            case R.id.btn_one:
                // Monitored orders are handled in this block and is_monitor 2 in the separate
                // block below; any other is_monitor value triggers neither.
                if (orderDetail.getIs_monitor() == 1) {
                    if (orderDetail.getIs_h5() == 2) {
                        if (orderDetail.getR_status() == 12) {
                            retryAuthMap.put("重新认证", xdId + "_" + productName);
                            TCAgent.onEvent(this, "借款详情", "重新认证", retryAuthMap);
                            // Re-authentication reopens the dynamic form with the order's money,
                            // loan days, institution name, is_h5 and authen_book.
                            Intent intent = new Intent(context, DynamicFormActivity.class);
                            intent.putExtra("loanmoney", orderDetail.getMoney());
                            intent.putExtra("loanday", orderDetail.getLoanday());
                            intent.putExtra("xd_id", xdId);
                            intent.putExtra("institutionName", orderDetail.getBank().getName());
                            intent.putExtra("is_h5", orderDetail.getIs_h5());
                            intent.putExtra("authen_book", orderDetail.getAuthen_book());
                            startActivity(intent);
                        } else if (orderDetail.getR_status() == 13) {
                            retrySubmitMap.put("重新提交", xdId + "_" + productName);
                            TCAgent.onEvent(this, "借款详情", "重新提交", retrySubmitMap);
                            Intent intent = new Intent(context, DynamicFormActivity.class);
                            intent.putExtra("loanmoney", orderDetail.getMoney());
                            intent.putExtra("loanday", orderDetail.getLoanday());
                            intent.putExtra("xd_id", xdId);
                            intent.putExtra("institutionName", orderDetail.getBank().getName());
                            intent.putExtra("is_h5", orderDetail.getIs_h5());
                            intent.putExtra("authen_book", orderDetail.getAuthen_book());
                            startActivity(intent);
                        } else if (orderDetail.getR_status() == 6) {
                            // The event is logged for r_status 6 before whether_pay is checked,
                            // but only whether_pay 1 acts. pay_type 1 or 2 opens
                            // H5RepaymentActivity with the order id. pay_type 3 hands off to a
                            // partner SDK chosen by which_form: 2 for PPDLoanAgent, 1 for GFDAgent
                            // with the stored phone, which is empty if none is stored.
                            confirmPaymentMap.put("确认收款", xdId + "_" + productName);
                            TCAgent.onEvent(this, "借款详情", "确认收款", confirmPaymentMap);
                            if (orderDetail.getWhether_pay() == 1) {
                                if (orderDetail.getPay_type() == 1 || orderDetail.getPay_type() == 2) {
                                    Intent intent = new Intent(context, H5RepaymentActivity.class);
                                    intent.putExtra("id", id);
                                    startActivity(intent);
                                } else if (orderDetail.getPay_type() == 3) {
                                    if (orderDetail.getWhich_form() == 2) {
                                        PPDLoanAgent.getInstance().initLaunch(this);
                                    } else if (orderDetail.getWhich_form() == 1) {
                                        String phone = userPrefs.getString("tel", "");
                                        GFDAgent gfdAgent = GFDAgent.getInstance();
                                        gfdAgent.show(this, phone);
                                    }

                                }
                            }
                        } else if (orderDetail.getR_status() == 2) {
                            // Type 3 asks for the withdrawal page. requestH5Url signs with the
                            // fields left by the last loadOrderDetail, which onResume has run.
                            requestH5Url(3);
                        } else if (orderDetail.getR_status() == 9) {
                            // A rejected order returns to MainActivity with indexFragment 3
                            // stored, then closes this screen.
                            Intent intent = new Intent(context, MainActivity.class);
                            indexPrefs.edit().putInt("indexFragment", 3).commit();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        if (orderDetail.getR_status() == 1 || orderDetail.getR_status() == 8) {
                            productDetailMap.put("产品详情", xdId + "_" + productName);
                            TCAgent.onEvent(this, "借款详情", "产品详情", productDetailMap);
                            openProductH5();
                        } else if (orderDetail.getR_status() == 9) {
                            tryOtherMap.put("试试别的口子", xdId + "_" + productName);
                            TCAgent.onEvent(this, "借款详情", "试试别的口子", tryOtherMap);
                            Intent intent = new Intent(context, MainActivity.class);
                            indexPrefs.edit().putInt("indexFragment", 3).commit();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            repayNowMap.put("现在就还", xdId + "_" + productName);
                            TCAgent.onEvent(this, "借款详情", "现在就还", repayNowMap);
                            openProductH5();
                        }
                    }
                }
                // Not-monitored orders with is_monitor 2; statuses 1 and 6 open the product page
                // through openProductH5, the same as 8.
                if (orderDetail.getIs_monitor() == 2) {
                    if (orderDetail.getR_status() == 8) {
                        productDetailMap.put("产品详情", xdId + "_" + productName);
                        TCAgent.onEvent(this, "借款详情", "产品详情", productDetailMap);
                        openProductH5();
                    } else if (orderDetail.getR_status() == 9) {
                        tryOtherMap.put("试试别的口子", xdId + "_" + productName);
                        TCAgent.onEvent(this, "借款详情", "试试别的口子", tryOtherMap);
                        Intent intent = new Intent(context, MainActivity.class);
                        indexPrefs.edit().putInt("indexFragment", 3).commit();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } else if (orderDetail.getR_status() == 1) {
                        selfQueryMap.put("自助查询", xdId + "_" + productName);
                        TCAgent.onEvent(this, "借款详情", "自助查询", selfQueryMap);
                        openProductH5();
                    } else if (orderDetail.getR_status() == 6) {
                        repayNowMap.put("现在就还", xdId + "_" + productName);
                        TCAgent.onEvent(this, "借款详情", "现在就还", repayNowMap);
                        openProductH5();
                    }
                }
                break;
            case R.id.btn_two:
                // In the monitored is_h5 2 group only r_status 9 acts, and it logs no analytics
                // event. In the other monitored group every status except 9 asks whether the loan
                // is repaid.
                if (orderDetail.getIs_monitor() == 1) {
                    if (orderDetail.getIs_h5() == 2) {
                        if (orderDetail.getR_status() == 9) {
                            startActivity(new Intent(context, MyDataActivity.class));
                        }
                    } else {
                        if (orderDetail.getR_status() == 9) {
                            perfectDataMap.put("去完善资料", xdId + "_" + productName);
                            TCAgent.onEvent(this, "借款详情", "去完善资料", perfectDataMap);
                            startActivity(new Intent(context, MyDataActivity.class));
                        } else {
                            repaidMap.put("我已还清", xdId + "_" + productName);
                            TCAgent.onEvent(this, "借款详情", "我已还清", repaidMap);
                            showRepayDialog();
                        }
                    }
                }
                // Matches the two-button states updateButtons sets for unmonitored orders: 9 goes
                // to profile data, and 1 or 6 asks about repayment.
                if (orderDetail.getIs_monitor() == 2) {
                    if (orderDetail.getR_status() == 9) {
                        perfectDataMap.put("去完善资料", xdId + "_" + productName);
                        TCAgent.onEvent(this, "借款详情", "去完善资料", perfectDataMap);
                        startActivity(new Intent(context, MyDataActivity.class));
                    } else if (orderDetail.getR_status() == 1 || orderDetail.getR_status() == 6) {
                        repaidMap.put("我已还清", xdId + "_" + productName);
                        TCAgent.onEvent(this, "借款详情", "我已还清", repaidMap);
                        showRepayDialog();
                    }
                }
                break;
        }
    }

    /**
     * 提示是否还清dialog
     */
    private void showRepayDialog() {
        // The negative choice only logs and closes. The positive choice reports status 11 through
        // changeOrderStatus, whose success reloads the order. repayConfirmMap keys each choice
        // separately, so after both have been picked at different times it holds both entries.
        new AlertDialog.Builder(context)
                .setMessage(getResources().getString(R.string.pay_off))
                .setNegativeButton("没有还清", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        repayConfirmMap.put("没有还清", xdId + "_" + productName);
                        TCAgent.onEvent(context, "借款详情是否还清", "没有还清", repayConfirmMap);
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton("已还清", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        repayConfirmMap.put("已还清", xdId + "_" + productName);
                        TCAgent.onEvent(context, "借款详情是否还清", "已还清", repayConfirmMap);
                        dialogInterface.dismiss();
                        //平台改变状态为已还款
                        changeOrderStatus(11);
                    }
                }).show();
    }

    /**
     * 打开产品h5
     */
    private void openProductH5() {

        /**
         * 获取产品详情链接地址
         */
        long timestamp = System.currentTimeMillis() / 1000;
        // Signs with local variables, so the fields that requestH5Url reads are left untouched.
        // secretKey is final so the callback can decrypt with the same key that signed this
        // request.
        final String secretKey = NetConstantParams.getSecretKey(context);

        String signSource = timestamp + secretKey;

        String deviceId = NetConstantParams.getDeviceId(context);
        String authSign = "";
        try {
            authSign = MD5Util.md5(signSource).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = NetConstantParams.ORDER_H5_URL + authSign + "&auth_tms=" + timestamp
                + "&auth_did=" + deviceId + "&auth_uid=" + uid;

        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("id", "" + id);//款项id
        // Type 1 requests the product page, as opposed to type 3 for the withdrawal page in
        // requestH5Url.
        map.put("type", "1");

        PostRequest<String> request = new PostRequest<String>(url, String.class, new OnVolleyResponseListener<String>() {

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
                Log.e("getUrlNew ", error.toString());
                showToast("很抱歉，没有找到网络！");
            }

            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss();
                System.out.println("getUrlNew" + response);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    int rs_code = jsonObject.optInt("rs_code");
                    String rs_msg = jsonObject.optString("rs_msg");
                    String details = jsonObject.optString("details");
                    // On 1000 the decrypted details are parsed as JSON and their url is passed to
                    // OrderDetailsH5Activity; optString yields an empty string when url is absent.
                    // Decrypted text that is not JSON is caught, and nothing opens.
                    if (rs_code == 1000) {
                        details = AESUtil.getInstance().decrypt(secretKey, details);
                        Log.e("getUrlNew", details);
                        JSONObject detailsJson = new JSONObject(details);
                        String url = detailsJson.optString("url");
                        startActivity(new Intent(NewOrderDetailsActivity.this, OrderDetailsH5Activity.class).putExtra("name", productName).putExtra("url", url));
                    } else {
                        Toast.makeText(context, rs_msg, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.setShouldCache(false);
        request.setParams(secretKey, map);
        LoadingDialog.show(context, false);
        VolleyManager.addRequest(request, null);
    }


    /**
     * 请求机构h5页面
     */
    private void requestH5Url(final int type) {
        // Builds its URL from the authSign, timestamp, deviceId and secretKey fields set by the
        // last loadOrderDetail or changeOrderStatus, so one of them must have run first. It shows
        // no loading dialog itself but dismisses any open one after a parsed reply; the error path
        // only prints.
        String url = NetConstantParams.ORDER_H5_URL + authSign + "&auth_tms=" + timestamp
                + "&auth_did=" + deviceId + "&auth_uid=" + uid;
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("id", "" + id);
        map.put("type", "" + type);

        PostRequest<String> request = new PostRequest<String>(url, String.class, new OnVolleyResponseListener<String>() {

            @Override
            public void onError(VolleyError error) {
                System.out.println(logTag + error.getMessage());
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    System.out.println(logTag + ":" + jsonObject.toString());

                    int rs_code = jsonObject.optInt("rs_code");
                    String msg = jsonObject.optString("rs_msg");
                    String details = jsonObject.optString("details");

                    if (rs_code == 1000) {
                        details = AESUtil.getInstance().decrypt(secretKey, details);
                        System.out.println(logTag + "***********123" + details);

                        JSONObject detailsJson = new JSONObject(details);
                        // The status is checked again when the reply arrives. If a reload in
                        // between moved the order off r_status 2, the page reloads instead of
                        // opening the withdrawal screen.
                        if (orderDetail.getR_status() == 2) {
                            Intent intent = new Intent(context, H5WithdrawActivity.class);
                            intent.putExtra("url", detailsJson.optString("url"));
                            intent.putExtra("name", productName);
                            startActivity(intent);
                        } else {
                            loadOrderDetail();
                        }
                    } else {
                        showToast(msg);
                    }
                    LoadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.setShouldCache(false);
        request.setParams(secretKey, map);
        VolleyManager.addRequest(request, null);
    }

    /**
     * One map per analytics event, each reused across clicks. Putting the same key again
     * overwrites its value, so each map keeps one entry per key.
     */
    HashMap<String, String> backEventMap = new HashMap<>();
    HashMap<String, String> productDetailMap = new HashMap<>();
    HashMap<String, String> tryOtherMap = new HashMap<>();
    HashMap<String, String> perfectDataMap = new HashMap<>();
    HashMap<String, String> repayNowMap = new HashMap<>();
    HashMap<String, String> selfQueryMap = new HashMap<>();
    HashMap<String, String> repaidMap = new HashMap<>();
    HashMap<String, String> repayConfirmMap = new HashMap<>();
    HashMap<String, String> retryAuthMap = new HashMap<>();
    HashMap<String, String> retrySubmitMap = new HashMap<>();
    HashMap<String, String> confirmPaymentMap = new HashMap<>();
    HashMap<String, String> phoneMap = new HashMap<>();
}
