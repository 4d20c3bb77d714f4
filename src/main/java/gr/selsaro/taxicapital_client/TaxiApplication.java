package gr.selsaro.taxicapital_client;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Starts ACRA before any activity, as BaseMainActivity reads its error reporter on create.
 */
@ReportsCrashes(formKey = "")
public class TaxiApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);
	}
}
