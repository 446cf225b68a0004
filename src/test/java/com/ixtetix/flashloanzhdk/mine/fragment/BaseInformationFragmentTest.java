/*
 * Tests the base-information rows shown inside MyDataActivity: what they read from the stored
 * user, how card_check changes them, and the round trip through each row's editor up to the save.
 * edit plays an editor screen for real. It taps a row, checks which activity was started, builds
 * that activity from the same intent, and lets the caller work it. It then hands the editor's
 * result code and intent back to MyDataActivity as if the editor had returned. After saving, a
 * fresh MyDataActivity must show every edited value.
 */
package com.ixtetix.flashloanzhdk.mine.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixtetix.flashloanzhdk.AppTestSupport;
import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.main.activity.IDCardScanActivity;
import com.ixtetix.flashloanzhdk.main.activity.MainActivity;
import com.ixtetix.flashloanzhdk.main.activity.MyDataActivity;
import com.ixtetix.flashloanzhdk.mine.activity.ChangeEdittextActivity;
import com.ixtetix.flashloanzhdk.mine.activity.ChangeSingleSelectedActivity;
import com.ixtetix.flashloanzhdk.mine.activity.CityActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BaseInformationFragmentTest extends AppTestSupport {
    /**
     * Replaced on each open, and the helpers read rows from the latest one.
     */
    private FragmentActivity a;

    private void open() {
        a = Robolectric.buildActivity(MyDataActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Writes the user JSON straight into the ShanDaiUser preferences under User without logIn, so
     * the next open reads exactly this user.
     */
    private void storeUser(JSONObject user) {
        context.getSharedPreferences("ShanDaiUser", 0).edit().putString("User", new Gson().toJson(user)).commit();
    }

    /** Taps the row, lets the user work the editor it opened, and hands the editor's result back. */
    @SuppressWarnings("unchecked")
    private void edit(int row, Class<? extends Activity> editor, Consumer<Activity> user) {
        a.findViewById(row).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(editor.getName(), started.getComponent().getClassName());
        // The editor is built from the started intent, so it gets the extras that the row's tap
        // put there.
        Activity e = Robolectric.buildActivity((Class<Activity>) editor, started).setup().get();
        user.accept(e);
        // Feeds the editor's result back to the activity; without this, the row would never get
        // the edited value.
        shadowOf(a).receiveResult(started, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
    }

    /**
     * Clicks a list position with no view, passing the position as both the position and the id.
     */
    private static void pick(Activity e, int listId, int position) {
        ((ListView) e.findViewById(listId)).performItemClick(null, position, position);
    }

    @Test
    public void showsTheUserTheServerGave() throws Exception {
        logIn("13812340021").put("username", "王五").put("iden_card", "11010519491231002X").put("education", 4)
                .put("sex", 2).put("card_no", "6222021234567890").put("address", "长安街1号").put("zone_id", 440300);
        // Opens MainActivity on the me tab so it loads the user from the server; the test relies
        // on that load having stored the user before MyDataActivity opens.
        context.getSharedPreferences("changeIndex", 0).edit().putString("currentFragment", "meFragment").commit();
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "王五".equals(((TextView) main.findViewById(R.id.tv_name)).getText().toString()));
        open();
        assertEquals("王五", text(R.id.bi_name_tv));
        // ID and card numbers show ** plus their last four characters: 11010519491231002X gives
        // **002X.
        assertEquals("**002X", text(R.id.bi_id_tv));
        // education 4 shows 本科, sex 2 shows 女 and zone_id 440300 shows 广东-深圳市.
        assertEquals("本科", text(R.id.bi_education_level_tv));
        assertEquals("女", text(R.id.bi_sex_tv));
        assertEquals("**7890", text(R.id.bi_card_no_tv));
        assertEquals("长安街1号", text(R.id.live_address_tv));
        assertEquals("广东-深圳市", text(R.id.bi_live_city_tv));
    }

    @Test
    public void cardCheckZeroAsksToReenterAndOneShowsWhatIsStored() throws Exception {
        // card_check 0 replaces the name and ID with the re-enter prompt, even though both are
        // stored.
        storeUser(new JSONObject().put("username", "赵六").put("iden_card", "110105194912310021").put("card_check", 0));
        open();
        assertEquals("服务升级，请重新填写", text(R.id.bi_name_tv));
        assertEquals("服务升级，请重新填写", text(R.id.bi_id_tv));
        storeUser(new JSONObject().put("card_check", 1).put("card_no", "1234"));
        open();
        // With card_check 1 and no name or ID, all three rows are empty, and the stored card_no
        // 1234 is not shown either.
        assertEquals("", text(R.id.bi_name_tv) + text(R.id.bi_id_tv) + text(R.id.bi_card_no_tv));
    }

    @Test
    public void eachEditorsResultUpdatesItsRowAndSavingKeepsThem() throws Exception {
        JSONObject user = logIn("13812340022");
        open();
        edit(R.id.identity_rl, IDCardScanActivity.class, e -> {
            ((EditText) e.findViewById(R.id.et_name)).setText("A.B");
            ((EditText) e.findViewById(R.id.et_id_no)).setText("11010519491231002X");
            e.findViewById(R.id.btn_ok).performClick();
        });
        // The dot typed in A.B comes back as the middle dot in A·B.
        assertEquals("A·B", text(R.id.bi_name_tv));
        assertEquals("**002X", text(R.id.bi_id_tv));
        // Position 2 of the education options is 大专, and position 0 of the sex options is 男.
        edit(R.id.education_level_rl, ChangeSingleSelectedActivity.class, e -> pick(e, R.id.lv_options, 2));
        assertEquals("大专", text(R.id.bi_education_level_tv));
        edit(R.id.sex_rl, ChangeSingleSelectedActivity.class, e -> pick(e, R.id.lv_options, 0));
        assertEquals("男", text(R.id.bi_sex_tv));
        // A city takes two taps, a province and then a city in it: 2 then 1 give 广东-深圳市, and 0
        // then 0 give 北京-北京市.
        edit(R.id.live_city_rl, CityActivity.class, e -> {
            pick(e, R.id.lv_city, 2);
            pick(e, R.id.lv_city, 1);
        });
        assertEquals("广东-深圳市", text(R.id.bi_live_city_tv));
        edit(R.id.account_city_rl, CityActivity.class, e -> {
            pick(e, R.id.lv_city, 0);
            pick(e, R.id.lv_city, 0);
        });
        assertEquals("北京-北京市", text(R.id.bi_account_city_tv));
        edit(R.id.live_address_rl, ChangeEdittextActivity.class, e -> {
            ((EditText) e.findViewById(R.id.et_content)).setText("人民路8号");
            e.findViewById(R.id.btn_save).performClick();
        });
        assertEquals("人民路8号", text(R.id.live_address_tv));
        edit(R.id.card_no_rl, ChangeEdittextActivity.class, e -> {
            ((EditText) e.findViewById(R.id.et_content)).setText("123");
            e.findViewById(R.id.btn_save).performClick();
        });
        // A card number shorter than four digits, such as 123, is shown whole after **.
        assertEquals("**123", text(R.id.bi_card_no_tv));
        edit(R.id.card_no_rl, ChangeEdittextActivity.class, e -> {
            ((EditText) e.findViewById(R.id.et_content)).setText("6222029876543210");
            e.findViewById(R.id.btn_save).performClick();
        });
        // A longer number keeps only its last four digits: 6222029876543210 shows **3210.
        assertEquals("**3210", text(R.id.bi_card_no_tv));

        a.findViewById(R.id.next_btn).performClick();
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The save sends the account city 北京市 as zone id 110100.
        assertEquals("110100", server.users.get(user.getInt("uid")).getString("account_zone_id"));
        // A fresh screen reads what the save stored, so every edited row must still show its
        // value.
        open();
        String[] shown = {"A·B", "**002X", "大专", "男", "广东-深圳市", "北京-北京市", "人民路8号", "**3210"};
        int[] rows = {R.id.bi_name_tv, R.id.bi_id_tv, R.id.bi_education_level_tv, R.id.bi_sex_tv, R.id.bi_live_city_tv,
                R.id.bi_account_city_tv, R.id.live_address_tv, R.id.bi_card_no_tv};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(shown[i], text(rows[i]));
        }
    }
}
