/*
 * Drives the login screens end to end under Robolectric, with TDLib answered by StandIn, which
 * also hands out the codes each number's inbox got. Each test opens the splash, types into a field
 * and clicks with enter, then follows the activity each step starts through nextStarted, handing
 * that intent to open. The paths covered are a plain code login, a two-step password, registration
 * of a new number, a resent code, a too-short number and QR login. On success the tests check the
 * stored phone value in the preferences file named by SplashActivity.PHONE_NUMBER_KEY.
 */
package net.ralsadex.telegramwatch.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import net.ralsadex.telegramwatch.AppTestCase;
import net.ralsadex.telegramwatch.R;

import org.drinkless.tdlib.StandIn;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestCase {
    /**
     * In these tests MIA gets in with the code alone, while ANNA's account also asks for a
     * two-step password.
     */
    private static final String MIA = "+1 555 010 0001";
    private static final String ANNA = "+1 555 010 0002";

    /**
     * Opens the splash with IS_SECOND_START set to true. Every test except the last starts here.
     */
    private SplashActivity splash() {
        return open(SplashActivity.class, new Intent(app, SplashActivity.class).putExtra(SplashActivity.IS_SECOND_START, true));
    }

    /**
     * The text is set before the click, so the button's handler reads the new value.
     */
    private static void enter(android.app.Activity screen, int field, String text, int button) {
        ((EditText) screen.findViewById(field)).setText(text);
        screen.findViewById(button).performClick();
    }

    @Test
    public void phoneNumberThenCodeFromTheInboxReachesTheChats() {
        SplashActivity splash = splash();
        enter(splash, R.id.editTextNumber, MIA, R.id.buttonEnter);
        CheckCodeActivity codeScreen = open(CheckCodeActivity.class, nextStarted(CheckCodeActivity.class));

        enter(codeScreen, R.id.authCode, "00000", R.id.checkBtn);
        // The wrong code is refused asynchronously with a toast, so the test waits for one before
        // reading its text.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.error_code_error), ShadowToast.getTextOfLatestToast());

        // Read after the failed try, so this is still the code that was sent for MIA.
        String code = StandIn.lastCode(MIA);
        assertNotNull(code);
        enter(codeScreen, R.id.authCode, code, R.id.checkBtn);
        nextStarted(MainChatsActivity.class);
        // The empty default makes a missing entry fail the comparison instead of throwing.
        assertEquals(MIA, app.getSharedPreferences(SplashActivity.PHONE_NUMBER_KEY, 0).getString(SplashActivity.PHONE_NUMBER, ""));
    }

    /** Types the number and the code the inbox got; returns the splash that drives the login. */
    private SplashActivity numberAndCode(String phone) {
        SplashActivity splash = splash();
        enter(splash, R.id.editTextNumber, phone, R.id.buttonEnter);
        CheckCodeActivity codeScreen = open(CheckCodeActivity.class, nextStarted(CheckCodeActivity.class));
        // No check follows here, because the next screen depends on the account: a password, a
        // registration, or the chats.
        enter(codeScreen, R.id.authCode, StandIn.lastCode(phone), R.id.checkBtn);
        return splash;
    }

    @Test
    public void twoStepPasswordIsAskedAndAWrongOneRefused() {
        numberAndCode(ANNA);
        CheckPasswordAcrivity passwordScreen = open(CheckPasswordAcrivity.class, nextStarted(CheckPasswordAcrivity.class));
        enter(passwordScreen, R.id.authCode, "guess", R.id.checkBtn);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        enter(passwordScreen, R.id.authCode, "mum-secret", R.id.checkBtn);
        nextStarted(MainChatsActivity.class);
    }

    @Test
    public void newNumberRegistersWithItsNames() {
        String phone = "+1 555 010 0099";
        SplashActivity splash = numberAndCode(phone);
        // The intent is kept, because receiveResult below must be given the same intent the splash
        // started.
        Intent registration = nextStarted(RegistrationActivity.class);
        RegistrationActivity names = open(RegistrationActivity.class, registration);
        ((EditText) names.findViewById(R.id.editTextName)).setText("Leo");
        enter(names, R.id.editTextLastName, "Stone", R.id.registrationButton);
        // Robolectric does not return the names screen's result to the splash by itself. This line
        // hands over its result code and intent as the answer to that start.
        shadowOf(splash).receiveResult(registration, shadowOf(names).getResultCode(), shadowOf(names).getResultIntent());
        nextStarted(MainChatsActivity.class);
        // Zero would mean no account was made for the new number.
        assertTrue(StandIn.userId(phone) != 0);
    }

    @Test
    public void resentCodeReplacesTheFirst() {
        SplashActivity splash = splash();
        enter(splash, R.id.editTextNumber, MIA, R.id.buttonEnter);
        Intent codeIntent = nextStarted(CheckCodeActivity.class);
        // KEY_TIMEOUT is set to 1 before the screen opens, so the resend button becomes enabled
        // after a short wait.
        CheckCodeActivity codeScreen = open(CheckCodeActivity.class, codeIntent.putExtra("KEY_TIMEOUT", 1));
        // Captured before the resend. The wait below ends only once the inbox's latest code
        // differs from it.
        String first = StandIn.lastCode(MIA);
        waitFor(() -> codeScreen.findViewById(R.id.resendCode).isEnabled());
        codeScreen.findViewById(R.id.resendCode).performClick();
        waitFor(() -> !first.equals(StandIn.lastCode(MIA)));
        // the splash shows the code screen again for the new code
        CheckCodeActivity newCodeScreen = open(CheckCodeActivity.class, nextStarted(CheckCodeActivity.class));
        // The replaced code is tried first, and waiting for the toast shows it was answered. Only
        // then is the new code entered.
        enter(newCodeScreen, R.id.authCode, first, R.id.checkBtn);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        enter(newCodeScreen, R.id.authCode, StandIn.lastCode(MIA), R.id.checkBtn);
        nextStarted(MainChatsActivity.class);
    }

    @Test
    public void shortNumberCannotBeSent() {
        SplashActivity splash = splash();
        ((EditText) splash.findViewById(R.id.editTextNumber)).setText("+1");
        // With only a country prefix the button is already disabled, so no click is needed to show
        // the number is refused.
        assertFalse(splash.findViewById(R.id.buttonEnter).isEnabled());
    }

    @Test
    public void qrCodeConfirmedOnAnotherDeviceLogsIn() throws Exception {
        SplashActivity splash = splash();
        ViewPager pager = splash.findViewById(R.id.viewpager);
        // Moves the pager to index 5. The wait below then covers the QR button not being found
        // until that page exists.
        pager.setCurrentItem(5);
        waitFor(() -> splash.findViewById(R.id.btn_qr) != null);
        splash.findViewById(R.id.btn_qr).performClick();
        ImageView qr = splash.findViewById(R.id.qr_img);
        waitFor(() -> qr.getVisibility() == View.VISIBLE);
        Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // getPixels fills one ARGB int per pixel row by row, with the width as the stride. This is
        // the layout RGBLuminanceSource expects.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // If no QR code is found, decode throws and the test fails through its throws clause.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // Confirms the link as MIA from another session. The true result shows the link was
        // accepted.
        assertTrue(StandIn.confirmQrCodeAuthentication(link, MIA));
        nextStarted(MainChatsActivity.class);
        // A QR login stores the marker "qr_login" instead of a phone number.
        assertEquals("qr_login", app.getSharedPreferences(SplashActivity.PHONE_NUMBER_KEY, 0).getString(SplashActivity.PHONE_NUMBER, ""));
    }

    @Test
    public void endedQrLoginShowsTheQrCodeAgain() {
        // commit writes synchronously, so the value is on disk before the splash reads it.
        app.getSharedPreferences(SplashActivity.PHONE_NUMBER_KEY, 0).edit().putString(SplashActivity.PHONE_NUMBER, "qr_login").commit();
        // Opened without the IS_SECOND_START extra, unlike splash().
        SplashActivity splash = open(SplashActivity.class, new Intent(app, SplashActivity.class));
        waitFor(() -> splash.findViewById(R.id.qr_img).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_update_qr).getVisibility());
    }
}
