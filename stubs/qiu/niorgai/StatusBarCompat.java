/*
 * Stand-in for the StatusBarCompat library (qiu.niorgai), which no registry serves: sets the
 * window's status bar colour. Only the member the app calls.
 */
package qiu.niorgai;

import android.app.Activity;

public class StatusBarCompat {

    public static void setStatusBarColor(Activity activity, int statusColor) {
        activity.getWindow().setStatusBarColor(statusColor);
    }
}
