/*
 * Drives the authorization screen against the local LoanServer. Each test logs a user in, opens
 * the screen with extras that describe the institution, then taps the protocol link, the checkbox
 * and the agree button. The first test checks the prompt, the agreement page, the toast for an
 * unticked box, and the order that agreeing creates. The second checks that which_form routes to
 * the form screen, and that without it the server refuses the request.
 */
package com.ixtetix.flashloanzhdk.main.activity;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixtetix.flashloanzhdk.AppTestSupport;
import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.utils.CommonWebviewUtilActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AuthorizationAgreementActivityTest extends AppTestSupport {

    private AuthorizationAgreementActivity open(Intent extras) {
        // The fixed extras are put after the test's own extras, so they win on any shared key. The
        // image URL points at the local server.
        Intent intent = new Intent(context, AuthorizationAgreementActivity.class).putExtras(extras)
                .putExtra("institutionName", "乐易借").putExtra("agree", "http://localhost/page/agree")
                .putExtra("img", backend.LoanServer.url("files/none.png"));
        return Robolectric.buildActivity(AuthorizationAgreementActivity.class, intent).setup().get();
    }

    @Test
    public void tickedBoxAppliesAndOpensTheInstitutionPage() throws Exception {
        JSONObject user = logIn("13700000001");
        AuthorizationAgreementActivity screen = open(new Intent().putExtra("xd_id", 3).putExtra("which_form", 0));
        assertEquals("乐易借申请获取您的以下信息", ((TextView) screen.findViewById(R.id.tv_prompt)).getText().toString());

        // The protocol link opens the web page at once, with no request, so it is read straight
        // after the click.
        screen.findViewById(R.id.tv_protocol).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommonWebviewUtilActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://localhost/page/agree", page.getStringExtra("url"));

        screen.findViewById(R.id.btn_agree).performClick();
        assertEquals("请同意乐易借授权协议", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        ((CheckBox) screen.findViewById(R.id.cb_protocol)).setChecked(true);
        screen.findViewById(R.id.btn_agree).performClick();
        // The apply request runs in the background, and waitFor pumps the main looper until the
        // reply finishes the screen.
        waitFor(screen::isFinishing);
        Intent h5 = shadowOf(screen).getNextStartedActivity();
        assertEquals(H5ApplyActivity.class.getName(), h5.getComponent().getClassName());
        // The order id is the last path segment of the H5 url: replaceAll strips everything up to
        // the final slash, so a url ending in /17 looks up order 17.
        JSONObject order = server.orders.get(Integer.parseInt(h5.getStringExtra("url").replaceAll(".*/", "")));
        assertEquals(user.getInt("uid"), order.getInt("uid"));
        assertEquals(2, order.getInt("is_h5"));
        assertEquals("乐易借", order.getJSONObject("bank").getString("name"));
    }

    @Test
    public void whichFormRoutesToTheFormOrTheRequest() throws Exception {
        logIn("13700000002");
        AuthorizationAgreementActivity screen = open(new Intent().putExtra("xd_id", 1).putExtra("which_form", 1)
                .putExtra("is_h5", 2).putExtra("authen_book", 0).putExtra("make_order", 1));
        ((CheckBox) screen.findViewById(R.id.cb_protocol)).setChecked(true);
        screen.findViewById(R.id.btn_agree).performClick();
        // No waitFor is needed here, because with which_form 1 the form screen opens straight from
        // the click.
        Intent form = shadowOf(screen).getNextStartedActivity();
        assertEquals(DynamicFormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(1, form.getIntExtra("xd_id", 0));
        assertEquals(2, form.getIntExtra("is_h5", 0));
        assertEquals(0, form.getIntExtra("authen_book", -1));
        assertEquals(1, form.getIntExtra("make_order", 0));
        assertEquals("乐易借", form.getStringExtra("institutionName"));

        // no which_form: the H5 request, which an institution with a form refuses without it
        int orders = server.orders.size();
        screen = open(new Intent().putExtra("xd_id", 1));
        ((CheckBox) screen.findViewById(R.id.cb_protocol)).setChecked(true);
        screen.findViewById(R.id.btn_agree).performClick();
        waitFor(() -> "请选择借款金额".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the screen opens nothing and stays where it is.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(orders, server.orders.size());
    }
}
