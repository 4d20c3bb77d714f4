/*
 * Callback contract through which the history fragments reach their host activity. It covers user
 * data, showing another fragment, the request-history adapter callbacks, language, shared click
 * listeners, a connectivity check and alarm removal. Fragments store it through setDelegate and
 * use it from onCreateView onward.
 */
package fragments;

import android.support.v4.app.Fragment;
import android.view.View;

import objects.TaxiRequest;
import objects.UserData;

import views.RequestHistoryAdapter;

public interface CustomFragmentDelegate {


	public UserData fragmentDelegate_getUserData();

	public void fragmentDelegate_setUserData(UserData userData);

	public void fragmentDelegate_showFragment(Fragment fragment);

	public RequestHistoryAdapter.RequestHistoryAdapterDelegate fragmentDelegate_getRequestHistoryAdapterDelegate();

	public String fragmentDelegate_getCurrent_language();

	public View.OnClickListener fragmentDelegate_getForget();

	public View.OnClickListener fragmentDelegate_getLogout();

	/**
	 * In RendezVousFragment a true result starts a server fetch, and false shows only the stored
	 * appointments.
	 */
	public boolean fragmentDelegate_checkConnectivityAndShow();

	public void fragmentDelegate_removeAlarm(TaxiRequest req);

}
