/*
 * Lists appointments within a date range, fetching them from a server and mirroring them into
 * local storage before display. The constructor sets the range to the current calendar year.
 * Touching either date field opens a picker that moves that end of the range and reloads; toggling
 * the checkbox also reloads. With connectivity, refreshAps shows a progress bar, parses the reply,
 * replaces the stored appointments with the parsed ones, and rebuilds the list from storage
 * through updateList. setDelegate must be called before onCreateView.
 */
package fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

import misc.BaseMainActivity;
import misc.DataBaseHelper;
import misc.TaxiRequestComparator;

import objects.TaxiRequest;
import objects.UserData;

import prirodex.client.library.R;

import tasks.RendezVousHandler;

import views.RendezVousAdapter;

public class RendezVousFragment extends Fragment {

	private RendezVousAdapter ad;

	private CustomFragmentDelegate delegate;

	private ProgressBar reloading_rendez_vous_progressBar;

	private EditText rendez_vous_from_date_filter, rendez_vous_to_date_filter;

	private ListView requestsListView;

	/**
	 * Parses only the day/month/year strings built from picker selections; updateDates displays
	 * the dates in BaseMainActivity's default format instead.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

	public RendezVousFragment() {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(System.currentTimeMillis());
		try {
			// Start of range: midnight on 1 January of the current year; endDate below is midnight
			// on 1 January of the next year.
			startDate = RendezVousHandler.dateFormat.parse(gc.get(GregorianCalendar.YEAR) + "/01/01 00:00:00").getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			endDate = RendezVousHandler.dateFormat.parse((gc.get(GregorianCalendar.YEAR) + 1) + "/01/01 00:00:00").getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void setDelegate(CustomFragmentDelegate delegate) {
		this.delegate = delegate;
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.rendez_vous_history,
			container, false);
		rendez_vous_from_date_filter = ((EditText) rootView.findViewById(R.id.rendez_vous_from_date_filter));
		rendez_vous_to_date_filter = ((EditText) rootView.findViewById(R.id.rendez_vous_to_date_filter));
		requestsListView = ((ListView) rootView.findViewById(R.id.requestsListView));
		reloading_rendez_vous_progressBar = ((ProgressBar) rootView.findViewById(R.id.reloading_rendez_vous_progressBar));

		// Runs after the date fields are looked up, since it writes into them.
		updateDates();

		rendez_vous_from_date_filter.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the initial press opens a picker. Returning true consumes every touch, so
				// the field never takes focus or shows a keyboard.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					GregorianCalendar gc = new GregorianCalendar();
					gc.setTimeInMillis(startDate);
					// The picker opens on the current start date; GregorianCalendar months are
					// zero-based, as DatePickerDialog expects.
					DatePickerDialog d = new DatePickerDialog(getActivity(), 0, new DatePickerDialog.OnDateSetListener() {

						// guards against the listener firing more than once per dialog
						private boolean alreadyRun = false;

						@Override
						public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
							if (!alreadyRun) {
								try {
									// monthOfYear is zero-based, hence the +1. The result is
									// midnight at the start of the chosen day in the default time
									// zone.
									startDate = dateFormat.parse(String.format("%2d/%2d/%4d", dayOfMonth, monthOfYear + 1, year)).getTime();
								} catch (ParseException e) {
									e.printStackTrace();
								}
								updateDates();
								// Reloads with the checkbox's current status filter rather than
								// the initial "any" status.
								refreshAps(requestsListView, getAppStatus());
								alreadyRun = true;
							}
						}
					}, gc.get(GregorianCalendar.YEAR), gc.get(GregorianCalendar.MONTH), gc.get(GregorianCalendar.DAY_OF_MONTH));
					d.show();
				}
				return true;
			}
		});
		rendez_vous_to_date_filter.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					GregorianCalendar gc = new GregorianCalendar();
					gc.setTimeInMillis(endDate);
					DatePickerDialog d = new DatePickerDialog(getActivity(), 0, new DatePickerDialog.OnDateSetListener() {

						// guards against the listener firing more than once per dialog
						private boolean alreadyRun = false;

						@Override
						public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
							if (!alreadyRun) {
								try {
									// Same conversion as for the start date; the end is also
									// midnight at the start of the chosen day.
									endDate = dateFormat.parse(String.format("%2d/%2d/%4d", dayOfMonth, monthOfYear + 1, year)).getTime();
								} catch (ParseException e) {
									e.printStackTrace();
								}
								updateDates();
								refreshAps(requestsListView, getAppStatus());
								alreadyRun = true;
							}
						}
					}, gc.get(GregorianCalendar.YEAR), gc.get(GregorianCalendar.MONTH), gc.get(GregorianCalendar.DAY_OF_MONTH));
					d.show();
				}
				return true;
			}
		});


		requestsListView.setDivider(null);
		requestsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				RendezVousAdapter ad = (RendezVousAdapter) parent.getAdapter();
				// Marks the tapped row as selected in the adapter, then redraws the rows so the
				// selection shows.
				ad.setSelectedPosition(position);
				ad.notifyDataSetChanged();
			}
		});

		rootView.findViewById(R.id.req_h_left_button).setOnClickListener(SideListFragment.go_left);
		rootView.findViewById(R.id.req_h_right_button).setOnClickListener(SideListFragment.go_right);
		rendez_processed_entry_radio = ((CheckBox) rootView.findViewById(R.id.rendez_processed_entry_radio));
		rendez_processed_entry_radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				refreshAps(requestsListView, getAppStatus());
			}
		});
		// The first load asks for every status; later reloads follow the checkbox through
		// getAppStatus.
		refreshAps(requestsListView, APP_STATUS_ANY);

		return rootView;
	}

	private CheckBox rendez_processed_entry_radio;

	/**
	 * Status codes passed to RendezVousHandler.fetchRequests as the status filter.
	 */
	private static final int APP_STATUS_ANY = -1;
	private static final int APP_STATUS_SCHEDULED = 0;
	private static final int APP_STATUS_PROCESSED = 2;

	/**
	 * Range bounds in epoch milliseconds, set by the constructor and by the pickers.
	 */
	private Long startDate, endDate;

	private int getAppStatus() {
		// Checked asks for status 0, unchecked for -1.
		return rendez_processed_entry_radio.isChecked() ? APP_STATUS_SCHEDULED : APP_STATUS_ANY;
	}

	private void refreshAps(final ListView lv, final int appstatus) {

		// Without connectivity the else branch shows whatever appointments are already stored.
		if (delegate.fragmentDelegate_checkConnectivityAndShow()) {
			reloading_rendez_vous_progressBar.setVisibility(View.VISIBLE);
			requestsListView.setVisibility(View.GONE);
			RendezVousHandler.fetchRequests(delegate.fragmentDelegate_getUserData(), startDate, endDate, appstatus,
				new RendezVousHandler.ReadAppointmentsThreadListener() {

					@Override
					public void onSuccessfulResponse(String str) {
						// The reply is CRLF-separated lines. The first line must be OK; otherwise
						// nothing is stored, but the list is still rebuilt from storage.
						String[] comps = str.split("\r\n");
						int j = 0;
						if (comps[0].trim().equalsIgnoreCase("OK")) {
							ArrayList<TaxiRequest> reqs = new ArrayList<TaxiRequest>();
							// Clears stored appointments before saving the parsed ones, so storage
							// mirrors the reply.
							DataBaseHelper.deleteRendezVous();
							for (int i = 1; i < comps.length; i++) {
								// Pipe-separated fields in order: id, date, longitude, latitude,
								// destination, note, two skipped fields, address, taxi number,
								// address number, status.
								String[] data = comps[i].split("\\|");

								TaxiRequest req = new TaxiRequest(delegate.fragmentDelegate_getUserData().getToken(), R.string.plural, R.string.single, R.string.history_message, R.string.FOR, R.string.ALERT_MESSAGE4);
								req.setAid(data[j++].trim());
								req.setRendezVous(true);
								try {
									req.setRendezVousDate(RendezVousHandler.dateFormat.parse(data[j++].trim()).getTime());
								} catch (ParseException e) {
									e.printStackTrace();
								}
								double lng = Double.parseDouble(data[j++].trim());
								double lat = Double.parseDouble(data[j++].trim());
								// Coordinates arrive as integers scaled by one million, longitude
								// first; "21456789" becomes 21.456789.
								req.setPosition(new LatLng(lat / 1E6, lng / 1E6));
								req.setDestination(data[j++].trim());
								req.setNote(data[j++].trim());
								// fields 6 and 7 are not used
								j++;
								j++;
								req.setAddress(data[j++].trim());
								req.setTaxiNum(data[j++].trim());
								req.setAddress_num(data[j++].trim());
								String prcs = data[j++].trim();
								// Status "2" marks the entry processed; any other value leaves it
								// unprocessed.
								req.setProcessed(prcs.equalsIgnoreCase("2"));
								// Resets the field index for the next row.
								j = 0;
								req.setDate(System.currentTimeMillis());

								// updateList reloads from storage, so the saved entries are what
								// the list shows.
								req.save();

								reqs.add(req);
							}


						}
						Activity act = getActivity();
						if (act == null)
							return; // the page was left before the reply
						// View changes are posted to the main thread, since views may only be
						// touched there.
						act.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								updateList(lv);
								reloading_rendez_vous_progressBar.setVisibility(View.GONE);
								requestsListView.setVisibility(View.VISIBLE);
							}
						});
					}

					@Override
					public void onError(Exception e) {
						Activity act = getActivity();
						if (act == null)
							return; // the page was left before the reply
						act.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// On error the list keeps its previous contents; only the progress
								// bar is hidden.
								reloading_rendez_vous_progressBar.setVisibility(View.GONE);
								requestsListView.setVisibility(View.VISIBLE);
							}
						});
					}
				});
		} else {
			updateList(lv);
		}
	}

	private void updateDates() {
		SimpleDateFormat df = new SimpleDateFormat(BaseMainActivity.getDefaultDateFormat());
		rendez_vous_from_date_filter.setText(df.format(new Date(startDate)));
		rendez_vous_to_date_filter.setText(df.format(new Date(endDate)));
	}

	private void updateList(ListView lv) {

		// Reads stored entries with the flag set to true (the plain history screen passes false)
		// and sorts them with TaxiRequestComparator.
		ArrayList<TaxiRequest> reqs = TaxiRequest.fetchRequests(true, R.string.plural, R.string.single, R.string.history_message, R.string.FOR, R.string.ALERT_MESSAGE4);
		Collections.sort(reqs, new TaxiRequestComparator());

		// A fresh adapter replaces ad, so refresh() always targets the list on screen. Its
		// callbacks forward to the fragment delegate and the current activity.
		ad = new RendezVousAdapter(reqs, new RendezVousAdapter.RendezVousAdapterDelegate() {

			@Override
			public void rendezVousAdapter_removeAlarm(TaxiRequest req) {
				delegate.fragmentDelegate_removeAlarm(req);
			}

			@Override
			public UserData rendezVousAdapter_getUserData() {
				return delegate.fragmentDelegate_getUserData();
			}

			@Override
			public Activity rendezVousAdapter_getActivity() {
				return getActivity();
			}
		});
		lv.setAdapter(ad);
	}

	public void recursiveSetTextColor(ViewGroup v, int color) {
		// For each child, a public method whose name contains setTextColor marks it as text-like,
		// and it is recoloured as a TextView. Otherwise it is treated as a container and recursed
		// into; a cast failure on a leaf is swallowed.
		for (int i = 0; i < v.getChildCount(); i++) {
			boolean found = false;
			View vi = v.getChildAt(i);
			for (Method m : vi.getClass().getMethods()) {
				if (m.getName().contains("setTextColor")) {
					found = true;
					try {
						TextView txt = (TextView) vi;
						txt.setTextColor(color);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
			if (!found) {
				try {
					recursiveSetTextColor((ViewGroup) vi, color);
				} catch (Exception e) {
				}
			}
		}
	}

	public void refresh() {
		// Redraws existing rows without refetching; does nothing before the first updateList.
		if (ad != null) {
			ad.notifyDataSetChanged();
		}
	}
}
