/*
 * Checks a fresh launch: after setup and a drained main looper, the latest dialog is a showing
 * LoginDialog with an empty username field and a password field, and the activity still has its
 * fragment container.
 */
package gr.selsaro.taxicapital_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import prirodex.client.library.R;
import views.LoginDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void freshStartShowsSplashThenLoginDialog() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The dialog is looked up only after queued main-thread messages have run.
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof LoginDialog);
		assertTrue(dialog.isShowing());
		EditText user = (EditText) dialog.findViewById(R.id.loginUsernameEditText);
		assertNotNull(user);
		assertEquals("", user.getText().toString());
		assertNotNull(dialog.findViewById(R.id.loginPasswordEditText));
		assertNotNull(activity.findViewById(R.id.fragmentContainer));
	}
}
