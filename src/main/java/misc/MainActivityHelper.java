/*
 * Static helpers shared by the activities: adding and removing support fragments, checking the
 * network and warning when it is down, showing a one-button alert, reading the screen width,
 * measuring a distance and hiding the soft keyboard. They keep no state, and each one works only
 * on the activity or context it is given. checkConnectivityAndShow chains the network check to the
 * alert.
 */
package misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import prirodex.client.library.R;

public class MainActivityHelper {

	public static void showFragment(FragmentActivity activity, Fragment fragment, int containerId) {
		// The fragment is added rather than replaced, so two calls for one container stack both
		// fragments. commitAllowingStateLoss lets the commit go through after the activity has
		// saved its state, where a plain commit would throw.
		activity.getSupportFragmentManager().beginTransaction()
				.add(containerId, fragment).commitAllowingStateLoss();
	}

	public static void dismissFragment(FragmentActivity activity, Fragment fragment) {
		// A null activity or fragment makes this a no-op, so callers may dismiss a fragment that
		// was never shown.
		if (activity != null && fragment != null)
			activity.getSupportFragmentManager().beginTransaction()
					.remove(fragment).commitAllowingStateLoss();
	}

	public static boolean isMobileDataEnabled(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// This is true when any active network is connected, whatever its type. With no active
		// network the info is null and the answer is false.
		return info != null && info.isConnected();
	}

	// Shows the no-connection alert when offline.
	public static boolean checkConnectivityAndShow(Activity activity) {
		boolean connected = isMobileDataEnabled(activity);
		if (!connected)
			showAlertMessage(activity, activity.getString(R.string.NO_INTERNET_CON_TTL),
					activity.getString(R.string.NO_INTERNET_CON_MSG));
		return connected;
	}

	public static void showAlertMessage(Activity activity, String title, String message) {
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setTitle(title);
		b.setMessage(message);
		b.setPositiveButton(R.string.OK, null);
		b.create().show();
	}

	public static int getScreenWidth(Activity activity) {
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size.x;
	}

	// Metres between two points.
	public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
		float[] res = new float[1];
		Location.distanceBetween(lat1, lon1, lat2, lon2, res);
		return res[0];
	}

	public static void hideKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null)
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}
}
