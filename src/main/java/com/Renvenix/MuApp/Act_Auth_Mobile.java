/*
 * Registers a device by mobile number through two chained web requests. A submit from the keyboard
 * or the button validates the typed number, then requests the API URLs with tag REQ_GETAPI_CALL.
 * onSuccess routes that reply to handleGetApiCallJSON, which stores the URLs in GlobalUtils and
 * only then sends the number for verification with tag 0. The tag-0 reply stores the API key and
 * secret, opens Act_Auth_OTP with the user type and number, and finishes this screen. mobileNumber
 * is the state the callbacks share, so it is set before the first request goes out.
 */
package com.Renvenix.MuApp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.Renvenix.MuApp.classes.GetApiModel;
import com.Renvenix.MuApp.utils.AppButton;
import com.Renvenix.MuApp.utils.AppEditText;
import com.Renvenix.MuApp.utils.AppText;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.Internet;
import com.Renvenix.MuApp.webapi.WebApiHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_Auth_Mobile extends BaseActivity {
    AppEditText mobileInput;
    AppText titleText;
    AppButton registerButton;
    /**
     * Tag for the URL request. Verification replies use tag 0, and onSuccess dispatches on these
     * two values.
     */
    public static final int REQ_GETAPI_CALL = 201;
    /**
     * Holds the trimmed, validated number. It is written before any request and read when the
     * replies arrive.
     */
    String mobileNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLanguageName("en-US");
        setContentView(R.layout.activity_register_device);
        mobileInput = (AppEditText) findViewById(R.id.edtMobileNumber);
        titleText = (AppText) findViewById(R.id.textView1);
        registerButton = (AppButton) findViewById(R.id.btnRegister);
        titleText.setText("Register Your Device");
        mobileInput.setHint("Enter Valid Mobile Number");
        registerButton.setText("Register");
        // Read while the field is still freshly created; onVerifyMobileNo overwrites it with the
        // validated value before anything is sent.
        mobileNumber = mobileInput.getText().toString();

        this.mobileInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter (on its press) and the IME Done action both submit. Returning false leaves
                // the event unconsumed.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    onVerifyMobileNo();
                }
                return false;
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVerifyMobileNo();
            }
        });
    }

    public void onVerifyMobileNo() {
        try {
            // The button stays disabled for 500 ms so a double tap cannot start two request
            // chains. The catch re-enables it at once if anything throws.
            registerButton.setEnabled(false);

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    registerButton.setEnabled(true);
                }
            }, 500);

            // This test uses the untrimmed length, so input of only spaces passes here. It then
            // fails the trimmed check below with "Invalid Mobile Number" rather than the
            // empty-input message.
            if (mobileInput.getText().toString().trim() != null && mobileInput.getText().toString().length() > 0) {
                // Exactly ten characters are needed after trimming. Ten digits with surrounding
                // spaces trim to length 10 and proceed, while five digits show the invalid-number
                // toast.
                if (mobileInput.getText().toString().trim() != null && mobileInput.getText().toString().trim().length() == 10) {
                    // Stored trimmed, as it was checked.
                    mobileNumber = mobileInput.getText().toString().trim();

                    if (Internet.isNetworkConnected(this)) {
                        GetApiUrlCall();
                    } else {
                        GlobalUtils.getInstance().showToast(getString(R.string.error_internet));
                    }
                } else {
                    GlobalUtils.getInstance().showToast("Invalid Mobile Number");
                }
            } else {
                GlobalUtils.getInstance().showToast("Please enter mobile number");
            }
        } catch (Exception e) {
            registerButton.setEnabled(true);
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }

    @Override
    public void onSuccess(Object content, int tag) {
        // Tag 0 goes to handleVerifyMobile, REQ_GETAPI_CALL goes to handleGetApiCallJSON, and any
        // other tag is ignored. An exception from either handler is kept in e and logged once at
        // the end, so the user stays on this screen.
        Exception e;
        if (tag != 0) {
            if (tag != REQ_GETAPI_CALL) {
                return;
            }
            try {
                handleGetApiCallJSON(content);
                return;
            } catch (Exception ex) {
                e = ex;
            }
        } else {
            try {
                handleVerifyMobile(content);
                return;
            } catch (Exception ex) {
                e = ex;
            }
        }
        GlobalUtils.getInstance().logStackTrace(e);
    }

    private void handleGetApiCallJSON(Object content) {
        try {
            JSONObject bObj = (JSONObject) content;
            GlobalUtils.getInstance().log("@GetApi", "" + bObj.toString());

            GetApiModel getApiModel = new GetApiModel();
            // A missing key becomes an empty string rather than an exception, so a partial reply
            // still proceeds to verification.
            getApiModel.setBaseUrl(bObj.optString("Url", ""));
            getApiModel.setAboutUsUrl(bObj.optString("AboutUsUrl", ""));
            getApiModel.setUserManualUrl(bObj.optString("ManualUrl", ""));

            GlobalUtils.getInstance().setAPIBaseUrl(getApiModel.getBaseUrl());
            GlobalUtils.getInstance().setAboutUsUrl(getApiModel.getAboutUsUrl());
            GlobalUtils.getInstance().setUserManualUrl(getApiModel.getUserManualUrl());

            // Verification is sent only after the URLs from this reply are stored. An exception
            // anywhere above is logged, and the chain stops before this call.
            verifyMobileNo(mobileNumber);
        } catch (Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }

    @Override
    public void onFailed(String message, int responseCode, int tag) {
        try {
            // Every failure, whatever its tag, shows the server's message to the user.
            showMsg(message);
        } catch (Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }

    private void handleVerifyMobile(Object content) throws JSONException {
        JSONObject bObj = (JSONObject) content;
        GlobalUtils.getInstance().setAPIKey(bObj.optString("APIKey", ""));
        GlobalUtils.getInstance().setAPISecrat(bObj.optString("APISecret", ""));

        Intent intent = new Intent(this, Act_Auth_OTP.class);
        // getInt throws JSONException when UserType is missing or not numeric. onSuccess then logs
        // it and the OTP screen is not opened, although the key and secret were already stored
        // above.
        intent.putExtra("UserType", bObj.getInt("UserType"));
        intent.putExtra("MobileNo", mobileNumber);
        this.startActivity(intent);
        // Finishing removes this screen from the back stack, so Act_Auth_OTP comes back here by
        // starting a new instance.
        finish();
    }

    private void verifyMobileNo(String mobileNo) throws JSONException {
        WebApiHandler.getInstance().verifyMobile(mobileNo, 0,
                this);
    }

    private void GetApiUrlCall() throws JSONException {
        WebApiHandler.getInstance().getAPIUrl(REQ_GETAPI_CALL,
                this);
    }



    @Override
    public void onBackPressed() {
        // Back ends the whole process instead of returning to an earlier screen.
        System.exit(0);
    }
}
