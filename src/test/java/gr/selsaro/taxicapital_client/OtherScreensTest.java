/*
 * Tests for the toolbar panels (info, share, call centre), the back key, and the registration form
 * that a signed-in social profile fills. button finds a toolbar view by its text, and registration
 * opens the registration activity after start(). The profiles come from Session.signIn and
 * PlusClient.signIn, which are called statically, so signOut clears both after each test so that
 * one test's profile does not carry into the next.
 */
package gr.selsaro.taxicapital_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;

import java.util.Arrays;

import misc.RegisterAccount;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import prirodex.client.library.R;

public class OtherScreensTest extends AppTest {

	@After
	public void signOut() {
		Session.signIn(null);
		PlusClient.signIn(null, null);
	}

	static View button(MainActivity a, String text) {
		// Matches text with contentEquals because getText returns a CharSequence, and throws
		// rather than returning null so a missing button fails right here.
		for (View v : a.findViewById(R.id.toolBarLL).getTouchables())
			if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
				return v;
		throw new AssertionError("no button " + text);
	}

	static ViewGroup container(MainActivity a) {
		return (ViewGroup) a.findViewById(R.id.fragmentContainer);
	}

	@Test
	public void infoPanelShowsTheAppAndFadesOutOnATap() throws Exception {
		final MainActivity a = HailTest.loggedInWithPhone();
		click(button(a, "Info"));
		View info = a.findViewById(R.id.infoTextView);
		assertEquals("Taxi Client", ((TextView) a.findViewById(R.id.TextView01)).getText().toString());
		assertEquals("Version 1.0", ((TextView) a.findViewById(R.id.appVersionTextView)).getText().toString());
		assertTrue(((TextView) info).getText().toString().startsWith("Hail a taxi"));
		// Tapping the panel around the info text starts the fade, and the view is gone once it
		// ends.
		click((View) info.getParent());
		waitFor("the fade", () -> a.findViewById(R.id.infoTextView) == null);
	}

	@Test
	public void sharePanelSharesOnGooglePlusAndFacebookStaysSignedOut() throws Exception {
		final MainActivity a = HailTest.loggedInWithPhone();
		click(button(a, "Share"));
		// The share strings come from the app's own R class, not from the library R imported
		// above.
		assertEquals(a.getString(gr.selsaro.taxicapital_client.R.string.share_prirodex_ttl),
				((TextView) a.findViewById(R.id.socialTextView)).getText().toString());
		click(a.findViewById(R.id.socialGPlus));
		// The share button starts an ACTION_SEND with the share message as its text.
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(a.getString(gr.selsaro.taxicapital_client.R.string.share_prirodex_msg), share.getStringExtra(Intent.EXTRA_TEXT));
		waitFor("the panel to close", () -> a.findViewById(R.id.socialTextView) == null);

		click(button(a, "Share"));
		click(a.findViewById(R.id.socialFB));
		// Signed out, the Facebook button opens no session and starts no activity, yet the panel
		// still closes.
		assertFalse(Session.getActiveSession().isOpened());
		assertNull(shadowOf(a).getNextStartedActivity());
		waitFor("the panel to close", () -> a.findViewById(R.id.socialTextView) == null);

		click(button(a, "Share"));
		click(a.findViewById(R.id.socialCancel));
		waitFor("the panel to close", () -> a.findViewById(R.id.socialTextView) == null);
	}

	@Test
	public void aSignedInFacebookProfileSharesOnce() throws Exception {
		// A profile signed in before the login makes the Facebook button share at once.
		Session.signIn(new JSONObject("{\"first_name\":\"Eleni\"}"));
		MainActivity a = HailTest.loggedInWithPhone();
		click(button(a, "Share"));
		click(a.findViewById(R.id.socialFB));
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(a.getString(gr.selsaro.taxicapital_client.R.string.share_prirodex_msg), share.getStringExtra(Intent.EXTRA_TEXT));
		// The share is started once, and no second activity follows it.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void callCentreDialsTheChosenNumber() throws Exception {
		MainActivity a = HailTest.loggedInWithPhone();
		click(button(a, "Call"));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.select_call_center_number), shadowOf(d).getTitle());
		// Item 1 of the number list is dialled as a tel: URI with ACTION_CALL.
		shadowOf(d).clickOnItem(1);
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550100200", call.getDataString());
	}

	@Test
	public void backKeyAsksBeforeExitingAndRefusesDuringARequest() throws Exception {
		MainActivity a = HailTest.loggedInWithPhone();
		a.customDialogDelegate_getTaxiRequest().setActive(true);
		a.onBackPressed();
		// During an active request, back only shows a toast and the activity keeps running.
		assertEquals(a.getString(R.string.request_in_progress), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		a.customDialogDelegate_getTaxiRequest().setActive(false);
		a.onBackPressed();
		idle();
		assertEquals(a.getString(R.string.exit_application_ttl), dialogTitle());
		// The negative button keeps the activity, and the positive button in the next round
		// finishes it.
		clickButton(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		a.onBackPressed();
		idle();
		clickButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	static RegisterAccount registration() {
		start();
		// setup() takes the activity through create, start and resume, and idle runs what it
		// posts.
		RegisterAccount reg = Robolectric.buildActivity(RegisterAccount.class).setup().get();
		idle();
		return reg;
	}

	static String field(RegisterAccount reg, int id) {
		return ((EditText) reg.findViewById(id)).getText().toString();
	}

	@Test
	public void signedOutProfilesLeaveTheRegistrationFormEmpty() throws Exception {
		RegisterAccount reg = registration();
		click(reg.findViewById(R.id.facebook_login_button));
		// Signed out, the session ends closed and the name stays empty.
		assertTrue(Session.getActiveSession().isClosed());
		assertEquals("", field(reg, R.id.fname));

		click(reg.findViewById(R.id.sign_in_button));
		// The Google sign-in shows a progress dialog and leaves the email empty.
		assertTrue(dialog() instanceof ProgressDialog);
		assertEquals("", field(reg, R.id.accountEmailEditText));
	}

	@Test
	public void aSignedInProfileFillsTheRegistrationForm() throws Exception {
		Session.signIn(new JSONObject("{\"first_name\":\"Eleni\",\"last_name\":\"Kosta\",\"email\":\"eleni@example.com\","
				+ "\"location\":{\"city\":\"Patra\",\"street\":\"Maizonos 3\"}}"));
		final RegisterAccount reg = registration();
		click(reg.findViewById(R.id.facebook_login_button));
		// The Facebook profile fills the fields asynchronously, hence the wait before the other
		// fields are read.
		waitFor("the profile", () -> field(reg, R.id.fname).equals("Eleni"));
		assertEquals("Kosta", field(reg, R.id.lname));
		assertEquals("Patra", field(reg, R.id.city));
		assertEquals("Maizonos 3", field(reg, R.id.address));
		assertEquals("eleni@example.com", field(reg, R.id.accountEmailEditText));
		// The session is closed again once the form is filled.
		assertTrue(Session.getActiveSession().isClosed());

		RegisterAccount reg2 = registration();
		PlusClient.signIn("dimitris@example.com", new Person(new Person.Name("Dimitris", "Lakis"),
				Arrays.asList(new Person.PlacesLived("Volos"))));
		// The PlusClient person fills the name and email, and its place lived becomes the address.
		click(reg2.findViewById(R.id.sign_in_button));
		assertEquals("Dimitris", field(reg2, R.id.fname));
		assertEquals("Lakis", field(reg2, R.id.lname));
		assertEquals("dimitris@example.com", field(reg2, R.id.accountEmailEditText));
		assertEquals("Volos", field(reg2, R.id.address));
		assertNotNull(reg2);
	}
}
