/*
 * Drives the dynamic loan-application form under Robolectric against the test server. Each test
 * seeds or logs in a user, then opens the form with xd_id, authen_book and is_h5 extras, and finds
 * rows by their field-key tags. All helpers share the one form field that open sets, so open must
 * run before root, head, row, pick, edit or submit. Some row edits use a dialog on the form itself
 * (option picker, date picker). Others start a child screen, which edit builds, drives and feeds
 * back as an activity result. Assertions check both the rendered text and what the server stored
 * for the user and its orders.
 */
package com.ixtetix.flashloanzhdk.main.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ixtetix.flashloanzhdk.AppTestSupport;
import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.mine.activity.AuthInformationActivity;
import com.ixtetix.flashloanzhdk.mine.bean.CityBean;
import com.ixtetix.flashloanzhdk.utils.TimestampUtils;
import com.ixtetix.flashloanzhdk.view.CusLoanInfoLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DynamicFormActivityTest extends AppTestSupport {
    /**
     * Set by open and read by every view helper below; it holds the form of the current test only.
     */
    private DynamicFormActivity form;

    /**
     * Writes a complete profile into the server's record for the mobile before logging in, so
     * every row renders filled and a submit passes the empty-field checks. The birthday is stored
     * as a TimestampUtils timestamp string, and the form shows it back as a formatted date.
     * Returns whatever logIn returns.
     */
    private JSONObject filledUser(String mobile) throws Exception {
        server.userFor(mobile).put("username", "张三").put("iden_card", "11010119900102123X")
                .put("income", "8000").put("education", "3").put("birthday", TimestampUtils.dateToTimestamp("1990-1-2"))
                .put("zone_id", "440300").put("id_photo", "x.png").put("address", "科技路8号").put("rate", "3.5");
        return logIn(mobile);
    }

    /**
     * Waiting for the scroll view to become visible is the tests' signal that the form's data has
     * loaded; reading rows before that would find an incomplete layout.
     */
    private void open(int xdId, int authenBook, int isH5) {
        Intent intent = new Intent(context, DynamicFormActivity.class).putExtra("xd_id", xdId)
                .putExtra("authen_book", authenBook).putExtra("institutionName", "信和小贷").putExtra("is_h5", isH5);
        form = Robolectric.buildActivity(DynamicFormActivity.class, intent).setup().get();
        waitFor(() -> form.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
    }

    private ViewGroup root() {
        return form.findViewById(R.id.ll_root);
    }

    /**
     * The amount-and-term header is the first child of the first child of ll_root, and this cast
     * depends on that layout order.
     */
    private CusLoanInfoLayout head() {
        return (CusLoanInfoLayout) ((ViewGroup) root().getChildAt(0)).getChildAt(0);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Each row carries a view tag equal to its field key, for example "income"; the shown value is
     * read from tv_cus_lin_content inside that row.
     */
    private String row(String key) {
        return text(root().findViewWithTag(key), R.id.tv_cus_lin_content);
    }

    /**
     * Uses whatever dialog was shown last, so the caller must open the picker just before calling;
     * it sets the option index and confirms.
     */
    private void pick(int position) {
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.np_options)).setValue(position);
        picker.findViewById(R.id.btn_picker_submit).performClick();
    }

    /** Taps the row, runs the screen it opens with the input, hands its result back. */
    private void edit(String key, Consumer<Activity> input) throws Exception {
        root().findViewWithTag(key).performClick();
        Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
        // The child's class comes from the started intent's component, so this works for any
        // screen a row opens. The input lambda must make the child finish, because the waitFor
        // below blocks until isFinishing.
        Activity child = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(Activity.class), started).setup().get();
        input.accept(child);
        waitFor(child::isFinishing);
        // Delivers the child's result code and intent against the same intent that was started, so
        // the form's result handling sees its own request.
        shadowOf(form).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private void submit() {
        // The submit control is taken to be the last child of ll_root.
        root().getChildAt(root().getChildCount() - 1).performClick();
    }

    private void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    @Test
    public void rendersTheFormWithTheStoredValues() throws Exception {
        filledUser("13500000001");
        open(1, 0, 1);
        assertEquals("1000", head().tv_money.getText().toString());
        // The amounts seen in these tests fit a step of 500 per seek-bar step: 2500 at progress 3
        // here, and 3000 at progress 4 in submitsAmountAndTermAndOpensTheApplyPage.
        head().seekBar.setProgress(3);
        assertEquals("2500", head().tv_money.getText().toString());
        assertEquals("30天", text(head(), R.id.tv_term) + text(head(), R.id.tv_term_unit));
        assertEquals("8000元", row("income"));
        // Stored codes are mapped to display text: education "3" shows as a label, zone_id 440300
        // shows as a city name, and a non-empty id_photo shows the uploaded marker.
        assertEquals("本科", row("education"));
        assertEquals("1990年1月2日", row("birthday"));
        assertEquals("深圳市", row("zone_id"));
        assertEquals("已上传", row("id_photo"));
        assertEquals("科技路8号", row("address"));
    }

    @Test
    public void editsEachRowType() throws Exception {
        // A plain login leaves the profile empty, so each edit below makes a visible change.
        JSONObject user = logIn("13500000002");
        open(1, 0, 1);
        edit("income", s -> {
            type(s, R.id.et_content, "9000");
            s.findViewById(R.id.btn_save).performClick();
        });
        assertEquals("9000元", row("income"));

        root().findViewWithTag("education").performClick();
        pick(1);
        assertEquals("大专", row("education"));
        // The chosen option is written to the server right away, not held until submit; picker
        // index 1 is stored as education code "2".
        waitFor(() -> "2".equals(user.optString("education")));

        root().findViewWithTag("birthday").performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 4 is May, and the row shows 1991年5月6日.
        date.updateDate(1991, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "1991年5月6日".equals(row("birthday")));

        edit("zone_id", s -> {
            // Skips the city screen's own UI and returns its result directly: the chosen city and
            // its province as CityBean extras. The row then shows them as "province-city".
            s.setResult(Activity.RESULT_OK, new Intent().putExtra("result", new CityBean(440300, "深圳市"))
                    .putExtra("firstCity", new CityBean(440000, "广东")));
            s.finish();
        });
        assertEquals("广东-深圳市", row("zone_id"));

        // The photo screen reads the picked image through the content resolver, so real PNG bytes
        // from the app resources are registered under a content URI and returned as the picker's
        // result.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/mipmap-xhdpi/icon_error.png"));
        Uri photo = Uri.parse("content://media/external/images/7");
        shadowOf(context.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png));
        edit("id_photo", s -> {
            s.findViewById(R.id.btn_pick).performClick();
            Intent pickIntent = shadowOf(s).getNextStartedActivityForResult().intent;
            shadowOf(s).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(photo));
        });
        assertEquals("已上传", row("id_photo"));

        // One screen edits both the name and the ID number, so the username row changes along with
        // iden_card.
        edit("iden_card", s -> {
            type(s, R.id.et_name, "王五");
            type(s, R.id.et_id_no, "110101199203041234");
            s.findViewById(R.id.btn_ok).performClick();
        });
        assertEquals("王五", row("username"));
        assertEquals("110101199203041234", row("iden_card"));

        edit("address", s -> {
            // The address screen's inputs are the first two children of ll_fields; the row shows
            // them joined without a separator.
            ViewGroup inputs = (ViewGroup) s.findViewById(R.id.ll_fields);
            ((TextView) inputs.getChildAt(0)).setText("人民路");
            ((TextView) inputs.getChildAt(1)).setText("12号");
            s.findViewById(R.id.btn_save).performClick();
        });
        assertEquals("人民路12号", row("address"));

        // all filled: the apply stores the edits, the uploaded image among them
        submit();
        waitFor(form::isFinishing);
        assertEquals("440300", user.getString("zone_id"));
        assertEquals(TimestampUtils.dateToTimestamp("1991-5-6"), user.getString("birthday"));
        // The uploaded image is checked by the last path segment of the stored id_photo, which
        // must be a key in the server's file store.
        assertTrue(server.files.containsKey(user.getString("id_photo").replaceAll(".*/", "")));
    }

    @Test
    public void submitsAmountAndTermAndOpensTheApplyPage() throws Exception {
        filledUser("13500000003");
        // With is_h5 2 the form finishes after submit and starts H5ApplyActivity, whose url ends
        // in the new order id.
        open(1, 0, 2);
        head().seekBar.setProgress(4);
        head().ll_term.performClick();
        // Term option index 2 shows as six months, and the order is stored with month 6 and
        // loanday 0.
        pick(2);
        assertEquals("6个月", text(head(), R.id.tv_term) + text(head(), R.id.tv_term_unit));
        submit();
        waitFor(form::isFinishing);
        Intent h5 = shadowOf(form).getNextStartedActivity();
        assertEquals(H5ApplyActivity.class.getName(), h5.getComponent().getClassName());
        // The order id is parsed from the url text after its last slash.
        JSONObject order = server.orders.get(Integer.parseInt(h5.getStringExtra("url").replaceAll(".*/", "")));
        assertEquals(3000, order.getInt("money"));
        assertEquals(6, order.getInt("month"));
        assertEquals(0, order.getInt("loanday"));
        assertEquals(2, order.getInt("is_h5"));
        // The server's apply page for the order must contain the institutionName extra passed to
        // the form.
        assertTrue(server.pages.get("apply/" + order.getInt("id")).contains("信和小贷"));
    }

    @Test
    public void emptyFieldStopsTheSubmit() throws Exception {
        logIn("13500000004");
        open(1, 0, 1);
        // Snapshot of the order count, used to prove that the refused submit creates no order.
        int orders = server.orders.size();
        submit();
        // Which empty field is reported first is not pinned down; any of these messages passes.
        assertTrue(Arrays.asList("请填写姓名", "请填写身份证号", "请填写月收入", "请选择学历", "请选择出生日期", "请选择居住城市",
                "请上传手持身份证照", "请填写居住地址").contains(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertEquals(orders, server.orders.size());
    }

    @Test
    public void authenBookAppliesFromAuthInformationOnceACardIsBound() throws Exception {
        JSONObject user = filledUser("13500000005");
        // With authen_book 1 the amount seek bar is disabled. Submit hands the amount and the
        // "day" string to AuthInformationActivity instead of creating an order.
        open(2, 1, 2);
        assertFalse(head().seekBar.isEnabled());
        int orders = server.orders.size();
        submit();
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(AuthInformationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3000", next.getStringExtra("money"));
        assertEquals("2-6", next.getStringExtra("day"));
        assertEquals(orders, server.orders.size());

        AuthInformationActivity auth = Robolectric.buildActivity(AuthInformationActivity.class, next).setup().get();
        auth.findViewById(R.id.btn_apply).performClick();
        // Without bankdata on the user, apply is refused with a toast and still no order exists.
        waitFor(() -> "请先绑定银行卡".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(orders, server.orders.size());
        // Adding bankdata to the server's user record lets the second apply go through: it creates
        // the order, finishes both screens and starts the apply page from AuthInformationActivity.
        user.put("bankdata", new JSONObject().put("openbank", "农业银行").put("bank_card", "6228480012345678"));
        auth.findViewById(R.id.btn_apply).performClick();
        waitFor(auth::isFinishing);
        assertTrue(form.isFinishing());
        Intent h5 = shadowOf(auth).getNextStartedActivity();
        assertEquals(H5ApplyActivity.class.getName(), h5.getComponent().getClassName());
        JSONObject order = server.orders.get(Integer.parseInt(h5.getStringExtra("url").replaceAll(".*/", "")));
        assertEquals(3000, order.getInt("money"));
        assertEquals(6, order.getInt("month"));
        assertEquals(2, order.getInt("is_h5"));
    }
}
