/*
 * Stand-in for TalkingData's analytics SDK (com.tendcloud.tenddata), which no registry serves:
 * records the events the app logs, in memory and in the log. Only the members the app calls.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TCAgent {
    /** The events recorded so far, as "id/label". */
    public static final List<String> events = new ArrayList<>();

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, "", null);
    }

    public static void onEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label, null);
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, ?> params) {
        events.add(eventId + "/" + label);
        Log.i("TCAgent", eventId + "/" + label + (params == null ? "" : " " + params));
    }
}
