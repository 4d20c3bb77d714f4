/*
 * Models one taxi hail and moves it between a SQLite table named requests, an Android Parcel, and
 * HTML or plain text shown to the user. save inserts on its first call and updates by rowid
 * afterwards. fetchRequests and fetchRequest rebuild instances row by row through initByFetch.
 * Five string resource ids given to the constructor travel with each instance, so
 * hailConfirmationMessage and history can format text from them. The date pattern lives in a
 * static field that every call to the token constructor replaces, so all instances share the one
 * built last.
 */
package objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

import misc.BaseMainActivity;
import misc.DataBaseHelper;

public class TaxiRequest implements Parcelable {
	public Long rowid;
	private String address;
	private String address_num;
	/**
	 * Held only in memory: neither save nor writeToParcel carries it, so it is lost after a
	 * database round trip or a Parcel.
	 */
	public Timer cancel;
	private String city;
	private String Aid;
	private String token;
	private String taxiNum;
	private String callid;
	private String destination;
	private String confirmationMessage;
	private String note;
	private String phoneNumber;
	private boolean active;
	private LatLng position;
	private Long date;
	private boolean completed;
	public boolean stop;
	private boolean isRendezVous;
	private Long RendezVousDate;
	/**
	 * Saved to the Parcel and read back, but getUserAddressString builds its text from address,
	 * address_num and city rather than from this field.
	 */
	private String userAddressString;
	private boolean processed;
	/**
	 * Map marker kept only in memory; it is neither saved nor parceled.
	 */
	private Marker positionMarker;

	/**
	 * Static, so every instance formats dates with the pattern built by the most recent call to
	 * the token constructor.
	 */
	private static SimpleDateFormat simple_date_format;
	/**
	 * String resource ids used by hailConfirmationMessage (plural_id, single_id, for_id,
	 * message_id) and by history (history_id); they are parceled but not saved, so the fetch
	 * methods must be given them again.
	 */
	private int plural_id;
	private int single_id;
	private int history_id;
	private int for_id;
	private int message_id;

	/**
	 * address_num starts as "1" until setAddress or setAddress_num replaces it. The shared date
	 * format is rebuilt here from BaseMainActivity.getDefaultDateFormat() plus a time part.
	 */
	public TaxiRequest(String token, int plural_id, int single_id, int history_id, int for_id, int message_id){
		address_num = "1";
		this.token = token;
		simple_date_format = new SimpleDateFormat(BaseMainActivity.getDefaultDateFormat() + " HH:mm:ss");
		this.plural_id = plural_id;
		this.single_id = single_id;
		this.history_id = history_id;
		this.for_id = for_id;
		this.message_id = message_id;
	}
	public String getCity() {
		return city;
	}
	public String getAddress() {
		return address;
	}
	public String getAddress_num() {
		return address_num;
	}
	
	public String getTaxiNum() {
		return taxiNum ;
	}
	public LatLng getPosition() {
		return position;
	}
	public String getUserAddressString() {
		// Joins the three parts with single spaces, so address "Main", number "12" and city "Lyon"
		// give "Main 12 Lyon"; a null part appears as the text null.
		return address + " " + address_num + " " + city;
	}
	public void setUserAddressString(String userAddressString) {
		this.userAddressString = userAddressString;
	}
	public void setCity(String city) {
		this.city = city;
	}	

	public static boolean isNumeric(String str)
	{
		// Accepts anything Double.parseDouble accepts, such as "12", "1.5" or "1e3", and a
		// NumberFormatException yields false; a null str throws NullPointerException, which is not
		// caught.
		boolean isnum = false;
	  try
	  {
	    Double.parseDouble(str);
	    isnum = true;
	  }
	  catch(NumberFormatException e)
	  {}
	  return isnum;
	}
	
	public void setAddress(String address) {
		// Splits off a house number only when the text has exactly two space-separated parts and
		// the second is numeric: "Main 12" gives address "Main" and number "12", while "Main
		// Street 12" has three parts, so the whole text stays as the address and the number
		// becomes "0".
		String[] comps = address.split(" ");
		if ((comps.length == 2) && TaxiRequest.isNumeric(comps[1])){
			this.address = comps[0];
			String[] road_num = comps[1].split("-");
			this.address_num = road_num[0];
		}
		else{
			this.address = address;
			this.address_num = "0";
		}
	}
	public void setAddress_num(String address_num) {
		this.address_num = address_num;
	}
	
	public void setPosition(LatLng point) {
		this.position = point;
	}
	
	public void setTaxiNum(String taxiNum) {
		this.taxiNum = taxiNum;
	}
	public Marker getPositionMarker() {
		return positionMarker;
	}
	public void setPositionMarker(Marker positionMarker) {
		this.positionMarker = positionMarker;
	}
	public String getCallid() {
		return callid;
	}
	public void setCallid(String callid) {
		this.callid = callid;
	}
	public String getDestination() {
		return destination;
	}
	public void setDestination(String destination) {
		this.destination = destination;
	}
	public String getNote() {
		return note == null ? "" : note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
		System.out.print("set Active was set to " + (active ? "true" : "false"));
	}
	/**
	 * position must be set beforehand, because its latitude and longitude are read without a null
	 * check. The date column always gets the current time, so each save restamps the row instead
	 * of writing the date field.
	 */
	public long save(){
		ContentValues values = new ContentValues();
		values.put("city", city);
		values.put("address", address);
		values.put("address_num", address_num);
		values.put("taxiNum", taxiNum);
		// String.format uses the default locale, which may print a comma as the decimal separator;
		// initByFetch turns commas back into dots before parsing.
		values.put("position", String.format("%f|%f",
				position.latitude, position.longitude));
		values.put("callid", callid);
		values.put("destination", destination);
		values.put("note", note);
		values.put("phoneNumber", phoneNumber);
		values.put("token", token);
		values.put("completed", completed ? 1 : 0);
		values.put("isRendezVous", isRendezVous ? 1 : 0);
		values.put("date", System.currentTimeMillis());
		values.put("RendezVousDate", RendezVousDate);
		values.put("Aid", Aid);
		values.put("processed", processed ? 1 : 0);
		values.put("confirmationMessage", confirmationMessage);

		long res;
		
		// The first save inserts, keeps the new rowid and returns it; later saves update that row
		// and return the number of rows changed, so the return value means different things in the
		// two cases.
		if (rowid == null)
			res = rowid = DataBaseHelper.insert("requests", null, values);
		else
			res = DataBaseHelper.update("requests", values, "rowid = ?", new String[]{String.valueOf(rowid)});
		return res;
	}

	public static ArrayList<TaxiRequest> fetchRequests(Boolean isRendezVous,
			int plural_id, int single_id, int history_id, int for_id, int message_id){
		// Walks the cursor from the first row to past the last, making one TaxiRequest per row in
		// the order the helper returns them, then closes it; an empty result gives an empty list.
		Cursor db_results = DataBaseHelper.fetchRequests(isRendezVous);
		ArrayList<TaxiRequest> reqs = new ArrayList<TaxiRequest>(db_results.getCount());
		db_results.moveToFirst();
		while (!db_results.isAfterLast()) {
			TaxiRequest req = initByFetch(db_results, plural_id, single_id,
                    history_id, for_id, message_id);
			reqs.add(req);
			db_results.moveToNext();
		}
		db_results.close();
		return reqs;
	}
	
	public static TaxiRequest fetchRequest(Long rowid, int plural_id,
			int single_id, int history_id, int for_id, int message_id) {
		Cursor db_results = DataBaseHelper.fetchRequestByRowid(rowid);
		// Stays null when no row matches; if several rows come back, the last one read wins.
		TaxiRequest req = null;
		db_results.moveToFirst();
		while (!db_results.isAfterLast()) {
			req = initByFetch(db_results, plural_id, single_id, history_id,
                    for_id, message_id);
			db_results.moveToNext();
		}
		db_results.close();
		return req;
	}
	
	private static TaxiRequest initByFetch(Cursor db_results, int plural_id,
			int single_id, int history_id, int for_id, int message_id) {
		// The token column goes to the constructor, which also resets the shared date format.
		TaxiRequest req = new TaxiRequest(db_results.getString(db_results
				.getColumnIndex("token")), plural_id, single_id, history_id,
				for_id, message_id);
		req.rowid = db_results.getLong(db_results.getColumnIndex("rowid"));
		// setAddress may split a number off the stored address, but setAddress_num then overwrites
		// the number with the stored column value.
		req.setAddress(db_results.getString(db_results
				.getColumnIndex("address")));
		req.setCity(db_results.getString(db_results
				.getColumnIndex("city")));
		req.setAddress_num(db_results.getString(db_results
				.getColumnIndex("address_num")));
		req.setTaxiNum(db_results.getString(db_results
				.getColumnIndex("taxiNum")));
		String[] comps = db_results.getString(
				db_results.getColumnIndex("position")).split("\\|");
		// A value that does not parse as two numbers leaves position null, because any exception
		// from parsing is discarded.
		try {
			req.setPosition(new LatLng(Double.parseDouble(comps[0]
					.replace(",", ".")), Double.parseDouble(comps[1]
					.replace(",", "."))));
		} catch (Exception e) {
		}
		req.setCallid(db_results.getString(db_results
				.getColumnIndex("callid")));
		req.setDestination(db_results.getString(db_results
				.getColumnIndex("destination")));
		req.setNote(db_results.getString(db_results
				.getColumnIndex("note")));
		req.setPhoneNumber(db_results.getString(db_results
				.getColumnIndex("phoneNumber")));
		req.setDate(db_results.getLong(db_results
				.getColumnIndex("date")));
		req.setCompleted(db_results.getInt(db_results
				.getColumnIndex("completed")) == 1);
		req.setRendezVous(db_results.getInt(db_results
				.getColumnIndex("isRendezVous")) == 1);
		req.setRendezVousDate(db_results.getLong(db_results
				.getColumnIndex("RendezVousDate")));
		req.setAid(db_results.getString(db_results
				.getColumnIndex("Aid")));
		req.setProcessed(db_results.getInt(db_results
				.getColumnIndex("processed")) == 1);
		req.setConfirmationMessage(db_results.getString(
				db_results.getColumnIndex("confirmationMessage")));
		
		return req;
	}
	
	public Spanned hailConfirmationMessage(Context ctx)
	{
		String taxi_num =	"<font color=\"#00d8ff\" >"+getTaxiNum()+"</font>";
		// taxiNum must hold an integer: "3" selects plural_id, "1" or "0" selects single_id, and a
		// non-numeric value throws NumberFormatException.
		String s = (Integer.parseInt(getTaxiNum()) > 1) ? ctx
				.getString(plural_id) : ctx.getString(single_id);
		String address = "<div background-color=\"white\"><font color=\"#00d8ff\" >"
				+ getUserAddressString() + "</font></div>\n";
		String dest = "";
		// The destination block, led by the for_id text, is added only for a non-empty
		// destination; otherwise an empty string fills its slot.
		if (getDestination() != null && getDestination().length() > 0) {
			dest = ctx.getString(for_id)
					+"<div background-color=\"white\"><font color=\"#00d8ff\" >"
					+ " " + getDestination() + "</font></div>\n";
		}

		// Arguments fill message_id's format slots in this order: taxi number, count word, address
		// block, destination block, then opening and closing tags for two colours and for a div.
		// The resource must use matching positions.
		String msg = ctx.getString(message_id, taxi_num,s,
				address, dest, "<font color=\"#EE2932\">","</font>",
				"<font color=\"#29EE7D\">","</font>", "<div>", "</div>");
		return Html.fromHtml(msg);
	}
	

	public String history(Context ctx) {
		String taxi_num = getTaxiNum();
		// Rendezvous requests show only the street from getAddress; immediate ones show street,
		// number and city.
		String address = (isRendezVous ? getAddress() : getUserAddressString())
				+ "\n";
		// Without a destination, "-" is shown.
		String dest = "-";
		if (getDestination() != null && getDestination().length() > 0) {
			dest = getDestination();
		}
		return ctx.getString(history_id, address, taxi_num, dest);
	}
	
	public Long getDate() {
		return date;
	}

	public void setDate(Long date) {
		this.date = date;
	}

	public String getGenericDateString(Long dt){
		// dt must not be null, because unboxing it for new Date throws otherwise; date and
		// RendezVousDate are null until set.
		return simple_date_format.format(new Date(dt));
	}
	
	public String getDateString(){
		return getGenericDateString(date);
	}
	
	public String getRendezVousDateString(){
		return getGenericDateString(RendezVousDate);
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public boolean delete() {
		// True when at least one row was removed; a null rowid becomes the text "null" and matches
		// no row.
		return DataBaseHelper.delete("requests", "rowid = ?", new String[]{String.valueOf(rowid)}) > 0;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	public boolean isRendezVous() {
		return isRendezVous;
	}

	public void setRendezVous(boolean isRendezVous) {
		this.isRendezVous = isRendezVous;
	}

	public Long getRendezVousDate() {
		return RendezVousDate;
	}

	public void setRendezVousDate(Long rendezVousdate) {
		this.RendezVousDate = rendezVousdate;
	}

	public String getAid() {
		return Aid;
	}

	public void setAid(String aid) {
		this.Aid = aid;
	}

	public boolean isProcessed() {
		return processed;
	}
	
	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(address);
		dest.writeString(address_num);
		dest.writeString(Aid);
		dest.writeString(callid);
		dest.writeString(city);
		dest.writeValue(date);
		dest.writeString(destination);
		dest.writeBooleanArray(new boolean[] { active, completed, isRendezVous, processed, stop });
		dest.writeString(note);
		dest.writeString(phoneNumber);
		dest.writeDoubleArray(new double[] {position == null ? 0 : position.latitude, position == null ? 0 : position.longitude});
		dest.writeValue(RendezVousDate);
		dest.writeValue(rowid);
		dest.writeString(taxiNum);
		dest.writeString(token);
		dest.writeString(userAddressString);
		dest.writeString(confirmationMessage);
		dest.writeIntArray(new int[] { plural_id, single_id, history_id, for_id, message_id });
	}
	
	/**
	 * Required by Parcelable to rebuild instances through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<TaxiRequest> CREATOR = new Parcelable.Creator<TaxiRequest>() {
		public TaxiRequest createFromParcel(Parcel in) {
			return new TaxiRequest(in);
		}

		public TaxiRequest[] newArray(int size) {
			return new TaxiRequest[size];
		}
	};
	
	/**
	 * Leaves simple_date_format as it is, so date strings on such an instance depend on an earlier
	 * call to the token constructor having set the shared pattern; cancel and positionMarker stay
	 * null.
	 */
	private TaxiRequest(Parcel in) {
		address = in.readString();
		address_num = in.readString();
		Aid = in.readString();
		callid = in.readString();
		city = in.readString();
		date = (Long) in.readValue(null);
		destination = in.readString();
		boolean[] b = new boolean[5];
		in.readBooleanArray(b);
		active = b[0];
		completed = b[1];
		isRendezVous = b[2];
		processed = b[3];
		stop = b[4];
		note = in.readString();
		phoneNumber = in.readString();
		double[] d =new double[2];
		in.readDoubleArray(d);
		position = new LatLng(d[0], d[1]);
		RendezVousDate = (Long) in.readValue(null);
		rowid = (Long) in.readValue(null);
		taxiNum = in.readString();
		token = in.readString();
		userAddressString = in.readString();
		confirmationMessage = in.readString();
		int[] ids = new int[5];
		in.readIntArray(ids);
		plural_id = ids[0];
		single_id = ids[1];
		history_id = ids[2];
		for_id = ids[3];
		message_id = ids[4];
	}

	/**
	 * Leaves every field at its default, including address_num as null rather than "1".
	 */
	public TaxiRequest() {
	}

	public String getConfirmationMessage() {
		return confirmationMessage;
	}
	public void setConfirmationMessage(String confirmationMessage) {
		this.confirmationMessage = confirmationMessage;
	}
}
