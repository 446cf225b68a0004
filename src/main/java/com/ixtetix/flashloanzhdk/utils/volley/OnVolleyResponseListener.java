package com.ixtetix.flashloanzhdk.utils.volley;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Volley's listener pair under the app's names: onResponse hands on to onSuccess and
 * onErrorResponse to onError, so a caller may override either pair.
 */
public abstract class OnVolleyResponseListener<T> implements Response.Listener<T>, Response.ErrorListener {

    public void onSuccess(T response) {
    }

    public void onError(VolleyError error) {
    }

    @Override
    public void onResponse(T response) {
        onSuccess(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        onError(error);
    }
}
