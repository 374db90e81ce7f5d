/*
 * Shows a four-digit PIN pad that either sets up a new MPIN or checks an entered one against the
 * stored value. Digits from the on-screen keys build up in a hidden edit field. Its text watcher
 * shows them as filled circles and runs checkMpin as soon as four digits are present; the IME
 * enter/done action and the enter image run the same check. With no MPIN saved, the first four
 * digits are held in pinValue and the pad resets for a matching second entry, and only then are
 * the flag and value written through PreferenceHelper. On success the screen finishes, first
 * starting Act_Main with the incoming extras when the launching intent asked for it.
 */
package com.Renvenix.MuApp;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renvenix.MuApp.listener.onAlertCallbackListener;
import com.Renvenix.MuApp.utils.AppEditText;
import com.Renvenix.MuApp.utils.AppText;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.PSDialogUtils;
import com.Renvenix.MuApp.utils.PreferenceHelper;

public class Act_Mpin extends BaseActivity implements TextWatcher, View.OnClickListener,
        TextView.OnEditorActionListener {
    private AppEditText edtHiddenPIN;
    private AppText txtPinView;
    /**
     * Setup state: empty means the next four digits are the first entry, non-empty means they must
     * match this stored first entry; the back key clears it.
     */
    private String pinValue;
    public static final String IS_REQUIRE_MAIN_ACTIVITY_OPEN = "isRequireMainActivityOpen";
    private boolean isRequireMainActivityOpen;
    private boolean isRequireExtraNotificationOpen;
    private Intent mIntent;
    private RelativeLayout rlMpinContentAnimation;

    private View txtTitleBorder;
    private AppText txtTitle;
    private AppText txtForgotMpin;
    private AppText txtMsgPIN;
    public static final String IS_FROM_AUTHENTICATION_ACTIVITY = "isFromAuthenticationActivity";
    private boolean isFromAuthenticationActivity;

    private AlertDialog alertDialog;
    private AlertDialog.Builder alertDialogBuilder;
    /**
     * One masking symbol drawn in txtPinView per entered digit.
     */
    private String fillCircle = "\u25CF";
    private ImageView imgBackSpace;

    private ImageView imgEnter;
    /**
     * Static, so shared by every instance and readable from other classes: set true in onResume
     * and false again in closeActivity and onDestroy.
     */
    public static boolean isOpen = false;

    private AppText[] txtKeyboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mpin);
        // Order matters: views must exist before postInitViews touches them, and listeners are
        // attached last, so the setText("") in postInitViews does not reach afterTextChanged and
        // start a PIN check.
        initVariables();
        initViews();
        postInitViews();
        addListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOpen = true;
    }

    /**
     * Method is used for initialize the variables.
     */
    public void initVariables() {

        this.isRequireMainActivityOpen = false;
        this.isRequireExtraNotificationOpen = false;
        isFromAuthenticationActivity = false;
        // Must run before any PreferenceHelper read, including the IsMpinSet lookups in
        // postInitViews and validate.
        PreferenceHelper.init(getApplicationContext());

        this.mIntent = getIntent();
        if (this.mIntent != null) {
            // Each flag keeps false when its extra is absent.
            this.isRequireMainActivityOpen = this.mIntent.getBooleanExtra(IS_REQUIRE_MAIN_ACTIVITY_OPEN,
                    this.isRequireMainActivityOpen);
            this.isRequireExtraNotificationOpen = this.mIntent.getBooleanExtra("EXTRA_KEY_OPEN_NPTIFICATION",
                    this.isRequireExtraNotificationOpen);

            this.isFromAuthenticationActivity = this.mIntent.getBooleanExtra(IS_FROM_AUTHENTICATION_ACTIVITY,
                    this.isFromAuthenticationActivity);

        }
        pinValue = "";
    }

    /**
     * Method is used for initialize the view.
     */
    public void initViews() {
        this.rlMpinContentAnimation = (RelativeLayout) findView(R.id.rlMpinContentAnimation);
        this.txtTitle = (AppText) findView(R.id.txtTitle);
        this.txtMsgPIN = (AppText) findView(R.id.txtMsgPIN);
        this.txtForgotMpin = (AppText) findView(R.id.txtForgotMpin);

        this.txtPinView = (AppText) findView(R.id.txtPIN);
        this.edtHiddenPIN = (AppEditText) findView(R.id.edtHiddenPIN);
        this.txtTitleBorder = findView(R.id.txtTitleBorder);

        // Keyboard
        this.txtKeyboard = new AppText[10];
        this.txtKeyboard[0] = (AppText) findView(R.id.txtKeyboard1);
        this.txtKeyboard[1] = (AppText) findView(R.id.txtKeyboard2);
        this.txtKeyboard[2] = (AppText) findView(R.id.txtKeyboard3);
        this.txtKeyboard[3] = (AppText) findView(R.id.txtKeyboard4);
        this.txtKeyboard[4] = (AppText) findView(R.id.txtKeyboard5);
        this.txtKeyboard[5] = (AppText) findView(R.id.txtKeyboard6);
        this.txtKeyboard[6] = (AppText) findView(R.id.txtKeyboard7);
        this.txtKeyboard[7] = (AppText) findView(R.id.txtKeyboard8);
        this.txtKeyboard[8] = (AppText) findView(R.id.txtKeyboard9);
        this.txtKeyboard[9] = (AppText) findView(R.id.txtKeyboard0);

        this.imgBackSpace = (ImageView) findView(R.id.imgBackSpace);
        this.imgEnter = (ImageView) findView(R.id.imgEnter);

    }

    private View findView(int id) {
        return findViewById(id);
    }

    /**
     * Method is post initialize of the view.
     */
    private void postInitViews() {
        // Clears the field and sets the save message first; postInitViewsPin then replaces the
        // message and visibility when an MPIN already exists.
        postInitViewsRePin(false, false);
        postInitViewsPin(PreferenceHelper.getBoolean("IsMpinSet"));
    }

    private void postInitViewsPin(boolean isMpinSet) {

        this.txtForgotMpin.setVisibility(isMpinSet ? View.VISIBLE : View.GONE);
        this.txtMsgPIN.setVisibility(isMpinSet ? View.GONE : View.VISIBLE);
        this.txtMsgPIN.setText(isMpinSet ? R.string.msg_mpin_verify : R.string.msg_mpin_save);

    }

    private void postInitViewsRePin(boolean isRequireReconfirm, boolean isRequireAnimaion) {
        // The field is emptied just below, so there is nothing to delete.
        this.imgBackSpace.setEnabled(false);
        // After addListeners this fires afterTextChanged with length 0, which re-enables the digit
        // keys.
        this.edtHiddenPIN.setText("");
        setPinViewText(this.edtHiddenPIN.getText().toString());

        this.txtMsgPIN.setText(getResources().getString(
                isRequireReconfirm ? R.string.msg_mpin_save_confirmation : R.string.msg_mpin_save));
        if (isRequireAnimaion) {
            showSwipeAnimation(this.rlMpinContentAnimation);
        }
    }

    private void setOnClickListener(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    /**
     * Method is used for add the listeners.
     */
    public void addListeners() {
        setOnClickListener(this.txtKeyboard);
        setOnClickListener(this.txtTitleBorder, this.txtTitle, this.imgBackSpace, this.imgEnter, this.txtMsgPIN,
                this.txtForgotMpin, findView(R.id.llMpin),
                findView(R.id.rlMpinContent), findView(R.id.llMpinContentPart),
                findView(R.id.llMpinContentkeyboard));

        this.edtHiddenPIN.setOnEditorActionListener(this);
        this.edtHiddenPIN.addTextChangedListener(this);
    }

    /**
     * Returns true only when the field holds a PIN ready to save or verify. Setup example:
     * entering 1234 stores pinValue "1234", resets the pad with a slide and returns false;
     * entering 1234 again returns true, while 1243 shows the mismatch toast. "0000" is refused in
     * both modes.
     */
    private boolean validate() {
        if (this.edtHiddenPIN.getText().length() != 4) {
            // The error text depends on whether this is the first entry or the confirmation.
            GlobalUtils.getInstance().showToast(getString(TextUtils.isEmpty(pinValue) ?
                    R.string.error_mpin : R.string.error_re_mpin));
            return false;
        } else if (this.edtHiddenPIN.getText().toString().equalsIgnoreCase("0000")) {
            GlobalUtils.getInstance().showToast(getString(R.string.error_mpin_verification));
            return false;
        }

        if (!PreferenceHelper.getBoolean("IsMpinSet")) {
            // Re-confirmation
            if (TextUtils.isEmpty(pinValue)) {
                pinValue = this.edtHiddenPIN.getText().toString();
                postInitViewsRePin(true, true);
                return false;
            }

            if (!this.edtHiddenPIN.getText().toString().equals(pinValue)) {
                GlobalUtils.getInstance().showToast(getString(R.string.error_mpin_re_mpin));
                return false;
            }
        }

        return true;
    }

    private boolean validatePIN() {
        // Exact string match against the saved MpinValue.
        if (!this.edtHiddenPIN.getText().toString().equals(PreferenceHelper.getString("MpinValue"))) {
            GlobalUtils.getInstance().showToast(getString(R.string.error_mpin_verification));
            return false;
        }
        return true;
    }

    private void allowClickKB(boolean enable) {
        for (int i = 0; i < txtKeyboard.length; i++) {
            txtKeyboard[i].setEnabled(enable);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtKeyboard0:
            case R.id.txtKeyboard1:
            case R.id.txtKeyboard2:
            case R.id.txtKeyboard3:
            case R.id.txtKeyboard4:
            case R.id.txtKeyboard5:
            case R.id.txtKeyboard6:
            case R.id.txtKeyboard7:
            case R.id.txtKeyboard8:
            case R.id.txtKeyboard9:
                // Besides this check, afterTextChanged disables the digit keys once four digits
                // are present.
                if (this.edtHiddenPIN.getText().length() <= 4) {
                    String pin = this.edtHiddenPIN.getText().toString().trim()
                            .concat(((AppText) view).getText().toString());
                    // setText runs afterTextChanged at once, so on the fourth digit checkMpin
                    // happens before the selection and circles are updated.
                    this.edtHiddenPIN.setText(pin.trim());
                    this.edtHiddenPIN.setSelection(this.edtHiddenPIN.getText().length());
                    setPinViewText(this.edtHiddenPIN.getText().toString());
                }
                break;

            case R.id.imgBackSpace:
                if (this.edtHiddenPIN.getText().length() > 0) {
                    String pin = this.edtHiddenPIN.getText().toString().trim();
                    // Drops the last digit; the length check above keeps this from running on an
                    // empty field.
                    pin = pin.substring(0, pin.length() - 1);
                    this.edtHiddenPIN.setText(pin);
                    this.edtHiddenPIN.setSelection(this.edtHiddenPIN.getText().length());
                    setPinViewText(this.edtHiddenPIN.getText().toString());
                }
                break;
            case R.id.imgEnter:
                // Check MPIN
                checkMpin();
                break;

            case R.id.txtForgotMpin:
                showAlertLogOut();
                break;

        }

    }

    /**
     * Method is called back when press on the enter button of keyboard
     */
    @Override
    public boolean onEditorAction(TextView textView, int imeActionId, KeyEvent event) {
        // event is null for a plain IME action, hence the null check; either an enter key or DONE
        // triggers the check. Returning false leaves default handling in place.
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || imeActionId == EditorInfo.IME_ACTION_DONE) {

            checkMpin();
        }
        return false;
    }

    /**
     * Setup path writes the IsMpinSet flag and then the value; verify path finishes only when
     * validatePIN matches.
     */
    private void checkMpin() {
        if (validate()) {
            if (!PreferenceHelper.getBoolean("IsMpinSet")) {
                // Save data
                PreferenceHelper.putBoolean("IsMpinSet", true);
                PreferenceHelper.putString("MpinValue", this.edtHiddenPIN.getText().toString());
                closeActivity(true);

            } else {

                if (validatePIN()) {
                    closeActivity(true);
                }

            }
        }
    }

    private void closeActivity(boolean isSuccess) {

        if (this.isRequireMainActivityOpen) {
            Intent intent = new Intent(this, Act_Main.class);
            // Passes every incoming extra on to Act_Main.
            if (this.mIntent != null && this.mIntent.getExtras() != null) {
                intent.putExtras(this.mIntent.getExtras());
            }
            // When coming from authentication, Act_Main starts a fresh task with the old one
            // cleared and no transition animation.
            if (this.isFromAuthenticationActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(intent);
        }

        // Runs whether or not Act_Main was started.
        finish();
        isOpen = false;
    }

    @Override
    protected void onDestroy() {
        isOpen = false;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // During the confirmation step, back returns to the first entry instead of leaving.
            if (!TextUtils.isEmpty(pinValue)) {
                pinValue = "";
                postInitViewsRePin(false, true);
                return true;
            }
            // Leaving without entering the MPIN is not permitted once it is set.
            if (PreferenceHelper.getBoolean("IsMpinSet")) {
                // With an MPIN set, back is consumed so the screen stays.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showSwipeAnimation(View view) {

        // Slides the view in from one width to the right over 500 ms; fillAfter keeps it at the
        // end position.
        TranslateAnimation animationRight = new TranslateAnimation(view.getWidth(), 0, 0, 0);
        animationRight.setDuration(500);
        animationRight.setFillAfter(true);
        view.startAnimation(animationRight);

    }

    public void showAlertLogOut() {
        PSDialogUtils.getInstance().showAlertDialog(this, "Confirmation",
                "This process require Login, are you sure want to Re-Login?", "Confirm", "Cancel", true,
                new onAlertCallbackListener() {

                    @Override
                    public void onPositive() {

                        try {
                            // Logout and the request code come from BaseActivity; any exception is
                            // only logged.
                            Logout(REQ_LOGOUT_FROM_MPINACTIVITY);
                        } catch (Exception e) {
                            GlobalUtils.getInstance().logStackTrace(e);
                        }

                    }

                    @Override
                    public void onNegative() {

                    }
                });
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires the check as soon as four digits are present, from key taps or typed input.
        if (this.edtHiddenPIN.length() == 4) {
            checkMpin();
        }
        // Digit keys are disabled at exactly four digits; backspace is usable whenever any digit
        // exists.
        allowClickKB(edtHiddenPIN.length() != 4);
        this.imgBackSpace.setEnabled(this.edtHiddenPIN.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    private void setPinViewText(String pin) {
        String hiddenPin = "";
        if (pin.length() > 0) {
            // Caps the display at four circles, so longer text still shows four.
            int length = Math.min(4, pin.length());
            for (int i = 0; i < length; i++) {
                hiddenPin += fillCircle;
            }
        }
        this.txtPinView.setText(hiddenPin);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
