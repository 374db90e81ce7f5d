// A small stand-in written for this project from its callers, standing for the library Fast Android Networking.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * One POST handed to OkHttp. The reply or the error is delivered once, on the main thread.
 */
public class ANRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();
    private static final List<ANRequest> RUNNING = new ArrayList<>();

    private final String url;
    private final Headers headers;
    private final RequestBody body;
    private final Object tag;
    private UploadProgressListener uploadProgressListener;
    private JSONObjectRequestListener listener;
    private Call call;
    private boolean delivered;

    private ANRequest(String url, Headers headers, RequestBody body, Object tag) {
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.tag = tag;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener uploadProgressListener) {
        this.uploadProgressListener = uploadProgressListener;
        return this;
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        this.listener = listener;
        Request request;
        try {
            request = new Request.Builder().url(url).headers(headers)
                    .post(uploadProgressListener == null ? body : new ProgressBody(body)).build();
        } catch (IllegalArgumentException e) {
            deliver(null, new ANError(0, "connectionError", e), false);
            return;
        }
        synchronized (RUNNING) {
            RUNNING.add(this);
            call = CLIENT.newCall(request);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(null, new ANError(0, "connectionError", e), false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A status of 400 or more is reported here without reading the reply body,
                    // whereas the library keeps that body on the error for getErrorBody.
                    if (response.code() >= 400) {
                        deliver(null, new ANError(response.code(), "responseFromServerError", null), false);
                    } else {
                        deliver(new JSONObject(response.body().string()), null, false);
                    }
                } catch (JSONException e) {
                    deliver(null, new ANError(0, "parseError", e), false);
                } catch (IOException e) {
                    deliver(null, new ANError(0, "connectionError", e), false);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Cancels the running requests whose tag equals the given one (all of them when all is true).
     * Each reports "requestCancelledError" at once: in the calling thread when that is the main
     * thread, else posted to it. Nothing more is delivered for them afterwards.
     */
    public static void cancel(Object tag, boolean all) {
        List<ANRequest> cancelled = new ArrayList<>();
        synchronized (RUNNING) {
            for (ANRequest request : RUNNING) {
                if (all || (tag != null && tag.equals(request.tag))) {
                    cancelled.add(request);
                }
            }
        }
        for (ANRequest request : cancelled) {
            request.call.cancel();
            request.deliver(null, new ANError(0, "requestCancelledError", null), true);
        }
    }

    private void deliver(final JSONObject response, final ANError error, boolean now) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                synchronized (RUNNING) {
                    if (delivered) {
                        return;
                    }
                    delivered = true;
                    RUNNING.remove(ANRequest.this);
                }
                if (error != null) {
                    listener.onError(error);
                } else {
                    listener.onResponse(response);
                }
            }
        };
        if (now && Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Passes the body through and reports the bytes written so far on the main thread.
     */
    private class ProgressBody extends RequestBody {

        private final RequestBody body;

        ProgressBody(RequestBody body) {
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final long done = written;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            uploadProgressListener.onProgress(done, total);
                        }
                    });
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }

    public static class PostRequestBuilder {

        private final String url;
        private final Headers.Builder headers = new Headers.Builder();
        private RequestBody body = RequestBody.create(null, new byte[0]);
        private Object tag;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addHeaders(String key, String value) {
            headers.add(key, value);
            return this;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject jsonObject) {
            body = RequestBody.create(JSON, jsonObject.toString());
            return this;
        }

        /**
         * Sends the map as a url-encoded form; each value goes as String.valueOf(value).
         */
        public PostRequestBuilder addUrlEncodeFormBodyParameter(Map<String, ?> params) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, ?> param : params.entrySet()) {
                    form.add(param.getKey(), String.valueOf(param.getValue()));
                }
            }
            body = form.build();
            return this;
        }

        public PostRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * OkHttp runs requests in the order they come; the priority is not used.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, headers.build(), body, tag);
        }
    }

    public static class MultiPartBuilder {

        private final String url;
        private final Headers.Builder headers = new Headers.Builder();
        private final MultipartBody.Builder parts = new MultipartBody.Builder().setType(MultipartBody.FORM);
        private Object tag;

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        public MultiPartBuilder addHeaders(String key, String value) {
            headers.add(key, value);
            return this;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            parts.addFormDataPart(key, file.getName(),
                    RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file));
            return this;
        }

        /**
         * Adds one text part per map entry; each value goes as String.valueOf(value).
         */
        public MultiPartBuilder addMultipartParameter(Map<String, ?> params) {
            if (params != null) {
                for (Map.Entry<String, ?> param : params.entrySet()) {
                    parts.addFormDataPart(param.getKey(), String.valueOf(param.getValue()));
                }
            }
            return this;
        }

        public MultiPartBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * OkHttp runs requests in the order they come; the priority is not used.
         */
        public MultiPartBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, headers.build(), parts.build(), tag);
        }
    }
}
