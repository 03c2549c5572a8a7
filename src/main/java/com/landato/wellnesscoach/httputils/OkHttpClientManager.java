package com.landato.wellnesscoach.httputils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's HTTP client: asynchronous GET, form POST and JSON POST requests on one shared
 * OkHttpClient.
 * The answer is read on OkHttp's thread and handed to the callback on the main thread, because
 * the callbacks update views: onSuccess with the body of a 2xx answer, onFailure with the
 * exception of a failed call or of any other status.
 */
public class OkHttpClientManager {

    private static final String TAG = "OkHttpClientManager";

    private static OkHttpClientManager mInstance;

    private final OkHttpClient mOkHttpClient;

    private OkHttpClientManager() {
        mOkHttpClient = new OkHttpClient();
    }

    public static synchronized OkHttpClientManager getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpClientManager();
        }
        return mInstance;
    }

    /**
     * Receives the answer of one request on the main thread.
     */
    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T response);

        public abstract void onFailure(Exception e);
    }

    public static void getAsyn(String url, ResultCallback<String> callback) {
        Request request = new Request.Builder().url(url).get().build();
        getInstance().deliver(request, callback);
    }

    /**
     * Posts params as an application/x-www-form-urlencoded body. A field whose value is null is
     * left out; a null map posts an empty form.
     */
    public static void postAsyn(String url, ResultCallback<String> callback, Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        getInstance().deliver(request, callback);
    }

    /**
     * Posts an empty form (the request carries its fields in the url's query).
     */
    public static void postAsyn(String url, ResultCallback<String> callback) {
        postAsyn(url, callback, (Map<String, String>) null);
    }

    /**
     * Posts a JSON text as an application/json body (the device information service takes its
     * query this way).
     */
    public static void postAsyn(String url, ResultCallback<String> callback, String json) {
        RequestBody body = RequestBody.create(json, MediaType.get("application/json; charset=utf-8"));
        Request request = new Request.Builder().url(url).post(body).build();
        getInstance().deliver(request, callback);
    }

    private void deliver(final Request request, final ResultCallback<String> callback) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "request failed: " + request.url().encodedPath() + " " + e);
                sendFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        sendFailure(callback, new IOException("HTTP " + response.code() + " for " + request.url().encodedPath()));
                        return;
                    }
                    final String text = body != null ? body.string() : "";
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(text);
                            }
                        }
                    });
                } catch (IOException e) {
                    sendFailure(callback, e);
                }
            }
        });
    }

    private static void sendFailure(final ResultCallback<String> callback, final Exception e) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    private static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
