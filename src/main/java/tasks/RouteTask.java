/*
 * Runs one directions lookup on the AsyncTask background thread and hands the driving time to the
 * listener on the main thread. doInBackground builds the query from the two points and reads the
 * first leg of the first route. Any failure becomes UNROUTED, and onPostExecute passes the result
 * on.
 */
package tasks;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Driving time in seconds from the first LatLng to the second, from the directions service;
 * UNROUTED when there is no route or no answer.
 */
public class RouteTask extends AsyncTask<LatLng, Void, Long> {

	public static final long UNROUTED = -1;
	private static final String DIRECTIONS_URL = "http://maps.googleapis.com/maps/api/directions/json?origin=%f,%f&destination=%f,%f&sensor=false&mode=driving";

	public interface onETACalculatedListener {
		void onETACalculated(Long result);
	}

	private onETACalculatedListener listener;

	public void setOnETACalculatedListener(onETACalculatedListener listener) {
		this.listener = listener;
	}

	@Override
	protected Long doInBackground(LatLng... params) {
		try {
			HttpClient client = new DefaultHttpClient();
			// Locale.US keeps a dot as the decimal separator; a locale that writes decimals with a
			// comma would put commas into the query's coordinates. Passing fewer than two points
			// throws here, and the catch turns that into UNROUTED.
			HttpResponse response = client.execute(new HttpGet(String.format(Locale.US, DIRECTIONS_URL,
					params[0].latitude, params[0].longitude, params[1].latitude, params[1].longitude)));
			JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity()));
			// An empty routes or legs array makes getJSONObject(0) throw, so a lookup with no
			// route also yields UNROUTED.
			return json.getJSONArray("routes").getJSONObject(0).getJSONArray("legs")
					.getJSONObject(0).getJSONObject("duration").getLong("value");
		} catch (Exception e) {
			e.printStackTrace();
			return UNROUTED;
		}
	}

	@Override
	protected void onPostExecute(Long result) {
		// A listener set to null, or never set, drops the result silently.
		if (listener != null)
			listener.onETACalculated(result);
	}
}
