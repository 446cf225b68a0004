/*
 * Stand-in for TalkingData's ad-tracking SDK (com.tendcloud.appcpa), which no registry serves:
 * records registrations in the log. Only the member the app calls.
 */
package com.tendcloud.appcpa;

import android.util.Log;

public class TalkingDataAppCpa {

    public static void onRegister(String accountId) {
        Log.i("TalkingDataAppCpa", "register " + accountId);
    }
}
