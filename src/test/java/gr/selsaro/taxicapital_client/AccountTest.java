/*
 * Robolectric tests of the account flows of MainActivity against the dispatch server that AppTest
 * starts: login checks and outcomes, auto-login, registration with its form checks and refusals,
 * activation by email or SMS code, the password reminder, and storing UserData. Each test starts a
 * fresh MainActivity and drives whichever dialog is newest through dialog(). Network work finishes
 * on other threads, so steps that depend on the server wait with waitFor instead of a single
 * idle().
 */
package gr.selsaro.taxicapital_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import misc.Crypto;
import misc.RegisterAccount;

import objects.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import dispatch.DispatchServer;
import prirodex.client.library.R;
import views.ActivationBySMSDialog;
import views.LoginDialog;
import views.RegistrationCodeDialog;

public class AccountTest extends AppTest {

	@Test
	public void loginHintsOnEmptyFieldsAndStaysOpen() {
		start();
		Dialog login = dialog();
		click(login.findViewById(R.id.login_d_accept_btn));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.provide_username),
				((EditText) login.findViewById(R.id.loginUsernameEditText)).getHint().toString());
		type(login, R.id.loginUsernameEditText, "someone@example.com");
		click(login.findViewById(R.id.login_d_accept_btn));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.provide_password),
				((EditText) login.findViewById(R.id.loginPasswordEditText)).getHint().toString());
		assertTrue(login.isShowing());
	}

	@Test
	public void loginStoresTheUserOpensTheMapAndAutoLoginSkipsTheDialogNextTime() throws Exception {
		String email = registeredUser("secret1", "6912345678");
		// Logging in with autoLogin true must store the user with that flag set, which the second
		// start then reads.
		MainActivity activity = loggedIn(email, "secret1", true);
		assertEquals("Anna", activity.userData.getFirstname());
		assertEquals(email, storedUser().getEmail());
		assertTrue(storedUser().isAutoLogin());
		assertNotNull(activity.findViewById(R.id.searchEditText));

		// The second start logs in by itself. The wait passes only when a token other than the
		// first login's arrives, and no login dialog may be showing after it.
		MainActivity again = start();
		waitFor("the auto-login", () -> again.userData.getToken() != null
				&& !again.userData.getToken().equals(activity.userData.getToken()));
		assertFalse(dialog() instanceof LoginDialog && dialog().isShowing());
	}

	@Test
	public void wrongPasswordAndUnknownUserShowTheirDialogsAndReopenTheLogin() throws Exception {
		String email = registeredUser("secret1", "6912345678");
		start();
		Dialog login = dialog();
		type(login, R.id.loginUsernameEditText, email);
		type(login, R.id.loginPasswordEditText, "wrong");
		// performClick is used without idle here, so the progress dialog can be checked before the
		// background login answers.
		login.findViewById(R.id.login_d_accept_btn).performClick();
		assertTrue("the login runs off the main thread", dialog() instanceof ProgressDialog && dialog().isShowing());
		waitFor("the wrong password", () -> RuntimeEnvironment.getApplication().getString(R.string.wrong_password_ttl)
				.equals(String.valueOf(dialogTitle())));
		// Dismissing the wrong-password alert brings the login dialog back with the username kept.
		clickButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(dialog() instanceof LoginDialog && dialog().isShowing());
		assertEquals(email, ((EditText) dialog().findViewById(R.id.loginUsernameEditText)).getText().toString());

		login = dialog();
		// The password field still holds the earlier text, so only the username changes, to one
		// the server does not know.
		type(login, R.id.loginUsernameEditText, "nobody@example.com");
		click(login.findViewById(R.id.login_d_accept_btn));
		waitFor("the invalid login", () -> RuntimeEnvironment.getApplication().getString(R.string.invalid_login_ttl)
				.equals(String.valueOf(dialogTitle())));
		clickButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(dialog() instanceof LoginDialog && dialog().isShowing());
		// Neither failed attempt stored a user, so the stored email stays null.
		assertNull(storedUser().getEmail());
	}

	/**
	 * The launch intent of the registration form, which openRegistration saves so a test can pass
	 * the form's result back to MainActivity for the same request.
	 */
	private Intent intent;

	/**
	 * Taps the not-registered link and checks that the started intent resolves to RegisterAccount.
	 * Robolectric only records started activities, so the form is then built from a copy of that
	 * intent.
	 */
	private RegisterAccount openRegistration(MainActivity main) {
		click(dialog().findViewById(R.id.notRegisteredTextView));
		intent = shadowOf(main).getNextStartedActivityForResult().intent;
		ResolveInfo target = main.getPackageManager().resolveActivity(intent, 0);
		assertEquals(RegisterAccount.class.getName(), target.activityInfo.name);
		RegisterAccount reg = Robolectric.buildActivity(RegisterAccount.class, new Intent(intent)).setup().get();
		idle();
		return reg;
	}

	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void registerThenActivateByEmailCodeLogsIn() throws Exception {
		final MainActivity main = start();
		RegisterAccount reg = openRegistration(main);
		Spinner countries = (Spinner) reg.findViewById(R.id.reg_account_country_spinner);
		// Position 1 of the country spinner must put +44 into the country code field.
		countries.setSelection(1);
		idle();
		assertEquals("+44", ((TextView) reg.findViewById(R.id.reg_account_country_code)).getText().toString());

		// nanoTime makes the email new on each run, so the server does not treat it as a known
		// user.
		final String email = "new." + System.nanoTime() + "@example.com";
		fill(reg, R.id.accountEmailEditText, email);
		fill(reg, R.id.accountPasswordEditText, "pass1");
		fill(reg, R.id.accountPasswordReenterEditText, "pass1");
		fill(reg, R.id.mobile, "6900000001");
		fill(reg, R.id.fname, "Nikos");
		click(reg.findViewById(R.id.register_accept_btn));
		// The form finishes itself once the server accepts, leaving RESULT_OK and a result intent
		// to hand back.
		waitFor("the registration", reg::isFinishing);
		Intent result = shadowOf(reg).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());

		// Handing the result back makes MainActivity offer a choice of activation. Item 1 opens
		// RegistrationCodeDialog, while item 0 opens the SMS dialog used in a later test.
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, result);
		idle();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choice).clickOnItem(1);
		idle();
		Dialog code = dialog();
		assertTrue(code instanceof RegistrationCodeDialog);

		// A wrong code leaves a RegistrationCodeDialog on top. The code from
		// DispatchServer.activationCode for this email activates the account and logs the new user
		// in.
		type(code, R.id.reg_code_field, "000000");
		click(code.findViewById(R.id.reg_d_accept_btn));
		assertTrue("a wrong code shows the code dialog again", dialog() instanceof RegistrationCodeDialog);

		code = dialog();
		type(code, R.id.reg_code_field, DispatchServer.activationCode(email));
		click(code.findViewById(R.id.reg_d_accept_btn));
		waitFor("the login", () -> main.userData.getToken() != null);
		assertEquals("Nikos", main.userData.getFirstname());
		assertEquals(email, storedUser().getEmail());
	}

	@Test
	public void registrationFormChecksItsFields() throws Exception {
		MainActivity main = start();
		RegisterAccount reg = openRegistration(main);
		// The form checks empty required fields first, then the password mismatch, then the email
		// format, then the mobile number. Each step corrects the previous fault so that the next
		// check is reached.
		click(reg.findViewById(R.id.register_accept_btn));
		assertEquals(reg.getString(R.string.empty_req_field_ttl), dialogTitle());

		fill(reg, R.id.accountEmailEditText, "bad-address");
		fill(reg, R.id.accountPasswordEditText, "a");
		fill(reg, R.id.accountPasswordReenterEditText, "b");
		fill(reg, R.id.mobile, "6900000001");
		click(reg.findViewById(R.id.register_accept_btn));
		assertEquals(reg.getString(R.string.password_mismatch), dialogTitle());

		fill(reg, R.id.accountPasswordReenterEditText, "a");
		click(reg.findViewById(R.id.register_accept_btn));
		assertEquals(reg.getString(R.string.invalid_email_ttl), dialogTitle());

		fill(reg, R.id.accountEmailEditText, "ok@example.com");
		fill(reg, R.id.mobile, "12ab");
		click(reg.findViewById(R.id.register_accept_btn));
		assertEquals(reg.getString(R.string.invalid_number_ttl), dialogTitle());

		fill(reg, R.id.fname, "X");
		fill(reg, R.id.city, "Y");
		// Cancel clears first name and city but leaves the password field as it was.
		click(reg.findViewById(R.id.register_cancel_btn));
		assertEquals("", ((EditText) reg.findViewById(R.id.fname)).getText().toString());
		assertEquals("", ((EditText) reg.findViewById(R.id.city)).getText().toString());
		assertEquals("a", ((EditText) reg.findViewById(R.id.accountPasswordEditText)).getText().toString());
	}

	@Test
	public void backFromTheRegistrationFormReturnsToTheLogin() throws Exception {
		MainActivity main = start();
		RegisterAccount reg = openRegistration(main);
		// Back leaves whatever result the form set; passing that result on to MainActivity must
		// reopen the login dialog.
		reg.onBackPressed();
		shadowOf(main).receiveResult(intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		idle();
		assertTrue(dialog() instanceof LoginDialog && dialog().isShowing());
	}

	@Test
	public void registeringAKnownEmailSaysTheUserExists() throws Exception {
		String email = registeredUser("pw", "6912345678");
		MainActivity main = start();
		final RegisterAccount reg = openRegistration(main);
		fill(reg, R.id.accountEmailEditText, email);
		fill(reg, R.id.accountPasswordEditText, "pw");
		fill(reg, R.id.accountPasswordReenterEditText, "pw");
		fill(reg, R.id.mobile, "6912345678");
		// A known email is refused with the user-exists message, and the form stays open.
		click(reg.findViewById(R.id.register_accept_btn));
		waitFor("the refusal", () -> dialog() instanceof AlertDialog
				&& reg.getString(R.string.invalid_registration_user_exists)
						.equals(shadowOf((AlertDialog) dialog()).getMessage().toString()));
		assertFalse(reg.isFinishing());

		// With the server stopped the request fails and the general registration error is shown.
		// finally restarts the server on port 80 so that later tests find it.
		DispatchServer.stop();
		try {
			fill(reg, R.id.accountEmailEditText, "offline@example.com");
			click(reg.findViewById(R.id.register_accept_btn));
			waitFor("the error", () -> dialog() instanceof AlertDialog
					&& reg.getString(R.string.invalid_registration_error)
							.equals(String.valueOf(shadowOf((AlertDialog) dialog()).getMessage())));
		} finally {
			DispatchServer.start(80);
		}
	}

	@Test
	public void aStoredUserReadsBackItsAfternoonRegistrationAndLastCall() {
		start();
		// Both the Date and the millisecond value must come back equal after save and fetch(email,
		// true), time of day included.
		Date afternoon = new GregorianCalendar(2024, Calendar.MARCH, 5, 15, 30, 0).getTime();
		UserData user = new UserData();
		user.setEmail("stored@example.com");
		user.setDateRegistered(afternoon);
		user.setLastCall(afternoon.getTime());
		user.save();
		UserData stored = new UserData();
		stored.fetch("stored@example.com", true);
		assertEquals(afternoon, stored.getDateRegistered());
		assertEquals(afternoon.getTime(), stored.getLastCall());
	}

	@Test
	public void activationBySmsChecksItsFieldsAndReturnsToTheLogin() throws Exception {
		final String email = "sms." + System.nanoTime() + "@example.com";
		get("calltype=register2&email=" + email + "&pass=" + Crypto.md5("pw") + "&mobile=6911111111&sid=1");
		start();
		click(dialog().findViewById(R.id.activationCodeTextView));
		// Item 0 of the activation choice opens ActivationBySMSDialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		final Dialog sms = dialog();
		assertTrue(sms instanceof ActivationBySMSDialog);
		// Empty fields are reported one at a time through hints, the mobile number first and then
		// the code.
		click(sms.findViewById(R.id.confirm_reg_sms_d_accept_btn));
		assertEquals(sms.getContext().getString(R.string.provide_mobile),
				((EditText) sms.findViewById(R.id.reg_mobile_edittext)).getHint().toString());
		type(sms, R.id.reg_mobile_edittext, "6911111111");
		click(sms.findViewById(R.id.confirm_reg_sms_d_accept_btn));
		assertEquals(sms.getContext().getString(R.string.provide_code_sms),
				((EditText) sms.findViewById(R.id.reg_code_field)).getHint().toString());

		type(sms, R.id.reg_code_field, "1");
		click(sms.findViewById(R.id.confirm_reg_sms_d_accept_btn));
		// A wrong code shows a failure alert above the SMS dialog, which stays open for another
		// try.
		waitFor("the failure", () -> dialog() instanceof AlertDialog && dialog() != sms
				&& sms.getContext().getString(R.string.unsuc_act_by_sms_ttl).equals(String.valueOf(dialogTitle())));
		clickButton(DialogInterface.BUTTON_POSITIVE);

		type(sms, R.id.reg_code_field, DispatchServer.activationCode(email));
		click(sms.findViewById(R.id.confirm_reg_sms_d_accept_btn));
		// The right code closes the SMS dialog and shows the success alert, and its OK leads back
		// to the login dialog.
		waitFor("the success", () -> !sms.isShowing());
		assertEquals(sms.getContext().getString(R.string.suc_act_by_sms_ttl), dialogTitle());
		clickButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(dialog() instanceof LoginDialog && dialog().isShowing());
		assertTrue(get("calltype=login&email=" + email + "&pass=" + Crypto.md5("pw")).startsWith("OK:"));
	}

	@Test
	public void passwordReminderHintsAndReportsEachOutcome() throws Exception {
		String email = registeredUser("pw", "6912345678");
		start();
		final Dialog login = dialog();
		click(login.findViewById(R.id.forgotPasswordTextView));
		assertEquals(login.getContext().getString(R.string.provide_username),
				((EditText) login.findViewById(R.id.loginUsernameEditText)).getHint().toString());

		type(login, R.id.loginUsernameEditText, email);
		click(login.findViewById(R.id.forgotPasswordTextView));
		waitFor("the reminder", () -> dialog() != login && dialog() instanceof AlertDialog
				&& login.getContext().getString(R.string.successful_reminder).equals(dialogTitle().toString()));
		assertEquals(login.getContext().getString(R.string.successful_reminder_msg, email),
				shadowOf((AlertDialog) dialog()).getMessage().toString());
		final Dialog first = dialog();

		type(login, R.id.loginUsernameEditText, "nobody@example.com");
		click(login.findViewById(R.id.forgotPasswordTextView));
		waitFor("the refusal", () -> dialog() != first && dialog() instanceof AlertDialog
				&& login.getContext().getString(R.string.unsuccessful_reminder).equals(dialogTitle().toString()));
		assertEquals(login.getContext().getString(R.string.reminder_invalid_login),
				shadowOf((AlertDialog) dialog()).getMessage().toString());
	}
}
