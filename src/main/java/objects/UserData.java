/*
 * Holds one user's profile and login settings and mirrors them to a SQLite table named users,
 * keyed by rowid. fetch fills the fields from the rows the helper returns for a username. save
 * writes the fields back by trying an update first and inserting when no row matched, keeping the
 * new rowid. Registration dates are stored as text in a fixed day-month-year pattern that both
 * save and fetch use. fetchDestinations wraps the helper's destination rows in Destination objects
 * linked back to this user.
 */
package objects;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import misc.Crypto;
import misc.DataBaseHelper;

import tasks.LoginTask;

public class UserData implements Cloneable {
	private String firstname;
	private String lastname;
	private String email;
	private String address;
	private String number;
	private String city;
	private String country;
	private String language;
	private String token;
	private String password;
	private Date DateRegistered;
	private boolean Activated;
	private int CanceledCalls;
	private int TotalCalls;
	private long LastCall;
	/**
	 * Per-instance pattern "dd-MM-yyyy HH:mm:ss"; save formats DateRegistered with it and fetch
	 * parses it back, so changing the pattern stops stored rows from being read.
	 */
	private SimpleDateFormat simple_date_format;
	private boolean autoLogin;
	private static final String TABLE_NAME = "users";
	/**
	 * Null until fetch or the first save fills it; save, remove and delete find the row by it.
	 */
	private Long rowid;
	private int geoX;
	private int geoY;
	private LoginTask.LoginResult result;
	/**
	 * Starts at 10; fetch replaces it with the stored column value.
	 */
	private Integer minutesBeforeAppointement = 10;

	public UserData() {
		initDateFormat();
	}

	public UserData(String email, String password) {
		initDateFormat();
		this.email = email;
		this.password = password;
	}

	/**
	 * Called by both constructors and again by fetch, so a pattern set through
	 * setSimple_date_format lasts only until the next fetch.
	 */
	public void initDateFormat() {
		simple_date_format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	}

	public long save() {
		ContentValues values = new ContentValues();
		values.put("firstname", firstname);
		values.put("lastname", lastname);
		values.put("email", email);
		values.put("address", address);
		values.put("number", number);
		values.put("city", city);
		values.put("country", country);
		values.put("language", language);
		values.put("token", token);
		values.put("password", password);
		// Left out of the values when null, so an update keeps the stored column and an insert
		// leaves it unset.
		if (DateRegistered != null)
			values.put("DateRegistered",
					simple_date_format.format(DateRegistered));
		values.put("Activated", Activated ? 1 : 0);
		values.put("CanceledCalls", CanceledCalls);
		values.put("TotalCalls", TotalCalls);
		values.put("LastCall", LastCall);
		values.put("autoLogin", autoLogin ? 1 : 0);
		if (minutesBeforeAppointement != null)
			values.put("minutesBeforeAppointement", minutesBeforeAppointement);
		// The update runs first; a null rowid becomes the text "null", matches no row, and so
		// leads to the insert. The method returns the new rowid after an insert but the count of
		// updated rows after an update, for example 1.
		int res = DataBaseHelper.update(TABLE_NAME, values,
				"rowid = ?", new String[] { String.valueOf(rowid) });
		if (res == 0){
			rowid = DataBaseHelper.insert(TABLE_NAME, null, values);
			return rowid;
		}
		else
			return res;
	}

	/**
	 * Linear search over the fields declared on the runtime class, returning the first whose name
	 * equals name exactly, or null; inherited fields are not searched.
	 */
	public Field getField(String name) {
		Field[] fields = getClass().getDeclaredFields();
		for (Field field : fields) {
			try {
				if (field.getName().equals(name)) {
					return field;
				}
			} catch (ClassCastException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public ArrayList<Destination> fetchDestinations() {
		// Reads every row the helper returns, in its order, copying address, lat, long and date
		// into a new Destination that points back to this UserData; an empty cursor gives an empty
		// list.
		Cursor db_results = DataBaseHelper.fetchDestinations();
		ArrayList<Destination> dests = new ArrayList<Destination>(
				db_results.getCount());
		db_results.moveToFirst();
		while (!db_results.isAfterLast()) {
			Destination dest = new Destination();
			dest.setAddress(db_results.getString(db_results
					.getColumnIndex("address")));
			dest.setLatitude(db_results.getDouble(db_results
					.getColumnIndex("lat")));
			dest.setLongitude(db_results.getDouble(db_results
					.getColumnIndex("long")));
			dest.setUser(this);
			dest.setDate(db_results.getLong(db_results.getColumnIndex("date")));
			dests.add(dest);
			db_results.moveToNext();
		}
		db_results.close();
		return dests;
	}

	/**
	 * Overwrites the fields row by row: with unique set the loop stops after the first row,
	 * otherwise the last row read wins. When nothing matches, the fields are left as they were.
	 */
	public void fetch(String username, boolean unique) {
		initDateFormat();
		Cursor db_results = DataBaseHelper.fetchUserData(username);
		db_results.moveToFirst();
		while (!db_results.isAfterLast()) {
			rowid = db_results.getLong(db_results.getColumnIndex("rowid"));
			firstname = db_results.getString(db_results
					.getColumnIndex("firstname"));
			lastname = db_results
					.getString(db_results.getColumnIndex("lastname"));
			email = db_results.getString(db_results.getColumnIndex("email"));
			address = db_results.getString(db_results.getColumnIndex("address"));
			number = db_results.getString(db_results.getColumnIndex("number"));
			city = db_results.getString(db_results.getColumnIndex("city"));
			country = db_results
					.getString(db_results.getColumnIndex("country"));
			language = db_results.getString(db_results
					.getColumnIndex("language"));
			password = db_results.getString(db_results
					.getColumnIndex("password"));
			token = db_results.getString(db_results.getColumnIndex("token"));
			String temp_date = db_results.getString(db_results
					.getColumnIndex("DateRegistered"));
			// A null column leaves DateRegistered unchanged, and text that does not match the
			// pattern is only logged, which also leaves it unchanged.
			if (temp_date != null)
				try {
					DateRegistered = simple_date_format.parse(temp_date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			Activated = db_results.getInt(db_results
					.getColumnIndex("Activated")) == 1;
			CanceledCalls = db_results.getInt(db_results
					.getColumnIndex("CanceledCalls"));
			TotalCalls = db_results.getInt(db_results
					.getColumnIndex("TotalCalls"));
			LastCall = db_results
					.getLong(db_results.getColumnIndex("LastCall"));
			autoLogin = db_results
					.getInt(db_results.getColumnIndex("autoLogin")) == 1;
			minutesBeforeAppointement = db_results
					.getInt(db_results.getColumnIndex("minutesBeforeAppointement"));
			db_results.moveToNext();
			if (unique)
				break;
		}
		db_results.close();
	}

	/**
	 * Deletes the row matched by rowid; a null rowid matches nothing.
	 */
	public void remove() {
		DataBaseHelper.delete(TABLE_NAME, "rowid = ?", new String[] { String.valueOf(rowid) });
	}

	public LoginTask.LoginResult getResult() {
		return result;
	}

	public void setResult(LoginTask.LoginResult result) {
		this.result = result;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public String getEmail() {
		return email;
	}

	public String getAddress() {
		return address;
	}

	public String getNumber() {
		return number;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getLanguage() {
		return language;
	}

	public String getToken() {
		return token;
	}

	public String getPassword() {
		return password;
	}

	public Date getDateRegistered() {
		return DateRegistered;
	}

	public boolean isActivated() {
		return Activated;
	}

	public int getCanceledCalls() {
		return CanceledCalls;
	}

	public int getTotalCalls() {
		return TotalCalls;
	}

	public long getLastCall() {
		return LastCall;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public SimpleDateFormat getSimple_date_format() {
		return simple_date_format;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setDateRegistered(Date dateRegistered) {
		DateRegistered = dateRegistered;
	}

	public void setActivated(boolean activated) {
		Activated = activated;
	}

	public void setCanceledCalls(int canceledCalls) {
		CanceledCalls = canceledCalls;
	}

	public void setTotalCalls(int totalCalls) {
		TotalCalls = totalCalls;
	}

	public void setLastCall(long lastCall) {
		LastCall = lastCall;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void setSimple_date_format(SimpleDateFormat simple_date_format) {
		this.simple_date_format = simple_date_format;
	}

	/**
	 * Recomputed from the password field by Crypto.md5 on each call.
	 */
	public String getMd5_password() {
		return Crypto.md5(password);
	}

	@Override
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (Exception e) {
		}
		return o;
	}

	/**
	 * Deletes the same row by rowid as remove does.
	 */
	public void delete() {
		DataBaseHelper.delete(TABLE_NAME, "rowid = ?",
				new String[] { String.valueOf(rowid) });
	}

	/**
	 * Unboxes the Integer field; it starts at 10, and the setter and fetch store only int values,
	 * so it never holds null here.
	 */
	public int getMinutesBeforeAppointement() {
		return minutesBeforeAppointement;
	}

	public void setMinutesBeforeAppointement(int minutesBeforeAppointement) {
		this.minutesBeforeAppointement = minutesBeforeAppointement;
	}
}
