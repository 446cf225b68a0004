/*
 * Checks the institution details screen: it is opened with the extras the home list sends, shows
 * the amount range and terms fetched for that id, and its apply button sends a logged-out user to
 * LoginActivity for a result. Once a result comes back after logging in, the screen opens
 * AuthorizationAgreementActivity with the institution's id, name, agreement page and form flags.
 * Each test waits on the button state or a toast, because the data arrives from the test server
 * off the main thread.
 */
package com.ixtetix.flashloanzhdk.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ixtetix.flashloanzhdk.AppTestSupport;
import com.ixtetix.flashloanzhdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class PartnerDetailsActivityTest extends AppTestSupport {

    /** Opened as the home list opens it. */
    private Activity open(int id, String name) {
        Intent intent = new Intent(context, PartnerDetailsActivity.class).putExtra("id", id).putExtra("institutionName", name);
        return Robolectric.buildActivity(PartnerDetailsActivity.class, intent).setup().get();
    }

    /**
     * Casts the found view to TextView, so the id must name a text view; the text is returned as a
     * plain String so it can be compared with assertEquals.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTermsAndAppliesAfterTheLogin() throws Exception {
        registerDevice();
        Activity a = open(2, "恒通金融");
        // The apply button stays disabled until the institution's data has loaded, so its enabling
        // is the signal that the two text fields are filled.
        waitFor(() -> a.findViewById(R.id.btn_apply).isEnabled());
        assertEquals("额度 5000-50000元", text(a, R.id.tv_partner_money));
        assertEquals("月费率 0.65% · 最长36个月", text(a, R.id.tv_partner_terms));

        a.findViewById(R.id.btn_apply).performClick();
        // With no user logged in, tapping apply starts the login screen for a result rather than
        // the agreement.
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        logIn("13300000001");
        // Logging in first and then delivering RESULT_OK for the login intent makes the screen go
        // on to the agreement, with no second tap.
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, new Intent());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AuthorizationAgreementActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("xd_id", 0));
        assertEquals("恒通金融", next.getStringExtra("institutionName"));
        assertEquals(backend.LoanServer.url("page/authorize/2"), next.getStringExtra("agree"));
        // Each expected value pairs by index with the extra name in the next array, so the two
        // arrays must stay the same length and order.
        int[] expected = {2, 2, 1, 1, 1, 0};
        String[] names = {"which_form", "is_h5", "make_order", "authen_book", "linkman_book", "device_book"};
        for (int i = 0; i < names.length; i++) {
            // The default of -1 tells a missing extra apart from a real 0, which device_book is
            // expected to hold.
            assertEquals(names[i], expected[i], next.getIntExtra(names[i], -1));
        }
    }

    @Test
    public void anInstitutionOutsideTheCatalogueIsRefused() throws Exception {
        logIn("13300000002");
        Activity a = open(99, "无");
        // Id 99 is not an institution the server knows, so the screen shows this toast and the
        // apply button is never enabled.
        waitFor(() -> "没有该机构".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.findViewById(R.id.btn_apply).isEnabled());
    }
}
