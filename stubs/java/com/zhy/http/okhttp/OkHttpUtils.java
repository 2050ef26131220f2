/*
 * Stand-in for okhttputils (com.zhy.http.okhttp), which no registry here serves: only the members
 * that livemeng calls, handing each request on to OkHttp 3 and delivering the result on the main thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Query parameters. */
    public static RequestBuilder get() {
        return new RequestBuilder(false);
    }

    /** Form parameters. */
    public static RequestBuilder post() {
        return new RequestBuilder(true);
    }

    public static class RequestBuilder {
        private final boolean post;
        private final Map<String, String> params = new LinkedHashMap<>();
        private String url;

        RequestBuilder(boolean post) {
            this.post = post;
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder addParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        public RequestCall build() {
            Request.Builder request = new Request.Builder();
            if (post) {
                FormBody.Builder form = new FormBody.Builder();
                params.forEach(form::add);
                request.url(url).post(form.build());
            } else {
                HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
                params.forEach(query::addQueryParameter);
                request.url(query.build());
            }
            return new RequestCall(CLIENT.newCall(request.build()));
        }
    }

    public static class RequestCall {
        private final Call call;

        RequestCall(Call call) {
            this.call = call;
        }

        /** An HTTP error status or a network failure goes to onError. */
        public <T> void execute(final Callback<T> callback) {
            // okhttputils also calls the callback's onBefore before the request and onAfter after
            // the result. This stub calls only parseNetworkResponse and then onResponse or
            // onError.
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    MAIN.post(() -> callback.onError(call, e, 0));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (Response body = response) {
                        if (!body.isSuccessful()) {
                            throw new IOException("HTTP " + body.code());
                        }
                        T result = callback.parseNetworkResponse(body, 0);
                        MAIN.post(() -> callback.onResponse(result, 0));
                    } catch (Exception e) {
                        MAIN.post(() -> callback.onError(call, e, 0));
                    }
                }
            });
        }
    }
}
