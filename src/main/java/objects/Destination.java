/*
 * Holds an address, coordinates, a date and an optional user, and save writes them as one row of
 * the destinations table. Fields never set go in as null or zero.
 */
package objects;

import android.content.ContentValues;

import misc.DataBaseHelper;

public class Destination {
	private static final String TABLE_NAME = "destinations";
	private String address;
	private double latitude;
	private double longitude;
	private long date;
	private UserData user;

	public long save() {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("lat", latitude);
		values.put("long", longitude);
		values.put("date", date);
		// Without a user no user value is put, so the row gets that column's default.
		if (user != null)
			values.put("user", user.getEmail());
		return DataBaseHelper.insert(TABLE_NAME, null, values);
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setUser(UserData user) {
		this.user = user;
	}
}
