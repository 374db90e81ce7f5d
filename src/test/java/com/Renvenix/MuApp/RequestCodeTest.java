/*
 * Checks that the web API handler gives each reply the request code its caller passed in. It
 * checks this both for two calls in flight at once and for the no-network reply. A recorder
 * callback files every reply under a key chosen from its content, together with the code it came
 * with.
 */
package com.Renvenix.MuApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.Renvenix.MuApp.listener.onWebApiCallBack;
import com.Renvenix.MuApp.webapi.WebApiHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * Each reply reaches its caller with its own request's code.
 */
public class RequestCodeTest extends AppTestBase {

    /** The code each reply came with, keyed by what the reply was. */
    private final Map<String, Integer> replies = new TreeMap<>();

    /**
     * Success replies are told apart by whether they carry an APIKey; failures and errors are
     * keyed by their message. The dialog toggle is ignored because it carries no reply.
     */
    private final onWebApiCallBack recorder = new onWebApiCallBack() {
        public void onSuccess(Object response, int requestCode) {
            replies.put(((JSONObject) response).has("APIKey") ? "keys" : "url", requestCode);
        }

        public void onFailed(String msg, int errorCode, int requestCode) {
            replies.put(msg, requestCode);
        }

        public void onToggleRequestDialog(boolean toggle, int requestCode) {
        }

        public void onRedirected(int errorCode, int requestCode) {
            replies.put("redirect", requestCode);
        }

        public void onError(String msg, int errCode, int requestCode) {
            replies.put(msg, requestCode);
        }
    };

    @Test
    public void twoRequestsInFlightKeepTheirCodes() throws Exception {
        Robolectric.buildActivity(Act_Auth_Mobile.class).setup();
        WebApiHandler.getInstance().getAPIUrl(Act_Auth_Mobile.REQ_GETAPI_CALL, recorder);
        // Code 0 is chosen so that it differs from the API-URL call's code and a swap between the
        // two would show.
        WebApiHandler.getInstance().verifyMobile("9876543210", 0, recorder);
        waitFor(() -> replies.size() == 2);
        // The map is a TreeMap, so its keys come out sorted, "keys" before "url", whatever order
        // the replies arrive in.
        assertEquals(Arrays.asList("keys", "url"), Arrays.asList(replies.keySet().toArray()));
        assertEquals(0, (int) replies.get("keys"));
        assertEquals(Act_Auth_Mobile.REQ_GETAPI_CALL, (int) replies.get("url"));
    }

    @Test
    public void noInternetReplyCarriesTheCode() throws Exception {
        Act_Auth_Mobile screen = Robolectric.buildActivity(Act_Auth_Mobile.class).setup().get();
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WebApiHandler.getInstance().verifyMobile("9876543210", 101, recorder);
        // No wait is needed here: without a network the handler replies before the call returns,
        // and the code 101 passed in is the one the reply carries.
        assertEquals(101, (int) replies.get("No internet connection."));
    }
}
