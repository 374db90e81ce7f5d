/*
 * Verifies the code sent to a mobile number, then walks a chain of requests before opening the
 * MPIN screen. A submit checks for a four-character code and sends it with tag 0. The reply stores
 * the token and user details and calls getCompanyList, whose result is fed back into onSuccess or
 * onFailed under companyRequestCode. A company success requests the notification count, and that
 * reply, or its failure, leads to Act_Mpin. The resend row re-sends the number through
 * verifyMobile with resendRequestCode, which refreshes the stored key and secret.
 */
package com.Renvenix.MuApp;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Renvenix.MuApp.listener.onAlertCallbackListener;
import com.Renvenix.MuApp.listener.onCommonListener;
import com.Renvenix.MuApp.utils.AppButton;
import com.Renvenix.MuApp.utils.AppEditText;
import com.Renvenix.MuApp.utils.AppText;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.Internet;
import com.Renvenix.MuApp.utils.PreferenceHelper;
import com.Renvenix.MuApp.webapi.WebApiHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_Auth_OTP extends BaseActivity {
    AppButton sendButton;
    AppEditText otpInput;
    AppText titleText;
    AppText resendInfoText;
    AppText resendText;
    LinearLayout resendLayout;
    String otpCode;
    String mobileNumber;
    /**
     * Taken from the UserType extra, and 0 when that extra is absent. It is sent along with the
     * code and stored on success.
     */
    int userType;

    /**
     * Request tags that onSuccess and onFailed dispatch on, next to 0 for code verification and
     * the inherited companyRequestCode.
     */
    final int resendRequestCode = 101;
    final int notificationCountRequestCode = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_authenticate_account);
        sendButton = (AppButton) findViewById(R.id.btnAcSend);
        resendText = (AppText) findViewById(R.id.tvResend);
        otpInput = (AppEditText) findViewById(R.id.edtOTPCode);
        titleText = (AppText) findViewById(R.id.textView1);
        resendInfoText = (AppText) findViewById(R.id.textViewResend);
        resendLayout = (LinearLayout) findViewById(R.id.lvResend);
        PreferenceHelper.init(getApplicationContext());
        // Each visit clears the stored MPIN flag and value, so a fresh authentication keeps no
        // earlier MPIN in these preferences.
        PreferenceHelper.putBoolean("IsMpinSet", false);
        PreferenceHelper.putString("MpinValue", "");



        titleText.setText("Authenticate Account");
        otpInput.setHint("Enter verification code");
        sendButton.setText("Verify");

        Intent gotIt = getIntent();
        if (gotIt != null) {
            if (gotIt.hasExtra("UserType")) {
                userType = gotIt.getIntExtra("UserType", 0);
            }
            if (gotIt.hasExtra("MobileNo")) {
                // Without the MobileNo extra this stays null, and verifyOTP and resendOTP still
                // send it.
                mobileNumber = gotIt.getStringExtra("MobileNo");
            }
        }

        // OR-ing in the underline flag keeps the text's existing paint flags.
        resendText.setPaintFlags(resendText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        resendText.setText("Resend");

        this.otpInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    onVerifyOTP();
                }
                return false;
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVerifyOTP();
            }
        });

        // The click is taken on the whole resend row, not only on its text.
        resendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResendOTP();
            }
        });
    }

    @Override
    public void onSuccess(Object content, int tag) {
        Exception e;
        // Tag 0 handles the code reply. resendRequestCode stores fresh keys. companyRequestCode,
        // reached through the getCompanyList listener, starts the count request.
        // notificationCountRequestCode stores the count and opens the MPIN screen. Other tags are
        // ignored. Errors from the tag-0 and count branches are logged at the end; the other
        // branches log their own.
        if (tag != 0) {
            if (tag != notificationCountRequestCode) {
                if (tag == resendRequestCode) {
                    try {
                        handleResendOTP(content);
                        return;
                    } catch (Exception ex) {
                        GlobalUtils.getInstance().logStackTrace(ex);
                        return;
                    }
                }
                if (tag != companyRequestCode) {
                    return;
                }
                try {
                    GetNotificationCounter();
                    return;
                } catch (Exception ex) {
                    GlobalUtils.getInstance().logStackTrace(ex);
                    return;
                }
            }
            try {
                // A count that is not an Integer throws ClassCastException here, so openMpin is
                // skipped and the user stays on this screen.
                handleNotificationCount(content);
                openMpin();
                return;
            } catch (Exception ex) {
                e = ex;
            }
        } else {
            try {
                handleVerifyOTP(content);
                return;
            } catch (Exception ex) {
                e = ex;
            }
        }
        GlobalUtils.getInstance().logStackTrace(e);
    }

    @Override
    public void onFailed(String message, int responseCode, int tag) {
        if (tag != 0) {
            // A failed count request still continues to the MPIN screen.
            if (tag == notificationCountRequestCode) {

                try {
                    openMpin();
                } catch (Exception e) {
                    GlobalUtils.getInstance().logStackTrace(e);
                    showMsg("There is something went wrong, Please try again.");
                }
                return;

            }
            // A company failure clears the token just stored and shows the message, and confirming
            // the alert finishes this screen. Tags 0 and resendRequestCode fall through to a plain
            // message, and any other tag is ignored.
            if (tag != resendRequestCode) {
                if (tag != companyRequestCode) {
                    return;
                }
                try {
                    GlobalUtils.getInstance().setToken("");
                    showMsg(message, new onAlertCallbackListener() {

                        @Override
                        public void onPositive() {
                            finish();
                        }

                        @Override
                        public void onNegative() {

                        }
                    });
                    return;
                } catch (Exception e) {
                    GlobalUtils.getInstance().logStackTrace(e);
                    showMsg("There is something went wrong, Please try again.");
                    return;
                }
            }
        }
        try {
            showMsg(message);
        } catch (Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
            showMsg("There is something went wrong, Please try again.");
        }
    }

    public void onVerifyOTP() {
        try {
            // Both controls are disabled for 500 ms, so repeated taps cannot overlap a verify and
            // a resend.
            resendText.setEnabled(false);
            sendButton.setEnabled(false);

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resendText.setEnabled(true);
                    sendButton.setEnabled(true);
                }
            }, 500);

            otpCode = otpInput.getText().toString().trim();
            // The code is trimmed first, so spaces alone count as empty. Exactly four characters
            // are accepted: " 1234 " becomes "1234" and is sent, while "123" shows the invalid
            // toast.
            if (otpCode == null || otpCode.length() <= 0) {
                GlobalUtils.getInstance().showToast("Please enter verification code.");
            } else if (otpCode.length() == 4) {
                if (Internet.isNetworkConnected(this)) {
                    verifyOTP(mobileNumber, otpCode);
                } else {
                    GlobalUtils.getInstance().showToast(getString(R.string.error_internet));
                }
            } else {
                GlobalUtils.getInstance().showToast("Invalid verification code.");
            }
        } catch (Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }

    public void onResendOTP() {
        try {
            resendText.setEnabled(false);
            sendButton.setEnabled(false);

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resendText.setEnabled(true);
                    sendButton.setEnabled(true);
                }
            }, 500);

            if (Internet.isNetworkConnected(this)) {
                // No format check is made; the number from the intent is re-sent as it is.
                resendOTP(mobileNumber);
            } else {
                GlobalUtils.getInstance().showToast(getString(R.string.error_internet));
            }
        } catch (Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }

    private void verifyOTP(String mobileNo, String otpCode) throws JSONException {
        WebApiHandler.getInstance().verifyOTP(mobileNo, otpCode, userType, 0,
                this);
    }

    private void resendOTP(String mobileNumber) throws JSONException {
        // Resend reuses the mobile verification request, whose reply on Act_Auth_Mobile carried
        // the key and secret. Here that reply goes to handleResendOTP.
        WebApiHandler.getInstance().verifyMobile(mobileNumber, resendRequestCode,
                this);
    }

    private void GetNotificationCounter() throws JSONException {
        WebApiHandler.getInstance().GetNotificationCount(notificationCountRequestCode, this);
    }

    public void handleNotificationCount(Object content) {
        PreferenceHelper.putInt("PREF_NOTI_COUNTER", (Integer) content);
    }

    private void handleVerifyOTP(Object content) throws JSONException {
        JSONObject bObj = (JSONObject) content;
        // The token and user name default to empty strings when absent. The mobile number and user
        // type come from the intent, not from the reply.
        GlobalUtils.getInstance().setToken(bObj.optString("Token", ""));
        GlobalUtils.getInstance().setUserName(bObj.optString("Username", ""));
        GlobalUtils.getInstance().setUserMobileNo(mobileNumber);
        GlobalUtils.getInstance().setUserType(userType);

        // Call Company API to get list of companies
        getCompanyList(new onCommonListener() {
            // A success is re-entered as companyRequestCode whatever tag the listener received.
            @Override
            public void onSuccess(Object content, int tag) {
                Act_Auth_OTP.this.onSuccess(content, companyRequestCode);
            }

            @Override
            public void onFailed(Object content, int tag) {
                // A company failure goes to onFailed with responseCode 0 and the content cast to
                // String. A failure tagged societyRequestCode is instead treated as a success, and
                // the chain continues.
                if (tag == companyRequestCode) {
                    Act_Auth_OTP.this.onFailed((String) content, 0, companyRequestCode);
                }
                if (tag == societyRequestCode) {
                    Act_Auth_OTP.this.onSuccess(content, companyRequestCode);
                }
            }
        });

    }

    private void handleResendOTP(Object content) {
        JSONObject bObj = (JSONObject) content;

        // Replaces the key and secret stored by Act_Auth_Mobile with the ones in the resend reply.
        // A missing key stores an empty string.
        GlobalUtils.getInstance().setAPIKey(bObj.optString("APIKey", ""));
        GlobalUtils.getInstance().setAPISecrat(bObj.optString("APISecret", ""));
    }

    private void openMpin() {
        startMpinActivity();
    }

    private void startMpinActivity() {
        // If Act_Mpin reports itself open, nothing is started and this screen is not finished.
        if (!Act_Mpin.isOpen) {
            Intent intent = new Intent(this, Act_Mpin.class);
            intent.putExtra("isRequireMainActivityOpen", true);
            intent.putExtra("isFromAuthenticationActivity", true);
            this.startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Act_Auth_Mobile finished itself before opening this screen, so back starts a fresh
        // instance of it and then closes this one.
        Intent intent = new Intent(this, Act_Auth_Mobile.class);
        this.startActivity(intent);

        finish();
    }
}
