/*
 * A started service that runs one countdown at a time. Each tick and the finish are posted to the
 * static handler of whichever page registered last; with no handler set they are dropped.
 */
package com.ixtetix.flashloanzhdk.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/** Runs the SMS code countdown from the intent's "second" extra; restarting replaces the count. */
public class CodeTimerService extends Service {
    private static Handler handler;
    private CodeTimer timer;

    /** The page that shows the countdown now. */
    public static void setHandler(Handler h) {
        handler = h;
    }

    /**
     * Package-private, so only the timer posts here.
     */
    static void send(int what, Object obj) {
        if (handler != null) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancels the running count first, so two timers never post ticks at once.
        if (timer != null) {
            timer.cancel();
        }
        // "second" is a string extra: absent gives 60, non-numeric throws.
        String second = intent == null ? null : intent.getStringExtra("second");
        timer = new CodeTimer(second == null ? CodeTimer.totalSeconds : Integer.parseInt(second));
        timer.start();
        // Not recreated after the process is killed, so the null intent check only guards odd
        // starts.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
