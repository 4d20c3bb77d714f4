/*
 * Shares content to Facebook and Google+ through one shared helper that Init creates and the
 * static methods reach. The hosting activity must call Init first, then forward its resume,
 * result, pause, destroy and save-state events to the static onActivity methods; those do nothing
 * while no instance exists. Facebook sharing opens the active session if needed and obtains the
 * publish_actions permission. It then runs the caller's callback, or else presents a share dialog
 * built from Init's link, image link and app name plus the given message. Google+ sharing starts a
 * PlusShare intent carrying the message.
 */
package misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the Play services callbacks, so its PlusClient reports back to this instance.
 */
public class SocialNetworksHandler implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	/**
	 * Replaced by each Init call; getInstance returns null until the first one.
	 */
	private static SocialNetworksHandler _instance = null;
	public static void Init(Activity act, Bundle savedInstanceState, 
			String share_link,
			String share_img_link,
			String app_name) {
		
		_instance = new SocialNetworksHandler(act, savedInstanceState, share_link, share_img_link, app_name);
	}

	public static SocialNetworksHandler getInstance() {

		return _instance;
	}
	
	private String share_link, share_img_link, app_name;

	private Activity act;
	private UiLifecycleHelper uiHelper;
	private static final String TAG = "Facebook";
	
	private PlusClient mPlusClient;
	private ProgressDialog mConnectionProgressDialog;
	private ConnectionResult mConnectionResult;
	/**
	 * Set by shareOnFacebook and read later by shareOnFBCallback when the dialog is built, so it
	 * holds the most recent message.
	 */
	private String share_message;
	
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;

	public SocialNetworksHandler(Activity act, Bundle savedInstanceState, 
			String share_link, String share_img_link, String app_name) {

		this.act = act;
		this.share_link = share_link;
		this.share_img_link = share_img_link;
		this.app_name = app_name;
		
		// No status callback is given, so onSessionStateChange runs only through onActivityResume.
		uiHelper = new UiLifecycleHelper(act, null);
		uiHelper.onCreate(savedInstanceState);
		
		mPlusClient = new PlusClient.Builder(act, this, this).setActions(
				"profile", "email").build();
		
		mConnectionProgressDialog = new ProgressDialog(act);
		mConnectionProgressDialog.setMessage("Signing in...");
	}

	/**
	 * Reports a session that is already open or closed, since such a session may raise no change
	 * event, then resumes the helper.
	 */
	public static void onActivityResume() {
		if (_instance != null) {
			Session session = Session.getActiveSession();
			if (session != null && (session.isOpened() || session.isClosed())) {
				_instance.onSessionStateChange(session, session.getState(), null);
			}
			_instance.uiHelper.onResume();
		}
	}

	/**
	 * The helper sees every result; a RESULT_OK for the resolution request clears the stored
	 * failure and reconnects.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (_instance != null) {
			_instance.uiHelper.onActivityResult(requestCode, resultCode, data);
			if (requestCode == REQUEST_CODE_RESOLVE_ERR
					&& resultCode == Activity.RESULT_OK) {
				_instance.mConnectionResult = null;
				_instance.mPlusClient.connect();
			}
		}
	}

	public static void onActivityPause() {
		if (_instance != null) {
			_instance.uiHelper.onPause();
		}
	}

	public static void onActivityDestroy() {
		if (_instance != null) {
			_instance.uiHelper.onDestroy();
		}
	}

	public static void onActivitySaveInstanceState(Bundle outState) {
		if (_instance != null) {
			_instance.uiHelper.onSaveInstanceState(outState);
		}
	}

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		if (state.isOpened()) {
			Log.i(TAG, "Logged in...");
		} else if (state.isClosed()) {
			Log.i(TAG, "Logged out...");
		}
	}

	/**
	 * On a reply for the still-active session with a user, it closes the session and clears its
	 * token; any error is shown in a dialog on act.
	 */
	private void makeMeRequest(final Session session, final SessionState state) {
		Request request = Request.newMeRequest(session,
				new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						if (session == Session.getActiveSession()) {
							if (user != null) {
								user.getInnerJSONObject();

								session.closeAndClearTokenInformation();
							}
						}

						if (response.getError() != null) {

							AlertDialog.Builder builder = new AlertDialog.Builder(
									act);
							builder.setMessage(response.getError()
									.getErrorMessage());
							builder.setNegativeButton(prirodex.client.library.R.string.cancel, null);
							AlertDialog dialog = builder.create();
							dialog.show();
						}
					}
				});
		request.executeAsync();

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Resolution starts only after a sign-in click has shown the dialog; the failure is stored
		// regardless, for the next click.
		if (mConnectionProgressDialog.isShowing()) {
			if (result.hasResolution()) {
				try {
					result.startResolutionForResult(act,
							REQUEST_CODE_RESOLVE_ERR);
				} catch (IntentSender.SendIntentException e) {
					mPlusClient.connect();
				}
			}
		}
		mConnectionResult = result;
	}

	/**
	 * The given activity is used only to start a stored resolution. With no stored failure, it
	 * shows the progress dialog and connects instead.
	 */
	public static void googlePlusSignInClick(Activity act) {
		if (_instance != null) {
			if (!_instance.mPlusClient.isConnected()) {
				if (_instance.mConnectionResult == null) {
					_instance.mConnectionProgressDialog.show();
					_instance.mPlusClient.connect();
				} else {
					try {
						_instance.mConnectionResult.startResolutionForResult(act, REQUEST_CODE_RESOLVE_ERR);
					} catch (IntentSender.SendIntentException e) {
						_instance.mConnectionResult = null;
						_instance.mPlusClient.connect();
					}
				}
			}
		}
	}

	@Override
	public void onDisconnected() {
		Log.d(TAG, "disconnected");

	}

	@Override
	public void onConnected(Bundle connectionHint) {

		// Dismisses the dialog, reads the profile and disconnects, so each sign-in leaves the
		// client disconnected.
		mConnectionProgressDialog.dismiss();
		@SuppressWarnings("unused") String accountName = mPlusClient.getAccountName();
		Person person = mPlusClient.getCurrentPerson();

		List<Person.PlacesLived> places = person.getPlacesLived();
		if (places != null && places.size() > 0) {

			Person.PlacesLived place = places.get(0);

			if (place.hasValue()) {
			}
		}

		mPlusClient.disconnect();
	}

	/**
	 * Stores the message first. An open session goes straight to the permission check; otherwise a
	 * session is opened, and the check follows only once its state becomes opened.
	 */
	public static void shareOnFacebook(final Activity activity, final boolean allowLoginUI,
			final Session.StatusCallback c, String share_message) {
		if (_instance != null) {
			_instance.share_message = share_message;
			Session active_session = Session.getActiveSession();
			if(active_session.isOpened())
			{
				checkForPublishPermissionAndPerformShare(activity, allowLoginUI, c);
			}
			else
			{
				Session.openActiveSession(activity, allowLoginUI, new Session.StatusCallback() {
					@Override
					public void call(Session session, SessionState state, Exception exception) {
						if (state.isOpened()) {
							checkForPublishPermissionAndPerformShare(activity, allowLoginUI, c);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Default when no callback is passed. Once the session is open, it presents the share dialog
	 * and lets uiHelper track its pending call; any exception is shown as a long toast.
	 */
	private Session.StatusCallback shareOnFBCallback = new Session.StatusCallback() {
		
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (state.isOpened()) {
				try
				{
	        		FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(act)
	        			.setLink(share_link)
	        			.setPicture(share_img_link)
	        			.setApplicationName(app_name)
	        			.setDescription(share_message).build();
	        		uiHelper.trackPendingDialogCall(shareDialog.present());
				}
				catch(Exception ex)
				{
					Toast.makeText(act, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
				}
			} else if (state.isClosed()) {
			}
		}
	};
	
	private static final String PUBLISH_PERMISSIONS = "publish_actions";	
	private static void checkForPublishPermissionAndPerformShare(final Activity activity, final boolean allowLoginUI,
			final Session.StatusCallback c) {
		Session session = Session.getActiveSession();
		// If publish_actions is already granted, the session is opened again with the caller's
		// callback, or with shareOnFBCallback when that is null. Otherwise publish_actions is
		// requested; the same choice follows only if it is granted, and a denial shows an error
		// dialog.
		if (session.getPermissions().contains(PUBLISH_PERMISSIONS)) {
			Session.openActiveSession(activity, allowLoginUI, (c == null) ? 
					_instance.shareOnFBCallback : c);
		} else {
			ArrayList<String> perms = new ArrayList<String>();
			perms.add(PUBLISH_PERMISSIONS);
			Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(activity, perms);
			final Session.StatusCallback callback = c; 
			request.setCallback(new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					if (state.isOpened()) {
						if (session.getPermissions().contains(PUBLISH_PERMISSIONS)) {
							Session.openActiveSession(activity, allowLoginUI, (callback != null) ? 
									callback : _instance.shareOnFBCallback);
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							builder.setTitle(prirodex.client.library.R.string.error_posting);
							builder.setMessage(prirodex.client.library.R.string.error_no_publish);
							AlertDialog dialog = builder.create();
							dialog.show();
						}
					}
				}

			});
			Session.getActiveSession().requestNewPublishPermissions(request);
		}
	}

	public static void shareOnGooglePlus(Activity activity, boolean allowLoginUI,
			Object extra, String share_message) {
		if (_instance != null) {
			// Builds a plain-text share carrying the message and a fixed content address, and
			// starts it with request code 0.
			Intent shareIntent = new PlusShare.Builder(activity)
			  .setType("text/plain")
			  .setText(share_message)
			  .setContentUrl(Uri.parse("https://www.cab-service.example/"))
			  .getIntent();
			
			activity.startActivityForResult(shareIntent, 0);
		}
	}
}
