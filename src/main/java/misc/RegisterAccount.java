/*
 * Registration screen that collects account details into form fields, checks them and passes them
 * to a RegisterTask. The form can first be pre-filled from Facebook or Google+. Every lifecycle
 * override forwards to UiLifecycleHelper, and once a Facebook session opens, a Graph "me" request
 * copies the profile into the form and closes the session. A Google+ sign-in connects a PlusClient
 * on a button press and retries failures through an activity result with REQUEST_CODE_RESOLVE_ERR.
 * On a successful registration, the static RegisterAccountCallback returns the email and password
 * to the calling activity and finishes this one.
 */
package misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import prirodex.client.library.R;

import tasks.RegisterTask;
import tasks.RegisterTaskResult;

import views.Country;
import views.CountryAdapter;

/**
 * Implements the Play services callbacks itself, so the PlusClient built in onCreate reports
 * connection and failure back to this activity.
 */
@SuppressWarnings("deprecation")
public class RegisterAccount extends FragmentActivity implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	/**
	 * Set in onCreate and read by the static methods and the listeners; it holds the most recently
	 * created instance, so RegisterAccountCallback acts on that one.
	 */
	private static RegisterAccount act;
	private UiLifecycleHelper uiHelper;
	private static final String TAG = "Facebook";
	private PlusClient mPlusClient;
	private ProgressDialog mConnectionProgressDialog;
	/**
	 * Last failed connection; while non-null, the next sign-in click starts its resolution instead
	 * of connecting again.
	 */
	private ConnectionResult mConnectionResult;
	/**
	 * Request code that ties the resolution activity started for a failed PlusClient connection to
	 * the check in onActivityResult.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;

	/**
	 * Returns the instance stored in act, which is null until onCreate has run.
	 */
	public static Activity getActivity() {
		return act;
	}

	/**
	 * Packs the result, email and password as extras and sets RESULT_OK, so the caller reads the
	 * three extras in its own onActivityResult; requires act to be set, or it throws
	 * NullPointerException.
	 */
	public static void RegisterAccountCallback(Boolean res, String email,
			String pass) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result", res);
		returnIntent.putExtra("email", email);
		returnIntent.putExtra("pass", pass);
		act.setResult(RESULT_OK, returnIntent);
		act.finish();
	}

	/**
	 * Passed to UiLifecycleHelper in onCreate, so each Facebook session state change lands in
	 * onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		// For scenarios where the main activity is launched and user
		// session is not null, the session state change notification
		// may not be triggered. Trigger it if it's open/closed.
		Session session = Session.getActiveSession();
		if (session != null && (session.isOpened() || session.isClosed())) {
			onSessionStateChange(session, session.getState(), null);
		}

		uiHelper.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the Facebook helper first so its login flow can complete; the check
		// below reacts only to its own request code.
		uiHelper.onActivityResult(requestCode, resultCode, data);

		// A successful resolution clears the stored failure and reconnects; a cancelled one keeps
		// it, so the next click starts resolution again.
		if (requestCode == REQUEST_CODE_RESOLVE_ERR
				&& resultCode == RESULT_OK) {
			mConnectionResult = null;
			mPlusClient.connect();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);

		// Assigned before the resource arrays are loaded, because getActivity() below returns this
		// field.
		act = this;
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

		LoginButton authButton = (LoginButton) findViewById(R.id.facebook_login_button);
		// Only the email read permission is requested; makeMeRequest reads the email field from
		// the profile.
		authButton.setReadPermissions(Arrays.asList("email"));

		Spinner reg_account_phone_type = (Spinner) findViewById(R.id.reg_account_phone_type);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				getApplicationContext(), R.layout.white_textview,
				getActivity().getResources().getStringArray(R.array.phone_types));
		reg_account_phone_type.setAdapter(arrayAdapter);

		Spinner countrySpinner = (Spinner) findViewById(R.id.reg_account_country_spinner);
		ArrayList<Country> countries = new ArrayList<Country>();

		String[] langs = getActivity().getResources()
				.getStringArray(R.array.langList);
		String[] langVals = getActivity().getResources()
				.getStringArray(R.array.langVal);
		String[] countryCodes = getActivity().getResources()
				.getStringArray(R.array.langCodes);
		String[] countryNames = getActivity().getResources()
				.getStringArray(R.array.langNames);
		// The four arrays are read in parallel by index and langs sets the count, so each of the
		// other three needs at least as many entries or an ArrayIndexOutOfBoundsException follows.
		for (int i = 0; i < langs.length; i++) {
			Country country = new Country(langs[i], langVals[i],
					countryCodes[i], countryNames[i]);
			countries.add(country);
		}
		// The delegate returns BaseMainActivity's instance, not this activity.
		CountryAdapter adapter = new CountryAdapter(countries, true,
				new CountryAdapter.CountryAdapterDelegate(){

					@Override
					public Activity countryAdapterDelegate_getActivity() {
						return BaseMainActivity.getActivity();
					}
			
		});
		countrySpinner.setAdapter(adapter);
		countrySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// Writes the selected item's country code into reg_account_country_code
						// each time the selection changes.
						CountryAdapter adapter = (CountryAdapter) parent
								.getAdapter();
						TextView txtv = (TextView) act
								.findViewById(R.id.reg_account_country_code);
						txtv.setText(adapter.getItem(position).getCountry_code());
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		countrySpinner.setSelection(0);

		ImageView clear = (ImageView) findViewById(R.id.register_cancel_btn);
		ImageView submit = (ImageView) findViewById(R.id.register_accept_btn);

		// Checks run in order and stop at the first failure: a required field is empty, the
		// passwords differ, Validate rejects the email, or Validate rejects the mobile. Only when
		// all pass is anything sent.
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String email = ((EditText) findViewById(R.id.accountEmailEditText))
						.getText().toString();
				String password = ((EditText) findViewById(R.id.accountPasswordEditText))
						.getText().toString();
				String repassword = ((EditText) findViewById(R.id.accountPasswordReenterEditText))
						.getText().toString();
				String mobile = ((EditText) findViewById(R.id.mobile)).getText()
						.toString();

				if (email.length() == 0 || password.length() == 0
						|| repassword.length() == 0 || mobile.length() == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle(R.string.empty_req_field_ttl);
					builder.setMessage(getActivity().getString(
							R.string.empty_req_field_msg));
					builder.setNegativeButton(R.string.OK, null);
					builder.show();
				} else if (!password.equals(repassword)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle(R.string.password_mismatch);
					builder.setMessage(R.string.password_mismatch_msg);
					builder.setNegativeButton(R.string.OK, null);
					builder.show();
				} else if (!Validate.validateEmailAndAlert(email,
						RegisterAccount.this)) {

					// do nothing here, the problem is handled by the above
					// statement

				} else if (Validate.validatePhoneNumber(mobile,
						RegisterAccount.this)) {

					// Optional fields, read only after validation; they are sent as typed, even
					// when empty.
					String firstname = ((EditText) findViewById(R.id.fname))
							.getText().toString();
					String lastname = ((EditText) findViewById(R.id.lname))
							.getText().toString();
					String city = ((EditText) findViewById(R.id.city))
							.getText().toString();
					String address = ((EditText) findViewById(R.id.address))
							.getText().toString();

					Spinner countrySpinner = (Spinner) findViewById(R.id.reg_account_country_spinner);
					// Sends the selected Country's title, not the code shown in
					// reg_account_country_code.
					String country = ((Country) countrySpinner
							.getSelectedItem()).getTitle();

					// Taken from the shared BaseMainActivity instance; it goes both into the form
					// and into the third execute parameter.
					String server_id = BaseMainActivity.getActivity().server_id;
					// The password goes out twice: as entered under passopen, and as the value
					// Crypto.md5 returns for it under pass.
					ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
					nvp.add(new BasicNameValuePair("email", email));
					nvp.add(new BasicNameValuePair("passopen", password));
					nvp.add(new BasicNameValuePair("pass", Crypto.md5(password)));
					nvp.add(new BasicNameValuePair("fname", firstname));
					nvp.add(new BasicNameValuePair("sname", lastname));
					nvp.add(new BasicNameValuePair("add", address));
					nvp.add(new BasicNameValuePair("city", city));
					nvp.add(new BasicNameValuePair("cnty", country));
					nvp.add(new BasicNameValuePair("mobile", mobile));
					nvp.add(new BasicNameValuePair("sid", server_id));

					// The delegate supplies two display strings, a context and the SMS flag, and
					// it receives the outcome; its strings and context come from BaseMainActivity
					// rather than this activity.
					RegisterTask rtsk = new RegisterTask(
							nvp,
							new RegisterTask.RegisterTaskDelegate() {
								@Override
								public String register_pr_ttl() {
									return BaseMainActivity
											.getActivity()
											.getString(
													prirodex.client.library.R.string.register_pr_ttl);
								}

								@Override
								public String register_pr_msg() {
									return BaseMainActivity
											.getActivity()
											.getString(
													prirodex.client.library.R.string.register_pr_msg);
								}

								@Override
								public Context RegisterTaskDelegateGetContext() {
									return BaseMainActivity.getActivity();
								}

								@Override
								public void onRegistrationCompleted(
										RegisterTaskResult res, String email,
										String pass) {

									// OK hands the email and password back through
									// RegisterAccountCallback, which closes the screen. Any other
									// result keeps the form open with an alert, and only
									// USER_ALREADY_EXISTS gets its own message.
									if (res == RegisterTaskResult.OK) {
										RegisterAccountCallback(true, email,
												pass);
									} else {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												act);
										builder.setTitle(R.string.invalid_registration_ttl);
										if (res == RegisterTaskResult.USER_ALREADY_EXISTS)
											builder.setMessage(R.string.invalid_registration_user_exists);
										else
											builder.setMessage(R.string.invalid_registration_error);
										builder.setPositiveButton(R.string.OK,
												null);
										builder.create().show();
									}
								}

								@Override
								public boolean registerTaskDelegate_isSMSEnabled() {
									// Boolean.parseBoolean gives true only for the text "true" in
									// any case; null or any other text gives false.
									return Boolean
											.parseBoolean(BaseMainActivity
													.getActivity().getSmsEnabled());
								}
							});
					// execute gets email, password and server id in that order, separately from
					// the name-value list.
					String[] params = new String[3];
					params[0] = email;
					params[1] = password;
					params[2] = server_id;
					rtsk.execute(params);
				}
			}
		});

		// Clears only the profile fields and the mobile number; the email and both password fields
		// keep their text.
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				((EditText) findViewById(R.id.fname)).setText("");
				((EditText) findViewById(R.id.lname)).setText("");
				((EditText) findViewById(R.id.city)).setText("");
				((EditText) findViewById(R.id.address)).setText("");
				((EditText) findViewById(R.id.mobile)).setText("");

			}
		});

		// Requests the profile and email actions. A connection starts only from the sign-in click
		// or after a successful resolution.
		mPlusClient = new PlusClient.Builder(this, this, this).setActions(
				"profile", "email").build();

		findViewById(R.id.sign_in_button)
				.setOnClickListener(googlePlusSignInClick);
		// Shown when a click starts a connection; onConnectionFailed uses its visibility to tell a
		// user-started attempt from any other.
		mConnectionProgressDialog = new ProgressDialog(this);
		mConnectionProgressDialog.setMessage("Signing in...");

	}

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// Only an opened session triggers the profile request; a closed one is just logged.
		if (state.isOpened()) {
			Log.i(TAG, "Logged in...");
			makeMeRequest(session, state);
		} else if (state.isClosed()) {
			Log.i(TAG, "Logged out...");
		}
	}

	/**
	 * Fetches the signed-in user's own Graph profile asynchronously and copies names, city, street
	 * and email into the form.
	 */
	private void makeMeRequest(final Session session, final SessionState state) {
		Request request = Request.newMeRequest(session,
				new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						// A reply for a session that is no longer active is ignored. After the
						// form is filled, the session is closed and its token cleared, so a
						// Facebook login serves only to pre-fill.
						if (session == Session.getActiveSession()) {
							if (user != null) {
								((EditText) findViewById(R.id.fname))
										.setText(user.getFirstName());
								((EditText) findViewById(R.id.lname))
										.setText(user.getLastName());
								// the profile may have no location
								if (user.getLocation() != null) {
									((EditText) findViewById(R.id.city)).setText(user
											.getLocation().getCity());
									((EditText) findViewById(R.id.address))
											.setText(user.getLocation().getStreet());
								}
								// If the JSON has no email, getString throws JSONException, which
								// is only printed, and the email field stays as it was.
								JSONObject innerJson = user.getInnerJSONObject();
								try {
									((EditText) findViewById(R.id.accountEmailEditText))
											.setText(innerJson
													.getString("email"));
								} catch (JSONException e) {

									e.printStackTrace();
								}

								session.closeAndClearTokenInformation();
							}
						}

						// Checked apart from the user branch; the dialog is built on
						// BaseMainActivity's instance.
						if (response.getError() != null) {

							AlertDialog.Builder builder = new AlertDialog.Builder(
									BaseMainActivity.getActivity());
							builder.setMessage(response.getError()
									.getErrorMessage());
							builder.setNegativeButton(R.string.cancel, null);
							AlertDialog dialog = builder.create();
							dialog.show();

						}
					}
				});
		request.executeAsync();

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

		// Resolution starts only while the progress dialog is showing, that is, after a sign-in
		// click. If the resolution intent cannot be sent, the connection is retried.
		if (mConnectionProgressDialog.isShowing()) {

			if (result.hasResolution()) {
				try {
					result.startResolutionForResult(this,
							REQUEST_CODE_RESOLVE_ERR);
				} catch (IntentSender.SendIntentException e) {
					mPlusClient.connect();
				}
			}
		}

		// Stored in every case, so the next click resolves this failure instead of reconnecting.
		mConnectionResult = result;

	}

	/**
	 * Does nothing when already connected. With no stored failure, it shows the progress dialog
	 * and connects; otherwise it starts the stored resolution, whose result reaches
	 * onActivityResult with REQUEST_CODE_RESOLVE_ERR.
	 */
	View.OnClickListener googlePlusSignInClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			if (view.getId() == R.id.sign_in_button
					&& !mPlusClient.isConnected()) {
				if (mConnectionResult == null) {
					mConnectionProgressDialog.show();
					mPlusClient.connect();
				} else {
					try {
						mConnectionResult.startResolutionForResult(
								getActivity(), REQUEST_CODE_RESOLVE_ERR);
					} catch (IntentSender.SendIntentException e) {

						mConnectionResult = null;
						mPlusClient.connect();
					}

				}
			}
		}
	};

	@Override
	public void onDisconnected() {
		Log.d(TAG, "disconnected");

	}

	@Override
	public void onConnected(Bundle connectionHint) {

		String accountName = mPlusClient.getAccountName();
		Person person = mPlusClient.getCurrentPerson();
		mConnectionProgressDialog.dismiss();

		((EditText) findViewById(R.id.fname)).setText(person.getName()
				.getGivenName());
		((EditText) findViewById(R.id.lname)).setText(person.getName()
				.getFamilyName());

		((EditText) findViewById(R.id.accountEmailEditText))
				.setText(accountName);

		// Only the first place lived is used, and only when it has a value.
		List<Person.PlacesLived> places = person.getPlacesLived();
		if (places != null && places.size() > 0) {

			Person.PlacesLived place = places.get(0);

			if (place.hasValue()) {

				((EditText) findViewById(R.id.address)).setText(place
						.getValue());

			}
		}

		// Disconnects right after filling the form, so each sign-in only pre-fills it and the next
		// click connects again.
		mPlusClient.disconnect();
	}

}
