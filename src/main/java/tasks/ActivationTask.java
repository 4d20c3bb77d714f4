/*
 * Sends an activation code to the service in the background while a non-cancelable progress
 * dialog, with title and message supplied by the delegate, covers the screen. doInBackground
 * builds a GET query with the URL-encoded code and reads the response body as text. The result is
 * true only when the trimmed body equals OK, ignoring case. Network and protocol failures are
 * printed and leave the body null, which gives false. onPostExecute only dismisses the dialog.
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

public class ActivationTask extends AsyncTask<Object, Object, Boolean> {

	private ActivationTaskDelegate delegate;
	private String code;
	private String pass;
	private String email;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, so the task has to be started with
	 * execute for the dialog to exist when it finishes.
	 */
	private ProgressDialog prd;

	public interface ActivationTaskDelegate {

		String activation_ttl();

		String activation_msg();

		Context ActivationTaskGetContext();
	}

	public ActivationTask(String code, String email, String pass,
			ActivationTaskDelegate delegate) {
		this.code = code;
		this.email = email;
		this.pass = pass;
		this.delegate = delegate;
	}

	@Override
	protected void onPreExecute() {
		// show the progress dialog
		prd = new ProgressDialog(delegate.ActivationTaskGetContext());
		prd.setCancelable(false);
		prd.setTitle(delegate.activation_ttl());
		prd.setMessage(delegate.activation_msg());
		prd.show();

	}

	@Override
	protected Boolean doInBackground(Object... params) {
		HttpClient client = new DefaultHttpClient();

		String get_url_base = "http://www.cabservice.example/cabservice/client.aspx?calltype=activate&code=";

		String url = null;
		try {
			url = get_url_base + URLEncoder.encode(this.code, "UTF-8");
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
	}
}
