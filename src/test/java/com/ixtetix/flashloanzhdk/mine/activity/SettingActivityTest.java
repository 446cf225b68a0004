/*
 * Exercises SettingActivity's rows: sharing through a platform, the screens and links each row
 * opens, the version check and logout. The tap helper clicks a view and returns the next started
 * intent, so each call consumes one started activity in order. The logout test first seeds each
 * kind of saved state: preferences, a cache file, a cookie, the loan agent launch and the code
 * countdowns. It then asserts that only showTips=false remains in the user preferences and that
 * the rest is cleared.
 */
package com.ixtetix.flashloanzhdk.mine.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.PopupWindow;

import com.ixtetix.flashloanzhdk.AppTestSupport;
import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.main.activity.LoginActivity;
import com.ixtetix.flashloanzhdk.main.activity.MainActivity;
import com.ixtetix.flashloanzhdk.main.activity.SetPasswordActivity;
import com.ixtetix.flashloanzhdk.net.NetConstantParams;
import com.ixtetix.flashloanzhdk.utils.CodeTimerService;
import com.ixtetix.flashloanzhdk.utils.CommonWebviewUtilActivity;
import com.ppdai.loan.PPDLoanAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import backend.LoanServer;
import cn.sharesdk.framework.Platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppTestSupport {
    /**
     * Each test sets this before calling tap, and tap reads from whichever activity it holds.
     */
    private SettingActivity a;

    private Intent tap(int id) {
        a.findViewById(id).performClick();
        // Gives null when the click started nothing, so a caller that dereferences the result then
        // fails with a NullPointerException.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void sharesTheServersShareInfoThroughAPlatform() throws Exception {
        int uid = logIn("13812340011").getInt("uid");
        a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The share popup needs share info that the activity fetches, so the test waits for the
        // private shareBean field to be filled before tapping.
        waitFor(() -> ReflectionHelpers.getField(a, "shareBean") != null);
        a.findViewById(R.id.rl_share).performClick();
        PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.share_moments).performClick();
        // Idling the main looper lets the share finish before the last Platform.shared entry is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, Object> shared = Platform.shared.get(Platform.shared.size() - 1);
        assertEquals("WechatMoments", shared.get("platform"));
        assertEquals("闪电借款，一分钟申请", shared.get("title"));
        // The shared link carries the signed-in uid as its from parameter.
        assertEquals(LoanServer.url("page/share") + "?from=" + uid, shared.get("url"));
        assertFalse(popup.isShowing());
        // a completed share is not reported as cancelled
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void rowsOpenTheirScreens() {
        a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With nobody signed in, the logout button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.exit_login_btn).getVisibility());
        assertEquals(MessageSettingActivity.class.getName(), tap(R.id.rl_message_setting).getComponent().getClassName());
        Intent about = tap(R.id.rl_about_shandai);
        assertEquals(CommonWebviewUtilActivity.class.getName(), about.getComponent().getClassName());
        // The about page URL gets the version and referrer appended.
        assertEquals(NetConstantParams.aboutUrl + "&v=1.0&ref=android_zhdk", about.getStringExtra("url"));
        assertEquals(NetConstantParams.helpCenterUrl, tap(R.id.rl_help).getStringExtra("url"));
        assertEquals(SetPasswordActivity.class.getName(), tap(R.id.rl_login_psw).getComponent().getClassName());
        assertEquals("market://details?id=com.ixtetix.flashloanzhdk", tap(R.id.rl_grade).getDataString());
        // checkActivities(true) makes Robolectric refuse intents that no activity can handle, so
        // the second tap on the rating row cannot start the market and the toast is shown instead.
        shadowOf(a.getApplication()).checkActivities(true);
        a.findViewById(R.id.rl_grade).performClick();
        assertEquals("无法启动应用市场！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionCheckOffersTheNewerVersionsDownload() {
        a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        a.findViewById(R.id.rl_version_check).performClick();
        // The dialog appears only after the version check answers, so the test waits for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work queued by the button click before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoanServer.url("page/download"), shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void logoutLeavesOnlyShowTipsAndResetsTheRest() throws Exception {
        int uid = logIn("13812340012").getInt("uid");
        // Seeds a cache preference and a file under cacheDir/ACache; logout must remove both.
        context.getSharedPreferences("ShanDaiCache", 0).edit().putString("list", "[]").commit();
        File cached = new File(context.getCacheDir(), "ACache/list");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        CookieManager.getInstance().setCookie(NetConstantParams.BASE_URL, "session=1");
        PPDLoanAgent.getInstance().initLaunch(context);
        // Fakes a running code countdown on both screens, so logout has CodeTimerService to stop
        // and counters to reset.
        SetPasswordActivity.timerIntent = new Intent(context, CodeTimerService.class);
        SetPasswordActivity.codeCounting = true;
        SetPasswordActivity.countdownSeconds = "42";
        LoginActivity.countdownSeconds = "42";

        a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        a.findViewById(R.id.exit_login_btn).performClick();
        waitFor(a::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("退出成功！", ShadowToast.getTextOfLatestToast());
        // The user preferences must hold only showTips, set to false; any other key left behind
        // makes the maps differ.
        assertEquals(Collections.singletonMap("showTips", false), context.getSharedPreferences("ShanDaiUser", 0).getAll());
        assertTrue(context.getSharedPreferences("ShanDaiCache", 0).getAll().isEmpty());
        assertFalse(cached.exists());
        assertNull(CookieManager.getInstance().getCookie(NetConstantParams.BASE_URL));
        assertFalse(PPDLoanAgent.getInstance().launched);
        assertEquals(CodeTimerService.class.getName(), shadowOf(a.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertFalse(SetPasswordActivity.codeCounting || LoginActivity.codeCounting);
        // Both countdowns must be empty strings, which the concatenation checks in one assertion.
        assertEquals("", SetPasswordActivity.countdownSeconds + LoginActivity.countdownSeconds);
        // logout_at on the server's user record shows that the logout request reached the backend.
        assertTrue(server.users.get(uid).has("logout_at"));
    }
}
