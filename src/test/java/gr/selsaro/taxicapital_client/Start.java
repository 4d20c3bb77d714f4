/*
 * Launches MainActivity headless under Robolectric as one JUnit test and reports its screen both
 * as text and as a PNG. The order in start() matters: the server and the simulated GPS fix exist
 * before MainActivity's lifecycle code runs, and the main looper is drained before the screen is
 * read. print() walks the view tree depth-first, and save() draws the activity window and then any
 * showing dialog, centred over it, onto one bitmap.
 */
package gr.selsaro.taxicapital_client;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import dispatch.DispatchServer;
import geocoder.HostGeocoder;

/**
 * The program's start in its host (not a test): starts the dispatch stand-in, gives the device a
 * location fix, launches MainActivity under Robolectric, prints what the screen shows and saves
 * a picture of it as target/start.png. Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = HostGeocoder.class)
public class Start {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		DispatchServer.start(80);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.9755);
		fix.setLongitude(23.7348);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);

		// setup() runs create, start, postCreate, resume and visible, and idling the looper then
		// runs the messages those steps posted.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		View screen = activity.getWindow().getDecorView();
		System.out.println("== MainActivity shows:");
		print(screen);
		// This is the most recently shown dialog, which may have been dismissed since, hence the
		// isShowing check here and in save().
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== on top, " + dialog.getClass().getSimpleName() + " shows:");
			print(dialog.getWindow().getDecorView());
		}
		save(screen, dialog, new File("target/start.png"));
	}

	private static void print(View v) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// EditText is tested first because it is also a TextView; it prints as [text] (hint) even
		// when empty.
		if (v instanceof EditText)
			System.out.println("  [" + ((EditText) v).getText() + "] (" + ((EditText) v).getHint() + ")");
		else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}

	private static void save(View screen, Dialog dialog, File file) throws Exception {
		// The bitmap takes the laid-out decor size, and createBitmap rejects a zero width or
		// height.
		Bitmap bmp = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		screen.draw(canvas);
		if (dialog != null && dialog.isShowing()) {
			View d = dialog.getWindow().getDecorView();
			// Centres the dialog: a 480x800 screen and a 400x300 dialog shift the canvas by (40,
			// 250).
			canvas.translate((screen.getWidth() - d.getWidth()) / 2f, (screen.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== picture: " + file.getPath());
	}
}
