/*
 * Drives the home loan list in MainActivity against the test server: locating the zone, paging,
 * pull-to-refresh, amount and sort filters, city picking, offline and cached states, dialogs for
 * users, and the tab that opens at start. The helpers read the list through XListView's wrapped
 * adapter, press its footer, open the static order popup, and fake a pull with touch events. After
 * each action the test runs the delayed request on the main looper and waits until no progress
 * dialog is showing. The static LocationClient.position is set before each test; an empty value
 * makes location fail.
 */
package com.ixtetix.flashloanzhdk.main.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.ixtetix.flashloanzhdk.AppTestSupport;
import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.main.activity.H5WebCommonActivity;
import com.ixtetix.flashloanzhdk.main.activity.MainActivity;
import com.ixtetix.flashloanzhdk.main.activity.MoreLoanActivity;
import com.ixtetix.flashloanzhdk.main.activity.OneYuanPayActivity;
import com.ixtetix.flashloanzhdk.main.activity.PartnerDetailsActivity;
import com.ixtetix.flashloanzhdk.main.bean.Institution;
import com.ixtetix.flashloanzhdk.mine.activity.CityActivity;
import com.ixtetix.flashloanzhdk.mine.bean.CityBean;
import com.ixtetix.flashloanzhdk.net.NetConstantParams;
import com.ixtetix.flashloanzhdk.view.CustomDialog;
import com.ixtetix.flashloanzhdk.view.ptrloadmordview.XListView;
import com.ppdai.loan.PPDLoanAgent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.LoanServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeLoanFragmentTest extends AppTestSupport {
    /**
     * Replaced whenever a test builds a new MainActivity; every helper reads views from the
     * current one.
     */
    private MainActivity main;

    @Before
    public void newProcess() {
        // These coordinates are the ones the tests expect to resolve to 上海市 and its 12-row first
        // page.
        LocationClient.position = "31.20,121.40";
    }

    private void start(int rows) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the list holds exactly this many rows, so a wrong count makes the wait fail
        // rather than return early.
        waitFor(() -> rows().size() == rows);
    }

    private XListView list() {
        return main.findViewById(R.id.listview);
    }

    private List<String> rows() {
        // XListView wraps its adapter with header and footer views; unwrapping leaves only the
        // Institution rows, in list order.
        ListAdapter adapter = ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((Institution) adapter.getItem(i)).getName());
        }
        return names;
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private TextView footer() {
        ListAdapter adapter = list().getAdapter();
        // The footer is the last position of the outer adapter; its first child is the TextView
        // whose label and visibility the tests check.
        return (TextView) ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list())).getChildAt(0);
    }

    /** Runs the delayed refresh / load-more, then waits for the list's answer. */
    private void answered() {
        // The refresh or load-more request runs only after a short delay, so the clock is moved
        // 500 ms before waiting for the progress dialog to close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    private void pick(int head, int option) {
        view(head).performClick();
        ((ListView) HomeLoanFragment.orderPopup.getContentView().findViewById(R.id.lv_order)).performItemClick(null, option, option);
        answered();
    }

    private void pull() {
        // Touch down at y 10, move to y 500, release at y 500: a 490-pixel drag that the list
        // handles as pull-to-refresh.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_UP, 500}}) {
            list().onTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
        }
        answered();
    }

    private long customDialogs() {
        // Counts the CustomDialog entries in Robolectric's list of shown dialogs, which lets the
        // tests tell whether a new one appeared.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CustomDialog).count();
    }

    private void online(boolean on) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // The existing active NetworkInfo is only switched between connected and disconnected, so
        // the connectivity manager keeps a network object.
        shadowOf(info).setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void locationGivesZoneAndItsList() {
        start(12);
        assertEquals("上海市", text(R.id.tv_position_name));
        assertEquals("信和小贷", rows().get(0));
        // a main screen made again in the same process locates again
        start(12);

        LocationClient.position = "";
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The failed location is shown without a request, so idling the main looper is enough.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("定位失败", text(R.id.tv_position_name));
        assertEquals(View.VISIBLE, view(R.id.layout_non_fail).getVisibility());

        // a zone lookup that fails ends the loading and offers the city picker
        LocationClient.position = "31.20,121.40";
        // The location now works but the zone request throws, which must still hide the loading
        // image and show the failure layout.
        answer("loan/locate", call -> {
            throw new IllegalStateException("down");
        });
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> view(R.id.layout_non_fail).getVisibility() == View.VISIBLE);
        assertEquals("定位失败", text(R.id.tv_position_name));
        assertEquals(View.GONE, view(R.id.iv_home_loading).getVisibility());
    }

    @Test
    public void loadMoreMoreLoansRefreshAndAmount() throws Exception {
        logIn("13900000016");
        start(12);
        assertEquals("点击加载更多", footer().getText().toString());
        // The first page holds 12 rows; one load-more brings all 16, and the footer turns into a
        // link to MoreLoanActivity.
        footer().performClick();
        answered();
        assertEquals(16, rows().size());
        assertEquals("查看更多借款", footer().getText().toString());
        footer().performClick();
        assertEquals(MoreLoanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        pull();
        // A pull reloads page 1, so the list drops back to 12 rows.
        assertEquals(12, rows().size());
        pick(R.id.ll_loan_money, 1);
        assertEquals("1000以下", text(R.id.tv_loan_money));
        // Amount option 1 shows the label "1000以下" and leaves these five institutions, in this
        // order.
        assertEquals(List.of("信和小贷", "乐易借", "长江信贷", "海派分期", "鹏城快贷"), rows());
    }

    @Test
    public void pickedCityReloadsList() {
        start(12);
        view(R.id.ll_position).performClick();
        Intent pickCity = shadowOf(main).getNextStartedActivity();
        // The city picker reads its title from an extra whose key is the empty string.
        assertEquals("选择城市", pickCity.getStringExtra(""));
        CityActivity city = Robolectric.buildActivity(CityActivity.class, pickCity).setup().get();
        ListView cities = city.findViewById(R.id.lv_city);
        cities.performItemClick(null, 2, 2);
        // The first tap picks the province row and the second the city row; the result carries
        // zone 440000, and delivering it reloads a 10-row list under 深圳市.
        cities.performItemClick(null, 1, 1);
        Intent result = shadowOf(city).getResultIntent();
        assertEquals(440000, ((CityBean) result.getSerializableExtra("firstCity")).getZone_id());
        shadowOf(main).receiveResult(pickCity, Activity.RESULT_OK, result);
        waitFor(() -> rows().size() == 10);
        assertEquals("深圳市", text(R.id.tv_position_name));
        assertTrue(rows().contains("鹏城快贷"));
    }

    @Test
    public void offlineShowsNetOffAndReloadAsksAgain() {
        online(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(R.id.layout_net_off).getVisibility());

        online(true);
        // After the network comes back, the reload button hides the offline layout; the "btn" view
        // is then labelled 选择其它城市.
        view(R.id.btn_reload).performClick();
        answered();
        assertEquals(View.GONE, view(R.id.layout_net_off).getVisibility());
        assertEquals("选择其它城市", text(R.id.btn));
    }

    @Test
    public void rowOpensItsInstitution() {
        start(12);
        // List position 2 opens the institution with id 2, passing both its id and its name as the
        // home list does for the details screen.
        list().performItemClick(null, 2, 2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PartnerDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("id", 0));
        assertEquals("恒通金融", intent.getStringExtra("institutionName"));
    }

    @Test
    public void peacockAfterPermissionAnswerAndOneYuanPays() throws Exception {
        // With the tip turned off and the restart flag set, no dialog shows until the permission
        // answer arrives.
        context.getSharedPreferences("ShanDaiUser", 0).edit().putBoolean("showTips", false).commit();
        context.getSharedPreferences("ShanDaiCache", 0).edit().putInt("restart", 1).commit();
        start(12);
        assertEquals(0, customDialogs());
        // Any answer to permission request 1, even with empty arrays, brings up the peacock
        // dialog, whose image opens the peacock page.
        main.onRequestPermissionsResult(1, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_dialog_img).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(H5WebCommonActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(LoanServer.url("page/peacock"), intent.getStringExtra("url"));

        // Once a user is logged in, a pull brings the one-yuan dialog, and its confirm button
        // opens the one-yuan payment page.
        logIn("13900000020");
        pull();
        Dialog oneYuan = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.one_yuan_register), ((TextView) oneYuan.findViewById(R.id.tv_dialog_msg)).getText().toString());
        oneYuan.findViewById(R.id.btn_dialog_confirm).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OneYuanPayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(NetConstantParams.ONE_YUAN_PAY_URL, intent.getStringExtra("url"));
    }

    @Test
    public void refusedAnswerLogsOut() throws Exception {
        registerDevice();
        // A uid the server does not know makes the server refuse the list request, which brings up
        // the 登录已失效 dialog.
        context.getSharedPreferences("ShanDaiUser", 0).edit().putInt("uid", 99999).commit();
        // launched is set first so that the logout's reset of the agent can be seen.
        PPDLoanAgent.getInstance().launched = true;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("登录已失效"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the dialog logs out: the stored user id goes back to "0".
        assertEquals("0", NetConstantParams.getUserId(context));
        assertFalse(PPDLoanAgent.getInstance().launched);
    }

    @Test
    public void pagingStopsAtTheCount() {
        start(12);
        assertEquals(View.VISIBLE, footer().getVisibility());
        footer().performClick();
        answered();
        assertEquals(16, rows().size());
        // Once the list holds all 16 rows, the footer is hidden.
        assertEquals(View.GONE, footer().getVisibility());
        // a picked city starts again at page 1, and its footer loads the next page
        HomeLoanFragment home = (HomeLoanFragment) main.getSupportFragmentManager().getFragments().get(0);
        // Request code 30 with a CityBean under "result" acts as a picked city; the list starts
        // again at page 1, so the footer is shown and loads page 2 again.
        home.onActivityResult(30, Activity.RESULT_OK, new Intent().putExtra("result", new CityBean(310100, "上海市")));
        answered();
        footer().performClick();
        answered();
        assertEquals(16, rows().size());
        pick(R.id.ll_loan_money, 0);
        // Amount option 0 brings back a longer list with the footer shown; option 5 leaves two
        // rows, all there are, so the footer is hidden.
        assertEquals(View.VISIBLE, footer().getVisibility());
        pick(R.id.ll_loan_money, 5);
        assertEquals(List.of("白云贷", "京华信用"), rows());
        assertEquals(View.GONE, footer().getVisibility());
    }

    @Test
    public void amountIndexIsSentOneHigherOnEveryRequest() {
        start(12);
        // Option 2 drops 乐易借, and the same filter still applies to load-more (13 rows) and to the
        // list of the newly picked city.
        pick(R.id.ll_loan_money, 2);
        assertFalse(rows().contains("乐易借"));
        footer().performClick();
        answered();
        assertEquals(13, rows().size());
        HomeLoanFragment home = (HomeLoanFragment) main.getSupportFragmentManager().getFragments().get(0);
        home.onActivityResult(30, Activity.RESULT_OK, new Intent().putExtra("result", new CityBean(110100, "北京市")));
        answered();
        assertEquals(List.of("信和小贷", "恒通金融", "快车贷", "诚信分期", "东方小贷", "长江信贷", "蓉城小贷"), rows());
    }

    @Test
    public void sortOptionsSendTheirKeyAndFlag() {
        start(12);
        String[] first = {"信和小贷", "京华信用", "白云贷", "恒通金融"};
        // The options run 1, 2, 3, then 0, so the label ends back on 默认; first is indexed by
        // option, giving the top row each option should produce.
        for (int option : new int[]{1, 2, 3, 0}) {
            pick(R.id.ll_order, option);
            assertEquals(first[option], rows().get(0));
        }
        assertEquals("默认", text(R.id.tv_order));
    }

    @Test
    public void oneYuanDialogOncePerUser() throws Exception {
        logIn("13900000031");
        start(12);
        // The one-yuan dialog shows once for a user: a pull by the same user adds none, and a pull
        // by a newly logged-in user adds one more.
        assertEquals(1, customDialogs());
        pull();
        assertEquals(1, customDialogs());
        logIn("13900000032");
        pull();
        assertEquals(2, customDialogs());
    }

    @Test
    public void offlineShowsTheLastCachedPage() {
        start(12);
        // Going offline after a load and opening a new main screen shows the cached 12 rows, with
        // the position shown as 定位失败.
        online(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, rows().size());
        assertEquals(View.VISIBLE, list().getVisibility());
        assertEquals("定位失败", text(R.id.tv_position_name));
    }

    @Test
    public void mainOpensOnTheLastTabUnlessIndexIsThree() {
        start(12);
        view(R.id.btn_tab_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the me tab stores it as the current tab, so a new MainActivity starts with the
        // home fragment hidden.
        assertEquals("meFragment", context.getSharedPreferences("changeIndex", 0).getString("currentFragment", ""));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.getSupportFragmentManager().getFragments().get(0).isHidden());
        // An indexFragment of 3 overrides the stored tab: the home fragment shows, and it is
        // stored as current.
        context.getSharedPreferences("changeIndex", 0).edit().putInt("indexFragment", 3).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.getSupportFragmentManager().getFragments().get(0).isHidden());
        assertEquals("homeLoanFragment", context.getSharedPreferences("changeIndex", 0).getString("currentFragment", ""));
    }
}
