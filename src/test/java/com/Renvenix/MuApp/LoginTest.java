/*
 * Drives the sign-in screens end to end: the mobile-number screen, the OTP screen that its click
 * opens, and the MPIN screen that a right code opens. Each test chains the screens by building the
 * next activity from the intent the previous one started, so the extras it passes along are
 * checked as well. The helpers read the test server's data for the code it issued to a number.
 * That way no test depends on a fixed OTP value. Shared state such as the token, the society list
 * and the saved preferences is checked after each step.
 */
package com.Renvenix.MuApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Register device, OTP and MPIN screens against the server stand-in.
 */
public class LoginTest extends AppTestBase {


    /**
     * Builds a fresh mobile-number screen, types the number and presses Register; callers then
     * check the toast, the alert or the intent it started.
     */
    private Act_Auth_Mobile register(String mobile) {
        Act_Auth_Mobile register = Robolectric.buildActivity(Act_Auth_Mobile.class).setup().get();
        ((EditText) register.findViewById(R.id.edtMobileNumber)).setText(mobile);
        register.findViewById(R.id.btnRegister).performClick();
        return register;
    }

    /**
     * Chains the two screens: the intent the Register click started becomes the OTP activity's
     * launch intent, so MobileNo and UserType reach it as the app would pass them.
     */
    private Act_Auth_OTP otpScreen(String mobile) {
        return Robolectric.buildActivity(Act_Auth_OTP.class, nextStarted(register(mobile))).setup().get();
    }

    /**
     * Types the code and presses send; an empty or short code is rejected on the screen, while a
     * four-digit code goes to the server.
     */
    private static void verify(Act_Auth_OTP otp, String code) {
        ((EditText) otp.findViewById(R.id.edtOTPCode)).setText(code);
        otp.findViewById(R.id.btnAcSend).performClick();
    }


    @Test
    public void registerDeviceChecksTheNumber() {
        // An empty field is refused with a toast before any request; the same screen is then
        // reused for the next two cases.
        Act_Auth_Mobile screen = register("");
        assertEquals("Please enter mobile number", ShadowToast.getTextOfLatestToast());
        idle(500);
        ((EditText) screen.findViewById(R.id.edtMobileNumber)).setText("98765");
        screen.findViewById(R.id.btnRegister).performClick();
        assertEquals("Invalid Mobile Number", ShadowToast.getTextOfLatestToast());
        idle(500);
        ((EditText) screen.findViewById(R.id.edtMobileNumber)).setText("9000000001");
        screen.findViewById(R.id.btnRegister).performClick();
        // A well-formed ten-digit number the server does not know gets an alert rather than a
        // toast, and no OTP screen is started.
        assertEquals("This mobile number is not registered with the union.", alertMessage());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // No code was issued for the refused number, so the check stopped before an OTP was
        // generated.
        assertNull(server.otp("9000000001"));
    }

    @Test
    public void signInStoresTheTokenAndOpensMainAfterMpin() {
        Intent toOtp = nextStarted(register("9876543211"));
        // The user type comes from the server's reply for this number and is forwarded to the OTP
        // screen as an extra.
        assertEquals(2, toOtp.getIntExtra("UserType", 0));
        assertEquals("9876543211", toOtp.getStringExtra("MobileNo"));
        Act_Auth_OTP otp = Robolectric.buildActivity(Act_Auth_OTP.class, toOtp).setup().get();

        verify(otp, server.otp("9876543211"));
        Intent toMpin = nextStarted(otp);
        // The OTP screen closes itself once it hands over to MPIN, so Back cannot return to it.
        assertTrue(otp.isFinishing());
        assertFalse(GlobalUtils.getInstance().getToken().isEmpty());
        assertEquals("Suresh Desai", PreferenceHelper.getString("UserName", ""));
        // The notification counter is loaded during sign-in, before the MPIN is set.
        assertEquals(1, PreferenceHelper.getInt("PREF_NOTI_COUNTER", -1));
        assertEquals("1", GlobalUtils.getInstance().getSelectedCompany().id);
        assertEquals(4, GlobalUtils.getInstance().getSocietyList().size());
        assertEquals("1001-Alindra Dudh Mandli", GlobalUtils.getInstance().getSocietyList().get(0).name);

        Act_Mpin mpin = Robolectric.buildActivity(Act_Mpin.class, toMpin).setup().get();
        // The first four digits set the MPIN; after the pause the screen asks for them again, and
        // the matching second entry confirms.
        typeMpin(mpin, "1234");
        idle(1000);
        typeMpin(mpin, "1234");
        Intent toMain = nextStarted(mpin);
        assertEquals(Act_Main.class.getName(), toMain.getComponent().getClassName());
        // The flag is tested bit by bit because the intent can carry other flags; with CLEAR_TASK
        // set, Back from the main screen cannot reach the sign-in screens.
        assertTrue((toMain.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("1234", PreferenceHelper.getString("MpinValue", ""));
    }

    @Test
    public void otpScreenChecksTheCode() {
        Act_Auth_OTP otp = otpScreen("9876543210");
        verify(otp, "");
        assertEquals("Please enter verification code.", ShadowToast.getTextOfLatestToast());
        idle(500);
        verify(otp, "123");
        assertEquals("Invalid verification code.", ShadowToast.getTextOfLatestToast());
        idle(500);
        String right = server.otp("9876543210");
        // Picks a four-digit code sure to differ from the issued one: if the right code is "1000"
        // it sends "1001", otherwise "1000".
        verify(otp, right.equals("1000") ? "1001" : "1000");
        assertEquals("Invalid verification code.", alertMessage());
        assertNull(shadowOf(otp).getNextStartedActivity());
        // A refused code leaves the token empty, so nothing of the session is stored.
        assertEquals("", GlobalUtils.getInstance().getToken());
    }

    @Test
    public void resendIssuesANewCodeAndKeys() {
        Act_Auth_OTP otp = otpScreen("9876543210");
        String oldKey = GlobalUtils.getInstance().getAPIKey();
        otp.findViewById(R.id.lvResend).performClick();
        // Resend is only observed through the API key changing, so the test waits for that before
        // typing the newest code issued for the number.
        waitFor(() -> !GlobalUtils.getInstance().getAPIKey().equals(oldKey));
        idle(500);
        verify(otp, server.otp("9876543210"));
        assertEquals(Act_Mpin.class.getName(), nextStarted(otp).getComponent().getClassName());
        assertEquals(2, GlobalUtils.getInstance().getCompanyList().size());
    }

    @Test
    public void userWithoutCompaniesIsTurnedBack() {
        Act_Auth_OTP otp = otpScreen("9123456780");
        verify(otp, server.otp("9123456780"));
        // A user with no companies is stopped after a correct code: the error alert shows and the
        // token is cleared rather than kept.
        assertEquals(otp.getString(R.string.error_company), alertMessage());
        assertEquals("", GlobalUtils.getInstance().getToken());
        // Pressing OK on that alert finishes the OTP screen without opening MPIN.
        dialog().findViewById(R.id.btnOk).performClick();
        assertTrue(otp.isFinishing());
        assertNull(shadowOf(otp).getNextStartedActivity());
    }

    @Test
    public void mpinRefusesZerosAndAMismatch() {
        Act_Auth_OTP otp = otpScreen("9876543210");
        verify(otp, server.otp("9876543210"));
        Act_Mpin mpin = Robolectric.buildActivity(Act_Mpin.class, nextStarted(otp)).setup().get();
        TextView msg = mpin.findViewById(R.id.txtMsgPIN);
        assertEquals(mpin.getString(R.string.msg_mpin_save), msg.getText().toString());

        // An all-zero MPIN is refused on first entry, and the message stays on the set prompt
        // instead of moving to confirmation.
        typeMpin(mpin, "0000");
        assertEquals(mpin.getString(R.string.error_mpin_verification), ShadowToast.getTextOfLatestToast());
        assertEquals(mpin.getString(R.string.msg_mpin_save), msg.getText().toString());
        // Four backspaces clear the four typed digits so that the next entry starts from an empty
        // field.
        for (int i = 0; i < 4; i++)
            mpin.findViewById(R.id.imgBackSpace).performClick();

        typeMpin(mpin, "1234");
        idle(1000);
        assertEquals(mpin.getString(R.string.msg_mpin_save_confirmation), msg.getText().toString());
        // A confirmation that differs from the first entry is refused, and the MPIN is not marked
        // as set.
        typeMpin(mpin, "4321");
        assertEquals(mpin.getString(R.string.error_mpin_re_mpin), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mpin).getNextStartedActivity());
        assertFalse(PreferenceHelper.getBoolean("IsMpinSet", false));

        for (int i = 0; i < 4; i++)
            mpin.findViewById(R.id.imgBackSpace).performClick();
        // The screen stays in the confirmation step after a mismatch, so typing the first MPIN
        // again completes it without re-entering it twice.
        typeMpin(mpin, "1234");
        assertEquals(Act_Main.class.getName(), nextStarted(mpin).getComponent().getClassName());
        assertTrue(PreferenceHelper.getBoolean("IsMpinSet", false));
    }
}
