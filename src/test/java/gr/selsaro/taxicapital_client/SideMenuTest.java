/*
 * Tests for the side menu that the settings button slides in: account editing and saving, logout
 * and forget, settings for units, distance, minutes and language, and the request history.
 * openMenu opens the menu on a given page, and page finds a pager child by a view it holds instead
 * of by index. accountList, subtitle and edit then work on the account page's rows. Language and
 * other Settings values are written back at the end of the tests that change them, so later tests
 * see the defaults.
 */
package gr.selsaro.taxicapital_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.nineoldandroids.view.ViewHelper;

import objects.Settings;
import objects.TaxiRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import prirodex.client.library.R;
import views.AdvancedReqDialog;
import views.ConfirmReqDialog;
import views.LoginDialog;

public class SideMenuTest extends AppTest {

	static ViewPager openMenu(MainActivity a, int page) throws Exception {
		click(a.findViewById(R.id.settingsButton));
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// false jumps without a smooth scroll, and idle lets the pager lay out the page.
		pager.setCurrentItem(page, false);
		idle();
		return pager;
	}

	/** The page of the pager that holds a view with this id (and not the other one, when given). */
	static View page(ViewPager pager, int id, int notId) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View p = pager.getChildAt(i);
			// notId 0 means no exclusion; otherwise a page that also holds notId is skipped.
			if (p.findViewById(id) != null && (notId == 0 || p.findViewById(notId) == null))
				return p;
		}
		throw new AssertionError("no such page");
	}

	static ListView accountList(ViewPager pager) {
		return (ListView) page(pager, R.id.accountListView, 0).findViewById(R.id.accountListView);
	}

	static String subtitle(ListView list, int row) {
		// The row is built fresh from the adapter, so it shows the adapter's current data.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.list_item_entry_subtitle))
				.getText().toString();
	}

	/** Taps a row of the account list and saves the value typed into its dialog. */
	static void edit(ListView list, int row, String value) {
		// Precondition: the row's dialog holds a single EditText as its view, or the cast below
		// fails.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		idle();
		AlertDialog d = (AlertDialog) dialog();
		((EditText) shadowOf(d).getView()).setText(value);
		clickButton(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void menuSlidesInAndOutAndItsPagesMove() throws Exception {
		MainActivity a = HailTest.loggedInWithPhone();
		View main = a.findViewById(R.id.main_view);
		final ImageView button = (ImageView) a.findViewById(R.id.settingsButton);
		click(button);
		// The open menu shifts the main view by 80% of the screen width: 1080 px gives 864.
		final float open = misc.MainActivityHelper.getScreenWidth(a) * 0.8f;
		// Waits for both the slide and the button's switch to the close icon.
		waitFor("the menu", () -> ViewHelper.getTranslationX(main) == open
				&& shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.close_side_list_button);
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		// The right button on the account page moves to page 1, and the left button on the
		// settings page moves back to 0.
		click(page(pager, R.id.ud_right_button, 0).findViewById(R.id.ud_right_button));
		assertEquals(1, pager.getCurrentItem());
		click(page(pager, R.id.s_left_button, 0).findViewById(R.id.s_left_button));
		assertEquals(0, pager.getCurrentItem());

		click(a.findViewById(R.id.settingsButton));
		waitFor("the menu to close", () -> ViewHelper.getTranslationX(main) == 0
				&& shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.list_button);

		a.customDialogDelegate_getTaxiRequest().setActive(true);
		click(a.findViewById(R.id.settingsButton));
		assertEquals(a.getString(R.string.request_in_progress), ShadowToast.getTextOfLatestToast());
		// With an active request, the menu refuses with a toast and the main view stays in place.
		assertEquals(0f, ViewHelper.getTranslationX(main), 0);
	}

	@Test
	public void accountPageEditsChecksAndSavesTheUser() throws Exception {
		final MainActivity a = HailTest.loggedInWithPhone();
		ListView list = accountList(openMenu(a, 0));
		assertEquals("**", subtitle(list, 1));
		// The phone shows with the +30 prefix of the user's country.
		assertEquals("+30 6912345678", subtitle(list, 4));

		edit(list, 4, "12");
		assertEquals(a.getString(R.string.invalid_number_ttl), dialogTitle());
		// The invalid number is refused, and the row keeps the old value.
		assertEquals("+30 6912345678", subtitle(list, 4));

		edit(list, 6, "Piraeus");
		assertEquals("Piraeus", subtitle(list, 6));
		list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
		idle();
		((android.widget.Spinner) shadowOf((AlertDialog) dialog()).getView()).setSelection(1);
		clickButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("United Kingdom", subtitle(list, 5));
		// This tap on row 8 is what makes the stored user's auto-login true after the save, since
		// the login was made without it.
		list.performItemClick(list.getAdapter().getView(8, null, list), 8, 8);
		idle();

		click(page(openMenu(a, 0), R.id.ud_save_button, 0).findViewById(R.id.ud_save_button));
		waitFor("the save", () -> "Piraeus".equals(a.userData.getCity()));
		assertEquals("Piraeus", storedUser().getCity());
		assertEquals("United Kingdom", storedUser().getCountry());
		assertTrue(storedUser().isAutoLogin());
		// The login reply, fetched with the MD5 of the password, carries the saved city and
		// country tab-separated.
		assertTrue(get("calltype=login&email=" + a.userData.getEmail() + "&pass=" + misc.Crypto.md5("pw"))
				.contains("\tPiraeus\tUnited Kingdom\t"));
	}

	@Test
	public void aUnitedKingdomMobileKeepsItsPrefixInRomanian() throws Exception {
		start();
		// The language is set before login, so the activity starts in Romanian, and it is reset to
		// English at the end.
		Settings.setLanguage("ro");
		MainActivity a = loggedIn(registeredUser("pw", "7700900123", "United Kingdom"), "pw", false);
		assertEquals("Conectare automată", a.getString(R.string.autoloigin));
		// A United Kingdom user's number gets the +44 prefix.
		assertEquals("+44 7700900123", subtitle(accountList(openMenu(a, 0)), 4));
		Settings.setLanguage("en");
	}

	@Test
	public void accountPageShowsTheRefusalAndTheMissingPassword() throws Exception {
		MainActivity a = HailTest.loggedInWithPhone();
		get("calltype=login&email=" + a.userData.getEmail() + "&pass=" + misc.Crypto.md5("pw"));
		ViewPager pager = openMenu(a, 0);
		View save = page(pager, R.id.ud_save_button, 0).findViewById(R.id.ud_save_button);
		save.performClick();
		// The save first shows a progress dialog, and its refusal comes later as an error dialog.
		assertTrue("the save runs off the main thread", dialog() instanceof android.app.ProgressDialog && dialog().isShowing());
		waitFor("the refusal", () -> a.getString(R.string.error_update_user_info).equals(String.valueOf(dialogTitle())));

		edit(accountList(pager), 1, "");
		click(save);
		// An empty row 1 stops the save with the required-field dialog.
		assertEquals(a.getString(R.string.empty_req_field_ttl), dialogTitle());
	}

	@Test
	public void logOutAndForgetUser() throws Exception {
		MainActivity a = loggedIn(registeredUser("pw", "6912345678"), "pw", true);
		ViewPager pager = openMenu(a, 0);
		click(page(pager, R.id.ud_logout_button, 0).findViewById(R.id.ud_logout_button));
		assertTrue(dialog() instanceof LoginDialog && dialog().isShowing());
		// Logout turns auto-login off but keeps the stored email.
		assertFalse(storedUser().isAutoLogin());
		assertTrue(storedUser().getEmail() != null);

		a = loggedIn(storedUser().getEmail(), "pw", false);
		pager = openMenu(a, 0);
		click(page(pager, R.id.ud_forget_button, 0).findViewById(R.id.ud_forget_button));
		assertEquals(a.getString(R.string.forget_user_ttl), dialogTitle());
		clickButton(DialogInterface.BUTTON_POSITIVE);
		// Forgetting the user clears the stored email, and the login dialog comes back.
		assertNull(storedUser().getEmail());
		assertTrue(dialog() instanceof LoginDialog && dialog().isShowing());
	}

	@Test
	public void settingsPageStoresMinutesDistanceUnitAndAsksToRestartForALanguage() throws Exception {
		MainActivity a = HailTest.loggedInWithPhone();
		ViewPager pager = openMenu(a, 1);
		View settings = page(pager, R.id.s_save_button, 0);

		click(settings.findViewById(R.id.miButton));
		assertFalse(Settings.isMetric());
		// The mi button turns isMetric off and marks itself selected, and km turns it back on.
		assertTrue(settings.findViewById(R.id.miButton).isSelected());
		click(settings.findViewById(R.id.kmButton));
		assertTrue(Settings.isMetric());

		android.widget.SeekBar distance = (android.widget.SeekBar) settings.findViewById(R.id.distanceSeekBar);
		// The stored distance is progress + 50: progress 0 shows 50, and 120 saves 170, as checked
		// below.
		assertEquals("the stored 50 m stands at the bar's left end", 0, distance.getProgress());
		distance.setProgress(120);
		View minutes = settings.findViewById(R.id.settings_notification_interval_minsIV).findViewById(R.id.country_image_view);
		click(minutes);
		ViewGroup spinner = (ViewGroup) a.findViewById(R.id.spinnerSelectionTitle).getParent();
		// Idles the main looper for 2 s so the fan-out animation of the choices ends.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		java.util.List<View> choices = new java.util.ArrayList<View>();
		for (int i = 0; i < spinner.getChildCount(); i++)
			if (spinner.getChildAt(i).hasOnClickListeners())
				choices.add(spinner.getChildAt(i));
		float dim = Math.max(minutes.getLayoutParams().width, minutes.getLayoutParams().height);
		// Neighbouring choices sit the larger image side plus 10 apart: a 48 px image gives 58,
		// within 1.
		assertEquals("the choices fan out side by side", dim + 10,
				ViewHelper.getTranslationX(choices.get(1)) - ViewHelper.getTranslationX(choices.get(0)), 1);
		// The last choice is the one that stores 60 minutes.
		click(spinner.getChildAt(spinner.getChildCount() - 1));

		View flag = settings.findViewById(R.id.selectLanguageIV);
		long now = android.os.SystemClock.uptimeMillis();
		// The language flag reacts to a touch-down, not a click, so a down event at (1, 1) opens
		// its choices.
		flag.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		idle();
		spinner = (ViewGroup) a.findViewById(R.id.spinnerSelectionTitle).getParent();
		click(spinner.getChildAt(1));

		click(settings.findViewById(R.id.s_save_button));
		assertEquals(60, storedUser().getMinutesBeforeAppointement());
		assertEquals("the distance that the bar shows", 170f, Settings.getDistanceForTaxiToBeConsideredArrived(), 0);
		assertEquals(a.getString(R.string.restart_required_ttl), dialogTitle());
		clickButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("el", Settings.getLanguage());
		// Confirming the restart stores Greek and finishes the activity.
		assertTrue(a.isFinishing());
		start();
		// A fresh start shows the login dialog's auto-login label in Greek.
		assertEquals("Αυτόματη σύνδεση", ((TextView) dialog().findViewById(R.id.autologinCheckbox)).getText().toString());
		Settings.setLanguage("en");
	}

	static TaxiRequest pastRequest(String token, boolean completed, String address) {
		// Saves a request at a fixed Athens position for 2 taxis, so the history page has rows to
		// show.
		TaxiRequest r = new TaxiRequest(token, R.string.plural, R.string.single, R.string.history_message,
				R.string.FOR, R.string.ALERT_MESSAGE4);
		r.setPosition(new LatLng(37.9790, 23.7320));
		r.setAddress(address);
		r.setCity("Athens");
		r.setTaxiNum("2");
		r.setCompleted(completed);
		r.save();
		return r;
	}

	@Test
	public void historyPageMarksDeletesRepeatsAndOpensMore() throws Exception {
		MainActivity a = HailTest.loggedInWithPhone();
		pastRequest(a.userData.getToken(), true, "Stadiou");
		TaxiRequest ermou = pastRequest(a.userData.getToken(), false, "Ermou");
		ViewPager pager = openMenu(a, 3);
		// Another page also holds requestsListView, so the page with the processed-entry radio is
		// excluded.
		ListView list = (ListView) page(pager, R.id.requestsListView, R.id.rendez_processed_entry_radio)
				.findViewById(R.id.requestsListView);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.req_row_date))
				.getText().toString().startsWith("\u26a0"));

		// Tapping a row reveals its buttons; the row is then rebuilt to reach them.
		list.performItemClick(null, 0, 0);
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(row.findViewById(R.id.req_buttons_delete).isClickable());
		click(row.findViewById(R.id.req_buttons_delete));
		assertEquals(1, list.getAdapter().getCount());
		// The delete removes the row from both the list and the stored requests.
		assertEquals(1, TaxiRequest.fetchRequests(false, R.string.plural, R.string.single,
				R.string.history_message, R.string.FOR, R.string.ALERT_MESSAGE4).size());

		list.performItemClick(null, 0, 0);
		click(list.getAdapter().getView(0, null, list).findViewById(R.id.req_buttons_repeat));
		assertTrue(dialog() instanceof ConfirmReqDialog);
		// Repeat opens a confirmation with the remaining row's address.
		assertTrue(((ConfirmReqDialog) dialog()).getMsg().getText().toString().contains("Stadiou"));
		click(dialog().findViewById(R.id.conf_req_cancel_btn));

		pager = openMenu(a, 3);
		list.performItemClick(null, 0, 0);
		// More opens the advanced dialog for the same request.
		click(list.getAdapter().getView(0, null, list).findViewById(R.id.req_buttons_more));
		assertTrue(dialog() instanceof AdvancedReqDialog);
		click(dialog().findViewById(R.id.adv_req_cancel_btn));

		openMenu(a, 3);
		list.performItemClick(null, 0, 0);
		click(list.getAdapter().getView(0, null, list).findViewById(R.id.req_buttons_repeat));
		click(dialog().findViewById(R.id.conf_req_accept_btn));
		// Accepting a repeat saves a new request, and the repeated one keeps its own address.
		assertEquals("the repeat is a row of its own", 2, TaxiRequest.fetchRequests(false, R.string.plural,
				R.string.single, R.string.history_message, R.string.FOR, R.string.ALERT_MESSAGE4).size());
		assertEquals("the repeated row stays", "Ermou", TaxiRequest.fetchRequest(ermou.rowid, R.string.plural,
				R.string.single, R.string.history_message, R.string.FOR, R.string.ALERT_MESSAGE4).getAddress());
		HailTest.waitForTheTaxis(a);
	}
}
