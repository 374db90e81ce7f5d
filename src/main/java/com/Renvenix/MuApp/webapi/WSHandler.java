/*
 * Sends HTTP requests through the AndroidNetworking library and reports every outcome to an
 * OnWSCallback as a PSResponse. There are three send paths: a JSON-body post, a multipart file
 * upload and a URL-encoded form post. Each one first checks connectivity and answers at once with
 * an error response when offline. Otherwise it copies the request's headers onto a builder and
 * tags the request so it can later be cancelled. The multipart and form paths turn the request's
 * JSON parameters into plain maps and lists with jsonToMap, toMap and toList. A lazily created
 * singleton keeps the most recent request in a field, but each response listener reads the request
 * code from its own captured request.
 */
package com.Renvenix.MuApp.webapi;

import android.util.Log;

import com.Renvenix.MuApp.listener.OnWSCallback;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.Internet;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.File;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSHandler implements ApiKey {

    private static final String TAG = "WSHandlerNew";
    /**
     * Overwritten on every send call; the listeners never read it, so overlapping requests still
     * report their own request codes.
     */
    private PSRequest psRequest;
    /**
     * Only set on the offline paths, where a fresh response is built and passed straight to the
     * callback.
     */
    private PSResponse psResponse;
    private static WSHandler mInstance = null;


    private WSHandler() {

    }

    public static void init() {
        mInstance = new WSHandler();
    }

    /**
     * Creates the instance on first use. Calling init directly replaces it and drops any stored
     * request.
     */
    public static WSHandler getmInstance() {
        if (mInstance == null) {
            init();
        }
        return mInstance;
    }

    public void postRequest(PSRequest psRequest, final OnWSCallback callback) {

        // When offline, the callback runs immediately on the caller's thread with hasError true
        // and the request code, but no error code. Nothing is queued.
        if (!Internet.isNetworkConnected(GlobalUtils.getInstance().getApplicationContext())) {
            psResponse = new PSResponse();
            psResponse.setRequestCode(psRequest.getRequestCode());
            psResponse.setHasError(true);
            psResponse.setErrorMsg("No internet connection.");
            callback.onCallBack(psResponse);
            return;
        }
        this.psRequest = psRequest;

        GlobalUtils.getInstance().log("@API Url  - ", this.psRequest.getReqUrl());

        ANRequest.PostRequestBuilder builder = AndroidNetworking.post(this.psRequest.getReqUrl());
        // Add Header
        if (this.psRequest.getHeader() != null) {
            // A null header map skips this loop. Otherwise every entry becomes a request header
            // and is logged.
            for (String key : this.psRequest.getHeader().keySet()) {
                builder.addHeaders(key, this.psRequest.getHeader().get(key));
                GlobalUtils.getInstance().log("@API Header -", key + ":" + this.psRequest.getHeader().get(key));
            }
        }

        // getParam must be non-null, because it is logged with toString and sent as the JSON body.
        GlobalUtils.getInstance().log("@API Param  -", this.psRequest.getParam().toString());
        // The tag is the URL, so cancelRequest with that same URL cancels this request along with
        // any others posted to it.
        builder.addJSONObjectBody(this.psRequest.getParam())
                .setTag(this.psRequest.getReqUrl())
                .setPriority(Priority.MEDIUM)
                .build().getAsJSONObject(getJSONObjectRequestListener(psRequest, callback));

    }

    /**
     * name is the multipart field name the file is sent under, and the JSON params are sent as
     * extra multipart fields.
     */
    public void uploadFile(final String name, final File file, final PSRequest psRequest, final OnWSCallback callback) {

        if (!Internet.isNetworkConnected(GlobalUtils.getInstance().getApplicationContext())) {
            this.psResponse = new PSResponse();
            psResponse.setRequestCode(psRequest.getRequestCode());
            psResponse.setHasError(true);
            psResponse.setErrorMsg("No internet connection.");
            callback.onCallBack(psResponse);
            return;
        }

        this.psRequest = psRequest;
        GlobalUtils.getInstance().log("@APIUrl  - ", this.psRequest.getReqUrl());
        ANRequest.MultiPartBuilder builder = AndroidNetworking.upload(this.psRequest.getReqUrl());
        // Add Header
        if (this.psRequest.getHeader() != null) {
            for (String key : this.psRequest.getHeader().keySet()) {
                builder.addHeaders(key, this.psRequest.getHeader().get(key));
                GlobalUtils.getInstance().log("@API Header -", key + ":" + this.psRequest.getHeader().get(key));
            }
        }
        GlobalUtils.getInstance().log("@API Param  -", this.psRequest.getParam().toString());
        GlobalUtils.getInstance().log("@API File   -", " Name : " + name + " | Path :" + file.getAbsolutePath());

        // Converts the params to a flat-or-nested map. For example, {"id":5,"tags":["a"]} becomes
        // id→5 and tags→["a"]. If conversion throws, param stays null.
        Map<String, Object> param = null;
        try {
            param = jsonToMap(this.psRequest.getParam());
        } catch (Exception e) {
        }

        // Uploads are tagged "upload" rather than by URL, so cancelRequest("upload") stops every
        // upload at once. They also run at HIGH priority, while posts run at MEDIUM.
        builder.addMultipartFile(name, file)
                .addMultipartParameter(param)
                .setTag("upload")
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                    }
                })
                .getAsJSONObject(getJSONObjectRequestListener(psRequest, callback));
    }

    /**
     * Shared by postRequest and uploadFile. It captures the passed request, so each callback gets
     * the matching request code even after the field has changed.
     */
    private JSONObjectRequestListener getJSONObjectRequestListener(final PSRequest psRequest, final OnWSCallback callback) {


        return new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                GlobalUtils.getInstance().log("@APIResponse -", response.toString());
                PSResponse psResponse = new PSResponse();
                psResponse.setRequestCode(psRequest.getRequestCode());
                psResponse.setHasError(false);
                // Only the raw JSON text is handed back, so callers parse the body themselves.
                psResponse.setResponse(response.toString());
                callback.onCallBack(psResponse);

            }

            @Override
            public void onError(ANError error) {
                // Every failure gets the same user-facing message. The library's error code is
                // copied across, and its details are only logged, after the callback has already
                // run.
                PSResponse psResponse = new PSResponse();
                psResponse.setRequestCode(psRequest.getRequestCode());
                psResponse.setHasError(true);
                psResponse.setErrorCode(error.getErrorCode());
                psResponse.setErrorMsg("Unable to connect with server or finding network issue, Please contact to admin.");
                callback.onCallBack(psResponse);
                GlobalUtils.getInstance().log("@API ERROR - :", "" + psResponse.getErrorMsg());
                GlobalUtils.getInstance().log("@API ERROR Detail- :", "" + error.getErrorDetail());
                GlobalUtils.getInstance().log("@API ERROR Detail- :", "" + error.getMessage());
            }
        };
    }

    /**
     * Builds its own listener instead of using getJSONObjectRequestListener, so edits to that
     * method don't change this path's error message or logging.
     */
    public void postWithFormDataRequest(PSRequest psRequest, final OnWSCallback callback) {

        if (!Internet.isNetworkConnected(GlobalUtils.getInstance().getApplicationContext())) {
            this.psResponse = new PSResponse();
            psResponse.setRequestCode(psRequest.getRequestCode());
            psResponse.setHasError(true);
            psResponse.setErrorMsg("No internet connection.");
            callback.onCallBack(psResponse);
            return;
        }
        this.psRequest = psRequest;
        GlobalUtils.getInstance().log("@APIUrl  - ", this.psRequest.getReqUrl());
        ANRequest.PostRequestBuilder builder = AndroidNetworking.post(this.psRequest.getReqUrl());
        // Add Header
        if (this.psRequest.getHeader() != null) {
            for (String key : this.psRequest.getHeader().keySet()) {
                builder.addHeaders(key, this.psRequest.getHeader().get(key));
                GlobalUtils.getInstance().log("@API Header -", key + ":" + this.psRequest.getHeader().get(key));
            }
        }

        // Added after the caller's headers, so the form content type is always sent, whatever the
        // caller supplied.
        builder.addHeaders("Content-Type", "application/x-www-form-urlencoded");
        GlobalUtils.getInstance().log("@API Param  -", this.psRequest.getParam().toString());

        Map<String, Object> param = null;
        try {
            param = jsonToMap(this.psRequest.getParam());
        } catch (Exception e) {
        }

        // Every param becomes a URL-encoded form field, and the request is tagged with its URL for
        // cancellation.
        builder.addUrlEncodeFormBodyParameter(param)
                .setTag(this.psRequest.getReqUrl())
                .setPriority(Priority.MEDIUM)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                GlobalUtils.getInstance().log("@APIResponse -", response.toString());
                PSResponse psResponse = new PSResponse();
                psResponse.setRequestCode(psRequest.getRequestCode());
                psResponse.setHasError(false);
                psResponse.setResponse(response.toString());
                callback.onCallBack(psResponse);

            }

            @Override
            public void onError(ANError error) {
                PSResponse psResponse = new PSResponse();
                psResponse.setRequestCode(psRequest.getRequestCode());
                psResponse.setHasError(true);
                psResponse.setErrorCode(error.getErrorCode());
                psResponse.setErrorMsg("There is something went wrong, Please try again.");
                callback.onCallBack(psResponse);
                GlobalUtils.getInstance().log("@API ERROR -:", "Code:" + error.getErrorCode() + " - Msg:" + error.getMessage());


            }
        });
    }

    /**
     * Matches the tag set when sending: the URL for JSON and form posts, or the literal "upload"
     * for file uploads.
     */
    public void cancelRequest(String reqUrl) {
        AndroidNetworking.cancel(reqUrl);

    }

    public void cancelAllRequest() {
        AndroidNetworking.cancelAll();
    }

    private static OkHttpClient getUnsafeOkHttpClient() {
        try {
            // Create a trust manager that does not validate certificate chains
            final TrustManager[] trustAllCerts = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(X509Certificate[] chain,
                                                       String authType) {
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] chain,
                                                       String authType) {
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }
                    }
            };

            // Install the all-trusting trust manager
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new SecureRandom());
            // Create an ssl socket factory with our all-trusting manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustAllCerts[0]);
            builder.hostnameVerifier(new MyHostNameVerifier());
            builder.connectTimeout(60, TimeUnit.SECONDS);
            builder.readTimeout(60, TimeUnit.SECONDS);
            builder.writeTimeout(60, TimeUnit.SECONDS);

            OkHttpClient okHttpClient = builder.build();
            return okHttpClient;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Returns an empty map only when given the JSONObject.NULL sentinel, which is checked by
     * reference. A Java null goes on to toMap and fails on keys().
     */
    public Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> retMap = new HashMap<String, Object>();

        if (json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }


    /**
     * Walks every key recursively: nested objects become maps and arrays become lists. Strings,
     * numbers, booleans and JSONObject.NULL are stored unchanged.
     */
    public Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }


    /**
     * Keeps the array's index order and converts nested arrays and objects the same way toMap
     * does.
     */
    public List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Joins the parameters as "&key=value" pairs, replacing spaces and newlines with %20
     * and dropping carriage returns and tabs.
     */
    public static String generateParams(Map<String, String> paramMap) {
        String param = "";

        // Logs the whole map as JSON before any joining or replacing.
        Log.e("PARAMS:", new JSONObject(paramMap).toString());

        // A null or empty map yields an empty string, which still passes through the replacements
        // unchanged.
        if (paramMap != null && paramMap.size() > 0) {
            for (String key : paramMap.keySet()) {
                // Every pair, the first included, starts with "&", in the map's key iteration
                // order. For example, {q:"a b"} gives "&q=a%20b".
                param += "&" + key + "=" + paramMap.get(key);
            }
        }

        // Carriage returns go before newlines, so "\r\n" ends up as one %20. "\n\n" is replaced
        // before "\n", so "a\n\nb" becomes "a%20b" and not "a%20%20b".
        return param.replaceAll(" ", "%20").replaceAll("\\r", "").replaceAll("\\t", "").replaceAll("\\n\\n", "%20").replaceAll("\\n", "%20");
    }
}
