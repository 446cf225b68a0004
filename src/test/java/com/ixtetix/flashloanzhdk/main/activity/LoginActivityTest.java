/*
 * Tests the login and find-password screens against the test server. It covers SMS-code login,
 * password login, the resend countdown, the agreement link, input length rules and the order of
 * submit checks. No code is hard-coded: askCode triggers the send, waits for the sent toast and
 * reads the code the server recorded for that mobile. Countdown state lives in static fields on
 * LoginActivity and SetPasswordActivity that outlive a single test, so resetCountdowns clears
 * them, and registers the device, before each test. Results come back as activity results carrying
 * a uid, and stored login state is checked in the ShanDaiUser and ShanDaiCache preferences.
 */
package com.ixtetix.flashloanzhdk.main.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtetix.flashloanzhdk.AppTestSupport;
import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.net.NetConstantParams;
import com.ixtetix.flashloanzhdk.utils.CodeTimerService;
import com.ixtetix.flashloanzhdk.utils.CommonWebviewUtilActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.UserApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestSupport {

    @Before
    public void resetCountdowns() throws Exception {
        // These static fields would otherwise carry over from an earlier test. A leftover
        // codeCounting of true would start with a disabled code button and a resumed countdown.
        LoginActivity.codeCounting = false;
        LoginActivity.countdownSeconds = "";
        SetPasswordActivity.codeCounting = false;
        SetPasswordActivity.countdownSeconds = "";
        registerDevice();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Asks for a code on the page and reads it from the server, as the user reads the phone. */
    private String askCode(Activity activity, int phoneId, int buttonId, String mobile) {
        type(activity, phoneId, mobile);
        // Clears the toast record first, so the wait below cannot be met by a "sent" toast from an
        // earlier request.
        ShadowToast.reset();
        click(activity, buttonId);
        waitFor(() -> "已发送！".equals(toast()));
        // Reads the code from the server side rather than guessing it.
        return UserApi.codeSentTo(server, mobile);
    }

    /** Sets the password through the find-password page; returns that page. */
    private SetPasswordActivity setPassword(Intent intent, String mobile, String password) {
        SetPasswordActivity page = Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
        // Requests a code on the page, types it, then sets the password and confirms. Waiting for
        // the page to finish makes its result intent available to the caller.
        type(page, R.id.set_code_et, askCode(page, R.id.set_phone_et, R.id.ll_set_get_code, mobile));
        type(page, R.id.set_password_et, password);
        click(page, R.id.set_confirm_btn);
        waitFor(page::isFinishing);
        return page;
    }

    private LoginActivity codeLogin(Intent intent, String mobile) {
        // Does not wait for an outcome; each caller waits for finishing or for a toast itself.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.verify_code_et, askCode(login, R.id.phone_number_et, R.id.ll_get_verify_code_btn, mobile));
        click(login, R.id.confirm_btn);
        return login;
    }

    @Test
    public void smsCodeStartsCountdownThatResumeRestoresFromTheSmallerCount() {
        // The controller is kept so the test can pause and resume the same activity later.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        TextView codeText = login.findViewById(R.id.tv_get_code);
        View codeButton = login.findViewById(R.id.ll_get_verify_code_btn);
        String code = askCode(login, R.id.phone_number_et, R.id.ll_get_verify_code_btn, "13800138001");
        assertTrue(code.matches("\\d{4}"));
        // Requesting a code also caches the typed phone number in ShanDaiCache.
        assertEquals("13800138001", login.getSharedPreferences("ShanDaiCache", 0).getString("phone", ""));

        // the host runs the service the page started
        Intent started = shadowOf(login).getNextStartedService();
        assertEquals(CodeTimerService.class.getName(), started.getComponent().getClassName());
        assertEquals("60", started.getStringExtra("second"));
        // Robolectric does not run a started service on its own, so the test creates and starts
        // CodeTimerService from the captured intent.
        Robolectric.buildService(CodeTimerService.class, started).create().startCommand(0, 1);
        // After 18 of the 60 seconds the label shows 42秒, the static countdownSeconds mirrors
        // "42", and the code button stays disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(18));
        assertEquals("42秒", codeText.getText().toString());
        assertEquals("42", LoginActivity.countdownSeconds);
        assertFalse(codeButton.isEnabled());

        // back from the find-password page: the smaller of the two counts goes on
        SetPasswordActivity.codeCounting = true;
        SetPasswordActivity.countdownSeconds = "30";
        // On resume the page restarts the timer with the smaller remaining count. With the other
        // page at 30 and this one at 42, the new service gets "30". With 50 against 42 it gets
        // "42", because the looper has not advanced in between.
        controller.pause().resume();
        assertEquals("30", shadowOf(login).getNextStartedService().getStringExtra("second"));
        SetPasswordActivity.countdownSeconds = "50";
        controller.pause().resume();
        assertEquals("42", shadowOf(login).getNextStartedService().getStringExtra("second"));

        // 43 more seconds takes the 42-second count to zero with a second to spare. The label
        // reverts, the button is enabled again, and both counting flags are cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(43));
        assertEquals("重新获取", codeText.getText().toString());
        assertTrue(codeButton.isEnabled());
        assertFalse(LoginActivity.codeCounting || SetPasswordActivity.codeCounting);
    }

    @Test
    public void codeLoginStoresUserAndReturnsUidOrOpensMatchPage() throws Exception {
        // Without extras, a successful code login returns RESULT_OK with the server's uid. It also
        // stores the uid, the phone as "tel", and the user JSON, which nests uid under
        // nameValuePairs.
        LoginActivity login = codeLogin(new Intent(), "13800138002");
        waitFor(login::isFinishing);
        JSONObject user = server.userFor("13800138002");
        ShadowActivity shadow = shadowOf(login);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(user.getInt("uid"), shadow.getResultIntent().getIntExtra("uid", 0));
        assertEquals(user.getInt("uid") + "", NetConstantParams.getUserId(login));
        android.content.SharedPreferences prefs = login.getSharedPreferences("ShanDaiUser", 0);
        assertEquals("13800138002", prefs.getString("tel", ""));
        assertEquals(user.getInt("uid"), new JSONObject(prefs.getString("User", ""))
                .getJSONObject("nameValuePairs").getInt("uid"));
        // After login a share configuration containing jump_url is cached.
        assertTrue(login.getSharedPreferences("ShanDaiCache", 0).getString("sharebean", "").contains("jump_url"));

        // The "from" extra set to 1 makes a successful login start MatchInfoNewActivity.
        login = codeLogin(new Intent().putExtra("from", 1), "13800138002");
        waitFor(login::isFinishing);
        assertEquals(MatchInfoNewActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongCodeIsRefusedByTheServer() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String code = askCode(login, R.id.phone_number_et, R.id.ll_get_verify_code_btn, "13800138003");
        // Picks a four-digit code that surely differs from the real one: "1111" when the real code
        // is "0000", otherwise "0000".
        type(login, R.id.verify_code_et, code.equals("0000") ? "1111" : "0000");
        click(login, R.id.confirm_btn);
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void findPasswordReturnsUidThenPasswordLoginWorksAndWrongOneShowsDialog() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("from", 0)).setup().get();
        click(login, R.id.tab2_rl);
        type(login, R.id.phone_number_et, "13800138004");
        click(login, R.id.tv_find_pwd);
        // The find-password link opens SetPasswordActivity for result with request code 2 and
        // passes the typed phone as "tel".
        ShadowActivity.IntentForResult forResult = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(2, forResult.requestCode);
        assertEquals("13800138004", forResult.intent.getStringExtra("tel"));
        SetPasswordActivity page = setPassword(forResult.intent, "13800138004", "secret123");
        int uid = server.userFor("13800138004").getInt("uid");
        assertEquals(uid, shadowOf(page).getResultIntent().getIntExtra("uid", 0));
        shadowOf(login).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        // The returned uid is passed straight on and the login screen finishes, without a separate
        // login request.
        assertTrue(login.isFinishing());
        assertEquals(uid, shadowOf(login).getResultIntent().getIntExtra("uid", 0));

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tab2_rl);
        type(login, R.id.phone_number_et, "13800138004");
        type(login, R.id.password_et, "secret124");
        click(login, R.id.confirm_btn);
        // A wrong password shows a custom message dialog, not a toast. The wait skips the
        // ProgressDialog, which is also a Dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof Dialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("手机号或密码错误", ((TextView) dialog.findViewById(R.id.tv_dialog_msg)).getText().toString());
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        assertFalse(dialog.isShowing());
        // Confirming the error dialog closes it and clears the password field.
        assertEquals("", ((EditText) login.findViewById(R.id.password_et)).getText().toString());

        type(login, R.id.password_et, "secret123");
        click(login, R.id.confirm_btn);
        waitFor(login::isFinishing);
        assertEquals(uid, shadowOf(login).getResultIntent().getIntExtra("uid", 0));
        // A password login records is_passwd as 1 in ShanDaiUser.
        assertEquals(1, login.getSharedPreferences("ShanDaiUser", 0).getInt("is_passwd", 0));
    }

    @Test
    public void agreementLinkOpensTheAgreementPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_agreement);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(NetConstantParams.aboutSdzcUrl, intent.getStringExtra("url"));
        CommonWebviewUtilActivity page = Robolectric.buildActivity(CommonWebviewUtilActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.common_webview);
        // The agreement page loads exactly the URL passed in its "url" extra.
        assertEquals(NetConstantParams.aboutSdzcUrl, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void watchersFollowTheLengthRules() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button confirm = login.findViewById(R.id.confirm_btn);
        type(login, R.id.phone_number_et, "13800138005");
        // A three-digit code keeps confirm disabled, while four digits with a valid phone enable
        // it.
        type(login, R.id.verify_code_et, "123");
        assertFalse(confirm.isEnabled());
        type(login, R.id.verify_code_et, "1234");
        assertTrue(confirm.isEnabled());
        click(login, R.id.tab2_rl);
        String[] passwords = {"1234567", "12345678", "123456789012", "1234567890123"};
        // Passwords of 8 to 12 characters enable confirm; the table probes both edges, 7, 8, 12
        // and 13 characters.
        boolean[] enabled = {false, true, true, false};
        for (int i = 0; i < passwords.length; i++) {
            type(login, R.id.password_et, passwords[i]);
            assertEquals(passwords[i], enabled[i], confirm.isEnabled());
        }
    }

    @Test
    public void submitChecksPhoneFormatCodeLengthAgreementAndNetwork() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A number starting with 12 fails the phone-format check, both on requesting a code and on
        // submit.
        type(login, R.id.phone_number_et, "12800138006");
        click(login, R.id.ll_get_verify_code_btn);
        assertEquals("请输入正确格式的手机号！", toast());
        type(login, R.id.verify_code_et, "1234");
        click(login, R.id.confirm_btn);
        assertEquals("请输入正确格式的手机号和验证码！", toast());
        // a password typed on the other tab enables the button with a short code: submit catches it
        type(login, R.id.password_et, "12345678");
        type(login, R.id.verify_code_et, "12");
        type(login, R.id.phone_number_et, "13800138006");
        // The button is enabled because of the password typed earlier, even though the code has
        // two digits, so only submit's own check catches it.
        assertTrue(login.findViewById(R.id.confirm_btn).isEnabled());
        ShadowToast.reset();
        click(login, R.id.confirm_btn);
        assertEquals("请输入正确格式的手机号和验证码！", toast());

        type(login, R.id.verify_code_et, "1234");
        // Unticking login_cb blocks submit with the agreement message. After re-ticking it, a
        // missing network gives the check_network message. Checks run in this order: phone and
        // code, then agreement, then network.
        click(login, R.id.login_cb);
        click(login, R.id.confirm_btn);
        assertEquals(login.getString(R.string.agreement), toast());
        click(login, R.id.login_cb);
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(login, R.id.confirm_btn);
        assertEquals(login.getString(R.string.check_network), toast());
    }
}
