/*
 * Drives AuthInformationActivity, opened with from set to 1, for a signed-in user who has no card
 * yet. The bank-card row first reads as unbound, and tapping it starts BindBankCardActivity with
 * the uid as aid and no bankdata. The test then puts bankdata on the user and pauses and resumes
 * the screen. After that the row shows the bank and the card's last four digits, and a tap passes
 * the stored card along.
 */
package com.ixtetix.flashloanzhdk.mine.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixtetix.flashloanzhdk.AppTestSupport;
import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.main.activity.BindBankCardActivity;
import com.ixtetix.flashloanzhdk.mine.bean.AuthInfor;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AuthInformationActivityTest extends AppTestSupport {

    @Test
    public void theCardRowOpensTheBindingAndShowsTheBoundCardOnReturn() throws Exception {
        // The test edits this object later and expects those edits to appear in the screen's next
        // load of the record.
        JSONObject user = logIn("13300000021");
        // as the "me" tab opens it: no application to finish
        ActivityController<AuthInformationActivity> controller = Robolectric.buildActivity(AuthInformationActivity.class,
                new Intent(context, AuthInformationActivity.class).putExtra("from", 1)).setup();
        AuthInformationActivity a = controller.get();
        TextView row = a.findViewById(R.id.tv_bank_card);
        waitFor(() -> "银行卡  未绑定".equals(row.getText().toString()));
        assertEquals(View.GONE, a.findViewById(R.id.btn_apply).getVisibility());
        row.performClick();
        Intent bind = shadowOf(a).getNextStartedActivity();
        assertEquals(BindBankCardActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("" + user.getInt("uid"), bind.getStringExtra("aid"));
        assertNull(bind.getSerializableExtra("bankdata"));

        // what bank/bind stores
        user.put("bankdata", new JSONObject().put("openbank", "农业银行").put("bank_card", "6228480012343210").put("mobile", "13300000021"));
        // Pausing and resuming makes the activity load the record again; the row must switch text
        // only after this.
        controller.pause().resume();
        // 6228480012343210 ends in 3210, which the row shows after the bank name and 尾号.
        waitFor(() -> "银行卡  农业银行 尾号3210".equals(row.getText().toString()));
        row.performClick();
        // Once a card is bound, the tap carries it as a serializable AuthInfor.DataBean under
        // bankdata.
        AuthInfor.DataBean card = (AuthInfor.DataBean) shadowOf(a).getNextStartedActivity().getSerializableExtra("bankdata");
        assertEquals("6228480012343210", card.getBank_card());
    }
}
