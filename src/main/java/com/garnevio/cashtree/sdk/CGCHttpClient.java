/*
 * Holds one OkHttp client for the process, created on first request, and posts JSON bodies through
 * it. post returns as soon as the call is queued, so success or failure reaches only the callback,
 * later, on OkHttp's threads.
 */
package com.garnevio.cashtree.sdk;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * One OkHttp client for the process. Requests are enqueued and answered on OkHttp's threads.
 */
public class CGCHttpClient {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static CGCHttpClient instance;
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Synchronized so that two threads calling this first still share a single instance.
     */
    public static synchronized CGCHttpClient getInstance() {
        if (instance == null)
            instance = new CGCHttpClient();
        return instance;
    }

    public void post(String url, JSONObject body, Callback callback) throws IOException {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body.toString())).build();
        client.newCall(request).enqueue(callback);
    }
}
