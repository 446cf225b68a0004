/*
 * Tests the card-binding screen against the local server: binding the card of a picked bank, the
 * order of the input checks, and the read-only view of a card that is already bound. Banks are
 * picked by running the real SelectBankListActivity on the intent started for result, then handing
 * its result back to the binding screen as the system would.
 */
package com.ixtetix.flashloanzhdk.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixtetix.flashloanzhdk.AppTestSupport;
import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.mine.bean.AuthInfor;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class BindBankCardActivityTest extends AppTestSupport {

    private BindBankCardActivity open(Intent extras) {
        return Robolectric.buildActivity(BindBankCardActivity.class,
                new Intent(context, BindBankCardActivity.class).putExtras(extras)).setup().get();
    }

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Taps the bank name and builds the list screen from the intent started for result. It then
     * waits for the bank list to load, taps the row at position, and feeds the list's result code
     * and intent back to the binding screen.
     */
    private void pickBank(BindBankCardActivity screen, int position) {
        screen.findViewById(R.id.tv_bank_name).performClick();
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        SelectBankListActivity list = Robolectric.buildActivity(SelectBankListActivity.class, started).setup().get();
        ListView banks = (ListView) list.findViewById(R.id.lv_bank);
        // The adapter appears only after the bank list has loaded; a click before that would find
        // no row.
        waitFor(() -> banks.getAdapter() != null);
        banks.performItemClick(null, position, position);
        // receiveResult delivers the list's result to the binding screen, which then fills
        // tv_bank_name.
        shadowOf(screen).receiveResult(started, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    @Test
    public void bindsTheCardOfAPickedBank() throws Exception {
        // The server's user record gets a name and ID number before login, so logIn stores them
        // and the screen fills them in.
        server.userFor("13600000001").put("username", "李四").put("iden_card", "110101199001021234");
        JSONObject user = logIn("13600000001");
        BindBankCardActivity screen = open(new Intent().putExtra("xd_id", 1));
        assertEquals("李四", text(screen, R.id.tv_name));
        assertEquals("110101199001021234", text(screen, R.id.tv_id_no));
        assertEquals("13600000001", text(screen, R.id.et_phone));

        pickBank(screen, 2);
        assertEquals("招商银行", text(screen, R.id.tv_bank_name));
        ((TextView) screen.findViewById(R.id.et_bank_no)).setText("6225880112345678");
        screen.findViewById(R.id.btn_bind).performClick();
        waitFor(screen::isFinishing);
        // user is the server's own record, so the bind is checked by reading the fields the server
        // wrote into it.
        assertEquals("6225880112345678", user.getString("card_no"));
        assertEquals("招商银行", user.getJSONObject("bankdata").getString("openbank"));
    }

    @Test
    public void checksPhoneThenBankThenCardThenTheServerOne() throws Exception {
        logIn("13600000002");
        BindBankCardActivity screen = open(new Intent().putExtra("xd_id", 1));
        ((TextView) screen.findViewById(R.id.et_phone)).setText("1360000");
        screen.findViewById(R.id.btn_bind).performClick();
        assertEquals("手机号错误", ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.et_phone)).setText("13600000002");
        screen.findViewById(R.id.btn_bind).performClick();
        assertEquals("请选择银行", ShadowToast.getTextOfLatestToast());
        pickBank(screen, 0);
        screen.findViewById(R.id.btn_bind).performClick();
        assertEquals("银行卡号为空", ShadowToast.getTextOfLatestToast());
        // the user has no name and ID number yet: the server refuses
        ((TextView) screen.findViewById(R.id.et_bank_no)).setText("6222020012345678");
        screen.findViewById(R.id.btn_bind).performClick();
        waitFor(() -> "请先完善姓名和身份证号".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aBoundCardIsReadOnly() throws Exception {
        logIn("13600000003");
        // Gson parses leniently, so unquoted names and single quotes are accepted, and the bound
        // card's data is built without a server call.
        AuthInfor.DataBean card = new Gson().fromJson(
                "{openbank:'建设银行', bank_card:'6217000012345678', mobile:'13900000003'}", AuthInfor.DataBean.class);
        // Only bankdata is passed, with no xd_id, and the screen shows the card's fields locked.
        BindBankCardActivity screen = open(new Intent().putExtra("bankdata", card));
        assertEquals("建设银行", text(screen, R.id.tv_bank_name));
        assertEquals("6217000012345678", text(screen, R.id.et_bank_no));
        assertEquals("13900000003", text(screen, R.id.et_phone));
        assertFalse(screen.findViewById(R.id.et_phone).isEnabled());
        assertFalse(screen.findViewById(R.id.et_bank_no).isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_bind).getVisibility());
        assertFalse(screen.findViewById(R.id.tv_bank_name).isClickable());
    }
}
