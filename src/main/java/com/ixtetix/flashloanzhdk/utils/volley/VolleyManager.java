/*
 * Creates the single request queue lazily on the application context, so no activity is held by
 * it.
 */
package com.ixtetix.flashloanzhdk.utils.volley;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ixtetix.flashloanzhdk.myapplication.MyApplication;

/** The one request queue, on the application context. */
public class VolleyManager {
    private static RequestQueue queue;

    /**
     * Synchronized so concurrent first callers share one queue.
     */
    public static synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(MyApplication.getInstance());
        }
        return queue;
    }

    public static void addRequest(Request<?> request, Object tag) {
        // A null tag leaves the request untagged.
        if (tag != null) {
            request.setTag(tag);
        }
        getQueue().add(request);
    }
}
