/*
 * Entry activity of the taxi client. It loads branding, language, contact and sharing values from
 * resources into fields inherited from BaseMainActivity. It then hands over to customOnCreate with
 * a splash delegate that supplies the splash image and uses the app name as the splash text.
 */
package gr.selsaro.taxicapital_client;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;

import misc.BaseMainActivity;
import misc.Splash;

public class MainActivity extends BaseMainActivity{
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		// Window features must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// All of these inherited fields are set before customOnCreate is called.
		defaultLanguage = getString(R.string.defaultLanguage);
		share_link = getString(R.string.share_link);
		share_img_link = getString(R.string.share_img_link);
		app_name = getString(R.string.app_name);
		server_id = getString(R.string.server_id);
		smallLogo = getResources().getDrawable(R.drawable.small_logo);
		app_version = getString(R.string.app_version);
		information = getString(R.string.information);
		share_prirodex_ttl = getString(R.string.share_prirodex_ttl);
		share_prirodex_msg = getString(R.string.share_prirodex_msg);
		center_phone_numbers = getResources().getStringArray(R.array.center_phone_numbers);
		center_names = getResources().getStringArray(R.array.center_names);
		smsEnabled = getString(R.string.smsEnabled);
		
		// The anonymous delegate reads the splash drawable and string from resources each time it
		// is asked.
		customOnCreate(savedInstance, new Splash.SplashFragmentDelegate() {			
			@Override
			public Drawable SplashFragmentDelegate_getSplashDrawable() {
				return getResources().getDrawable(R.drawable.splash);
			}
			
			@Override
			public String SplashFragmentDelegate_getSplashString() {
				return getString(R.string.app_name);
			}
		});
	}
}
