/*
 * Stand-in for the PPD lender SDK (com.ppdai.loan), a sign-in service that no registry serves:
 * initLaunch opens nothing real, it only starts a session that logout forgets.
 */
package com.ppdai.loan;

import android.content.Context;

public class PPDLoanAgent {
    private static final PPDLoanAgent INSTANCE = new PPDLoanAgent();
    /** Whether a session is open. */
    public boolean launched;

    public static PPDLoanAgent getInstance() {
        return INSTANCE;
    }

    public void initLaunch(Context context) {
        launched = true;
    }

    public void logout(Context context) {
        launched = false;
    }
}
