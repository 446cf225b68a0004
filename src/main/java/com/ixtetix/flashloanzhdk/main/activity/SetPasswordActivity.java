/*
 * Sets the password for a phone number through an SMS code. The code button posts the phone to the
 * verification endpoint and, on success, starts CodeTimerService with the full count. The
 * service's ticks arrive in timerHandler, which disables the button, shows the seconds left and
 * mirrors them in the static fields. Confirm checks the phone, a 4-character code and an 8 to 12
 * character password, then posts them. The reply's details are AES-decrypted with the secret key
 * to get the uid, which is saved with the phone before it is returned.
 */
package com.ixtetix.flashloanzhdk.main.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.base.BaseActivity;
import com.ixtetix.flashloanzhdk.net.NetConstantParams;
import com.ixtetix.flashloanzhdk.utils.AESUtil;
import com.ixtetix.flashloanzhdk.utils.CheckPhone;
import com.ixtetix.flashloanzhdk.utils.CodeTimer;
import com.ixtetix.flashloanzhdk.utils.CodeTimerService;
import com.ixtetix.flashloanzhdk.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanzhdk.utils.volley.PostRequest;
import com.ixtetix.flashloanzhdk.utils.volley.VolleyManager;
import com.ixtetix.flashloanzhdk.view.LoadingDialog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets (or finds) the login password: phone, SMS code (the countdown runs in CodeTimerService and
 * is shared with LoginActivity through the statics) and the new password. Returns the uid.
 */
public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * This is static so the timer handling reaches the current page's label; every initViews
     * reassigns it.
     */
    public static TextView getCodeText;
    /** The seconds left as digits, "" when no count is recorded. */
    public static String countdownSeconds = "";
    /**
     * This is true from the first tick until the finish message.
     */
    public static boolean codeCounting;
    /**
     * The service intent is rebuilt on every onResume; sendCode starts it and the finish message
     * stops it.
     */
    public static Intent timerIntent;

    private EditText phoneEdit, codeEdit, passwordEdit;
    private LinearLayout getCodeLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_password;
    }

    @Override
    public void initViews() {
        phoneEdit = (EditText) findViewById(R.id.set_phone_et);
        codeEdit = (EditText) findViewById(R.id.set_code_et);
        passwordEdit = (EditText) findViewById(R.id.set_password_et);
        getCodeLayout = (LinearLayout) findViewById(R.id.ll_set_get_code);
        getCodeText = (TextView) findViewById(R.id.set_get_code_tv);
    }

    @Override
    public void initData() {
        findViewById(R.id.title_back_iv).setOnClickListener(this);
        getCodeLayout.setOnClickListener(this);
        ((Button) findViewById(R.id.set_confirm_btn)).setOnClickListener(this);
    }

    @Override
    public void setupTitleBar() {
        ((TextView) findViewById(R.id.title_tv)).setText("设置密码");
        String tel = getIntent().getStringExtra("tel");
        // A "tel" extra wins over the stored phone; with neither, the field starts empty.
        phoneEdit.setText(tel != null ? tel : userPreferences.getString("tel", ""));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a count still running (from here or the login page) now ticks on this page
        CodeTimerService.setHandler(timerHandler);
        // A fresh intent is built for the service on each resume, and sendCode adds the seconds to
        // it before starting it.
        timerIntent = new Intent(this, CodeTimerService.class);
        // A running count on either page keeps the code button disabled; for example,
        // LoginActivity.countdownSeconds holding "37" disables it here even when this page's own
        // count is "".
        if (!countdownSeconds.equals("") || !LoginActivity.countdownSeconds.equals("")) {
            getCodeLayout.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // The phone is read once for both branches; trimming keeps surrounding spaces from failing
        // CheckPhone.
        String phone = phoneEdit.getText().toString().trim();
        switch (v.getId()) {
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.ll_set_get_code:
                if (CheckPhone.isMobile(phone)) {
                    sendCode(phone);
                } else {
                    showToast("请输入正确格式的手机号！");
                }
                break;
            case R.id.set_confirm_btn:
                String password = passwordEdit.getText().toString().trim();
                // The code must be exactly 4 characters, such as "1234"; only its length is
                // checked, not that it is digits.
                if (!CheckPhone.isMobile(phone) || codeEdit.getText().toString().trim().length() != 4) {
                    showToast("请输入正确格式的手机号和验证码！");
                } else if (password.length() < 8 || password.length() > 12) {
                    showToast("请输入8-12位密码！");
                } else {
                    setPassword(phone, password);
                }
                break;
        }
    }

    private void sendCode(String phone) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", phone);
        post(NetConstantParams.verifyCodeUrl, params, new OnVolleyResponseListener<String>() {
            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
                showToast("很抱歉，没有找到网络！");
            }

            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss();
                JSONObject json = parse(response);
                // rs_code 1000 means success; any other value shows the server's rs_msg. parse
                // never returns null, so a non-JSON reply reads as code 0 with an empty message.
                if (json.optInt("rs_code") == 1000) {
                    showToast("已发送！");
                    // The count length travels as text under "second", starting from
                    // CodeTimer.totalSeconds.
                    timerIntent.putExtra("second", CodeTimer.totalSeconds + "");
                    startService(timerIntent);
                    // The button is disabled at once, before the first tick arrives, so a quick
                    // second tap cannot request another code.
                    getCodeLayout.setEnabled(false);
                } else {
                    showToast(json.optString("rs_msg"));
                }
            }
        });
    }

    private void setPassword(final String phone, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", phone);
        // The code is read again from its field and trimmed, exactly as onClick validated it.
        params.put("checksms", codeEdit.getText().toString().trim());
        params.put("passwd", password);
        post(NetConstantParams.SET_PASSWORD_URL, params, new OnVolleyResponseListener<String>() {
            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
                showToast(getResources().getString(R.string.check_network));
            }

            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss();
                JSONObject json = parse(response);
                if (json.optInt("rs_code") != 1000) {
                    showToast(json.optString("rs_msg"));
                    return;
                }
                int uid;
                try {
                    // details is AES-encrypted with the same secret key used for the request; the
                    // decrypted JSON carries uid, and a missing uid gives 0.
                    uid = new JSONObject(AESUtil.getInstance().decrypt(NetConstantParams.getSecretKey(
                            SetPasswordActivity.this), json.optString("details"))).optInt("uid");
                } catch (Exception e) {
                    // A decryption or parse failure is only logged, and the screen stays open with
                    // nothing saved and no result set.
                    e.printStackTrace();
                    return;
                }
                // commit writes synchronously, so uid, tel and is_passwd 1 are stored before the
                // result goes back to the caller.
                userPreferences.edit().putInt("uid", uid).putString("tel", phone).putInt("is_passwd", 1).commit();
                showToast("密码设置成功");
                setResult(RESULT_OK, new Intent().putExtra("uid", uid));
                finish();
            }
        });
    }

    /** Posts the fields with the signed url, as the login page does. */
    private void post(String url, Map<String, Object> params, OnVolleyResponseListener<String> listener) {
        String key = NetConstantParams.getSecretKey(this);
        PostRequest<String> request = new PostRequest<>(NetConstantParams.signedUrl(this, url), String.class, listener);
        // Caching is off so that every send or set request reaches the server.
        request.setShouldCache(false);
        request.setParams(key, params);
        // Each request shows the dialog, and each listener branch dismisses it, on success and on
        // error alike.
        LoadingDialog.show(this, false);
        VolleyManager.addRequest(request, null);
    }

    private static JSONObject parse(String text) {
        try {
            // This returns an empty object for null or malformed text, so callers read rs_code as
            // 0 instead of catching exceptions.
            return new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    @SuppressLint("HandlerLeak")
    Handler timerHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Message 1001 is a tick whose obj is the seconds left; for example, obj 42 shows
            // "42秒" and stores "42" in countdownSeconds, which onResume checks.
            if (msg.what == 1001) {
                getCodeLayout.setEnabled(false);
                getCodeText.setText(msg.obj.toString() + "秒");
                getCodeText.setTextColor(Color.parseColor("#FF892F"));
                countdownSeconds = msg.obj.toString();
                codeCounting = true;
            } else if (msg.what == CodeTimer.finishMessage) {
                // the login page's count is over too: its onResume then re-enables its button
                countdownSeconds = "";
                codeCounting = false;
                LoginActivity.countdownSeconds = "";
                getCodeText.setTextColor(getResources().getColor(R.color.pure_white));
                // On finish, obj carries the label text that replaces the countdown on the button.
                getCodeText.setText(msg.obj.toString());
                getCodeLayout.setEnabled(true);
                // The service is stopped through timerIntent, the intent built in the most recent
                // onResume.
                stopService(timerIntent);
            }
        }
    };
}
