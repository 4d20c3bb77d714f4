/*
 * Logs a user in against the service and turns the text reply into a UserData. performLogin builds
 * the query from the email, the MD5 of the password when one is given, and the sid, then returns
 * the raw body or null. doInBackground sorts that body into a result and, for an OK reply, fills
 * UserData from a tab-separated record. The delegate supplies the dialog's context and text and
 * receives the result on the UI thread.
 */
package tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import misc.Crypto;

import objects.UserData;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class LoginTask extends AsyncTask<Object, Object, UserData> {

	private LoginTaskDelegate delegate;
	private String username;
	private String password;
	private ProgressDialog prd;
	private String serverid;
	private Boolean autologin;

	public interface LoginTaskDelegate {

		String login_pr_ttl();

		String login_pr_msg();

		Context LoginTaskDelegateGetContext();

		void onLoginTaskCompleted(UserData res);

	}

	public static enum LoginResult {
		LoginOK, LoginWrongPassword, LoginInvalidLogin;
	}

	public LoginTask(String username, String password, Boolean autologin,
			String serverid, LoginTaskDelegate delegate) {
		this.autologin = autologin;
		this.username = username;
		this.password = password;
		this.serverid = serverid;
		this.delegate = delegate;
	}

	@Override
	protected void onPreExecute() {
		// show the progress dialog
		prd = new ProgressDialog(
				delegate.LoginTaskDelegateGetContext());
		prd.setCancelable(false);
		prd.setTitle(this.delegate.login_pr_ttl());
		prd.setMessage(this.delegate.login_pr_msg());
		prd.show();
	}

	@Override
	protected UserData doInBackground(Object... params) {

		String str = performLogin(this.username, this.password,
				this.serverid);

		// Wrong-password and invalid-login replies still return this object with only the result
		// set, so callers read the result to tell the cases apart.
		UserData ud = new UserData(username, password);

		if (str == null) {
			return null;

		} else if (str.trim().equalsIgnoreCase("wrong password")) {
			ud.setResult(LoginResult.LoginWrongPassword);
		} else if (str.trim().equalsIgnoreCase("invalid login")) {
			ud.setResult(LoginResult.LoginInvalidLogin);
		} else {
			// first line is "OK:<token>", second line holds tab-separated user fields
			String[] okAndRest = str.split("\r\n");
			String[] okAndToken = okAndRest[0].split(":");

			// Success requires OK before the first colon of the first line. okAndToken[1] assumes
			// a colon follows: "OK:abc" gives the token "abc".
			if (okAndToken[0].trim().equalsIgnoreCase("OK")) {
				String token = okAndToken[1];
				ud.fetch(username, true);
				ud.setPassword(password);
				ud.setEmail(username);
				ud.setResult(LoginResult.LoginOK);
				ud.setToken(token);

				// Fields are read by fixed position. Index 2 is first name, 3 last name, 4
				// address, 5 city, 6 country and 7 number. Indexes 9 and 13 are dates in
				// yyyy/MM/dd HH:mm:ss, 10 is the activation flag (1 means activated), and 11 and
				// 12 are call counts. Indexes 0, 1 and 8 are skipped.
				String[] comps = okAndRest[1].split("\t");
				ud.setFirstname(comps[2]);
				ud.setLastname(comps[3]);
				ud.setAddress(comps[4]);
				ud.setCity(comps[5]);
				ud.setCountry(comps[6]);
				ud.setNumber(comps[7]);
				SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				// A date that fails to parse is printed and its field is left unset. A non-numeric
				// count instead throws NumberFormatException out of doInBackground.
				try {
					ud.setDateRegistered(df.parse(comps[9]));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				ud.setActivated(Integer.valueOf(comps[10]) == 1);
				ud.setCanceledCalls(Integer.valueOf(comps[11]));
				ud.setTotalCalls(Integer.valueOf(comps[12]));
				try {
					ud.setLastCall(df.parse(comps[13]).getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				ud.setAutoLogin(this.autologin);

			} else {
				ud = null;
			}

		}

		return ud;

	}

	public static LoginResult resultFromResponse(String str) {
		// Unlike doInBackground, this method counts any reply other than the two known error texts
		// as LoginOK, even one whose first line is not OK.
		LoginResult res = null;
		if (str == null)
			return res; // no answer from the server
		if (str.trim().equalsIgnoreCase("wrong password")) {
			res = LoginResult.LoginWrongPassword;
		} else if (str.trim().equalsIgnoreCase("invalid login")) {
			res = LoginResult.LoginInvalidLogin;
		} else
			res = LoginResult.LoginOK;

		return res;

	}

	public static String performLogin(String username, String password,
			String sid) {

		HttpClient client = new DefaultHttpClient();

		String get_url = "http://www.cabservice.example/cabservice/client.aspx?calltype=login&email=";

		HttpGet get = null;

		try {
			get_url += URLEncoder.encode(username, "UTF-8");
			// A null password leaves the pass parameter out entirely. sid goes through
			// String.valueOf, so a null sid is sent as the text "null".
			if (password != null)
				get_url += "&pass=" + URLEncoder.encode(Crypto.md5(password), "UTF-8");
			get_url += "&sid=" + URLEncoder.encode(String.valueOf(sid), "UTF-8");

			get = new HttpGet(get_url);

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String loginresp = null;
		try {
			HttpResponse response = client.execute(get);
			loginresp = EntityUtils.toString(response.getEntity());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Each call creates and shuts down its own client, so no connection carries over between
		// logins.
		client.getConnectionManager().shutdown();

		return loginresp;
	}

	@Override
	protected void onPostExecute(UserData res) {
		prd.dismiss();
		delegate.onLoginTaskCompleted(res);
	}

	public static LoginResult resultFromLogin(String email, String passwordEmptyHack, String serverid) {
		String str = performLogin(email, passwordEmptyHack, serverid);
		return resultFromResponse(str);
	}
}
