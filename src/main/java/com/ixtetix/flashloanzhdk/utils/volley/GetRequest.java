package com.ixtetix.flashloanzhdk.utils.volley;

/** A GET with the same answer handling as PostRequest. */
public class GetRequest<T> extends PostRequest<T> {

    public GetRequest(String url, Class<T> clazz, OnVolleyResponseListener<T> listener) {
        super(Method.GET, url, clazz, listener);
    }
}
