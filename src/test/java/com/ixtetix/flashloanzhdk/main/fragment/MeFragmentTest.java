/*
 * Checks the "me" tab of MainActivity for logged-in and logged-out users: the name and masked
 * phone shown, the red dot for a loan that needs attention, and which screen each row and header
 * view opens. openMeTab stores the me tab as current, builds MainActivity, picks out its
 * MeFragment and drains the screens started during setup, so each tap's intent is read on its own.
 * A tap by a logged-out user opens LoginActivity, and the result given back decides whether the
 * target opens.
 */
package com.ixtetix.flashloanzhdk.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtetix.flashloanzhdk.AppTestSupport;
import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.main.activity.LoginActivity;
import com.ixtetix.flashloanzhdk.main.activity.MainActivity;
import com.ixtetix.flashloanzhdk.main.activity.MyDataActivity;
import com.ixtetix.flashloanzhdk.main.activity.PictureInfoActivity;
import com.ixtetix.flashloanzhdk.mine.activity.AuthInformationActivity;
import com.ixtetix.flashloanzhdk.mine.activity.FeedbackNewActivity;
import com.ixtetix.flashloanzhdk.mine.activity.MyLoanActivity;
import com.ixtetix.flashloanzhdk.mine.activity.SettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MeFragmentTest extends AppTestSupport {
    private FragmentActivity main;
    private MeFragment me;

    private void openMeTab() {
        // MainActivity opens on the tab stored under currentFragment, so this must be written
        // before the activity is built.
        context.getSharedPreferences("changeIndex", 0).edit().putString("currentFragment", "meFragment").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) {
                me = (MeFragment) f;
            }
        }
        // Empties the queue of screens started during setup; the loop has no body because
        // getNextStartedActivity removes one intent per call.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
    }

    private View view(int id) {
        return me.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Taps the view, or list row -1 - id when id < 0; the screen started. */
    private Intent tap(int id) {
        // A negative id stands for row -1 - id of the info list: -1 is row 0, -2 row 1, -3 row 2.
        if (id < 0) {
            ((ListView) view(R.id.lv_my_infor)).performItemClick(null, -1 - id, -1 - id);
        } else {
            view(id).performClick();
        }
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    @Test
    public void loggedInShowsServerNameMaskedPhoneAndRedDot() throws Exception {
        // The returned user gets the name 李四, which the tab is then expected to show and save.
        JSONObject user = logIn("13812340001").put("username", "李四");
        // An order of this user with r_status 2 makes the my-loan red dot show.
        server.orders.put(9101, new JSONObject().put("uid", user.getInt("uid")).put("r_status", 2));
        openMeTab();
        waitFor(() -> "李四".equals(text(R.id.tv_name)) && view(R.id.iv_myloan_msg).getVisibility() == View.VISIBLE);
        // The middle four digits of the phone are masked.
        assertEquals("138****0001", text(R.id.tv_phone));
        assertEquals(View.GONE, view(R.id.tv_click_login).getVisibility());
        JSONObject stored = new JSONObject(context.getSharedPreferences("ShanDaiUser", 0).getString("User", ""));
        assertEquals("李四", stored.getJSONObject("nameValuePairs").getString("username"));

        // the loan is taken out: the next showing of the tab drops both dots
        server.orders.get(9101).put("r_status", 6);
        // The tab icon is made visible first so that hiding it is observable.
        MainActivity.msgIcon.setVisibility(View.VISIBLE);
        main.findViewById(R.id.btn_tab_loan).performClick();
        // Leaving and reopening the tab makes it fetch orders again; with r_status 6 both dots are
        // hidden.
        main.findViewById(R.id.btn_tab_me).performClick();
        waitFor(() -> view(R.id.iv_myloan_msg).getVisibility() == View.GONE);
        assertEquals(View.GONE, MainActivity.msgIcon.getVisibility());
        // Removes the order so it does not stay in server.orders.
        server.orders.remove(9101);
    }

    @Test
    public void loggedOutAsksToLogIn() {
        openMeTab();
        assertEquals("请点击登录", text(R.id.tv_click_login));
        assertEquals(View.GONE, view(R.id.tv_name).getVisibility());
        // When logged out, the tab icon is left INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, MainActivity.msgIcon.getVisibility());
    }

    @Test
    public void everyRowAndTheHeaderOpenTheirScreens() throws Exception {
        logIn("13812340002");
        openMeTab();
        assertOpens(MyDataActivity.class, tap(-1));
        Intent auth = tap(-2);
        assertOpens(AuthInformationActivity.class, auth);
        // The auth screen is told with from=1 that it was opened from this tab.
        assertEquals(1, auth.getIntExtra("from", 0));
        assertOpens(PictureInfoActivity.class, tap(-3));
        assertOpens(MyDataActivity.class, tap(R.id.rl_head));
        // The dot is turned on by hand to show that tapping my loans hides it.
        view(R.id.iv_myloan_msg).setVisibility(View.VISIBLE);
        assertOpens(MyLoanActivity.class, tap(R.id.rl_myloan));
        assertEquals(View.GONE, view(R.id.iv_myloan_msg).getVisibility());
        assertOpens(FeedbackNewActivity.class, tap(R.id.rl_feedback));
        assertOpens(SettingActivity.class, tap(R.id.rl_setting));
        assertOpens(SettingActivity.class, tap(R.id.title_right_iv));
    }

    @Test
    public void loggedOutTapLogsInFirstThenOpensTheTarget() throws Exception {
        openMeTab();
        Intent loanLogin = tap(R.id.rl_myloan);
        assertOpens(LoginActivity.class, loanLogin);
        // A cancelled login starts nothing more.
        shadowOf(main).receiveResult(loanLogin, Activity.RESULT_CANCELED, null);
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        Intent login = tap(-2);
        assertOpens(LoginActivity.class, login);
        logIn("13812340003");
        // A login that ends with RESULT_OK goes on to the screen first tapped, here the auth row.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertOpens(AuthInformationActivity.class, shadowOf(main).getNextStartedActivity());
    }
}
