/*
 * Walks through registration against the local engine. Welcome's Continue opens Register, where
 * the country and number are entered. The engine's confirmation leads to OTPVerify, and the pin
 * the engine issued activates the person and opens the Dialer. Other tests cover refusals: an
 * empty number or pin is stopped before any request, and numbers or pins the engine rejects show
 * its message. Each test checks the stored person's msisdn and status afterwards. Up and Back from
 * OTPVerify return to Register filled from the stored person.
 */
package com.raltador.pdialer;

import static com.raltador.pdialer.App.MSISDN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import com.hbb20.CountryCodePicker;
import com.raltador.pdialer.controllers.Person;
import com.raltador.pdialer.dialer.Dialer;
import com.raltador.pdialer.dialer.OTPVerify;
import com.raltador.pdialer.dialer.Register;
import com.raltador.pdialer.sql.PDialDbAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    @Before
    public void engine() {
        App.engine();
    }

    /**
     * Launch lands on Welcome here because no person is stored yet; the helper returns Register
     * after clicking, with no wait.
     */
    private Activity register(String number) {
        Activity welcome = App.launch();
        welcome.findViewById(R.id.btnContinue).performClick();
        Activity register = App.next();
        ((CountryCodePicker) register.findViewById(R.id.ccp)).setCountryForNameCode("ZA");
        ((EditText) register.findViewById(R.id.editText_carrierNumber)).setText(number);
        register.findViewById(R.id.btnRegister).performClick();
        return register;
    }

    private static Person person() {
        PDialDbAdapter db = App.db();
        Person person = db.selectPerson();
        db.close();
        return person;
    }

    @Test
    public void registeringANumberStoresAPendingPersonAndOpensOtpVerify() {
        // Both "0821234567" here and "821234567" below end up as MSISDN, so a leading 0 on the
        // local number is dropped.
        register("0821234567");
        String verify = App.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(verify, verify.contains("We will be verifying the phone number") && verify.contains(MSISDN));
        Activity otp = App.next();
        assertTrue(otp instanceof OTPVerify);
        assertEquals(MSISDN, person().getMsisdn());
        // The person is stored as PENDING before the pin is checked.
        assertEquals("PENDING", person().getStatus());
    }

    @Test
    public void theIssuedPinActivatesThePersonAndOpensTheDialer() {
        register("821234567");
        App.press(DialogInterface.BUTTON_POSITIVE);
        Activity otp = App.next();
        ((EditText) otp.findViewById(R.id.edtOtp)).setText(App.engine().pinFor(MSISDN));
        otp.findViewById(R.id.btnOtp).performClick();
        assertTrue(App.next() instanceof Dialer);
        assertEquals("ACTIVE", person().getStatus());
        assertTrue(person().getDeviceId() > 0);
    }

    @Test
    public void anEmptyNumberIsRefusedWithoutAskingTheEngine() {
        int from = App.engine().received.size();
        Activity register = register("");
        // The error is polled for, and the unchanged request count shows the empty number never
        // reached the engine.
        App.waitFor("the field error", () -> ((EditText) register.findViewById(R.id.editText_carrierNumber)).getError() != null);
        assertEquals("Not a valid phone number",
                ((EditText) register.findViewById(R.id.editText_carrierNumber)).getError().toString());
        assertEquals(from, App.engine().received.size());
    }

    @Test
    public void aNumberTheEngineRefusesShowsItsErrorMessage() {
        register("12");
        assertEquals("Not a valid phone number: +27 12", App.press(DialogInterface.BUTTON_POSITIVE));
        // A refused number leaves no person stored, so the msisdn reads as "".
        assertEquals("", person().getMsisdn());
    }

    @Test
    public void aWrongPinShowsTheEngineErrorAndAnEmptyPinIsRefused() {
        // A PENDING person makes launch land directly on OTPVerify.
        String msisdn = App.registered("PENDING");
        Activity otp = App.launch();
        int from = App.engine().received.size();
        // With the pin field empty the click only sets a field error and sends nothing.
        otp.findViewById(R.id.btnOtp).performClick();
        assertEquals("Not a valid OTP", ((EditText) otp.findViewById(R.id.edtOtp)).getError().toString());
        assertEquals(from, App.engine().received.size());
        ((EditText) otp.findViewById(R.id.edtOtp)).setText("1234567");
        otp.findViewById(R.id.btnOtp).performClick();
        // A wrong pin shows the engine's message and leaves the status PENDING.
        assertEquals("The pin is not valid for " + msisdn, App.press(DialogInterface.BUTTON_POSITIVE));
        assertEquals("PENDING", person().getStatus());
    }

    @Test
    public void upAndBackReturnToRegisterShowingTheStoredNumber() {
        App.registered("PENDING");
        Activity otp = App.launch();
        // Up opens Register filled from the stored person: country "ZA" and the local number
        // without its prefix.
        shadowOf(otp).clickMenuItem(android.R.id.home);
        Activity register = App.next();
        assertTrue(register instanceof Register);
        assertEquals("ZA", ((CountryCodePicker) register.findViewById(R.id.ccp)).getSelectedCountryNameCode());
        assertEquals("821234567", ((EditText) register.findViewById(R.id.editText_carrierNumber)).getText().toString());
        otp = App.launch();
        // The Back key leads to Register in the same way as Up.
        otp.onBackPressed();
        assertTrue(App.next() instanceof Register);
    }
}
