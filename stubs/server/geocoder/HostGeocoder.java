/*
 * Stand-in for the phone's geocoding service (on a phone, Google's servers answer Geocoder), which
 * can't be had here: a Robolectric shadow of android.location.Geocoder that knows a few streets of
 * Athens. The tests and the start install it with @Config(shadows = HostGeocoder.class).
 */
package geocoder;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A point gets the nearest street, or no address when no street is within NEAR degrees (out at
 * sea, say); a name gets the streets whose name contains it.
 */
@Implements(Geocoder.class)
public class HostGeocoder {
	static final Object[][] STREETS = { { "Ermou", 37.9760, 23.7300 }, { "Stadiou", 37.9790, 23.7320 },
			{ "Amalias", 37.9730, 23.7360 }, { "Ermionis", 37.9700, 23.7400 }, { "Kifisias", 38.0500, 23.8000 } };
	static final double NEAR = 0.05;

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	static Address address(Object[] street) {
		Address a = new Address(Locale.getDefault());
		a.setAddressLine(0, (String) street[0]);
		a.setAddressLine(1, "Athens");
		a.setAddressLine(2, "Greece");
		a.setLatitude((Double) street[1]);
		a.setLongitude((Double) street[2]);
		return a;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		Object[] nearest = STREETS[0];
		for (Object[] s : STREETS)
			if (Math.hypot((Double) s[1] - latitude, (Double) s[2] - longitude) < Math.hypot(
					(Double) nearest[1] - latitude, (Double) nearest[2] - longitude))
				nearest = s;
		List<Address> res = new ArrayList<Address>();
		if (Math.hypot((Double) nearest[1] - latitude, (Double) nearest[2] - longitude) < NEAR)
			res.add(address(nearest));
		return res;
	}

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		List<Address> res = new ArrayList<Address>();
		for (Object[] s : STREETS)
			if (((String) s[0]).toLowerCase().contains(locationName.toLowerCase()) && res.size() < maxResults)
				res.add(address(s));
		return res;
	}
}
