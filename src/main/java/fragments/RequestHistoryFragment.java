/*
 * Shows stored request history in a list that is built once when the view is created. Entries come
 * from TaxiRequest.fetchRequests with the flag false and go to a RequestHistoryAdapter wired to
 * the delegate's adapter callbacks. setDelegate must be called before onCreateView, which
 * dereferences the delegate.
 */
package fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import objects.TaxiRequest;

import prirodex.client.library.R;

import views.RequestHistoryAdapter;

public class RequestHistoryFragment extends Fragment {

	private RequestHistoryAdapter ad;

	private CustomFragmentDelegate delegate;

	public void setDelegate(CustomFragmentDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.requests_history,
			container, false);
		ListView lv = (ListView) rootView.findViewById(R.id.requestsListView);
		lv.setDivider(null);

		// The list is not reloaded later; refresh() only redraws these same entries.
		ArrayList<TaxiRequest> reqs = TaxiRequest.fetchRequests(false, R.string.plural, R.string.single, R.string.history_message, R.string.FOR, R.string.ALERT_MESSAGE4);

		ad = new RequestHistoryAdapter(reqs, delegate.fragmentDelegate_getRequestHistoryAdapterDelegate());
		lv.setAdapter(ad);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				RequestHistoryAdapter ad = (RequestHistoryAdapter) parent.getAdapter();
				// Selecting a row records its position in the adapter and redraws so the selection
				// shows.
				ad.setSelectedPosition(position);
				ad.notifyDataSetChanged();
			}
		});

		// Reuses SideListFragment's shared left-navigation listener; this layout wires no right
		// button.
		rootView.findViewById(R.id.req_h_left_button).setOnClickListener(SideListFragment.go_left);
		return rootView;
	}
	
	public void refresh() {
		if (ad != null) {
			ad.notifyDataSetChanged();
		}
	}
}
