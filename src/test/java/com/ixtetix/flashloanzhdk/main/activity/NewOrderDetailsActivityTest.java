/*
 * Tests the order detail screen against orders written directly into the test server's store, one
 * per case, for the user signed in before each test. The screen's status text, its two buttons and
 * the list rows depend on is_monitor, is_h5, r_status and fields such as whether_pay, pay_type and
 * which_form. Tests read these, then click to see which screen or SDK each button starts. Other
 * tests cover marking an order repaid, calling the institution under the CALL_PHONE permission, an
 * unknown order, zero amount and term, and where back leads depending on the source extra and the
 * stored current fragment.
 */
package com.ixtetix.flashloanzhdk.main.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtetix.flashloanzhdk.AppTestSupport;
import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.mine.activity.MyLoanActivity;
import com.ixtetix.flashloanzhdk.utils.TimestampUtils;
import com.ppdai.loan.PPDLoanAgent;
import com.treefinance.sdk.GFDAgent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewOrderDetailsActivityTest extends AppTestSupport {
    /**
     * Static, so order ids keep counting across tests instead of restarting.
     */
    private static int nextId = 7000;
    /**
     * Set by signIn before each test and stored on every order and opening intent.
     */
    private int uid;

    @Before
    public void signIn() throws Exception {
        uid = logIn("13900001111").getInt("uid");
    }

    /** Stores an order of the user: is_monitor, is_h5, r_status, then name/value pairs. */
    private int order(int monitor, int h5, int status, Object... more) throws Exception {
        JSONObject o = new JSONObject().put("uid", uid).put("created_at", "1500000000")
                .put("bank", new JSONObject().put("name", "快贷").put("contact_tel", "4001234567"))
                .put("money", 3000).put("month", 3).put("loanday", 14).put("xd_id", 8)
                .put("is_monitor", monitor).put("is_h5", h5).put("r_status", status).put("authen_book", 1);
        // Extra pairs are put after the defaults, so they replace them; for example "money", 0
        // overrides 3000. The array must alternate String keys and values.
        for (int i = 0; i < more.length; i += 2) {
            o.put((String) more[i], more[i + 1]);
        }
        // The id is stored inside the order as well as used as its key; the current id is returned
        // and the counter then advances.
        server.orders.put(nextId, o.put("id", nextId));
        return nextId++;
    }

    private Activity open(int id, int source) {
        Intent intent = new Intent(context, NewOrderDetailsActivity.class).putExtra("uid", "" + uid)
                .putExtra("id", id).putExtra("xd_id", 8).putExtra("name", "快贷").putExtra("source", source);
        Activity a = Robolectric.buildActivity(NewOrderDetailsActivity.class, intent).setup().get();
        // A set list adapter is taken as the sign that the order has loaded.
        waitFor(() -> ((ListView) a.findViewById(R.id.listview)).getAdapter() != null);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The button's text, or "-" when it is hidden. */
    private static String button(Activity a, int id) {
        View b = a.findViewById(id);
        // Both GONE and INVISIBLE count as hidden.
        return b.getVisibility() == View.VISIBLE ? ((Button) b).getText().toString() : "-";
    }

    private static String row(Activity a, int i) {
        ListView list = a.findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        // Adapter item 0 is skipped, so row(a, 0) reads item 1.
        View v = adapter.getView(i + 1, null, list);
        return ((TextView) v.findViewById(R.id.tv_condition_title)).getText() + ":"
                + ((TextView) v.findViewById(R.id.tv_condition_content)).getText();
    }

    private static Intent next(Activity a) {
        // Consumes the recorded start, so a second call returns the next one or null.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void loadsTheOrderRowsStatusAndButtonsAndPostsDeviceInfo() throws Exception {
        // is_monitor 1, is_h5 1 and r_status 1 is the in-review state with only the product-detail
        // button. Opening with source 0 shows the phone icon.
        Activity a = open(order(1, 1, 1), 0);

        assertEquals("借款时间:" + TimestampUtils.timestampToDate(1500000000L), row(a, 0));
        assertEquals("产品名称:快贷", row(a, 1));
        assertEquals("借款金额:3000元", row(a, 2));
        assertEquals("借款期限:3个月", row(a, 3));
        assertEquals("借款审核中，请稍后...", text(a, R.id.tv_status));
        assertEquals("产品详情", button(a, R.id.btn_one));
        assertEquals("-", button(a, R.id.btn_two));
        assertEquals(View.VISIBLE, a.findViewById(R.id.title_right_iv).getVisibility());
        // The device id comes from the ShanDai preferences; the wait shows that opening the screen
        // posts app_version and the device model to that device's record.
        int did = context.getSharedPreferences("ShanDai", 0).getInt("did", 0);
        waitFor(() -> server.devices.get(did).has("app_version"));
        assertEquals(android.os.Build.MODEL, server.devices.get(did).optString("model"));
    }

    @Test
    public void repaidDialogStoresStatus11AndReloads() throws Exception {
        int id = order(2, 1, 6);
        Activity a = open(id, 0);
        click(a, R.id.btn_two);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(a, R.id.tv_status).equals("真棒，您的欠款已全部还清"));

        assertEquals(11, server.orders.get(id).getInt("st"));
        assertEquals("产品详情", button(a, R.id.btn_one));
        assertEquals("-", button(a, R.id.btn_two));
    }

    @Test
    public void eachButtonOpensWhatItsStatusOffers() throws Exception {
        int id = order(1, 1, 2);
        Activity a = open(id, 0);
        click(a, R.id.btn_two);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // For r_status 2 the confirm is refused with a toast, and r_status is left unchanged.
        waitFor(() -> "请先提现".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.orders.get(id).getInt("r_status"));

        click(a, R.id.btn_one);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent product = next(a);
        assertEquals(OrderDetailsH5Activity.class.getName(), product.getComponent().getClassName());
        assertTrue(product.getStringExtra("url").endsWith("/page/order/" + id + "/product"));

        // id is reassigned inside the call so the url check below uses the new order; is_h5 2 with
        // r_status 2 offers the withdraw page.
        Activity w = open(id = order(1, 2, 2), 0);
        assertEquals("确认收款", button(w, R.id.btn_one));
        click(w, R.id.btn_one);
        waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
        Intent withdraw = next(w);
        assertEquals(H5WithdrawActivity.class.getName(), withdraw.getComponent().getClassName());
        assertTrue(withdraw.getStringExtra("url").endsWith("/page/order/" + id + "/withdraw"));

        Activity f = open(order(1, 2, 13), 0);
        click(f, R.id.btn_one);
        // r_status 13 opens DynamicFormActivity, passing the order's xd_id, authen_book and
        // institution name.
        Intent form = next(f);
        assertEquals(DynamicFormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(8, form.getIntExtra("xd_id", 0));
        assertEquals(1, form.getIntExtra("authen_book", 0));
        assertEquals("快贷", form.getStringExtra("institutionName"));

        Activity r = open(id = order(1, 2, 6, "whether_pay", 1, "pay_type", 2), 0);
        // whether_pay 1 with pay_type 2 opens H5RepaymentActivity for the order, which loads its
        // repay url.
        click(r, R.id.btn_one);
        Intent repay = next(r);
        assertEquals(id, repay.getIntExtra("id", 0));
        Activity page = Robolectric.buildActivity(H5RepaymentActivity.class, repay).setup().get();
        android.webkit.WebView web = page.findViewById(R.id.common_webview);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/page/order/" + id + "/repay"));

        // the SDK gets the number that login stored for the signed-in user
        click(open(order(1, 2, 6, "whether_pay", 1, "pay_type", 3, "which_form", 1), 0), R.id.btn_one);
        assertEquals("13900001111", GFDAgent.getInstance().sessionPhone);
        // pay_type 3 picks an SDK by which_form: 1 goes to GFDAgent and 2 to PPDLoanAgent.
        // launched is reset so the assert proves this click set it.
        PPDLoanAgent.getInstance().launched = false;
        click(open(order(1, 2, 6, "whether_pay", 1, "pay_type", 3, "which_form", 2), 0), R.id.btn_one);
        assertTrue(PPDLoanAgent.getInstance().launched);

        Activity no = open(order(2, 1, 9), 0);
        click(no, R.id.btn_one);
        // For a refused order, btn_one returns to MainActivity with indexFragment 3 stored in
        // changeIndex, and btn_two opens MyDataActivity.
        assertEquals(MainActivity.class.getName(), next(no).getComponent().getClassName());
        assertEquals(3, context.getSharedPreferences("changeIndex", 0).getInt("indexFragment", 0));
        click(no, R.id.btn_two);
        assertEquals(MyDataActivity.class.getName(), next(no).getComponent().getClassName());
    }

    @Test
    public void phoneIconCallsTheInstitutionOnlyWithPermission() throws Exception {
        Activity a = open(order(2, 1, 1), 0);
        // With CALL_PHONE denied, the icon only shows a toast and starts nothing. Once granted, it
        // dials the bank's contact_tel with ACTION_CALL.
        shadowOf(a.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        click(a, R.id.title_right_iv);
        assertEquals("启动拨号程序失败，请检查设备并开放权限！", ShadowToast.getTextOfLatestToast());
        assertNull(next(a));

        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(a, R.id.title_right_iv);
        Intent call = next(a);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4001234567", call.getDataString());
    }

    @Test
    public void statusTextAndButtonsFollowMonitorH5AndStatus() throws Exception {
        // Elements 8 and 9 of a case, when present, form one extra field pair for order. "-" marks
        // a hidden button.
        Object[][] cases = { // is_monitor, is_h5, r_status, status text, buttons, tip shown, more fields
                {1, 2, 12, "由于网络或服务器原因，认证失败请重试~", "重新认证", "-", false},
                {1, 2, 1, "借款审核中，请稍后...", "-", "-", false},
                {1, 2, 6, "守护信用，请按时还款", "-", "-", false, "whether_pay", 2},
                {1, 2, 9, "抱歉借款审核未通过", "试试别的口子", "去完善资料", false},
                {1, 2, 8, "", "试试别的口子", "-", false},
                {1, 1, 9, "抱歉借款审核未通过", "试试别的口子", "去完善资料", true},
                {1, 1, 8, "真棒，您的借款已全部还清", "产品详情", "-", false},
                {1, 1, 6, "守护信用，请按时还款", "现在就还", "我已还清", false},
                {2, 1, 1, "暂未查询到该机构审核进度", "自助查询", "我已还清", false},
                {2, 1, 9, "抱歉借款审核未通过", "试试别的口子", "去完善资料", true},
                {2, 1, 6, "守护信用，请按时还款", "现在就还", "我已还清", false},
        };
        for (Object[] c : cases) {
            Object[] more = c.length > 7 ? new Object[]{c[7], c[8]} : new Object[0];
            Activity a = open(order((int) c[0], (int) c[1], (int) c[2], more), 0);
            // The four parts are compared as one joined string, so a failure shows them all
            // together.
            String seen = text(a, R.id.tv_status) + "|" + button(a, R.id.btn_one) + "|" + button(a, R.id.btn_two)
                    + "|" + (a.findViewById(R.id.tv_order_tip).getVisibility() == View.VISIBLE);
            assertEquals(c[3] + "|" + c[4] + "|" + c[5] + "|" + c[6], seen);
        }
    }

    @Test
    public void unknownOrderShowsTheAnswerAndNoButtons() {
        // Opens an id the server does not have, without the optional extras. The server's answer
        // is shown as a toast and both buttons stay hidden.
        Intent intent = new Intent(context, NewOrderDetailsActivity.class).putExtra("uid", "" + uid).putExtra("id", 99999);
        Activity a = Robolectric.buildActivity(NewOrderDetailsActivity.class, intent).setup().get();
        waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("-", button(a, R.id.btn_one));
        assertEquals("-", button(a, R.id.btn_two));
    }

    @Test
    public void zeroMoneyAndTermShowDaysOrNothing() throws Exception {
        // A money of 0 shows the "none" text. A month of 0 falls back to loanday, shown as 14
        // days, and with both at zero the term also shows "none".
        Activity a = open(order(2, 1, 1, "money", 0, "month", 0), 0);
        assertEquals("借款金额:暂无", row(a, 2));
        assertEquals("借款期限:14天", row(a, 3));
        assertEquals("借款期限:暂无", row(open(order(2, 1, 1, "month", 0, "loanday", 0), 0), 3));
    }

    @Test
    public void backRoutesBySourceAndWhereTheUserCameFrom() throws Exception {
        // The bank object lacks contact_tel here.
        int id = order(2, 1, 1, "bank", new JSONObject().put("name", "快贷"));
        // Source 1 hides the phone icon, and back starts MainActivity before finishing.
        Activity a = open(id, 1);
        assertEquals(View.GONE, a.findViewById(R.id.title_right_iv).getVisibility());
        click(a, R.id.title_back_iv);
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());

        Activity two = open(id, 2);
        // Source 2 back only finishes, starting nothing.
        two.onBackPressed();
        assertNull(next(two));
        assertTrue(two.isFinishing());

        // Source 0 with the stored current fragment set to meFragment makes back start
        // MyLoanActivity.
        context.getSharedPreferences("changeIndex", 0).edit().putString("currentFragment", "meFragment").commit();
        Activity fresh = open(id, 0);
        fresh.onBackPressed();
        assertEquals(MyLoanActivity.class.getName(), next(fresh).getComponent().getClassName());

        Activity loans = Robolectric.buildActivity(MyLoanActivity.class).setup().get();
        Activity unwind = open(id, 0);
        // With a MyLoanActivity built and not finishing, the back arrow starts nothing and
        // finishes only this screen.
        click(unwind, R.id.title_back_iv);
        assertNull(next(unwind));
        assertTrue(unwind.isFinishing());
        assertFalse(loans.isFinishing());

        // With homeFragment stored, back starts MainActivity instead.
        context.getSharedPreferences("changeIndex", 0).edit().putString("currentFragment", "homeFragment").commit();
        Activity home = open(id, 0);
        home.onBackPressed();
        assertEquals(MainActivity.class.getName(), next(home).getComponent().getClassName());
    }
}
