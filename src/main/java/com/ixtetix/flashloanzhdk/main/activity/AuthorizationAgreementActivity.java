/*
 * Shows an institution's authorization agreement and, once the user ticks the consent box and taps
 * agree, moves the loan flow on. Intent extras copied in hideTitleBar fill the fields that
 * setupTitleBar and onClick read later, so those copies have to happen before the views are
 * filled. A positive which_form opens DynamicFormActivity. Otherwise requestAuthorization posts a
 * signed request, decrypts the returned details with the same secret key and opens H5ApplyActivity
 * with the URL it contains. Both forward paths finish this screen, so backing out of the next one
 * does not return here.
 */
package com.ixtetix.flashloanzhdk.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.base.BaseActivity;
import com.ixtetix.flashloanzhdk.net.NetConstantParams;
import com.ixtetix.flashloanzhdk.utils.AESUtil;
import com.ixtetix.flashloanzhdk.utils.CommonWebviewUtilActivity;
import com.ixtetix.flashloanzhdk.utils.MD5Util;
import com.ixtetix.flashloanzhdk.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanzhdk.utils.volley.PostRequest;
import com.ixtetix.flashloanzhdk.utils.volley.VolleyManager;
import com.ixtetix.flashloanzhdk.view.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//授权协议界面
public class AuthorizationAgreementActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = AuthorizationAgreementActivity.class.getSimpleName();
    private ImageView titleBackView;//标题栏返回键
    private TextView titleView;//标题栏文字
    TextView promptView;//授权提示
    TextView protocolView;//协议内容
    private ImageView imageView;//机构logo
    Button agreeButton;//同意按钮
    CheckBox protocolCheck;//协议选框
    ImageLoader imageLoader;
    private String url;
    DisplayImageOptions imageOptions;
    /**
     * Kept as a field so the anonymous response listener in requestAuthorization can reach this
     * activity for toasts, the loading dialog and new intents.
     */
    private Context context = this;

    String agreeUrl;//协议url
    String imageUrl;//logo地址
    String institutionName;//机构名

    /**
     * Integer extras default to -1 when the caller leaves them out, so a whichForm of -1 or 0
     * takes the server-request branch in onClick.
     */
    int xdId;
    int isH5;
    int makeOrder;
    int authenBook;
    int linkmanBook;
    int deviceBook;
    int whichForm;
    /**
     * Set from the id field of the decrypted response details.
     */
    private  int responseId;
    //读取传入参数
    @Override
    public void hideTitleBar() {
        // After the base behaviour, copies every intent extra into a field; string extras stay
        // null when absent.
        super.hideTitleBar();
        agreeUrl = getIntent().getStringExtra("agree");
        imageUrl = getIntent().getStringExtra("img");
        institutionName = getIntent().getStringExtra("institutionName");
        whichForm = getIntent().getIntExtra("which_form", -1);
        xdId = getIntent().getIntExtra("xd_id",-1);
        isH5 = getIntent().getIntExtra("is_h5",-1);
        makeOrder = getIntent().getIntExtra("make_order",-1);
        authenBook = getIntent().getIntExtra("authen_book",-1);
        linkmanBook = getIntent().getIntExtra("linkman_book",-1);
        deviceBook = getIntent().getIntExtra("device_book",-1);
    }
    //加载布局
    @Override
    protected int getLayoutId() {
        return R.layout.activity_authorization_agreement;
    }
    //初始化控件
    @Override
    public void initViews() {
        titleBackView = (ImageView) findViewById(R.id.title_back_iv);
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText("授权登录");

        promptView = (TextView) findViewById(R.id.tv_prompt);
        protocolView = (TextView) findViewById(R.id.tv_protocol);
        imageView = (ImageView) findViewById(R.id.iv_img);
        agreeButton = (Button) findViewById(R.id.btn_agree);

        protocolCheck = (CheckBox) findViewById(R.id.cb_protocol);

    }
    //设置点击监听
    @Override
    public void initData() {
        titleBackView.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        protocolView.setOnClickListener(this);
    }
    //设定控件属性和状态
    @Override
    public void setupTitleBar() {
        // Relies on hideTitleBar and initViews having already run, since it reads imageUrl and
        // institutionName and writes to the views. The image options show the same error icon
        // while loading, for a null or empty URL and on failure, and cache in memory and on disk.
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
        imageLoader = ImageLoader.getInstance();
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.icon_error)
                .showImageForEmptyUri(R.mipmap.icon_error)
                .showImageOnFail(R.mipmap.icon_error)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader.displayImage(imageUrl, imageView, imageOptions);
        promptView.setText(institutionName + "申请获取您的以下信息");
        protocolView.setText(institutionName + "授权协议");
        // The underline marks the agreement name as the link that opens agreeUrl in onClick.
        protocolView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        protocolView.getPaint().setAntiAlias(true);//抗锯齿
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.btn_agree:
                // Nothing proceeds until the box is ticked; otherwise the toast asks for agreement
                // to the text currently shown in protocolView.
                if (protocolCheck.isChecked()) {
                    // which_form picks the route: for example 2 goes to the dynamic form, while 0
                    // or the -1 default calls requestAuthorization.
                    if (whichForm>0) {
                        //跳转动态表单
                        LoadingDialog.dismiss();
                        // Only xd_id, authen_book, institutionName, is_h5 and make_order are
                        // forwarded; linkman_book and device_book are not passed on.
                        Intent intent= new Intent(AuthorizationAgreementActivity.this, DynamicFormActivity.class);
                        intent.putExtra("xd_id",xdId);
                        intent.putExtra("authen_book",authenBook);
                        intent.putExtra("institutionName",institutionName);
                        intent.putExtra("is_h5",isH5);
                        intent.putExtra("make_order",makeOrder);
                        startActivity(intent);
                        // Finishing removes this screen from the back stack, so going back from
                        // the form skips it.
                        finish();




                    }else {
                        requestAuthorization();
                    }

                } else {
                    showToast("请同意" + protocolView.getText());
                }
                break;
            case R.id.tv_protocol:
                // Opens the agreement page in a web view with an empty title; agreeUrl comes
                // straight from the agree extra.
                Intent intent = new Intent(this, CommonWebviewUtilActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("url", agreeUrl);
                startActivity(intent);

                break;
            default:
                break;
        }
    }

    /**
     * Builds the signed URL and posts uid and xd_id as form parameters. The loading dialog shown
     * before sending is dismissed on every callback path: network error, non-success code, parse
     * or decrypt failure, and success.
     */
    private void requestAuthorization() {
        // Seconds since the epoch, for example 1700000000123 ms becomes 1700000000; the same value
        // goes into the sign and into auth_tms.
        long timestamp = System.currentTimeMillis() / 1000;
        String appKey = NetConstantParams.getSecretKey(context);
        String signSource = timestamp + appKey;
        String deviceId = NetConstantParams.getDeviceId(context);
        String sign = "";
        String userId = NetConstantParams.getUserId(AuthorizationAgreementActivity.this);
        try {
            // The sign is characters 8 through 23 of the MD5 string of the timestamp followed by
            // the key, 16 characters in all. If hashing throws, sign stays empty and the request
            // is still sent.
            sign = MD5Util.md5(signSource).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // sign is appended directly after H5_APPLY_URL, followed by the auth_tms, auth_did and
        // auth_uid query parameters.
        String postUrl = NetConstantParams.H5_APPLY_URL
                + sign + "&auth_tms=" + timestamp + "&auth_did=" + deviceId
                + "&auth_uid=" + userId;

        Map<String, String> map = new HashMap<>();
        map.put("uid", NetConstantParams.getUserId(AuthorizationAgreementActivity.this));
        map.put("xd_id", "" + xdId);

        PostRequest<String> request = new PostRequest<>(postUrl, String.class, new OnVolleyResponseListener<String>() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        LoadingDialog.dismiss();
                        Log.e("h5ApplyLoanPost ", volleyError.toString());
                        showToast("很抱歉，没有找到网络！");
                    }

                    @Override
                    public void onResponse(String response) {
                        System.out.println("H5==========" + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            int code = json.optInt("rs_code");
                            String message = json.optString("rs_msg");
                            String details = json.optString("details");

                            // Only rs_code 1000 counts as success; any other code shows rs_msg as
                            // a long toast.
                            if (code == 1000) {
                                // details is decrypted with the same appKey used for the sign; a
                                // decrypt or JSON failure falls into the catch below, which shows
                                // a retry toast.
                                String s=AESUtil.getInstance().decrypt(appKey, details);
                                Log.e("H5***********",s);
                                JSONObject detailsJson = new JSONObject(s);
                                url = detailsJson.optString("url");
                                responseId = detailsJson.optInt("id");
                                Log.e("url",url);
                                Log.e("url","************");
                                LoadingDialog.dismiss();
                                // The H5 page gets institutionName as its title, together with
                                // uid, xd_id, make_order and the decrypted url.
                                Intent intent= new Intent(context, H5ApplyActivity.class);
                                intent.putExtra("title",institutionName);
                                intent.putExtra("uid",userId);
                                intent.putExtra("xd_id",xdId);
                                intent.putExtra("url",url);
                                intent.putExtra("make_order", makeOrder);
                                startActivity(intent);
                                finish();

                            } else {
                                LoadingDialog.dismiss();
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            LoadingDialog.dismiss();
                            e.printStackTrace();
                            showToast("很抱歉，请稍后再试！");
                        }
                    }
                }
        );
        request.setShouldCache(false);
        // setParams receives the same secret key used for the sign along with the form map.
        request.setParams(appKey, map);
        LoadingDialog.show(context, false);
        VolleyManager.addRequest(request, null);
    }

}
