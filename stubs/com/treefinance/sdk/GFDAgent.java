/*
 * Stand-in for the GFD lender SDK (com.treefinance.sdk), a sign-in service that no registry
 * serves: show opens nothing real, it only starts a session for the phone that logout forgets.
 */
package com.treefinance.sdk;

import android.content.Context;

public class GFDAgent {
    private static final GFDAgent INSTANCE = new GFDAgent();
    /** The phone of the open session, null when there is none. */
    public String sessionPhone;

    public static GFDAgent getInstance() {
        return INSTANCE;
    }

    public void show(Context context, String phone) {
        sessionPhone = phone;
    }

    public void logout() {
        sessionPhone = null;
    }
}
