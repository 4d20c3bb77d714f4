/*
 * Tracks one taxi on the map: its last position and the time of it, marker, icon, heading, id and
 * estimated arrival time. It measures the straight-line distance to a request and formats it in
 * metres, kilometres or miles. calculateETA starts a RouteTask that reports back through
 * onETACalculated. formatETA shows the "calculating" text while the stored ETA is negative.
 */
package objects;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Date;
import java.util.Locale;

import misc.DCon;

import prirodex.client.library.R;

import tasks.RouteTask;

public class Taxi implements RouteTask.onETACalculatedListener{
	private LatLng last_coordinate;
	private Date date_of_last_coordinate;
	private Bitmap ct_icon;
	private Marker marker;
	private int orientation;
	private String id_number;
	private long ETA;
	private int radial_distance_m_id, radial_distance_km_id;
	private String calculatingETA;
	
	/**
	 * The two ids are string resources used for the metre and kilometre formats. calculatingETA is
	 * shown whenever the ETA is negative.
	 */
	public Taxi(int radial_distance_m_id, int radial_distance_km_id, String calculatingETA){
		this.radial_distance_m_id = radial_distance_m_id;
		this.radial_distance_km_id = radial_distance_km_id;
		this.calculatingETA = calculatingETA;
		this.ETA = RouteTask.UNROUTED;
	}
	
	/**
	 * @return the id_number
	 */
	public String getId_number() {
		return id_number;
	}
	/**
	 * @param id_number the id_number to set
	 */
	public void setId_number(String id_number) {
		this.id_number = id_number;
	}
	
	/**
	 * @return the ETA
	 */
	public long getETA() {
		return ETA;
	}
	
	/**
	 * @return the marker
	 */
	public Marker getMarker() {
		return marker;
	}
	/**
	 * @param marker the marker to set
	 */
	public void setMarker(Marker marker) {
		this.marker = marker;
	}


	/**
	 * @return the orientation
	 */
	public int getOrientation() {
		return orientation;
	}
	/**
	 * @param orientation the orientation to set
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	/**
	 * @return the last_coordinate
	 */
	public LatLng getLast_coordinate() {
		return last_coordinate;
	}
	/**
	 * @param last_coordinate the last_coordinate to set
	 */
	public void setLast_coordinate(LatLng last_coordinate) {
		this.last_coordinate = last_coordinate;
	}
	/**
	 * @return the date_of_last_coordinate
	 */
	public Date getDate_of_last_coordinate() {
		return date_of_last_coordinate;
	}
	/**
	 * @param date_of_last_coordinate the date_of_last_coordinate to set
	 */
	public void setDate_of_last_coordinate(Date date_of_last_coordinate) {
		this.date_of_last_coordinate = date_of_last_coordinate;
	}

	/**
	 * @return the ct_icon
	 */
	public Bitmap getCt_icon() {
		return ct_icon;
	}

	/**
	 * @param ct_icon the ct_icon to set
	 */
	public void setCt_icon(Bitmap ct_icon) {
		// The previous bitmap is recycled before it is replaced. Callers must not keep drawing the
		// old one, and must not pass the bitmap already held.
		if(this.ct_icon != null)
			this.ct_icon.recycle();
		this.ct_icon = ct_icon;
	}
	
	public float distanceToRequest(TaxiRequest taxiRequest){
		// distanceBetween puts the distance in metres in slot 0 and bearings in slots 1–2. If
		// anything throws, the array stays zero, so the result is 0.
		float res[] = new float[3];
		try{
			LatLng tx_crd = getLast_coordinate();
			Location.distanceBetween(
					tx_crd.latitude, tx_crd.longitude, 
					taxiRequest.getPosition().latitude, taxiRequest.getPosition().longitude, 
					res);
		} catch (Exception e){
			// The message assumes that a null request or a null taxi coordinate caused the
			// failure.
			Log.w("distanceToRequest", taxiRequest == null ? "taxiRequest is null" : "taxi last coord is null");
		}
		return res[0];
	}
	
	public String distanceText(Context ctx, TaxiRequest taxiRequest, boolean isMetric){
		double d = distanceToRequest(taxiRequest);
		String m;
		if(isMetric){
        	// Only distances above 1000 m switch to kilometres: 1500 m gives 1.5. Exactly 1000
        	// stays in metres.
        	if(d > 1000.0)
        		m = ctx.getString(radial_distance_km_id, d/1000.0);
        	else
        		m = ctx.getString(radial_distance_m_id, d);
        } else {
        	d = DCon.meterToMiles(!isMetric, d);
        	String st = ctx.getString(R.string.radial_distance_miles);
        	// Locale.US fixes the decimal separator as a dot, whatever the device locale is.
        	m = String.format(Locale.US, st, d);
        }
		return m;
	}
	
	public void calculateETA(final LatLng userPos, Activity cxt){
		try {
			// The task is created and started on the UI thread. last_coordinate is read when the
			// runnable runs, not when this method is called. The catch covers only posting the
			// runnable, not the route calculation.
			cxt.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					RouteTask t = new RouteTask();
					t.setOnETACalculatedListener(Taxi.this);
					t.execute(userPos, last_coordinate);
				}
			});
		} catch (Exception e){
			e.printStackTrace();
			ETA = RouteTask.UNROUTED;
		}
	}
	
	@Override
	public void onETACalculated(Long result) {
		// This replaces whatever ETA was there, so a later callback wins over an earlier one.
		ETA = result;
	}
	
	public String formatETA(){
		long eta = ETA;
		String text;
		if(eta < 0)
			text = calculatingETA;
		else {
			// Hours are folded into the minutes. For 3725 s: h=1, the remainder is 125, m=60+2=62,
			// s=5, giving "62' 05\"".
			int h = (int)(eta/3600);
			eta = eta % 3600;
			int m = h * 60 + (int)(eta/60), s = (int)(eta%60);
			String mins;
			if(m < 10)
				mins = "0" + m;
			else
				mins = ""+m;
			String sec;
			if(s < 10)
				sec = "0" + s;
			else
				sec = ""+s;
			text = mins + "' " + sec + "\"";
		}
		return text;
	}
}
