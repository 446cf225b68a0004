/*
 * Signs a user in with a phone number plus either a 4-digit SMS code or an 8 to 12 character
 * password. Text watchers decide when the confirm button is enabled, and onClick routes taps to
 * tab switching, code requests and login submission. Both network calls sign their URL with an
 * MD5-derived value built from the current seconds and a secret key, then post through Volley. A
 * successful login decrypts the returned details with the same key, stores them in preferences,
 * and then either opens MatchInfoNewActivity or returns the uid to the caller. The code countdown
 * runs in CodeTimerService and reports through timerHandler; static countdown fields, compared
 * with SetPasswordActivity's own pair, let onResume restart it from the seconds left.
 */
package com.ixtetix.flashloanzhdk.main.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.base.BaseActivity;
import com.ixtetix.flashloanzhdk.myapplication.MyApplication;
import com.ixtetix.flashloanzhdk.net.NetConstantParams;
import com.ixtetix.flashloanzhdk.utils.ACache;
import com.ixtetix.flashloanzhdk.utils.AESUtil;
import com.ixtetix.flashloanzhdk.utils.CheckPhone;
import com.ixtetix.flashloanzhdk.utils.CodeTimer;
import com.ixtetix.flashloanzhdk.utils.CodeTimerService;
import com.ixtetix.flashloanzhdk.utils.CommonWebviewUtilActivity;
import com.ixtetix.flashloanzhdk.utils.MD5Util;
import com.ixtetix.flashloanzhdk.utils.NetWorkUtils;
import com.ixtetix.flashloanzhdk.utils.PhoneUtil;
import com.ixtetix.flashloanzhdk.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanzhdk.utils.volley.PostRequest;
import com.ixtetix.flashloanzhdk.utils.volley.VolleyManager;
import com.ixtetix.flashloanzhdk.view.CustomDialog;
import com.ixtetix.flashloanzhdk.view.LoadingDialog;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as its own click listener in initData, so a single switch in onClick handles every
 * tappable view.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{

    private ImageView titleBackImage,mobileCancelImage;
    private TextView titleText, agreementText, resendText,verifyLoginTab,pwdLoginTab,findPwdText;
    /**
     * Public and static, so other classes can reach the countdown label without an instance of
     * this activity.
     */
    public static TextView getCodeText;
    private Button confirmButton;
    private LinearLayout getVerifyCodeLayout,pwdLayout,verifyCodeLayout;
    private EditText passwordEditText,verifyCodeEditText;
    /**
     * Public and static like getCodeText; the phone text is read by both network requests and
     * passed on to SetPasswordActivity.
     */
    public static EditText phoneNumberEditText;
    private ProgressDialog progressDialog;
    private Context loginContext = this;
    private String logTag = "LoginActivity";
    /**
     * Recreated on every onResume. sendVerifyCode and timerHandler start and stop CodeTimerService
     * with it, so both rely on onResume having run first.
     */
    public static Intent codeTimerIntent;
    private CheckBox agreementCheckBox;
    /**
     * loginType is 0 for SMS-code login and 1 for password login; selectTab, onClick and
     * submitLogin all branch on it. uid comes either from the login response or from
     * SetPasswordActivity's result.
     */
    private int loginType = 0, uid, matchingXd = -1, xdId, isH5;
    private RelativeLayout tab1Layout, tab2Layout;
    private View verifyLoginLine,pwdLoginLine;
    /**
     * fromSource holds the "from" extra, defaulting to -1. A value of 1 sends a successful login
     * on to MatchInfoNewActivity, and 0 or 1 makes the find-password screen report back under
     * request code 2.
     */
    private int fromSource = -1,makeOrder,whichForm;
    private boolean isFirst = true;
    /**
     * Created once in setupTitleBar. The login response writes all user fields through it and
     * commits them in one batch.
     */
    private SharedPreferences.Editor prefsEditor;//存本地的
    /**
     * Set on every timer tick and cleared when the countdown finishes. Because it is static it
     * outlives this instance, and onResume reads it to decide whether to resume a countdown.
     */
    public static boolean codeCounting;
    /**
     * Remaining seconds as decimal text, taken from the timer's message. It is empty when no
     * countdown is running, and onResume tests for that before calling parseInt.
     */
    public static String countdownSeconds = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }


    @Override
    public void initViews() {
        titleBackImage = (ImageView) findViewById(R.id.title_back_iv);
        titleText = (TextView) findViewById(R.id.title_tv);
        titleText.setText("登录");
        phoneNumberEditText = (EditText) findViewById(R.id.phone_number_et);
        phoneNumberEditText.addTextChangedListener(phoneWatcher);
        mobileCancelImage = (ImageView) findViewById(R.id.mobile_cancel_iv);
        verifyCodeEditText = (EditText) findViewById(R.id.verify_code_et);
        verifyCodeEditText.addTextChangedListener(codeWatcher);
        passwordEditText = (EditText) findViewById(R.id.password_et);
        passwordEditText.addTextChangedListener(passwordWatcher);
        getVerifyCodeLayout = (LinearLayout) findViewById(R.id.ll_get_verify_code_btn);
        agreementCheckBox = (CheckBox) findViewById(R.id.login_cb);
        agreementText = (TextView) findViewById(R.id.tv_agreement);
        agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        agreementText.getPaint().setAntiAlias(true);//抗锯齿
        // The link label is the app name followed by a fixed suffix, so it follows the app_name
        // resource.
        agreementText.setText(getResources().getString(R.string.app_name) + "用户注册协议");
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        getCodeText = (TextView) findViewById(R.id.tv_get_code);
        resendText = (TextView) findViewById(R.id.tv_show_text);
        tab1Layout = (RelativeLayout) findViewById(R.id.tab1_rl);
        tab2Layout = (RelativeLayout) findViewById(R.id.tab2_rl);
        pwdLayout = (LinearLayout) findViewById(R.id.ll_pwd);
        verifyCodeLayout = (LinearLayout) findViewById(R.id.ll_verify_code);
        findPwdText = (TextView) findViewById(R.id.tv_find_pwd);
        verifyLoginTab = (TextView) findViewById(R.id.tv_verify_login);
        pwdLoginTab = (TextView) findViewById(R.id.tv_pwd_login);
        verifyLoginLine = findViewById(R.id.line1);
        pwdLoginLine = findViewById(R.id.line2);
    }

    @Override
    public void initData() {
        // The checkbox is given this listener, but onClick has no case for its id. It therefore
        // toggles normally, and only its checked state is read when confirming.
        titleBackImage.setOnClickListener(this);
        mobileCancelImage.setOnClickListener(this);
        getVerifyCodeLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        agreementCheckBox.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        tab1Layout.setOnClickListener(this);
        tab2Layout.setOnClickListener(this);
        findPwdText.setOnClickListener(this);
    }

    @Override
    public void setupTitleBar() {
        // Publishes this instance on the MyApplication singleton.
        MyApplication.getInstance().loginActivity = this;
        // Each extra defaults to 0 when absent, except "from", which defaults to -1.
        xdId = getIntent().getIntExtra("xd_id", 0);
        isH5 = getIntent().getIntExtra("is_h5", 0);
        whichForm = getIntent().getIntExtra("which_form", 0);
        makeOrder = getIntent().getIntExtra("make_order", 0);
        fromSource = getIntent().getIntExtra("from", -1);
        // A single editor is reused for every write in submitLogin's success path, which ends with
        // one commit.
        prefsEditor = userPreferences.edit();
        // loginType starts at 0, so the screen opens on the SMS-code tab.
        selectTab(loginType);
        // 下划线
        findPwdText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // 抗锯齿
        findPwdText.getPaint().setAntiAlias(true);
    }

    /**
     * Resets both tabs, then highlights the chosen tab and shows its input block. The code tab
     * hides the password row and the find-password link; the password tab does the opposite. The
     * caller sets loginType separately, and the two must agree. A tag other than 0 or 1 leaves
     * both tabs reset and the input blocks unchanged.
     */
    private void selectTab(int tag) {
        resetTabs();
        switch (tag) {
            case 0:
                verifyLoginTab.setTextColor(getResources().getColor(R.color.main_green));
                verifyLoginLine.setVisibility(View.VISIBLE);
                verifyCodeLayout.setVisibility(View.VISIBLE);
                pwdLayout.setVisibility(View.GONE);
                findPwdText.setVisibility(View.GONE);
                break;
            case 1:
                pwdLoginTab.setTextColor(getResources().getColor(R.color.main_green));
                pwdLoginLine.setVisibility(View.VISIBLE);
                verifyCodeLayout.setVisibility(View.GONE);
                pwdLayout.setVisibility(View.VISIBLE);
                findPwdText.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * The underlines become INVISIBLE rather than GONE, so they keep their space and the tab bar
     * does not shift when switching.
     */
    private void resetTabs() {
        verifyLoginTab.setTextColor(getResources().getColor(R.color.font_normal_color));
        pwdLoginTab.setTextColor(getResources().getColor(R.color.font_normal_color));
        verifyLoginLine.setVisibility(View.INVISIBLE);
        pwdLoginLine.setVisibility(View.INVISIBLE);
    }
    /**
     * Holds the phone number cached under "phone" when a code was last requested. onResume uses it
     * to prefill the field.
     */
    private String savedPhone="";
    @Override
    protected void onResume() {
        super.onResume();
        // The handler is re-registered on every resume, so service ticks update this instance's
        // views. The intent is rebuilt for later start and stop calls.
        CodeTimerService.setHandler(timerHandler);
        codeTimerIntent = new Intent(LoginActivity.this, CodeTimerService.class);
        savedPhone = cachePreferences.getString("phone","");
        if (!TextUtils.isEmpty(savedPhone)){
            phoneNumberEditText.setText(savedPhone);
        }
        // 从设置密码页或本页返回时，按剩余秒数恢复计时
        if (codeCounting || SetPasswordActivity.codeCounting){

            // Stops the running countdown before restarting it below from the remaining seconds.
            stopService(codeTimerIntent);
            getVerifyCodeLayout.setEnabled(false);
            // When both screens hold a count, the smaller one wins. For example, 35 here and 50 on
            // SetPasswordActivity shows and restarts from 35, while equal values use
            // SetPasswordActivity's.
            if (!countdownSeconds.equals("") && !SetPasswordActivity.countdownSeconds.equals("")) {

                if (Integer.parseInt(countdownSeconds) < Integer.parseInt(SetPasswordActivity.countdownSeconds)) {
                    getCodeText.setText(countdownSeconds);
                    codeTimerIntent.putExtra("second", countdownSeconds);

                } else {
                    getCodeText.setText(SetPasswordActivity.countdownSeconds);
                    codeTimerIntent.putExtra("second", SetPasswordActivity.countdownSeconds);
                }

                // 颜色
                getCodeText.setTextColor(Color.parseColor("#FF892F"));
                // 后重发
                resendText.setVisibility(View.VISIBLE);
                resendText.setText("后重发");
                resendText.setTextColor(getResources().getColor(R.color.text_deep));
                startService(codeTimerIntent);
            } else if (!countdownSeconds.equals("")) {
                codeTimerIntent.putExtra("second", countdownSeconds);
                // 颜色
                getCodeText.setTextColor(Color.parseColor("#FF892F"));
                // 后重发
                resendText.setVisibility(View.VISIBLE);
                resendText.setText("后重发");
                resendText.setTextColor(getResources().getColor(R.color.text_deep));
                startService(codeTimerIntent);

            } else if (!SetPasswordActivity.countdownSeconds.equals("")) {
                codeTimerIntent.putExtra("second", SetPasswordActivity.countdownSeconds);
                // 颜色
                getCodeText.setTextColor(Color.parseColor("#FF892F"));
                // 后重发
                resendText.setVisibility(View.VISIBLE);
                resendText.setText("后重发");
                resendText.setTextColor(getResources().getColor(R.color.text_deep));
                startService(codeTimerIntent);
            } else {
                getVerifyCodeLayout.setEnabled(true);
                getCodeText.setTextColor(getResources().getColor(R.color.pure_white));
                getCodeText.setText("获取验证码");
                SetPasswordActivity.getCodeText.setText("获取验证码");
                resendText.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Shows the clear icon once the phone field is non-empty; only the clear button hides it
     * again.
     */
    TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() > 0) {
                mobileCancelImage.setVisibility(View.VISIBLE);

            }
            // Enables confirm when the phone has exactly 11 characters and either the trimmed code
            // has 4 characters or the trimmed password has 8 to 12. Both fields count whichever
            // tab is showing. For example, 11 digits, an empty code and a 10-character password
            // enables the button.
            if (editable.length() == 11 && (verifyCodeEditText.getText().toString().trim().length() == 4||
                    (passwordEditText.getText().toString().trim().length() >= 8 && passwordEditText.getText().toString().trim().length() <= 12))) {
                confirmButton.setTextColor(getResources().getColor(R.color.pure_white));
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setEnabled(false);
            }
        }
    };


    /**
     * Enables confirm when the raw code has exactly 4 characters and the trimmed phone is
     * non-blank, without checking the phone length. Each watcher looks at its own field plus the
     * phone, so the last-edited field decides the button state.
     */
    TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() == 4 && !TextUtils.isEmpty(phoneNumberEditText.getText().toString().trim())) {
                confirmButton.setTextColor(getResources().getColor(R.color.pure_white));
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setEnabled(false);
            }
        }
    };

    /**
     * Disables confirm for password lengths outside 8 to 12 or a blank phone. For example, 7
     * characters disables it, 8 enables it, and 13 disables it again.
     */
    TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() > 12||editable.length()<8||TextUtils.isEmpty(phoneNumberEditText.getText().toString().trim())){
                confirmButton.setEnabled(false);
                return;

            }
            confirmButton.setTextColor(getResources().getColor(R.color.pure_white));
            confirmButton.setEnabled(true);
        }
    };

    /**
     * Each case records a TalkingData event, labelled by the active tab where that differs, before
     * acting.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_iv:
                TCAgent.onEvent(loginContext, "登录页", "返回");
                finish();
                break;
            case R.id.confirm_btn:
                // The Umeng event is sent on every confirm tap, before any input checks.
                MobclickAgent.onEvent(loginContext,"10026");
                // The checks run in this order: input format, network, then the agreement box.
                // submitLogin runs only when all three pass, so the agreement toast only appears
                // for valid input on a working connection.
                if (loginType==0) {
                    TCAgent.onEvent(loginContext, "登录页", "确认登录验");
                    // Code login re-checks the phone format and code length here. Password login
                    // below re-checks the password length.
                    if (CheckPhone.isMobile(phoneNumberEditText.getText().toString().trim()) && verifyCodeEditText.getText().toString().trim().length() == 4) {
                        if (NetWorkUtils.isNetworkAvailable()) {
                            if (agreementCheckBox.isChecked()){
                                submitLogin();
                            } else {
                                showToast(getResources().getString(R.string.agreement));

                            }
                        } else {
                            showToast(getResources().getString(R.string.check_network));
                        }
                    }else {
                        showToast("请输入正确格式的手机号和验证码！");
                    }

                }else if (loginType==1){
                    TCAgent.onEvent(loginContext, "登录页", "确认登录密");
                    // The button may have been enabled by the code on the other tab.
                    int passwordLength = passwordEditText.getText().toString().trim().length();
                    if (passwordLength < 8 || passwordLength > 12) {
                        showToast("请输入8-12位密码！");
                        // Leaves the switch without making a request when the password length is
                        // out of range.
                        break;
                    }
                    if (NetWorkUtils.isNetworkAvailable()) {
                        if (agreementCheckBox.isChecked()){
                            submitLogin();
                        } else {
                            showToast(getResources().getString(R.string.agreement));

                        }
                    } else {
                        showToast(getResources().getString(R.string.check_network));
                    }

                }
                break;
            case R.id.ll_get_verify_code_btn:
                TCAgent.onEvent(loginContext, "登录页", "获取验证码");
                System.out.println("LoginActivity是否格式正确："+ CheckPhone.isMobile(phoneNumberEditText.getText().toString().trim())+":"+phoneNumberEditText.getText().toString().trim());
                if (CheckPhone.isMobile(phoneNumberEditText.getText().toString().trim())) {
                        // The phone is cached with a blocking commit before the request is sent,
                        // so it is kept even if the request fails; onResume reads it back.
                        cachePreferences.edit().putString("phone",phoneNumberEditText.getText().toString().trim()).commit();
                        sendVerifyCode();

                } else {
                    Toast.makeText(loginContext, "请输入正确格式的手机号！", Toast.LENGTH_LONG).show();
                }


                break;
            // Clears the phone and password but not the code field. The emptied phone makes
            // phoneWatcher disable confirm.
            case R.id.mobile_cancel_iv:
                if (loginType==0) {
                    TCAgent.onEvent(loginContext, "登录页", "清除手机验");
                } else {
                    TCAgent.onEvent(loginContext, "登录页", "清除手机密");

                }
                phoneNumberEditText.setText("");
                mobileCancelImage.setVisibility(View.GONE);
                passwordEditText.setText("");
                break;

            case R.id.tv_agreement:
                if (loginType==0) {
                    TCAgent.onEvent(loginContext, "登录页", "用户协议验");
                } else{
                    TCAgent.onEvent(loginContext, "登录页", "用户协议密");

                }
                // Opens the agreement page in the shared web view screen with an empty title.
                Intent intent=new Intent(LoginActivity.this, CommonWebviewUtilActivity.class);
                intent.putExtra("title","");
                intent.putExtra("url", NetConstantParams.aboutSdzcUrl);
                startActivity(intent);

                break;
            case R.id.tab1_rl:
                TCAgent.onEvent(loginContext, "登录页", "验证码登录");
                // selectTab takes its tag as an argument, so it does not matter whether it runs
                // before or after loginType is assigned.
                selectTab(0);
                loginType = 0;
                break;
            case R.id.tab2_rl:
                TCAgent.onEvent(loginContext, "登录页", "密码登录");
                loginType = 1;
                selectTab(1);

                break;
            case R.id.tv_find_pwd:
                TCAgent.onEvent(loginContext, "登录页", "找回密码");
                // Passes the untrimmed phone text as "tel" along with fromSource. For from values
                // 0 and 1, the outcome returns to onActivityResult under request code 2.
                Intent psdIntent= new Intent(LoginActivity.this, SetPasswordActivity.class);
                psdIntent.putExtra("from",fromSource);
                psdIntent.putExtra("tel",phoneNumberEditText.getText().toString());
                if (fromSource==0||fromSource==1){
                    startActivityForResult(psdIntent, 2);

                } else{
                    startActivity(psdIntent);
                }
                break;
        }
    }

    /**
     * Builds a signed URL, adds the credentials for the active tab, shows the loading dialog and
     * queues the request. The listener handles the reply asynchronously on completion.
     */
    private void submitLogin() {
        // Whole seconds, so two logins within the same second produce the same signature source.
        long auth_tms = System.currentTimeMillis() / 1000;
        String auth_key = NetConstantParams.getSecretKey(loginContext);
        String signSource = auth_tms + auth_key;
        String auth_did = NetConstantParams.getDeviceId(loginContext);
        String authSign = "";
        try {
            // The signature is characters 8 to 23 of the 32-character MD5 hex of the seconds
            // timestamp followed by the secret key, so 16 hex characters are sent. If hashing
            // throws, authSign stays empty and the request still goes out with an empty signature.
            authSign = MD5Util.md5(signSource).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // authSign is appended directly to signInUrl, followed by auth_tms and auth_did as query
        // parameters.
        String url = NetConstantParams.signInUrl + authSign + "&auth_tms=" + auth_tms + "&auth_did=" + auth_did;
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", phoneNumberEditText.getText().toString().trim());
        // The channel value comes from the "UMENG_CHANNEL" manifest metadata.
        params.put("sd_ref", PhoneUtil.getMetaData(loginContext, "UMENG_CHANNEL"));
        Log.e("sd_ref",PhoneUtil.getMetaData(loginContext, "UMENG_CHANNEL"));
        Log.e("mobile",phoneNumberEditText.getText().toString().trim());
        // Each request sends one credential: checksms for the code tab, or passwd plus
        // is_note_code "1" for the password tab.
        if (loginType==0) {
            params.put("checksms", verifyCodeEditText.getText().toString().trim());
        } else if (loginType==1){
            params.put( "passwd", passwordEditText.getText().toString().trim());
            params.put("is_note_code","1");


        }

        OnVolleyResponseListener<String> listener = new OnVolleyResponseListener<String>() {

            @Override
            public void onError(VolleyError error) {
                // Dismisses the loading dialog before the toast, so the screen stays usable for a
                // retry.
                LoadingDialog.dismiss();
                Toast.makeText(loginContext, "登录失败稍后再试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss();
                System.out.println(logTag + "----" + response);
                try {
                    JSONObject jsonobject = new JSONObject(response);
                    // optInt yields 0 for a missing or non-numeric rs_code, which falls through to
                    // the failure branches.
                    int rs_code = jsonobject.optInt("rs_code");
                    String rs_msg = jsonobject.optString("rs_msg");
                    String details = jsonobject.optString("details");
                    if (rs_code == 1000) {
                        // Clears the ACache store before any of the new user's data is written.
                        ACache.get(loginContext).clear();

                        // details 为加密的 userinfo、userdata、share 三个对象
                        if (!details.equals("")) {
                            // Decrypts with the same auth_key used for signing and passed to
                            // setParams.
                            String jsonStr = AESUtil.getInstance().decrypt(auth_key, details);
                            System.out.println(logTag + "---login success jsonStr ----" + jsonStr);
                            JSONObject detailsJson = new JSONObject(jsonStr);
                            JSONObject userinfo = detailsJson.optJSONObject("userinfo");
                            JSONObject userdata = detailsJson.optJSONObject("userdata");
                            JSONObject share = detailsJson.optJSONObject("share");
                            // The uid returned to the caller comes from userdata. userinfo's uid
                            // only decides whether the User record is stored.
                            uid = userdata.optInt("uid");
                            matchingXd = userdata.optInt("matching_xd");
                            TalkingDataAppCpa.onRegister(uid + "");
                            int id = userinfo.optInt("uid");
                            Log.i("uid", userinfo.optInt("uid") + "");
                            // The serialized userinfo is stored under "User" only for a non-zero
                            // uid, so a zero uid keeps any earlier record.
                            if (id != 0) {
                                Gson gson = new Gson();
                                String tcuser = gson.toJson(userinfo);
                                prefsEditor.putString("User", tcuser);

                            }
                            Gson gson = new Gson();
                            String sharebean = gson.toJson(share);
                            // The share data goes to cachePreferences with its own commit,
                            // separate from the prefsEditor batch.
                            cachePreferences.edit().putString("sharebean", sharebean).commit();
                            prefsEditor.putInt("loan_cnt", userdata.optInt("loan_cnt"));
                            prefsEditor.putInt("uid", userdata.optInt("uid"));
                            prefsEditor.putString("tel", userdata.optString("tel"));
                            prefsEditor.putInt("is_passwd", userdata.optInt("is_passwd"));
                            prefsEditor.putInt("matching_xd",matchingXd);
                            prefsEditor.putInt("user_status",userdata.optInt("user_status"));
                            // One commit writes all the userdata fields queued above.
                            prefsEditor.commit();
                            System.out.println("已经保存！");
                        }
                        // A from value of 1 continues to MatchInfoNewActivity; any other value
                        // returns RESULT_OK with the uid. With empty details, uid keeps whatever
                        // value it already had.
                        if (fromSource==1){
                            Intent i = new Intent(LoginActivity.this, MatchInfoNewActivity.class);
                            startActivityForResult(i, 101);
                            finish();
                        }else {
                            Intent intent = new Intent();
                            intent.putExtra("uid", uid);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } else if (loginType == 0) {
                        Toast.makeText(loginContext, rs_msg, Toast.LENGTH_LONG).show();
                    } else {
                        // A failed password login shows rs_msg in a CustomDialog. Its button
                        // clears the code and password, refocuses the phone field and hides the
                        // clear icon.
                        new CustomDialog(loginContext, rs_msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                verifyCodeEditText.setText("");
                                passwordEditText.setText("");
                                phoneNumberEditText.requestFocus();
                                mobileCancelImage.setVisibility(View.GONE);
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        PostRequest request = new PostRequest<>(url, String.class, listener);
        request.setShouldCache(false);
        // The request body gets auth_key alongside the parameters. The loading dialog shows just
        // before queuing, and both callbacks dismiss it.
        request.setParams(auth_key, params);
        LoadingDialog.show(loginContext, false);
        VolleyManager.addRequest(request, null);
    }


    /**
     * 接收startActivityForResult传回来的值
     **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(logTag, "requestCode-resultCode " + requestCode + "**" + resultCode);
        Intent intent = new Intent();
        // On RESULT_OK, only request code 2 reads a new uid from the returned extras; other
        // request codes forward the uid already held.
        if (RESULT_OK == resultCode) {
            //登录成功
            if (requestCode == 2) {
                Bundle bundleFromLogin = data.getExtras();
                uid = bundleFromLogin.getInt("uid");

            }
            intent.putExtra("uid", uid);
            setResult(RESULT_OK,intent);
            Log.e(logTag + "登录结束uid ＝ ", uid + "");
            finish();

        } else if (resultCode == 102) {
            // 更新uid
            intent.putExtra("uid", uid);
            setResult(102, intent);
            Log.e(logTag, "resultCode=" + resultCode);
        } else {
            // Any other result code is forwarded with the current uid, and the screen closes.
            intent.putExtra("uid", uid);
            setResult(resultCode, intent);
            Log.e(logTag + "登录结束没有匹配uid ＝ ", uid + "");
            finish();
        }
    }
    /**
     * Signs the URL with the same scheme as submitLogin. The body carries the app versionCode, the
     * phone, telid "1" and uid "0".
     */
    private void sendVerifyCode() {
        progressDialog = new ProgressDialog(loginContext);
        long auth_tms = System.currentTimeMillis() / 1000;
        String auth_key = NetConstantParams.getSecretKey(loginContext);
        String signSource = auth_tms + auth_key;
        String auth_did = NetConstantParams.getDeviceId(loginContext);
        String authSign = "";
        try {
            authSign = MD5Util.md5(signSource).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = NetConstantParams.verifyCodeUrl + authSign + "&auth_tms=" + auth_tms + "&auth_did=" + auth_did;
        Map<String, Object> params = new HashMap<>();
        int verCode = 0;
        try {
            // If the package lookup fails, verCode stays 0 and "0" is sent.
            verCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params.put("app_v", verCode + "");
        params.put("mobile", phoneNumberEditText.getText().toString().trim());
        params.put("telid", "1");
        params.put("uid", "0");

        OnVolleyResponseListener<String> listener = new OnVolleyResponseListener<String>() {

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
                Log.e("getVerifyCodePost ", error.toString());
                showToast("很抱歉，没有找到网络！");
            }

            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss();
                System.out.println("getVerifyCodePost==========" + response);
                try {
                    JSONObject jsonobject = new JSONObject(response);
                    int rs_code = jsonobject.optInt("rs_code");
                    String rs_msg = jsonobject.optString("rs_msg");
                    if (rs_code == 1000) {
                        Toast.makeText(loginContext, "已发送！", Toast.LENGTH_LONG).show();
                        // On success the service starts from CodeTimer.totalSeconds, and the
                        // request button stays disabled until the finish message arrives.
                        codeTimerIntent.putExtra("second", CodeTimer.totalSeconds + "");
                        startService(codeTimerIntent);
                        getVerifyCodeLayout.setEnabled(false);
                        resendText.setVisibility(View.VISIBLE);
                    } else {
                        // Any non-1000 rs_code shows the server message, and the button stays
                        // enabled for another try.
                        showToast(rs_msg);
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        };
        PostRequest request = new PostRequest<>(url, String.class, listener);
        request.setShouldCache(false);
        request.setParams(auth_key, params);
        LoadingDialog.show(loginContext, false);
        VolleyManager.addRequest(request, null);
    }
    /**
     * Created on the main thread, so it runs on the main looper and can touch views directly.
     */
    @SuppressLint("HandlerLeak")
    Handler timerHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Message 1001 is a tick carrying the remaining seconds in obj. For example, obj 42
            // shows "42秒" and stores "42" in countdownSeconds.
            if (msg.what == 1001) {
                getVerifyCodeLayout.setEnabled(false);
                getCodeText.setText(msg.obj.toString() + "秒");
                countdownSeconds=msg.obj.toString();
                codeCounting=true;
                // 颜色
                getCodeText.setTextColor(Color.parseColor("#FF892F"));
                // 后重发
                resendText.setText("后重发");
                resendText.setTextColor(getResources().getColor(R.color.text_deep));
            } else if (msg.what == CodeTimer.finishMessage) {
                // 计时结束，恢复获取验证码按钮
                getCodeText.setTextColor(getResources().getColor(R.color.pure_white));
                // Clears the countdown state of both screens, so neither onResume restarts a
                // finished timer. The label text then comes from msg.obj.
                SetPasswordActivity.countdownSeconds = "";
                countdownSeconds="";
                codeCounting=false;
                SetPasswordActivity.codeCounting=false;
                getCodeText.setText(msg.obj.toString());
                resendText.setVisibility(View.GONE);
                getVerifyCodeLayout.setEnabled(true);
                stopService(codeTimerIntent);
            }
        }
    };
}
