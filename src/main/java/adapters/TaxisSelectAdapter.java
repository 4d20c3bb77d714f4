/*
 * Backs the manage-taxis list: a header row followed by one row per taxi, each with a send-message
 * button and a cancel button. Both buttons dismiss the owning ManageTaxisDialog and hand the
 * chosen taxi to the ManageTaxisDialogDelegate. Cancel does so only after the user confirms in an
 * alert. Row position p maps to data index p-1 throughout.
 */
package adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import objects.Taxi;

import prirodex.client.library.R;

import views.ManageTaxisDialog;

public class TaxisSelectAdapter extends BaseAdapter
{

	private TaxisSelectAdapterDelegate delegate;
	private ArrayList<Taxi> data;
	private ManageTaxisDialog manageTaxisDialog;
	private ManageTaxisDialog.ManageTaxisDialogDelegate mtdd;
	/**
	 * Starts empty and is only read or replaced through its accessors in this class. The cancel
	 * button builds its own one-taxi list instead of using it.
	 */
	protected ArrayList<Taxi> taxis_to_cancel;
	
	public TaxisSelectAdapter(ManageTaxisDialog manageTaxisDialog, ArrayList<Taxi> taxis, TaxisSelectAdapterDelegate delegate, ManageTaxisDialog.ManageTaxisDialogDelegate mtdd)
	{
		this.manageTaxisDialog = manageTaxisDialog;
		this.delegate = delegate;
		this.mtdd = mtdd;
		this.data = taxis;
		
		this.taxis_to_cancel = new ArrayList<Taxi>();
	}

	@Override
	public int getCount()
	{
		// Counts one extra row for the header, so an empty taxi list still shows the header.
		return data.size()+1;
	}

	@Override
	public Taxi getItem(int position)
	{
		// Row 0 is the column header.
		return position == 0 ? null : data.get(position-1);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids start at 1 for the header row.
		return position+1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		Activity act = delegate.TaxisSelectAdapterDelegateGetActivity();
		View vi = convertView;
		
		if (convertView == null)
		{
			vi = act.getLayoutInflater().inflate(R.layout.manage_taxis_row, null);
		}
		
		final TextView t = (TextView)vi.findViewById(R.id.manage_taxi_taxiid);
		final ImageView manage_taxi_send_message = (ImageView)vi.findViewById(R.id.manage_taxi_send_message_iv);
		final ImageView manage_taxi_cancel_taxis = (ImageView)vi.findViewById(R.id.manage_taxi_cancel_taxis_iv);
		
		// The first row is the column header
		boolean firstRow = (position == 0);
		
		// A recycled view can come from either kind of row. Each branch therefore sets the header
		// labels' and the buttons' visibility, and the typeface, both ways, instead of relying on
		// the layout's defaults.
		if (firstRow)
		{
			// AbsListView.LayoutParams heights are in pixels: 30 for the header and 80 for taxi
			// rows.
			vi.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 30));
			vi.findViewById(R.id.manage_taxi_send_message_tv).setVisibility(View.VISIBLE);
			vi.findViewById(R.id.manage_taxi_cancel_taxis_tv).setVisibility(View.VISIBLE);
			// Hiding the buttons also keeps any click listener left on a recycled view out of
			// reach on the header.
			manage_taxi_send_message.setVisibility(View.GONE);
			manage_taxi_cancel_taxis.setVisibility(View.GONE);
			t.setTextSize(12);
			t.setText(R.string.taxi);
			t.setTypeface(Typeface.DEFAULT_BOLD);
		}
		else
		{
			vi.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 80));
			
			final Taxi taxi = data.get(position-1);
			
			vi.findViewById(R.id.manage_taxi_send_message_tv).setVisibility(View.GONE);
			vi.findViewById(R.id.manage_taxi_cancel_taxis_tv).setVisibility(View.GONE);
			manage_taxi_send_message.setVisibility(View.VISIBLE);
			manage_taxi_cancel_taxis.setVisibility(View.VISIBLE);
			t.setTypeface(Typeface.DEFAULT);
			t.setText(taxi.getId_number());
			
			manage_taxi_send_message.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The taxi is looked up again from the captured position when the click
					// happens, so it is whatever data holds at that index at that moment.
					Taxi taxi = data.get(position-1);
					manageTaxisDialog.dismiss();
					mtdd.ManageTaxisDialog_showSendMessage(taxi);
				}
			});
			
			manage_taxi_cancel_taxis.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					final Taxi taxi = data.get(position-1);
					
					Activity act = delegate.TaxisSelectAdapterDelegateGetActivity();
					AlertDialog.Builder b = new AlertDialog.Builder(act);
					b.setTitle(R.string.cancel_taxi_ttl);
					b.setMessage(act.getString(R.string.cancel_taxi_msg, taxi.getId_number()));
					// Choosing No only closes the alert, and nothing is cancelled.
					b.setNegativeButton(android.R.string.no, null);
					b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Taxi taxi = data.get(position-1);
							
							// The delegate takes a list, so the single confirmed taxi is wrapped
							// in a new one-element list.
							ArrayList<Taxi> t = new ArrayList<Taxi>();
							t.add(taxi);
							
							manageTaxisDialog.dismiss();
							mtdd.ManageTaxisDialog_cancelTaxis(t);
						}
					});
					b.create().show();
				}
			});
		}
		
		return vi;
	}

	public static interface TaxisSelectAdapterDelegate
	{
		Activity TaxisSelectAdapterDelegateGetActivity();
	}

	public ArrayList<Taxi> getTaxis_to_cancel() {
		return taxis_to_cancel;
	}

	public void setTaxis_to_cancel(ArrayList<Taxi> taxis_to_cancel) {
		this.taxis_to_cancel = taxis_to_cancel;
	}
}
