/*
 * Shows one row per taxi with its icon and an HTML-formatted line giving its id, arrival clock
 * time and distance text for the request. The delegate supplies the Activity and the string
 * resource shown while the ETA is not yet known.
 */
package adapters;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import objects.Settings;
import objects.Taxi;
import objects.TaxiRequest;

import prirodex.client.library.R;

public class TaxiETAAdapter extends BaseAdapter
{

	/**
	 * kk gives hours 1 to 24, so an arrival at midnight prints as 24:00.
	 */
	SimpleDateFormat df = new SimpleDateFormat("kk:mm");
	private TaxiETAAdapterDelegate delegate;
	public ArrayList<Taxi> data;
	private TaxiRequest taxiRequest;
	
	public TaxiETAAdapter(ArrayList<Taxi> taxis, TaxiRequest taxiRequest, TaxiETAAdapterDelegate delegate)
	{
		this.data = taxis;
		this.taxiRequest = taxiRequest;
		this.delegate = delegate;
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public Taxi getItem(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Activity act = delegate.TaxiETAAdapterDelegateGetActivity();
		View view = convertView;
		
		if (view == null)
			view = act.getLayoutInflater().inflate(R.layout.taxi_eta_row, null);
		
		Taxi tx = getItem(position);
		
		// The ETA is taken as seconds from now: at 14:10, an ETA of 300 adds 300000 ms and shows
		// 14:15. An ETA of zero or less shows the delegate's calculating text instead of a time.
		long time = System.currentTimeMillis();
		time += tx.getETA()*1000L;
		
		String m = tx.distanceText(act, taxiRequest, Settings.isMetric());
		String text = act.getString(R.string.ETAs, tx.getId_number()+" ", (tx.getETA() > 0 ? (df.format(new Date(time))) : act.getString(delegate.TaxiETAAdapterDelegateCalculatingETAid())), m);
		
		ImageView taxiETAIcon = (ImageView)view.findViewById(R.id.taxiETAIcon);
		taxiETAIcon.setImageBitmap(tx.getCt_icon());
		
		TextView taxiETAText = (TextView)view.findViewById(R.id.taxiETAText);
		// fromHtml lets the formatted string resource carry markup.
		taxiETAText.setText(Html.fromHtml(text));
		
		return view;
	}

	public static interface TaxiETAAdapterDelegate
	{
		Activity TaxiETAAdapterDelegateGetActivity();
		int TaxiETAAdapterDelegateCalculatingETAid();
	}
	
}
