/*
 * Robolectric tests of booked appointments: booking through the calendar button, the alarm set
 * before the rendezvous, the reminder it raises in the app or as a notification, parceling a
 * TaxiRequest, and the appointments page with its date filter, list modes, update and delete. The
 * helpers book a ride, tap a year in the date picker, and widen the page's end date, because a
 * booking a year ahead lies outside the page's first range. appointments() reads the requests
 * through TaxiRequest.fetchRequests, and get reads the server's own list to confirm that changes
 * reached it.
 */
package gr.selsaro.taxicapital_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import misc.Alarm;
import misc.BaseMainActivity;

import objects.TaxiRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import prirodex.client.library.R;
import views.ConfirmReqDialog;
import views.DateTimePickerView;
import views.RendezVousReminderDialog;
import views.SelectRendeVousDatesDialog;
import views.SelectTaxiNumDialog;

public class AppointmentTest extends AppTest {

	/**
	 * With true, fetchRequests returns the requests these tests count as booked appointments.
	 */
	static ArrayList<TaxiRequest> appointments() {
		return TaxiRequest.fetchRequests(true, R.string.plural, R.string.single, R.string.history_message,
				R.string.FOR, R.string.ALERT_MESSAGE4);
	}

	/** Scrolls the picker's year list to the year so many years ahead and taps it. */
	static void tapYear(DateTimePickerView picker, int ahead) {
		// The year list is the picker's child at index 7. The loop walks forward from the first
		// visible row until the adapter item reads the wanted year.
		ListView list = (ListView) picker.getChildAt(7);
		String next = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + ahead);
		int pos = list.getFirstVisiblePosition();
		while (!next.equals(String.valueOf(list.getAdapter().getItem(pos))))
			pos++;
		list.setSelection(pos);
		// The list is measured and laid out at 200 by 150 by hand so that the selected row exists
		// as a child view before it is clicked.
		list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 200, 150);
		// The row's child index is its adapter position minus the first visible position; for
		// example, position 5 with 3 first visible is child 2.
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		list.performItemClick(row, pos, pos);
		idle();
	}

	/** Calendar, date, taxi number, confirm; nextYear taps next year's row in the picker. */
	static void book(MainActivity a, boolean nextYear) {
		click(a.findViewById(R.id.calendarButton));
		SelectRendeVousDatesDialog dates = (SelectRendeVousDatesDialog) dialog();
		// Without nextYear the picker keeps its preset date, which the server refuses, as the
		// refusal test shows.
		if (nextYear)
			tapYear(dates.getDt_picker(), 1);
		click(dates.findViewById(R.id.sel_date_accept_btn));
		assertTrue(dialog() instanceof SelectTaxiNumDialog);
		click(dialog().findViewById(R.id.sel_accept_btn));
		ConfirmReqDialog confirm = (ConfirmReqDialog) dialog();
		click(confirm.findViewById(R.id.conf_req_accept_btn));
	}

	/**
	 * Now plus one calendar year; a booking tapped to next year lands within two minutes of it.
	 */
	static long nextYearNow() {
		GregorianCalendar g = new GregorianCalendar();
		g.add(Calendar.YEAR, 1);
		return g.getTimeInMillis();
	}

	@Test
	public void bookingSavesTheAppointmentAndSetsItsAlarm() throws Exception {
		MainActivity a = HailTest.loggedInWithPhone();
		book(a, true);
		waitFor("the booking", () -> appointments().size() == 1 && appointments().get(0).getAid() != null);
		TaxiRequest booked = appointments().get(0);
		// The delta of 120000 ms, two minutes, covers the time between building the picker and
		// this check.
		assertEquals(nextYearNow(), booked.getRendezVousDate(), 120000);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
		// The alarm is set ten minutes before the rendezvous: 10 * 60 * 1000 = 600000 ms earlier.
		assertEquals(booked.getRendezVousDate() - 10 * 60 * 1000, alarms.getNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void aBookingTheServerRefusesIsNeitherSavedNorAlarmed() throws Exception {
		MainActivity a = HailTest.loggedInWithPhone();
		book(a, false);
		// A refusal leaves nothing to wait for, so the test sleeps past the server's answer and
		// then idles.
		Thread.sleep(1500);
		idle();
		assertTrue(appointments().isEmpty());
		assertNull(shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	@Test
	public void theAlarmRemindsInTheAppAndFromTheNotification() throws Exception {
		String email = registeredUser("pw", "6912345678");
		MainActivity a = loggedIn(email, "pw", true);
		book(a, true);
		waitFor("the booking", () -> !appointments().isEmpty() && appointments().get(0).getAid() != null);
		AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
		// The saved intent of the alarm's PendingIntent is what the alarm would broadcast, so
		// sending it by hand fires the alarm.
		PendingIntent alarm = shadowOf(am).getNextScheduledAlarm().operation;
		Intent fired = shadowOf(alarm).getSavedIntent();

		a.sendBroadcast(fired);
		idle();
		assertTrue(dialog() instanceof RendezVousReminderDialog);
		String summary = ((TextView) dialog().findViewById(R.id.remind_req_msg)).getText().toString();
		assertTrue(summary, summary.contains("Amalias"));
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(BaseMainActivity.RENDEZ_VOUS_NOTIFICATION_ID));

		// A second MainActivity is started, then paused and stopped, so that no screen is in front
		// when the alarm fires again and the notification path is taken. The notification's intent
		// must resolve to an entry whose target activity is MainActivity.
		ActivityController<MainActivity> away = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		away.pause().stop();
		a.sendBroadcast(fired);
		idle();
		Notification n = shadowOf(nm).getNotification(0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(),
				a.getPackageManager().resolveActivity(open, 0).activityInfo.targetActivity);

		// ShadowDialog.reset clears the earlier reminder, so the wait passes only on a reminder
		// shown by the newly opened activity, which must also be logged in.
		ShadowDialog.reset();
		final MainActivity opened = Robolectric.buildActivity(MainActivity.class,
				new Intent(open).setClass(a, MainActivity.class)).setup().get();
		waitFor("the reminder", () -> dialog() instanceof RendezVousReminderDialog);
		assertTrue(opened.userData.getToken() != null);
	}

	@Test
	public void theAlarmCarriesTheLatestRequestAndNotifiesWhenNoScreenIsOpen() throws Exception {
		MainActivity a = start();
		TaxiRequest first = SideMenuTest.pastRequest("t", false, "Ermou");
		TaxiRequest second = SideMenuTest.pastRequest("t", false, "Stadiou");
		first.setRendezVousDate(nextYearNow());
		second.setRendezVousDate(nextYearNow());
		// After two SetAlarm calls, the next scheduled alarm must carry the request that was set
		// last.
		new Alarm().SetAlarm(a, first, 10);
		new Alarm().SetAlarm(a, second, 10);
		AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
		Intent fired = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals("Stadiou", ((TaxiRequest) fired.getExtras().get("rendez_vous_req")).getAddress());

		// a process that the alarm starts has no screen yet
		java.lang.reflect.Field screen = BaseMainActivity.class.getDeclaredField("activity");
		// Clearing BaseMainActivity's static activity field through reflection leaves the receiver
		// with no screen, so notification 0 must be posted instead.
		screen.setAccessible(true);
		screen.set(null, null);
		a.sendBroadcast(fired);
		idle();
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(0));
	}

	@Test
	public void aNewRequestTravelsWholeInAParcel() {
		MainActivity a = start();
		TaxiRequest req = new TaxiRequest("t", R.string.plural, R.string.single, R.string.history_message,
				R.string.FOR, R.string.ALERT_MESSAGE4);
		req.setAddress("Amalias");
		req.setCity("Athens");
		req.setTaxiNum("2");
		req.setConfirmationMessage("1001|ASSIGNED~1|Driver IKA-1001|IKA-1001");
		// The request is written to a parcel and read back from position 0. Its history text, hail
		// confirmation and raw confirmation must match, and the unset rendezvous date must stay
		// null.
		Parcel parcel = Parcel.obtain();
		req.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		TaxiRequest back = TaxiRequest.CREATOR.createFromParcel(parcel);
		assertEquals(req.history(a), back.history(a));
		assertEquals(req.hailConfirmationMessage(a).toString(), back.hailConfirmationMessage(a).toString());
		assertEquals(req.getConfirmationMessage(), back.getConfirmationMessage());
		assertNull(back.getRendezVousDate());
	}

	@Test
	public void theReminderShowsTheHourOfTheDay() throws Exception {
		MainActivity a = HailTest.loggedInWithPhone();
		TaxiRequest req = SideMenuTest.pastRequest(a.userData.getToken(), false, "Amalias");
		// The evening time 18:40 must appear in 24-hour form in the reminder text.
		req.setRendezVousDate(new GregorianCalendar(2030, Calendar.JANUARY, 15, 18, 40).getTimeInMillis());
		a.showRendezVous(req);
		String summary = ((TextView) dialog().findViewById(R.id.remind_req_msg)).getText().toString();
		assertTrue(summary, summary.contains("15/01/2030 18:40"));
	}

	/** Opens the appointments page, which lists this year's, and moves its end to next year's end. */
	static ListView appointmentsUntilNextYear(MainActivity a) throws Exception {
		// Page 2 of the side menu holds the appointments list, found in the view two levels above
		// the to-date filter.
		ViewPager pager = SideMenuTest.openMenu(a, 2);
		View to = pager.findViewById(R.id.rendez_vous_to_date_filter);
		final ListView list = (ListView) ((View) to.getParent().getParent()).findViewById(R.id.requestsListView);
		waitFor("this year's appointments", () -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
		assertEquals("the booking is next year", 0, list.getAdapter().getCount());

		long now = SystemClock.uptimeMillis();
		// The to-date field opens its DatePickerDialog on a touch down, so a touch event is
		// dispatched instead of a click.
		to.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		idle();
		DatePickerDialog picker = (DatePickerDialog) dialog();
		// Month 11 is December in Calendar's zero-based months, so the end becomes the last day of
		// next year and the field shows 31/12/.
		picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 11, 31);
		click(picker.getButton(DatePickerDialog.BUTTON_POSITIVE));
		waitFor("next year's appointment", () -> list.getAdapter().getCount() == 1);
		assertTrue(((TextView) to).getText().toString().startsWith("31/12/"));
		return list;
	}

	@Test
	public void aNewLoginKeepsTheUsersAppointmentsAndCanMessageTheResumedTaxi() throws Exception {
		MainActivity first = loggedIn(registeredUser("pw", "6912345678"), "pw", true);
		book(first, true);
		waitFor("the booking", () -> !appointments().isEmpty() && appointments().get(0).getAid() != null);
		String token = first.userData.getToken();
		// a pick-up some polls away from the fleet, so that the taxi is still coming when it is messaged
		HailTest.unfinishedCall(token, 37.99, 1);
		first.finish();

		// A fresh start logs in again with a new token and finds the unfinished call, then asks
		// whether to resume it. Accepting brings the taxi back, and tapping its marker opens the
		// message dialog.
		final MainActivity again = start();
		waitFor("the resume question", () -> dialog() instanceof AlertDialog
				&& again.getString(R.string.resume_req_ttl).equals(String.valueOf(dialogTitle())));
		assertFalse(token.equals(again.userData.getToken()));
		clickButton(DialogInterface.BUTTON_POSITIVE);
		waitFor("the taxi again", () -> again.getString(R.string.ALERT_TITLE5).equals(String.valueOf(dialogTitle())));
		clickButton(DialogInterface.BUTTON_POSITIVE);
		waitFor("the taxi on the map", () -> HailTest.etas(again).data.get(0).getMarker() != null);
		again.getmMap().performMarkerClick(HailTest.etas(again).data.get(0).getMarker());
		idle();
		final Dialog msg = dialog();
		type(msg, R.id.messageEditText, "I am at the kiosk");
		click(msg.findViewById(R.id.send_message_accept_btn));
		// The wait ends when the message dialog closes or another dialog covers it; only the
		// closed case counts as sent.
		waitFor("the answer", () -> !msg.isShowing() || dialog() != msg);
		assertFalse("the message was refused", msg.isShowing());

		// The resumed request is set inactive before the appointments page opens, and the booking
		// from the earlier login must still be listed and stored.
		again.customDialogDelegate_getTaxiRequest().setActive(false);
		appointmentsUntilNextYear(again);
		assertEquals(1, appointments().size());
	}

	@Test
	public void appointmentsPageFiltersListsUpdatesAndDeletes() throws Exception {
		final MainActivity a = HailTest.loggedInWithPhone();
		book(a, true);
		waitFor("the booking", () -> !appointments().isEmpty() && appointments().get(0).getAid() != null);
		final String aid = appointments().get(0).getAid();
		final ListView list = appointmentsUntilNextYear(a);

		// The scheduled-only checkbox asks the server, so its result is waited for. Offline, the
		// same tap shows the no-connection alert, and the list keeps the stored booking.
		CheckBox scheduled = (CheckBox) ((View) list.getParent()).findViewById(R.id.rendez_processed_entry_radio);
		click(scheduled);
		waitFor("the scheduled ones", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);

		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		click(scheduled);
		assertEquals(a.getString(R.string.NO_INTERNET_CON_TTL), dialogTitle());
		assertEquals("offline the stored one is listed", 1, list.getAdapter().getCount());
		shadowOf(cm).setActiveNetworkInfo(online);

		// Tapping a row reveals its update and delete buttons, so the row view is fetched again
		// from the adapter to see that state.
		list.performItemClick(null, 0, 0);
		idle();
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.rendez_buttons_LL).getVisibility());
		assertTrue(row.findViewById(R.id.rendez_buttons_update).isClickable());

		click(row.findViewById(R.id.rendez_buttons_update));
		SelectRendeVousDatesDialog dates = (SelectRendeVousDatesDialog) dialog();
		// Moving the appointment two years ahead must reach the server: its list must then show a
		// bar followed by the year two ahead.
		tapYear(dates.getDt_picker(), 2);
		click(dates.findViewById(R.id.sel_date_accept_btn));
		waitFor("the update", () -> get("calltype=call&tp=la&token=" + a.userData.getToken() + "&appstatus=-1&sd=&ed=")
				.contains("|" + (Calendar.getInstance().get(Calendar.YEAR) + 2) + "/"));

		list.performItemClick(null, 0, 0);
		idle();
		row = list.getAdapter().getView(0, null, list);
		// Deleting must remove the stored appointment, cancel its alarm, and drop its id from the
		// server's list.
		click(row.findViewById(R.id.rendez_buttons_delete));
		waitFor("the deletion", () -> appointments().isEmpty());
		assertNull(shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		assertFalse(get("calltype=call&tp=la&token=" + a.userData.getToken() + "&appstatus=-1&sd=&ed=").contains(aid + "|"));
	}
}
