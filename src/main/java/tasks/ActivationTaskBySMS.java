/*
 * Activates an account with a code and a mobile number, shows a non-cancelable progress dialog
 * during the request, and reports the outcome to the delegate. Unlike ActivationTask, this class
 * builds the dialog and its message in the constructor from the passed Context rather than in
 * onPreExecute. Both values are URL-encoded into the query. Success means the trimmed body equals
 * OK, ignoring case, and any caught failure gives false.
 */
package tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import prirodex.client.library.R;

public class ActivationTaskBySMS extends AsyncTask<Object, Object, Boolean> {

	private ActivationTaskBySMSDelegate delegate;
	private String code;
	private String mobile;
	private ProgressDialog prd;
	private String msg;

	public interface ActivationTaskBySMSDelegate {

		Context ActivationTaskGetContext();

		void activationTaskBySMSCompleted(Boolean res);
	}

	public ActivationTaskBySMS(Context ctx, String code, String mobile,
			ActivationTaskBySMSDelegate delegate) {
		this.code = code;
		this.mobile = mobile;
		this.delegate = delegate;
		prd = new ProgressDialog(ctx);
		msg = ctx.getString(R.string.activate_by_sms_msg);
	}

	@Override
	protected void onPreExecute() {
		// show the progress dialog
		prd.setCancelable(false);
		prd.setTitle(R.string.activate_by_sms_ttl);
		prd.setMessage(msg);
		prd.show();

	}

	@Override
	protected Boolean doInBackground(Object... params) {
		HttpClient client = new DefaultHttpClient();
		String get_url_base = "http://www.cabservice.example/cabservice/client.aspx?calltype=activate2&code=";
		String url = null;
		try {
			url = get_url_base + URLEncoder.encode(this.code, "UTF-8")
					+ "&mobile=" + URLEncoder.encode(this.mobile, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		HttpGet get = new HttpGet(url);

		String str = null;
		try {
			HttpResponse response = client.execute(get);
			str = EntityUtils.toString(response.getEntity());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (str != null && str.trim().equalsIgnoreCase("OK")) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean res) {
		prd.dismiss();
		// Runs on the UI thread once the dialog is gone. res is false for a network error as well
		// as for a rejected code, so the delegate cannot tell the two apart.
		this.delegate.activationTaskBySMSCompleted(res);
	}
}
