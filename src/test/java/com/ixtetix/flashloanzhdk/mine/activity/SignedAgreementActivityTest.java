/*
 * Checks SignedAgreementActivity against orders seeded on the server. open signs in, stores a new
 * order with the given r_status and starts the screen for it; shown reads the HTML last loaded
 * into the agreement WebView. Signing an order in status 2 finishes with RESULT_OK and moves it to
 * status 6. An order already at 6, a failing sign call and a removed order each only show a toast.
 */
package com.ixtetix.flashloanzhdk.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.ixtetix.flashloanzhdk.AppTestSupport;
import com.ixtetix.flashloanzhdk.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignedAgreementActivityTest extends AppTestSupport {
    /**
     * Static, so every open in this class uses a fresh order id; the one just used is always
     * nextId - 1.
     */
    private static int nextId = 7500;

    /** Opens the agreement of a new order of the signed-in user with this status. */
    private Activity open(int status) throws Exception {
        int uid = logIn("13900002222").getInt("uid");
        server.orders.put(nextId, new JSONObject().put("id", nextId).put("uid", uid).put("money", 5000)
                .put("bank", new JSONObject().put("name", "信用钱包")).put("r_status", status));
        // nextId++ passes the current id and then advances, so after open the order's id is nextId
        // - 1.
        Intent intent = new Intent(context, SignedAgreementActivity.class).putExtra("uid", "" + uid).putExtra("id", nextId++);
        return Robolectric.buildActivity(SignedAgreementActivity.class, intent).setup().get();
    }

    private static String shown(Activity a) {
        WebView web = a.findViewById(R.id.content_wv);
        // Null until the screen has loaded data into the WebView, which is the condition the tests
        // wait on.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void showsTheAgreementThenSignsAndWithdraws() throws Exception {
        Activity a = open(2);
        waitFor(() -> shown(a) != null);
        assertTrue(shown(a).contains("信用钱包"));
        assertTrue(shown(a).contains("5000元"));

        a.findViewById(R.id.signed_withdraw_btn).performClick();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Signing moved the order from status 2 to 6.
        assertEquals(6, server.orders.get(nextId - 1).getInt("r_status"));
        assertEquals("签约成功，款项将打入您的银行卡", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedOrFailedSigningAndUnknownOrderOnlyShowTheMessage() throws Exception {
        Activity a = open(6);
        waitFor(() -> shown(a) != null);
        a.findViewById(R.id.signed_withdraw_btn).performClick();
        waitFor(() -> "该借款无需签约".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals(6, server.orders.get(nextId - 1).getInt("r_status"));

        // Makes the sign request throw on the server, and the app is expected to report a network
        // failure.
        answer("order/sign", call -> {
            throw new IllegalStateException("down");
        });
        a.findViewById(R.id.signed_withdraw_btn).performClick();
        waitFor(() -> "很抱歉，没有找到网络！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());

        server.orders.remove(nextId - 1);
        // Reopens the same intent after the order is removed, so loading it fails with 订单不存在.
        Robolectric.buildActivity(SignedAgreementActivity.class, a.getIntent()).setup();
        waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
