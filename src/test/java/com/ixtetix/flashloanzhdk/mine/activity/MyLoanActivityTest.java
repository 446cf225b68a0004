/*
 * Checks MyLoanActivity's order list against orders written straight into the server's order map
 * by the order helper. Only orders with the signed-in uid appear, and a pause and resume brings in
 * an order added meanwhile. Tapping a row starts NewOrderDetailsActivity with that order's fields.
 */
package com.ixtetix.flashloanzhdk.mine.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtetix.flashloanzhdk.AppTestSupport;
import com.ixtetix.flashloanzhdk.main.activity.NewOrderDetailsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyLoanActivityTest extends AppTestSupport {

    /**
     * Every order has money 2000 and an xd_id equal to the last digit of its id, so 8103 gets
     * xd_id 3.
     */
    private void order(int id, int uid, String name, int status) throws Exception {
        server.orders.put(id, new JSONObject().put("id", id).put("uid", uid).put("xd_id", id % 10).put("name", name)
                .put("money", 2000).put("r_status", status));
    }

    /**
     * Builds row i through the adapter and casts it, so this works only while each row view is a
     * TextView.
     */
    private static String row(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
    }

    @Test
    public void listsTheUsersOrdersAgainOnEachShowAndOpensOne() throws Exception {
        int uid = logIn("13300000011").getInt("uid");
        order(8101, uid, "信和小贷", 1);
        // This order has another uid and must stay off the list, which is why the count is 1.
        order(8102, uid + 1000, "别人的", 1);
        ActivityController<MyLoanActivity> controller = Robolectric.buildActivity(MyLoanActivity.class).setup();
        ListView list = controller.get().findViewById(com.ixtetix.flashloanzhdk.R.id.lv_loan);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // An r_status of 1 shows as 审核中 here, and 8 shows as 已还清 below.
        assertEquals("信和小贷  2000元  审核中", row(list, 0));

        order(8103, uid, "乐易借", 8);
        controller.pause().resume();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("乐易借  2000元  已还清", row(list, 1));

        // Position 1 is the order added second, 8103; its extras also carry source 2.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(NewOrderDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("" + uid, next.getStringExtra("uid"));
        assertEquals(8103, next.getIntExtra("id", 0));
        assertEquals(3, next.getIntExtra("xd_id", 0));
        assertEquals("乐易借", next.getStringExtra("name"));
        assertEquals(2, next.getIntExtra("source", 0));
    }
}
