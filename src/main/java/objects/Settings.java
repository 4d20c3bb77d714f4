/*
 * App settings held in one static instance loaded from the database. Init must run before any
 * static getter or setter, since they all read _instance directly. The one exception is isMetric,
 * which falls back to true. Every setter changes the field and then writes the whole instance back
 * through DataBaseHelper.updateSettings. changeLanguage does not touch the stored settings.
 */
package objects;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.DisplayMetrics;

import java.util.Locale;

import misc.DataBaseHelper;

public class Settings {
	private static Settings _instance;
	
	private String language;
	private Float distanceForTaxiToBeConsideredArrived;
	private boolean metric;
	
	/**
	 * Reads every settings row, so with several rows the last one wins. With no rows the fields
	 * keep their defaults: null language, null distance and metric false.
	 */
	public Settings(){
		Cursor db_results = DataBaseHelper.fetchSettings();
		db_results.moveToFirst();
		while(!db_results.isAfterLast()){
			language = db_results.getString(db_results.getColumnIndex("language"));
			distanceForTaxiToBeConsideredArrived = db_results.getFloat(db_results.getColumnIndex("distanceForTaxiToBeConsideredArrived"));
			metric = db_results.getInt(db_results.getColumnIndex("metric")) == 1;
			
			db_results.moveToNext();
		}
		db_results.close();
	}
	
	/**
	 * A null code falls back to "el", and other codes are lowercased. Both the JVM default locale
	 * and the app resources' configuration are switched.
	 */
	public static void changeLanguage(String language_code, Context context){
		Resources res = context.getApplicationContext().getResources();
		// Change locale settings in the app.
		Locale locale = new Locale(language_code == null ? "el" : language_code.toLowerCase());
		
		Locale.setDefault(locale);
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = locale;
		res.updateConfiguration(conf, dm);
	}
	
	/**
	 * @return the language
	 */
	public static String getLanguage() {
		return _instance.language;
	}
	/**
	 * @param language the language to set
	 */
	public static void setLanguage(String language) {
		_instance.language = language;
		Settings.saveSettings();
	}
	
	public static void saveSettings(){
		DataBaseHelper.updateSettings(_instance);
	}
	
	/**
	 * @return the distanceForTaxiToBeConsideredArrived
	 */
	public static Float getDistanceForTaxiToBeConsideredArrived() {
		return _instance.distanceForTaxiToBeConsideredArrived;
	}
	/**
	 * @param distanceForTaxiToBeConsideredArrived the distanceForTaxiToBeConsideredArrived to set
	 */
	public static void setDistanceForTaxiToBeConsideredArrived(Float distanceForTaxiToBeConsideredArrived) {
		_instance.distanceForTaxiToBeConsideredArrived = distanceForTaxiToBeConsideredArrived;
		Settings.saveSettings();
	}
	/**
	 * @return the metric
	 */
	public static boolean isMetric() {
		// Starts at true so the default survives when Init has not run yet and reading _instance
		// throws.
		boolean metric = true;
		try{
			metric = _instance.metric;
		} catch (Exception e){
		}
		return metric;
	}
	/**
	 * @param metric the metric to set
	 */
	public static void setMetric(boolean metric) {
		_instance.metric = metric;
		saveSettings();
	}

	/**
	 * Replaces the instance, reloading all values from the database.
	 */
	public static void Init() {
		_instance = new Settings();
	}
}
