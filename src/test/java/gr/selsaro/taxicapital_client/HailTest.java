/*
 * These tests drive the main activity in Robolectric through hailing a taxi, from the map and
 * address search to confirming, tracking, messaging, cancelling and resuming a request. Each test
 * logs in, works the dialogs through the AppTest helpers (click, type, dialog, waitFor, idle,
 * get), and checks either the activity's TaxiRequest, read through
 * customDialogDelegate_getTaxiRequest, or what DispatchServer recorded. The helpers must run in
 * order: toConfirmation reaches the ConfirmReqDialog, then hail types a street number, accepts,
 * and acknowledges the taxis' alert. OtherScreensTest and SideMenuTest reuse loggedInWithPhone and
 * waitForTheTaxis to reach the same states.
 */
package gr.selsaro.taxicapital_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import adapters.TaxiETAAdapter;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import misc.CallDetailsSplitter;

import objects.Destination;
import objects.Taxi;
import objects.TaxiRequest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import dispatch.DispatchServer;
import prirodex.client.library.R;
import views.AdvancedReqDialog;
import views.ConfirmReqDialog;
import views.ManageTaxisDialog;
import views.SelectTaxiNumDialog;
import views.SendMessageDialog;

public class HailTest extends AppTest {

	/**
	 * A ten-digit phone lets the hail skip the no-phone question that a number such as "123"
	 * raises in withoutAPhoneTheHailOffersThisPhonesNumber.
	 */
	static MainActivity loggedInWithPhone() throws Exception {
		return loggedIn(registeredUser("pw", "6912345678"), "pw", false);
	}

	/** Taps hail, picks the number of taxis and, with a street number, confirms the request. */
	static ConfirmReqDialog toConfirmation(MainActivity a, int taxis) {
		click(a.findViewById(R.id.hailButton));
		Dialog select = dialog();
		assertTrue(select instanceof SelectTaxiNumDialog);
		// The count starts at one, so it takes taxis - 1 taps on plus: 5 taxis means four taps.
		for (int i = 1; i < taxis; i++)
			click(select.findViewById(R.id.plus_sel_taxi_btn));
		click(select.findViewById(R.id.sel_accept_btn));
		// The type is asserted before the cast so that a wrong dialog fails with a clear assertion
		// rather than a ClassCastException.
		assertTrue(dialog() instanceof ConfirmReqDialog);
		return (ConfirmReqDialog) dialog();
	}

	static void hail(MainActivity a, int taxis) throws Exception {
		ConfirmReqDialog confirm = toConfirmation(a, taxis);
		type(confirm, R.id.conf_req_edttct, "5");
		click(confirm.findViewById(R.id.conf_req_accept_btn));
		// The title is compared only when the latest dialog is an AlertDialog, and any other
		// dialog yields "", so the wait keeps polling through progress dialogs; String.valueOf
		// also turns a null title into text.
		waitFor("the taxis", () -> a.getString(R.string.ALERT_TITLE5).equals(String.valueOf(
				dialog() instanceof AlertDialog ? shadowOf((AlertDialog) dialog()).getTitle() : "")));
		clickButton(DialogInterface.BUTTON_POSITIVE);
	}

	/** Waits for the taxis' confirmation, which stops the request's 45 s cancel timer (it would outlive the test). */
	static void waitForTheTaxis(MainActivity a) throws Exception {
		waitFor("the taxis", () -> a.customDialogDelegate_getTaxiRequest().getConfirmationMessage() != null);
	}

	static TaxiETAAdapter etas(MainActivity a) {
		// After a hail, the list that held search results holds a TaxiETAAdapter, so the cast
		// fails if no hail is under way.
		return (TaxiETAAdapter) ((ListView) a.findViewById(R.id.searchResulsListView)).getAdapter();
	}

	static Marker marker(GoogleMap map, String title) {
		// Linear scan by title that returns the first match, or null when no marker has this
		// title.
		for (Marker m : map.getMarkers())
			if (title.equals(m.getTitle()))
				return m;
		return null;
	}

	@Test
	public void mapShowsNearbyTaxisGeocodesTheCentreAndMovesThePickUp() throws Exception {
		final MainActivity a = loggedInWithPhone();
		final EditText search = (EditText) a.findViewById(R.id.searchEditText);
		// The reverse geocode of the map centre fills the search field.
		waitFor("the centre's address", () -> search.getText().toString().equals("Amalias , Athens"));
		waitFor("the nearby taxis", () -> a.getmMap().getMarkers().size() >= 6);

		LatLng point = new LatLng(37.9790, 23.7320);
		// A long press moves the pick-up to exactly this point, and that is reverse geocoded in
		// turn.
		a.getmMap().performLongClick(point);
		assertEquals(point, a.customDialogDelegate_getTaxiRequest().getPosition());
		waitFor("the new address", () -> search.getText().toString().equals("Stadiou , Athens"));

		click(OtherScreensTest.button(a, "Me"));
		// The "Me" button re-centres the camera on the user's latitude, LAT, within 1e-9 degrees.
		assertEquals(LAT, a.getmMap().getCameraPosition().target.latitude, 1e-9);
	}

	@Test
	public void addressSearchListsTheResultsAndAPickGoesOnToHailing() throws Exception {
		MainActivity a = loggedInWithPhone();
		EditText search = (EditText) a.findViewById(R.id.searchEditText);
		search.setText("Erm");
		// The GO action starts the search, and idle runs the work it posts.
		search.onEditorAction(EditorInfo.IME_ACTION_GO);
		idle();
		ListView results = (ListView) a.findViewById(R.id.searchResulsListView);
		assertEquals(2, results.getAdapter().getCount());
		assertEquals("Ermionis Athens,Greece", results.getAdapter().getItem(1));
		// Picking result 1 moves the pick-up to that result, latitude 37.97, and opens the taxi
		// count dialog.
		results.performItemClick(null, 1, 1);
		idle();
		assertEquals(37.97, a.customDialogDelegate_getTaxiRequest().getPosition().latitude, 1e-9);
		assertTrue(dialog() instanceof SelectTaxiNumDialog);
	}

	@Test
	public void withoutAPhoneTheHailOffersThisPhonesNumber() throws Exception {
		MainActivity a = loggedIn(registeredUser("pw", "123"), "pw", false);
		// The neutral button of the no-phone dialog adopts the number the TelephonyManager shadow
		// reports.
		shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("6999999999");
		click(a.findViewById(R.id.hailButton));
		assertEquals(a.getString(R.string.no_phone_ttl), dialogTitle());
		clickButton(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("6999999999", a.userData.getNumber());
		assertTrue(dialog() instanceof SelectTaxiNumDialog);
	}

	@Test
	public void hailConfirmsTracksAndTheTaxiArrives() throws Exception {
		final MainActivity a = loggedInWithPhone();
		ConfirmReqDialog confirm = toConfirmation(a, 1);
		type(confirm, R.id.conf_req_edttct, "7");
		assertTrue(confirm.getMsg().getText().toString().contains("Amalias 7 Athens"));
		click(confirm.findViewById(R.id.conf_req_accept_btn));
		// Waits until the latest dialog is the one holding the arrival text.
		waitFor("the arrival", () -> dialog().findViewById(R.id.arrivedTaxisTextView) != null);
		assertEquals(a.getString(R.string.ALERT_DIALOG_ARRIVED),
				((TextView) dialog().findViewById(R.id.arrivedTaxisTextView)).getText().toString());
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// The arrival posts exactly one notification.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertTrue(a.customDialogDelegate_getTaxiRequest().isCompleted());
		click(dialog().findViewById(R.id.diag_arrived_accept_btn));
		// Accepting the arrival clears the active flag, while isCompleted stays true.
		assertFalse(a.customDialogDelegate_getTaxiRequest().isActive());
		assertNull("a taxi without its plate yet is no confirmation",
				CallDetailsSplitter.getAllTaxiIDs("1001|ASSIGNED~1|Driver |", null, 0, 0, ""));
	}

	@Test
	public void aPickUpWithNoAddressSaysSo() throws Exception {
		MainActivity a = loggedInWithPhone();
		a.getmMap().performLongClick(new LatLng(37.85, 23.60));
		click(a.findViewById(R.id.hailButton));
		// toConfirmation can't be used here, because the accept leads to the no-address dialog and
		// not to a ConfirmReqDialog.
		click(dialog().findViewById(R.id.sel_accept_btn));
		assertEquals(a.getString(R.string.NO_SUCH_ADDRESS_TTL), dialogTitle());
	}

	@Test
	public void severalTaxisGetEtasMarkersAndCanBeMessagedAndCancelled() throws Exception {
		final MainActivity a = loggedInWithPhone();
		hail(a, 5);
		assertTrue(a.customDialogDelegate_getTaxiRequest().isActive());
		// Waits for at least one taxi with a positive ETA.
		waitFor("the ETA of a far taxi", () -> {
			for (Taxi t : etas(a).data)
				if (t.getETA() > 0)
					return true;
			return false;
		});
		List<Taxi> coming = etas(a).data;
		Taxi far = coming.get(0);
		// Keeps the taxi with the largest ETA; on a tie, the earlier one wins.
		for (Taxi t : coming)
			if (t.getETA() > far.getETA())
				far = t;
		// 30 / 3.6 turns 30 km/h into about 8.33 m/s, so a taxi 1000 m away expects round(120.0) =
		// 120; the delta of 1 absorbs rounding.
		assertEquals(Math.round(far.distanceToRequest(a.customDialogDelegate_getTaxiRequest()) / (30 / 3.6)),
				far.getETA(), 1);
		assertNotNull(far.getMarker());

		a.getmMap().performMarkerClick(far.getMarker());
		idle();
		Dialog msg = dialog();
		assertTrue(msg instanceof SendMessageDialog);
		type(msg, R.id.messageEditText, "I wear a red coat");
		click(msg.findViewById(R.id.send_message_accept_btn));
		waitFor("the message", () -> !msg.isShowing());
		// Checks every coming taxi, so a message sent to all of them, or to the wrong one, fails.
		for (Taxi t : coming)
			assertEquals("only the tapped taxi gets it", t == far ? "I wear a red coat" : null,
					DispatchServer.lastMessage(t.getId_number()));

		int before = coming.size();
		click(a.findViewById(R.id.hailCancel));
		Dialog manage = dialog();
		assertTrue(manage instanceof ManageTaxisDialog);
		ListView rows = (ListView) manage.findViewById(R.id.manage_taxis_listview);
		// The row is built fresh with a null convertView, so its cancel icon acts on item 1, and
		// the plate read from the row must match that item.
		View row = rows.getAdapter().getView(1, null, rows);
		final String plate = ((TextView) row.findViewById(R.id.manage_taxi_taxiid)).getText().toString();
		assertEquals(plate, ((Taxi) rows.getAdapter().getItem(1)).getId_number());
		click(row.findViewById(R.id.manage_taxi_cancel_taxis_iv));
		clickButton(DialogInterface.BUTTON_POSITIVE);
		waitFor("the cancellation", () -> a.getString(R.string.taxi_cancel_OK_ttl).equals(String.valueOf(dialogTitle())));
		// Exactly one taxi leaves the ETA list, and the later loop makes sure it is the cancelled
		// plate.
		assertEquals(before - 1, etas(a).data.size());
		for (Taxi t : etas(a).data)
			assertFalse(t.getId_number().equals(plate));

		click(a.findViewById(R.id.hailCancel));
		// Accepting the manage dialog cancels every remaining taxi once the positive button
		// confirms.
		click(dialog().findViewById(R.id.manage_taxis_accept_btn));
		clickButton(DialogInterface.BUTTON_POSITIVE);
		final Dialog cancelled = dialog();
		// The latest dialog may still be the first cancellation's success alert with the same
		// title, so the wait also requires a newer dialog.
		waitFor("the cancellation of all", () -> dialog() != cancelled
				&& a.getString(R.string.taxi_cancel_OK_ttl).equals(String.valueOf(dialogTitle())));
		waitFor("the hail button", () -> !a.customDialogDelegate_getTaxiRequest().isActive());
		assertTrue(a.findViewById(R.id.hailButton).isClickable());

		final Dialog ok = dialog();
		// The request has ended and its markers are no longer the way in, so the message dialog is
		// opened directly for the far taxi.
		a.showSendMessageDialog(null, far);
		Dialog late = dialog();
		type(late, R.id.messageEditText, "Where are you?");
		click(late.findViewById(R.id.send_message_accept_btn));
		// The refusal must be a dialog other than both the message dialog and the earlier success
		// alert.
		waitFor("the refusal", () -> dialog() != late && dialog() != ok
				&& a.getString(R.string.MESSAGE_ERROR_TTL).equals(String.valueOf(dialogTitle())));
	}

	@Test
	public void advancedRequestSavesTheDestinationAndOffersItNextTime() throws Exception {
		MainActivity a = loggedInWithPhone();
		click(a.findViewById(R.id.hailButton));
		click(dialog().findViewById(R.id.sel_more_btn));
		Dialog adv = dialog();
		assertTrue(adv instanceof AdvancedReqDialog);
		// The previous-destination spinner stays hidden while no destination is saved.
		assertEquals(View.GONE, adv.findViewById(R.id.prevDestSpinner).getVisibility());
		type(adv, R.id.destinationEditText, "Airport");
		type(adv, R.id.noteEdtText, "Two bags");
		type(adv, R.id.phoneNumberEditText, "12");
		click(adv.findViewById(R.id.adv_req_accept_btn));
		assertEquals(a.getString(R.string.invalid_number_ttl), dialogTitle());
		// An invalid phone raises the error dialog while the advanced dialog stays open for a
		// correction.
		assertTrue(adv.isShowing());
		type(adv, R.id.phoneNumberEditText, "6955555555");
		click(adv.findViewById(R.id.adv_req_accept_btn));
		ConfirmReqDialog confirm = (ConfirmReqDialog) dialog();
		assertTrue(confirm.getMsg().getText().toString().contains("Airport"));
		assertEquals("Two bags", a.customDialogDelegate_getTaxiRequest().getNote());
		List<Destination> saved = a.userData.fetchDestinations();
		// The newest destination is the last in the fetched list.
		assertEquals("Airport", saved.get(saved.size() - 1).getAddress());

		click(confirm.findViewById(R.id.conf_req_cancel_btn));
		click(a.findViewById(R.id.hailButton));
		click(dialog().findViewById(R.id.sel_more_btn));
		android.widget.Spinner previous = (android.widget.Spinner) dialog().findViewById(R.id.prevDestSpinner);
		assertEquals(View.VISIBLE, previous.getVisibility());
		// After the cancel, the next advanced dialog shows the spinner with the saved destination
		// first.
		assertEquals("Airport", previous.getAdapter().getItem(0));
	}

	@Test
	public void theHailSendsThePhoneTypedInTheAdvancedDialog() throws Exception {
		final MainActivity a = loggedInWithPhone();
		click(a.findViewById(R.id.hailButton));
		click(dialog().findViewById(R.id.sel_more_btn));
		type(dialog(), R.id.phoneNumberEditText, "6955555555");
		click(dialog().findViewById(R.id.adv_req_accept_btn));
		click(dialog().findViewById(R.id.conf_req_accept_btn));
		waitFor("the call", () -> a.customDialogDelegate_getTaxiRequest().getCallid() != null);
		// The phone sent with the call is the one typed in the advanced dialog, not the account's.
		assertEquals("6955555555", DispatchServer.callPhone(a.customDialogDelegate_getTaxiRequest().getCallid()));
		waitForTheTaxis(a);
	}

	@Test
	public void aDriverWhoCancelsEndsTheRequest() throws Exception {
		final MainActivity a = loggedInWithPhone();
		hail(a, 5);
		String callid = a.customDialogDelegate_getTaxiRequest().getCallid();
		// A GET to the dispatch host's driver cancel path plays the driver cancelling this call,
		// and reading the body waits for the reply.
		org.apache.http.util.EntityUtils.toString(new org.apache.http.impl.client.DefaultHttpClient()
				.execute(new org.apache.http.client.methods.HttpGet(
						"http://dispatch.example/driver/cancel?callid=" + callid)).getEntity());
		// The driver's cancellation appears as the alert's message, not its title.
		waitFor("the driver's cancellation", () -> a.getString(R.string.cancelled_by_driver_ttl)
				.equals(String.valueOf(shadowOf((AlertDialog) dialog()).getMessage())));
		waitFor("the hail button", () -> !a.customDialogDelegate_getTaxiRequest().isActive());
		assertTrue(a.customDialogDelegate_getTaxiRequest().isCompleted());
	}

	@Test
	public void noTaxiWithin45SecondsCancelsTheCall() throws Exception {
		final MainActivity a = loggedInWithPhone();
		// A pick-up far from the taxis, where none answers.
		a.getmMap().performLongClick(new LatLng(38.05, 23.80));
		ConfirmReqDialog confirm = toConfirmation(a, 1);
		click(confirm.findViewById(R.id.conf_req_accept_btn));
		// Wall-clock polling up to 60 s, longer than the 45 s timer, idling the looper and
		// sleeping 200 ms a round.
		long end = System.currentTimeMillis() + 60000;
		while (!a.getString(R.string.taxi_not_found_ttl).equals(String.valueOf(
				dialog() instanceof AlertDialog ? dialogTitle() : ""))) {
			assertTrue("no cancellation", System.currentTimeMillis() < end);
			idle();
			Thread.sleep(200);
		}
		assertTrue(a.customDialogDelegate_getTaxiRequest().stop);
	}

	/** A call made on the stand-in with this token, its taxis assigned, and left unfinished on the phone. */
	static String unfinishedCall(String token, double lat, int taxis) throws Exception {
		// Coordinates travel as integer micro-degrees: 23.7320 becomes 23732000.
		String callid = get("calltype=call&tp=sc&gx=" + Math.round(LNG * 1e6) + "&gy=" + Math.round(lat * 1e6) + "&tn="
				+ taxis + "&token=" + token).trim();
		get("calltype=call&tp=cr&cids=" + callid);
		TaxiRequest left = new TaxiRequest(token, R.string.plural, R.string.single, R.string.history_message,
				R.string.FOR, R.string.ALERT_MESSAGE4);
		left.setPosition(new LatLng(lat, LNG));
		left.setAddress("Amalias");
		left.setTaxiNum(String.valueOf(taxis));
		left.setCallid(callid);
		// Only the reply to the second cr query is kept as the confirmation message.
		left.setConfirmationMessage(get("calltype=call&tp=cr&cids=" + callid));
		// Saving stores the request, so the next start of the activity finds it and asks whether
		// to resume.
		left.save();
		return callid;
	}

	@Test
	public void anUnfinishedRequestIsOfferedAtStartAndCanBeResumedOrCancelled() throws Exception {
		String email = registeredUser("pw", "6912345678");
		MainActivity first = loggedIn(email, "pw", true);
		String token = first.userData.getToken();
		// Finishing lets each start() build a fresh activity for the same user.
		first.finish();
		// Two rounds: resume = 1 accepts the resume question, and resume = 0 declines it and
		// cancels the call.
		for (int resume = 1; resume >= 0; resume--) {
			String callid = unfinishedCall(token, LAT, 5);

			final MainActivity again = start();
			waitFor("the resume question", () -> dialog() instanceof AlertDialog
					&& again.getString(R.string.resume_req_ttl).equals(String.valueOf(dialogTitle())));
			if (resume == 1) {
				clickButton(DialogInterface.BUTTON_POSITIVE);
				assertTrue(again.customDialogDelegate_getTaxiRequest().isActive());
				assertEquals(callid, again.customDialogDelegate_getTaxiRequest().getCallid());
				waitFor("the taxis again", () -> again.getString(R.string.ALERT_TITLE5).equals(String.valueOf(dialogTitle())));
			} else {
				clickButton(DialogInterface.BUTTON_NEGATIVE);
				waitFor("the cancellation", () -> again.getString(R.string.taxi_cancel_OK_ttl).equals(String.valueOf(dialogTitle())));
				// The gp query for the declined call must answer with the call's own id.
				assertTrue(get("calltype=call&tp=gp&taxi=&callid=" + callid).trim().equals(callid));
			}
			again.finish();
		}
	}
}
