/*
 * Drives the member and merchant login screens, member registration and password reset through
 * their real buttons and fields, against the portal that PortalTestSupport.setUp starts and resets
 * to its seed data before each test. Problems caught on the screen are read back from the Snackbar
 * right after a click. Portal answers are awaited by idling the main looper until the screen
 * finishes or an alert dialog shows the portal's result text.
 */
package com.tordeza.merchantapp.shang;

import static com.tordeza.merchantapp.shang.PortalTestSupport.dialogMessage;
import static com.tordeza.merchantapp.shang.PortalTestSupport.snackbarText;
import static com.tordeza.merchantapp.shang.PortalTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.tordeza.merchantapp.IPSstandard.R;
import com.tordeza.merchantapp.shang.support.MerchantProfile;
import com.tordeza.merchantapp.shang.support.ShangAPI;
import com.tordeza.merchantapp.shang.support.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Log in, register a member, forgot password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        // Must run before ShangAPI.getInstance below, because it clears the singleton that
        // getInstance would otherwise hand back with a previous test's Context.
        PortalTestSupport.setUp();
        // the app's first screen, which the portal calls keep as their context
        ShangAPI.getInstance(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /**
     * Sets the text directly rather than simulating key presses, so input filters or watchers on
     * the field see only the final value.
     */
    private void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The dialog appears only once the portal has answered, so the null check keeps dialogMessage
     * from being called before any dialog exists. Matching the exact message also skips an older
     * dialog that is still the latest.
     */
    private void waitForDialog(String message) throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && dialogMessage().equals(message));
    }

    @Test
    public void memberAndMerchantLogIn() throws Exception {
        final MemberLoginActivity member = Robolectric.buildActivity(MemberLoginActivity.class).setup().get();
        // With both fields empty the click shows a Snackbar; snackbarText idles the looper once
        // and reads it without waiting for the portal.
        member.findViewById(R.id.btn_login).performClick();
        assertEquals("Please fill in Email / User Name", snackbarText(member));
        type(member, R.id.et_username, "member@mail.test");
        type(member, R.id.et_password, "member123");
        member.findViewById(R.id.btn_login).performClick();
        // A successful login closes the screen; waitFor idles the looper in 10 ms steps for up to
        // 15 seconds before failing.
        waitFor(member::isFinishing);
        assertTrue(new UserProfile(member).isLogin());
        assertFalse(new MerchantProfile(member).isLogin());

        final MerchantLoginActivity merchant = Robolectric.buildActivity(MerchantLoginActivity.class).setup().get();
        assertEquals(View.GONE, merchant.findViewById(R.id.btn_register).getVisibility());
        // The merchant logs in with a user name rather than an email; only MerchantProfile is
        // checked afterwards.
        type(merchant, R.id.et_username, "shangbakery");
        type(merchant, R.id.et_password, "merchant123");
        merchant.findViewById(R.id.btn_login).performClick();
        waitFor(merchant::isFinishing);
        assertTrue(new MerchantProfile(merchant).isLogin());
    }

    @Test
    public void wrongPasswordShowsThePortalsMessage() throws Exception {
        MemberLoginActivity login = Robolectric.buildActivity(MemberLoginActivity.class).setup().get();
        type(login, R.id.et_username, "member@mail.test");
        type(login, R.id.et_password, "guess");
        login.findViewById(R.id.btn_login).performClick();
        waitForDialog("Invalid user name or password.");
        // A refused login leaves the screen open and stores no member session.
        assertFalse(login.isFinishing());
        assertFalse(new UserProfile(login).isLogin());

        login.findViewById(R.id.btn_forgotPassword).performClick();
        // getNextStartedActivity removes each started Intent from Robolectric's queue, so checking
        // right after each click ties each Intent to its button.
        assertEquals(ForgotPasswordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.btn_register).performClick();
        assertEquals(MemberRegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerAMemberThenLoggedIn() throws Exception {
        final MemberLoginActivity login = Robolectric.buildActivity(MemberLoginActivity.class).setup().get();
        final MemberRegisterActivity register = Robolectric.buildActivity(MemberRegisterActivity.class).setup().get();
        type(register, R.id.et_email, "siti@mail.test");
        register.findViewById(R.id.btn_register).performClick();
        // The email is filled but the name is not, so the name check is the one reported.
        assertEquals("Please fill in Name", snackbarText(register));

        type(register, R.id.et_name, "Siti");
        type(register, R.id.et_mobile, "60134445555");
        register.findViewById(R.id.et_dob).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 appears as 05 in the field's
        // day-month-year text asserted below.
        date.updateDate(1990, 4, 17);
        PortalTestSupport.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("17-05-1990", ((EditText) register.findViewById(R.id.et_dob)).getText().toString());
        type(register, R.id.et_password, "secret1");
        type(register, R.id.et_confirmPassword, "secret2");
        // The mismatch is caught on the screen before any portal call, so the Snackbar can be read
        // at once.
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("Password and Confirm Password not match", snackbarText(register));

        type(register, R.id.et_confirmPassword, "secret1");
        register.findViewById(R.id.btn_register).performClick();
        waitFor(register::isFinishing);
        // Registering closes the earlier login screen as well as the register screen.
        assertTrue(login.isFinishing());
        UserProfile up = new UserProfile(register);
        assertTrue(up.isLogin());
        assertEquals("siti@mail.test", up.getEmail());

        // the same email again is refused
        MemberRegisterActivity again = Robolectric.buildActivity(MemberRegisterActivity.class).setup().get();
        for (int id : new int[]{R.id.et_name, R.id.et_mobile, R.id.et_dob, R.id.et_password, R.id.et_confirmPassword}) {
            type(again, id, "x1x1x1");
        }
        type(again, R.id.et_email, "siti@mail.test");
        again.findViewById(R.id.btn_register).performClick();
        waitForDialog("This email has been registered.");
    }

    @Test
    public void forgotPassword() throws Exception {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        forgot.findViewById(R.id.btn_resetPassword).performClick();
        assertEquals("Please fill in Email Address", snackbarText(forgot));
        type(forgot, R.id.et_email, "nobody@mail.test");
        forgot.findViewById(R.id.btn_resetPassword).performClick();
        // An unknown email gets the portal's refusal in a dialog, not a Snackbar.
        waitForDialog("This email is not registered.");
        type(forgot, R.id.et_email, "member@mail.test");
        forgot.findViewById(R.id.btn_resetPassword).performClick();
        // The success message repeats the address, so this exact text also shows that the seeded
        // member's email was accepted.
        waitForDialog("A new password has been sent to member@mail.test.");
    }
}
