package gr.selsaro.taxicapital_client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import java.util.concurrent.Callable;

import misc.BaseMainActivity;
import misc.Crypto;

import objects.UserData;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import dispatch.DispatchServer;
import geocoder.HostGeocoder;
import prirodex.client.library.R;

/**
 * Helpers for the tests: the dispatch stand-in runs in this JVM, the device has a location fix
 * near the stand-in's fleet, and MainActivity is started as its host starts it.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = HostGeocoder.class)
public abstract class AppTest {
	static final double LAT = 37.9755, LNG = 23.7348;
	private static int users;

	@Before
	public void startServerAndGiveFix() throws Exception {
		DispatchServer.start(80);
		DispatchServer.resetFleet();
		// Robolectric drops the main looper's queue between tests, so a running animation of an
		// earlier test would leave the animation library waiting for a frame that never comes.
		com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
		giveFix();
	}

	/** The device's GPS reports where it is. */
	static void giveFix() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(LAT);
		fix.setLongitude(LNG);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Idles the main looper until the condition holds (the server and background threads answer). */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			if (condition.call())
				return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static CharSequence dialogTitle() {
		return shadowOf((AlertDialog) dialog()).getTitle();
	}

	static void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	static void click(View v) {
		v.performClick();
		idle();
	}

	static void clickButton(int which) {
		click(((AlertDialog) dialog()).getButton(which));
	}

	/** A user registered and activated on the stand-in through the client's own URLs. */
	static String registeredUser(String password, String mobile) throws Exception {
		return registeredUser(password, mobile, "Greece");
	}

	static String registeredUser(String password, String mobile, String country) throws Exception {
		String email = "user" + (++users) + "." + System.nanoTime() + "@example.com";
		get("calltype=register&email=" + email + "&pass=" + Crypto.md5(password) + "&fname=Anna&sname=Pappa"
				+ "&add=Ermou+1&city=Athens&cnty=" + country.replace(' ', '+') + "&mobile=" + mobile + "&sid=1");
		get("calltype=activate&code=" + DispatchServer.activationCode(email));
		return email;
	}

	static String get(String query) throws Exception {
		return org.apache.http.util.EntityUtils.toString(new org.apache.http.impl.client.DefaultHttpClient()
				.execute(new org.apache.http.client.methods.HttpGet(
						"http://www.cab-service.example/cab-service/client.aspx?" + query)).getEntity());
	}

	/** Logs in through the login dialog of a fresh start and waits for the map. */
	static MainActivity loggedIn(String email, String password, boolean autoLogin) throws Exception {
		final MainActivity activity = start();
		final String stored = activity.userData.getToken();
		Dialog login = dialog();
		type(login, R.id.loginUsernameEditText, email);
		type(login, R.id.loginPasswordEditText, password);
		((android.widget.CheckBox) login.findViewById(R.id.autologinCheckbox)).setChecked(autoLogin);
		click(login.findViewById(R.id.login_d_accept_btn));
		waitFor("the map", () -> activity.userData.getToken() != null && !activity.userData.getToken().equals(stored)
				&& activity.getmMap() != null);
		giveFix();
		idle();
		return activity;
	}

	static UserData storedUser() {
		UserData stored = new UserData();
		stored.fetch(null, true);
		return stored;
	}

	static BaseMainActivity current() {
		return BaseMainActivity.getActivity();
	}
}
