package com.ixtetix.flashloanzhdk.utils.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A POST whose body is the form fields given to setParams; the answer is handed on as text, or
 * parsed by Gson into the given class.
 */
public class PostRequest<T> extends Request<T> {
    private final Class<T> clazz;
    private final OnVolleyResponseListener<T> listener;
    private final Map<String, String> params = new HashMap<>();

    public PostRequest(String url, Class<T> clazz, OnVolleyResponseListener<T> listener) {
        this(Method.POST, url, clazz, listener);
    }

    protected PostRequest(int method, String url, Class<T> clazz, OnVolleyResponseListener<T> listener) {
        super(method, url, listener);
        this.clazz = clazz;
        this.listener = listener;
    }

    /** The map's entries become the form fields; the key signs nothing more, the URL carries the sign. */
    public void setParams(String key, Map map) {
        for (Object entry : map.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            params.put(String.valueOf(e.getKey()), e.getValue() == null ? "" : String.valueOf(e.getValue()));
        }
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String text = new String(response.data, StandardCharsets.UTF_8);
            T result = clazz == String.class ? (T) text : new Gson().fromJson(text, clazz);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
