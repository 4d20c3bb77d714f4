/*
 * Runs the main map screen of a taxi-hailing client. It logs the user in, sets up the map and
 * location updates, lets the user pick a pick-up point and a number of cabs, and then sends, polls
 * and cancels taxi calls over HTTP. Startup goes customOnCreate,
 * check_play_services_and_finish_init, then executeLogin or the login dialog; a successful login
 * ends in initializeApp, which wires the map and the buttons. A regular call goes PickTaxiNum, the
 * taxi-count and confirmation dialogs, then post_request_for_taxis, and OnHTTPResponse dispatches
 * each Hail reply by its call number. The current taxiRequest, the taxis and taxis_arrived lists,
 * the static activity reference and several timers are shared by all these steps, while
 * restoreHail, hailToActivityIndicator and hailToCancel switch the hail button area between its
 * three states.
 */
package misc;

import adapters.TaxiETAAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import drawables.DistanceDrawble;

import fragments.CustomFragmentDelegate;
import fragments.SideListFragment;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import objects.ComingTaxi;
import objects.Destination;
import objects.Settings;
import objects.Taxi;
import objects.TaxiRequest;
import objects.UserData;

import org.acra.ACRA;

import prirodex.client.library.R;

import tasks.ActivationTask;
import tasks.ActivationTaskBySMS;
import tasks.LoginTask;
import tasks.MessageSender;
import tasks.NearByTaxisHandler;
import tasks.RendezVousHandler;

import views.ActivationBySMSDialog;
import views.AdvancedReqDialog;
import views.ConfirmReqDialog;
import views.CustomDialogDelegate;
import views.InfoFragment;
import views.LoginDialog;
import views.ManageTaxisDialog;
import views.RadarView;
import views.RegistrationCodeDialog;
import views.RendezVousReminderDialog;
import views.RequestHistoryAdapter;
import views.SelectRendeVousDatesDialog;
import views.SelectTaxiNumDialog;
import views.SendMessageDialog;
import views.SocialFragment;

/**
 * Subclasses supply branding and server values through the protected fields (smallLogo, app_name,
 * server_id, share links, call-center arrays and so on) before calling customOnCreate. The class
 * itself serves as the location listener, as the requestor that receives every Hail reply in
 * OnHTTPResponse, and as the delegate for the custom dialogs and the manage-taxis dialog.
 */
public class BaseMainActivity extends FragmentActivity implements
		LocationListener, Hail.Requestor, CustomDialogDelegate,
		ManageTaxisDialog.ManageTaxisDialogDelegate {

	
	protected static final int FIRST_NAME_TAG = R.string.setttings_first_name_title;
	/**
	 * Set at the start of customOnCreate and returned by getActivity. The static helpers setLocale
	 * and showLoginDialog reach the activity only through this field, so it must be assigned
	 * before either of them runs.
	 */
	private static BaseMainActivity activity;
	public UserData userData;
	
	/**
	 * Period in milliseconds of the position poll that ShowConfirmation starts, so TaxiPosition
	 * sends one request every 10 seconds while taxis are on the way.
	 */
	protected static final long UPDATE_TAXI_TIMER_PERIOD = 10000;
	private GoogleMap mMap;
	private LocationManager locationManager;
	private String provider;
	private EditText searchEditText;
	private ImageView centerPositionMarker;
	private ImageView hail;
	private ImageView calendar;
	private RelativeLayout hailIndicator;
	private RelativeLayout searchBarLL;
	private ImageView hailCancel;
	public ImageView settingsButton;
	ImageView cancelSearch;

	/**
	 * Base endpoint of every Hail request; each sender appends a query string whose tp parameter
	 * selects the operation (sc, cr, gp or cc).
	 */
	public static final String url = "http://dispatch.example/client.aspx";
	private Locale locale = null;
	boolean active;
	String message = "...";
	String resp = "Error";
	String answer = "Error";
	String position = "Error";
	/**
	 * Running count of position and cancel requests. TaxiPosition sends it as the dcc parameter,
	 * and sendCancel, sendCallCancel and TaxiPosition each increment it after starting their
	 * request.
	 */
	int times = 1;
	double x = 0, y = 0;
	double tempx = 0, tempy = 0;
	int trr = 0;
	private RadarView radarView;
	ProgressDialog progressDialog = null;
	AlertDialog.Builder builder;
	/**
	 * Taxis still on their way for the current call, filled by ShowConfirmation from the server
	 * confirmation; updateTaxiPosition moves a taxi into taxis_arrived once it is closer than the
	 * arrival distance in Settings.
	 */
	private ArrayList<Taxi> taxis;
	private ArrayList<Taxi> taxis_arrived;
	String array_spinner[];
	/**
	 * Debounce delay in milliseconds: the map center is reverse-geocoded only after the camera has
	 * stopped moving for 750 ms.
	 */
	protected static final long GEOCODE_TIMER_TIMEOUT = 750;
	/**
	 * If no confirmation with taxis has arrived 45 seconds after a successful request, the timer
	 * set by addTimerToCancel sends a call cancel (call 5); ShowConfirmation cancels that timer.
	 */
	private static final int CANCEL_CALL_TIMEOUT = 45000;
	private Geocoder geocoder;
	/**
	 * geocoderErrors counts geocoder failures since the last reset; showGeocoderError shows its
	 * dialog only when the count equals this value, so the fifth failure in a row warns once and
	 * later failures stay silent until a reset.
	 */
	private static final int MAX_GEOCODER_ERRORS = 5;
	private int geocoderErrors;
	AlertDialog alertDialog;
	private static final String DEMO_MODE = "";
	private TaxiRequest taxiRequest;
	/**
	 * Set once initializeApp has initialized and started NearByTaxisHandler. A later login after
	 * activity_recreate therefore does not initialize the handler or resume a pending request a
	 * second time, and onMapLoaded uses the flag to decide whether the splash can be dismissed.
	 */
	private boolean already_started;
	private static final int PLAY_SERVICES_REQUEST_CODE = 100;
	static final String REMIND_RENDEZ_VOUS = "REMIND_RENDEZ_VOUS";
	private ActivationBySMSDialog activationBySMSDialog;
	private static final int REMIND_RENDEZ_VOUS_REQ_CODE = 1000;
	/**
	 * Intent that launched the activity. initializeApp looks in its extras for a TaxiRequest
	 * stored under REMIND_RENDEZ_VOUS_ID, and if it finds one it shows the rendez-vous reminder
	 * instead of offering to resume a request.
	 */
	private Intent starterIntent;
	public static final String REMIND_RENDEZ_VOUS_ID = "rendez_vous_req";
	public static final int RENDEZ_VOUS_NOTIFICATION_ID = 101;

	/**
	 * Compared case-insensitively with "true" in onActivityResult to decide whether activation by
	 * SMS is offered next to activation by email.
	 */
	protected static String smsEnabled;

	private Splash splash_fragment;
	private Splash.SplashFragmentDelegate splashFragmentDelegate;

	private Marker distanceMarker;
	protected Polyline distancePolyline;

	/**
	 * Makes onLocationChanged move the camera only for the first fix after creation; later fixes
	 * leave the camera where the user put it.
	 */
	private boolean first_zoom_has_occured;

	private Settings application_settings;
	
	/**
	 * Lazily falls back to the day/month/year pattern when no subclass has set defaultDateFormat,
	 * so callers never get null.
	 */
	public static String getDefaultDateFormat() {
		if (BaseMainActivity.defaultDateFormat == null)
			BaseMainActivity.defaultDateFormat = "dd/MM/yyyy";
		return BaseMainActivity.defaultDateFormat;
	}

	/**
	 * Repeating timer for position polling, created in ShowConfirmation; stopTaxiTimer cancels and
	 * purges it when the call ends, is cancelled or the activity is destroyed.
	 */
	protected Timer taxi_update_position_timer;

	/**
	 * Taxis of the last cancel request, kept until the call 4 reply so confirmTaxisCancellation
	 * knows which markers and list entries to remove.
	 */
	private ArrayList<Taxi> taxis_to_cancel;

	protected static String defaultDateFormat;
	private SideListFragment sideListFragment;

	/**
	 * Order matters here. The static activity field is set first because setLocale reads resources
	 * through getActivity. Settings.Init runs before setLocale because the language comes from
	 * Settings. The stored user data is fetched before check_play_services_and_finish_init because
	 * that check chooses between auto-login and the login dialog from the stored email, password
	 * and auto-login flag. The subclass must have set the protected fields read here
	 * (defaultLanguage, smallLogo, share_link, share_img_link, app_name) before calling.
	 */
	protected void customOnCreate(Bundle savedInstanceState,
			Splash.SplashFragmentDelegate splashFragmentDelegate) {
		activity = this;
		starterIntent = getIntent();
		this.splashFragmentDelegate = splashFragmentDelegate;
		ACRA.getErrorReporter().putCustomData("Package", getPackageName());
		DataBaseHelper.Init(this, defaultLanguage);

		Settings.Init();

		setLocale(Settings.getLanguage());

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_main);

		ImageView smallLogoView = (ImageView) findViewById(R.id.imageView1);
		smallLogoView.setImageDrawable(smallLogo);

		userData = new UserData();
		userData.fetch(null, true);

		splash_fragment = new Splash();
		splash_fragment.setDelegate(splashFragmentDelegate);
		// The splash covers the screen until initializeApp finishes, or until onMapLoaded fires
		// after initializeApp has started the taxi handler.
		MainActivityHelper.showFragment(this, splash_fragment,
				R.id.fragmentContainer);

		check_play_services_and_finish_init();
		RendezVousHandler.Init();
		SocialNetworksHandler.Init(activity, savedInstanceState, share_link,
				share_img_link, app_name);
		radarView = (RadarView) findViewById(R.id.radarView);
	}

	/**
	 * Builds the settings-icon swap used by the side menu: the icon fades out, its image is
	 * replaced at the end of the first step (close image when showing, list image when hiding),
	 * and then it fades back in. playSequentially makes the swap happen while the icon is
	 * invisible.
	 */
	protected AnimatorSet createAnimator(final boolean show) {
		AnimatorSet iconChange = new AnimatorSet();
		Animator step1 = ObjectAnimator.ofFloat(settingsButton, "alpha", 1, 0);
		Animator step2 = ObjectAnimator.ofFloat(settingsButton, "alpha", 0, 1);
		step1.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				settingsButton.setImageResource(show ? R.drawable.close_side_list_button
						: R.drawable.list_button);
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationStart(Animator arg0) {
			}
		});

		iconChange.playSequentially(step1, step2);
		return iconChange;
	}

	@SuppressLint("NewApi")
	public static int getScreenHeight(Activity ctx) {
		Display display = ctx.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		int y;
		// Display.getSize exists only from API 13 (HONEYCOMB_MR2); older devices fall back to the
		// deprecated getHeight, and both give the height in pixels.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
			y = size.y;
		} else {
			y = display.getHeight();
		}
		return y;
	}

	/**
	 * Accepts either a bare language code or a language_country pair. "fr_CA" matches the
	 * available locale whose language and country join to the same string, so the real fr-CA
	 * locale is used. "fr" matches nothing, because available locales build strings like "fr_" or
	 * "fr_FR", so new Locale("fr") is kept. The choice becomes the JVM default, is applied to the
	 * activity resources, and is saved back to Settings.
	 */
	public static void setLocale(String languageToLoad) {
		Locale locale = new Locale(languageToLoad);

		for (Locale loc : Locale.getAvailableLocales()) {
			String c = loc.getLanguage() + "_" + loc.getCountry();
			if (c.equals(languageToLoad)) {
				locale = loc;
				break;
			}
		}

		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getActivity().getBaseContext().getResources()
				.updateConfiguration(config, null);
		Settings.setLanguage(languageToLoad);
		Settings.saveSettings();
	}

	/**
	 * The dialog is not cancelable, so the user cannot leave it without logging in or registering
	 * through it. The static activity is used both as the context and as the dialog's delegate.
	 */
	private static void showLoginDialog(String title, String email,
			String password) {
		LoginDialog loginDialog = new LoginDialog(getActivity(), title, email,
				password, getActivity());
		loginDialog.setCancelable(false);
		loginDialog.show();
	}

	/**
	 * Without mobile data it shows a blocking alert and then reopens the login dialog pre-filled
	 * from userData. Otherwise LoginTask runs with this app's server_id, and its completion
	 * callback replaces userData with the result, shows an error dialog or finishes startup.
	 */
	public void executeLogin(String usrnm, String passwrd, Boolean autologin) {
		if (!MainActivityHelper.isMobileDataEnabled(this)) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(R.string.NO_INTERNET_CON_TTL);
			b.setMessage(R.string.NO_INTERNET_CON_MSG);
			b.setCancelable(false);
			b.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showLoginDialog(null, userData.getEmail(),
							userData.getPassword());
				}
			});
			AlertDialog d = b.create();
			d.show();
		} else {
			LoginTask logintask = new LoginTask(usrnm, passwrd, autologin,
					server_id,
					new LoginTask.LoginTaskDelegate() {
						@Override
						public Context LoginTaskDelegateGetContext() {
							return getActivity();
						}

						@Override
						public String login_pr_ttl() {
							return getString(R.string.login_in);
						}

						@Override
						public String login_pr_msg() {
							return getString(R.string.login_in_please_wait);
						}

						@Override
						public void onLoginTaskCompleted(UserData res) {
							userData = res;
							// A null result or an invalid login resets userData to a fresh object
							// and reopens the login dialog with empty fields and the
							// wrong-password title.
							if (userData == null
									|| userData.getResult() == LoginTask.LoginResult.LoginInvalidLogin) {
								userData = new UserData();
								AlertDialog.Builder b = new AlertDialog.Builder(BaseMainActivity.this);
								b.setTitle(R.string.invalid_login_ttl);
								b.setMessage(R.string.invalid_login_msg);
								b.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										showLoginDialog(getString(R.string.wrong_password),
												null, null);
									}
								});

								b.create().show();
							} else if (userData.getResult() == LoginTask.LoginResult.LoginWrongPassword) {
								AlertDialog.Builder b = new AlertDialog.Builder(BaseMainActivity.this);
								b.setTitle(R.string.wrong_password_ttl);
								b.setMessage(R.string.wrong_password_msg);
								b.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										showLoginDialog(
												getString(R.string.wrong_password),
												userData.getEmail(), userData.getPassword());
									}
								});
								b.create().show();
							} else {
								// Only a successful login persists the user data and builds the
								// main screen.
								userData.save();
								initializeApp();
							}
						}
					});

			logintask.execute(new Object());
		}
	}

	/**
	 * Location updates are re-requested in onResume, and nearby-taxi polling is restarted there
	 * unless a request is active.
	 */
	@Override
	public void onPause() {
		super.onPause();
		SocialNetworksHandler.onActivityPause();
		if (locationManager != null) {
			locationManager.removeUpdates(BaseMainActivity.this);
		}
		NearByTaxisHandler.stop(getActivity());
	}

	public void onDestroy() {
		super.onDestroy();
		SocialNetworksHandler.onActivityDestroy();
		stopTaxiTimer();
	}

	/**
	 * Without stored credentials checkforlogin opens the login dialog and the back press does
	 * nothing more. While a request is active the user only gets a toast; otherwise an exit
	 * confirmation finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		if (checkforlogin()) {
			if (customDialogDelegate_getTaxiRequest() != null
					&& customDialogDelegate_getTaxiRequest().isActive())
				Toast.makeText(activity, R.string.request_in_progress,
						Toast.LENGTH_SHORT).show();
			else {
				AlertDialog.Builder b = new AlertDialog.Builder(activity);
				b.setTitle(R.string.exit_application_ttl);
				b.setMessage(R.string.exit_application_msg);
				b.setNegativeButton(R.string.cancel, null);
				b.setPositiveButton(R.string.EXIT, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				});
				b.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// For request code 10, when smsEnabled is "true" and the result is OK, the user chooses
		// between activation by SMS and activation by email; the email branch reads the
		// credentials from the returned intent. Any other outcome falls back to checkforlogin.
		if (requestCode == 10) {
			if (getSmsEnabled().equalsIgnoreCase("true")) {
				if (resultCode == Activity.RESULT_OK) {
					Boolean result = data
							.getBooleanExtra("result", false);
					String items[] = new String[2];
					items[0] = getActivity().getString(
							R.string.activate_by_sms);
					items[1] = getActivity().getString(
							R.string.activate_by_email);
					AlertDialog.Builder b2 = new AlertDialog.Builder(
							getActivity());
					b2.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (which == 0) {
								BaseMainActivity.this
										.showDialogForRegistrationCodeBySMS();
							} else {
								
								showEmailActivation(data);
							}

						}
					});
					b2.setCancelable(false);
					b2.create().show();

				} else {
					checkforlogin();
					
				}
			} else {
				checkforlogin();
			}
		} else if (requestCode == PLAY_SERVICES_REQUEST_CODE) {
			// Returning from the Play Services error dialog re-runs the availability check, so the
			// user stays on the error until the services are available or the check is passed.
			check_play_services_and_finish_init();
		} else {
			checkforlogin();
		}
		// Every result is also forwarded to SocialNetworksHandler, whatever the request code.
		SocialNetworksHandler.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the email and pass extras of the returned intent and opens the registration-code
	 * dialog for them.
	 */
	public void showEmailActivation(Intent data) {
		String email = data.getStringExtra("email");
		String pass = data.getStringExtra("pass");
		showDialogForRegistrationCode(email, pass);
	}

	/**
	 * When Play Services are missing, its error dialog is shown with PLAY_SERVICES_REQUEST_CODE,
	 * and onActivityResult repeats this check on return. With services present, missing stored
	 * credentials open an empty login dialog, auto-login logs straight in, and otherwise the login
	 * dialog is pre-filled.
	 */
	private void check_play_services_and_finish_init() {
		int conn_res = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (conn_res != ConnectionResult.SUCCESS) {
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(conn_res,
					this, PLAY_SERVICES_REQUEST_CODE);
			dialog.show();
		} else if (userData.getEmail() == null
				|| userData.getPassword() == null) {
			showLoginDialog(null, null, null);
		} else {
			if (userData.isAutoLogin())
				executeLogin(userData.getEmail(), userData.getPassword(), true);
			else
				showLoginDialog(null, userData.getEmail(),
						userData.getPassword());
		}
	}

	/**
	 * Returns true only when both email and password are stored; otherwise it opens an empty login
	 * dialog as a side effect and returns false.
	 */
	private boolean checkforlogin() {
		if (userData.getEmail() != null && userData.getPassword() != null) {
			return true;
		} else {
			showLoginDialog(null, null, null);
			return false;
		}
	}

	/**
	 * userData is replaced with a fresh object, so the stored account is dropped until activation
	 * and the following login produce a new one.
	 */
	public void showDialogForRegistrationCode(String email, String pass) {
		userData = new UserData();
		RegistrationCodeDialog d = new RegistrationCodeDialog(this,
				this.getString(R.string.insert_registration_code), email, pass,
				this);
		d.show();
	}

	/**
	 * When the SMS activation task succeeds, the input dialog is dismissed and the OK button of
	 * the result alert calls onBackPressed. On failure the input dialog stays open under the
	 * alert, so the user can try again.
	 */
	public void showDialogForRegistrationCodeBySMS() {
		userData = new UserData();
		activationBySMSDialog = new ActivationBySMSDialog(getActivity(),
				new ActivationBySMSDialog.ActivationBySMSDialogDelegate() {

					@Override
					public Context ActivationBySMSDialogDelegate_getContext() {
						return getActivity();
					}

					@Override
					public LayoutInflater ActivationBySMSDialogDelegate_getLayoutInflater() {
						return getLayoutInflater();
					}

					@Override
					public void onBackPressed() {
						getActivity().onBackPressed();
					}

					@Override
					public ActivationTaskBySMS.ActivationTaskBySMSDelegate ActivationBySMSDialogDelegate_getActivationTaskBySMSDelegate() {
						return new ActivationTaskBySMS.ActivationTaskBySMSDelegate() {

							@Override
							public Context ActivationTaskGetContext() {
								return getActivity();
							}

							@Override
							public void activationTaskBySMSCompleted(
									final Boolean res) {
								if (res)
									activationBySMSDialog.dismiss();
								AlertDialog.Builder b = new AlertDialog.Builder(
										getActivity());
								b.setTitle(res ? R.string.suc_act_by_sms_ttl
										: R.string.unsuc_act_by_sms_ttl);
								b.setMessage(res ? R.string.suc_act_by_sms_msg
										: R.string.unsuc_act_by_sms_msg);
								b.setPositiveButton(R.string.OK,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												if (res)
													getActivity()
															.onBackPressed();
											}
										});
								b.create().show();
							}
						};
					}
				});

		activationBySMSDialog.show();
	}

	/**
	 * atsk.get() waits for the task's result on the calling thread. Activation with a non-empty
	 * email and password logs in directly, activation without them opens an empty login dialog,
	 * and a failed activation reopens the registration-code dialog. An interrupted or failed task
	 * leaves activated false and takes the last path.
	 */
	public void executeActivation(String code, String email, String pass) {
		ActivationTask atsk = new ActivationTask(code, email, pass,
				new ActivationTask.ActivationTaskDelegate() {

					@Override
					public String activation_ttl() {
						return BaseMainActivity.this.getString(R.string.reminder);
					}

					@Override
					public String activation_msg() {
						return BaseMainActivity.this.getString(R.string.reminder_msg);
					}

					@Override
					public Context ActivationTaskGetContext() {
						return getActivity();
					}
				});
		atsk.execute("");
		boolean activated = false;
		try {
			activated = atsk.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		if (activated && email != null && email.length() > 0 && pass != null
				&& pass.length() > 0)
			executeLogin(email, pass, false);
		else if (activated) {
			showLoginDialog(null, null, null);
		} else
			showDialogForRegistrationCode(email, pass);
	}

	/**
	 * Runs after every successful login. It creates a fresh TaxiRequest carrying the user's token,
	 * starts location updates, binds the views, and installs the map and button listeners. Only on
	 * the first run per activity instance (already_started) does it start nearby-taxi polling and
	 * show a rendez-vous reminder or offer to resume an unfinished request. The splash is
	 * dismissed at the end.
	 */
	private void initializeApp() {
		setTaxiRequest(new TaxiRequest("", R.string.plural, R.string.single,
				R.string.history, R.string.FOR, R.string.ALERT_MESSAGE4));

		customDialogDelegate_getTaxiRequest().setToken(userData.getToken());
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// getBestProvider is asked with enabledOnly false, so it can name a provider that is
		// switched off; the hail and origin paths ask again with true when they need the last
		// known fix.
		provider = locationManager.getBestProvider(criteria, false);

		startLocationManager();

		setUpMapIfNeeded();
		cancelSearch = (ImageView) BaseMainActivity.this
				.findViewById(R.id.cancel_btn);
		hail = (ImageView) BaseMainActivity.this.findViewById(R.id.hailButton);
		calendar = (ImageView) BaseMainActivity.this
				.findViewById(R.id.calendarButton);
		hailIndicator = (RelativeLayout) BaseMainActivity.this
				.findViewById(R.id.hailIndicator);
		hailCancel = (ImageView) BaseMainActivity.this
				.findViewById(R.id.hailCancel);
		searchEditText = (EditText) BaseMainActivity.this
				.findViewById(R.id.searchEditText);
		searchBarLL = (RelativeLayout) BaseMainActivity.this
				.findViewById(R.id.searchBarLL);
		settingsButton = (ImageView) BaseMainActivity.this
				.findViewById(R.id.settingsButton);

		// A 1 ms animation puts the hail area straight into its idle state: hail visible, cancel
		// and indicator hidden. The clickable flags are set to match.
		AnimatorSet set = new AnimatorSet();
		hailCancel.setClickable(false);
		hail.setClickable(true);
		set.playTogether(ObjectAnimator.ofFloat(hail, "alpha", 1),
				ObjectAnimator.ofFloat(hailCancel, "alpha", 0),
				ObjectAnimator.ofFloat(hailIndicator, "alpha", 0));
		set.setDuration(1);
		set.start();

		centerPositionMarker = (ImageView) BaseMainActivity.this
				.findViewById(R.id.centerPositionMarker);
		mMap.getUiSettings().setCompassEnabled(false);
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		mMap.getUiSettings().setZoomControlsEnabled(false);
		// While no request is active, every camera move resets the pending geocode. The running
		// task and timer are cancelled and a new timer geocodes the new center 750 ms later, so a
		// pan that lasts two seconds ends in a single lookup. The request position follows the
		// camera at once, and the lookup only fills the search field.
		mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

			@Override
			public void onCameraChange(final CameraPosition position) {
				// currentPos is updated even while a request is active, because the nearby-taxi
				// handler reads it through its delegate.
				currentPos = position.target;
				if (customDialogDelegate_getTaxiRequest() != null && !customDialogDelegate_getTaxiRequest().isActive()){
					
					if (geocodeMarkerTask != null)
						geocodeMarkerTask.cancel(true);
					if (geocodeTimer != null) {
						geocodeTimer.cancel();
						geocodeTimer.purge();
					}
					geocodeTimer = new Timer();
					geocodeTimer.schedule(new TimerTask() {
	
						@Override
						public void run() {
							// The timer fires on its own thread, so the AsyncTask is created and
							// executed from the UI thread, where its onPreExecute touches the
							// search field.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									geocodeMarkerTask = new geocodeMarker();
									geocodeMarkerTask.execute(position.target);
								}
							});
						}
					}, GEOCODE_TIMER_TIMEOUT);
					customDialogDelegate_getTaxiRequest().setPosition(position.target);
				}
							}
		});
		// A long press moves the pick-up point and recenters the camera there; the camera-change
		// listener then geocodes it like any other move.
		mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng point) {
				if (customDialogDelegate_getTaxiRequest() != null
						&& !customDialogDelegate_getTaxiRequest().isActive()) {
					customDialogDelegate_getTaxiRequest().setPosition(point);
					mMap.animateCamera(CameraUpdateFactory.newLatLng(point));
				}
			}
		});
		mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
			@Override
			public void onMarkerDragStart(Marker marker) {
			}

			@Override
			public void onMarkerDragEnd(Marker marker) {
				Address adrs;
				try {
					adrs = getAddressFromPoint(marker.getPosition());
					customDialogDelegate_getTaxiRequest().setCity(
							adrs.getAddressLine(1));
					customDialogDelegate_getTaxiRequest().setAddress(
							adrs.getAddressLine(0));
					customDialogDelegate_getTaxiRequest().setPosition(
							marker.getPosition());
				} catch (IOException e) {
					e.printStackTrace();
				}
				marker.setTitle(customDialogDelegate_getTaxiRequest()
						.getUserAddressString());
				marker.showInfoWindow();
			}

			@Override
			public void onMarkerDrag(Marker marker) {
			}
		});

		cancelSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEditText.setText("");
			}
		});

		settingsButton.setOnClickListener(showSideMenu);

		// The calendar starts the rendez-vous flow: the date and time are picked first, then the
		// same taxi-count and confirmation dialogs used by a regular hail.
		calendar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (customDialogDelegate_getTaxiRequest() != null
						&& customDialogDelegate_getTaxiRequest().isActive())
					Toast.makeText(activity, R.string.request_in_progress,
							Toast.LENGTH_SHORT).show();
				else if (customDialogDelegate_getTaxiRequest() != null
						&& MainActivityHelper
								.checkConnectivityAndShow(BaseMainActivity.this)) {
					customDialogDelegate_getTaxiRequest().setRendezVous(true);
					PickRendezVousDates();
				}
			}

		});

		hail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (customDialogDelegate_getTaxiRequest() != null && MainActivityHelper
						.checkConnectivityAndShow(BaseMainActivity.this)) {
					// This listener is attached to hail, so the view equals hail and the request
					// is marked as a regular one. Without a chosen position the last known fix
					// from an enabled provider is used, and if there is none an alert is shown and
					// no dialog opens.
					customDialogDelegate_getTaxiRequest().setRendezVous(
							!v.equals(hail));
					if (customDialogDelegate_getTaxiRequest().getPosition() == null) {

						Location last_loc = locationManager
								.getLastKnownLocation(locationManager
										.getBestProvider(new Criteria(), true));
						if (last_loc == null) {
							MainActivityHelper.showAlertMessage(
									BaseMainActivity.this,
									getString(R.string.NO_USER_LOC_TTL),
									getString(R.string.NO_USER_LOC_MSG));
							return;
						} else {
							customDialogDelegate_getTaxiRequest().setPosition(
									new LatLng(last_loc.getLatitude(),
											last_loc.getLongitude()));
						}
					}
					PickTaxiNum();
				}
			}
		});

		

		geocoder = new Geocoder(getApplicationContext());
		// Only the Go action of the keyboard starts a search; returning false leaves the default
		// editor handling in place.
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					searchByAddress(v.getText().toString());
				}
				return false;
			}
		});

		// Starts with an empty ETA list in the shared result list view, which also removes any
		// distance line.
		togglePendingTaxis(false);

		initSideList();

		// The delegate gives NearByTaxisHandler live access to userData, mMap and currentPos, so
		// later logins and camera moves reach the running handler without initializing it again.
		if (!already_started) {

			NearByTaxisHandler
					.Init(new NearByTaxisHandler.NearByTaxisHandlerDelegate() {

						@Override
						public int preview_taxi_center_id() {
							return R.drawable.preview_taxi_center;
						}

						@Override
						public int preview_taxi_arrow_id() {
							return R.drawable.preview_taxi_arrow;
						}

						@Override
						public Taxi initializeTaxi() {
							return new Taxi(R.string.radial_distance_m,
									R.string.radial_distance_km,
									getString(R.string.calculating_eta));
						}

						@Override
						public UserData NearByTaxisHandlerDelegateGetUserData() {
							return userData;
						}

						@Override
						public String NearByTaxisHandlerDelegateGetServerId() {
							return server_id;
						}

						@Override
						public GoogleMap NearByTaxisHandlerDelegateGetMap() {
							return mMap;
						}

						@Override
						public Activity NearByTaxisHandlerDelegateGetContext() {
							return getActivity();
						}

						@Override
						public LatLng NearByTaxisHandlerDelegateGetCurrentPos() {
							return currentPos;
						}
					});

			NearByTaxisHandler.start();
			already_started = true;
			// A launch from a rendez-vous reminder clears that notification by its fixed id and
			// shows the reminder dialog; a normal launch offers to resume the last unfinished
			// request.
			if (starterIntent != null && starterIntent.getExtras() != null) {
				TaxiRequest req = (TaxiRequest) starterIntent.getExtras().get(
						BaseMainActivity.REMIND_RENDEZ_VOUS_ID);
				if (req != null) {
					NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager
							.cancel(BaseMainActivity.RENDEZ_VOUS_NOTIFICATION_ID);
					showRendezVous(req);
				}

			} else {
				resumeRequest();
			}
		}
		MainActivityHelper.dismissFragment(this, splash_fragment);
	}

	/**
	 * Listens to GPS and network at once, with a 250 ms minimum interval and no minimum distance,
	 * so the first fix from either provider triggers the initial zoom in onLocationChanged.
	 */
	private void startLocationManager() {
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				250, 0, this);
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 250, 0, this);
	}

	/**
	 * The dialog opens at the current time. Confirming builds the rendez-vous time from the picker
	 * (both the picker and GregorianCalendar count months from 0) and continues with the
	 * taxi-count dialog.
	 */
	protected void PickRendezVousDates() {
		final SelectRendeVousDatesDialog d = new SelectRendeVousDatesDialog(
				this, System.currentTimeMillis(),
				new SelectRendeVousDatesDialog.SelectRendeVousDatesDialogDelegate() {

					@Override
					public Activity selectRendeVousDatesDialogDelegate_getActivity() {
						return getActivity();
					}
				});
		d.setPossitive_action(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GregorianCalendar gc = new GregorianCalendar();
				gc.set(d.getDt_picker().getYear(), d.getDt_picker().getMonth(),
						d.getDt_picker().getDayOfMonth(), d.getDt_picker()
								.getCurrentHour(), d.getDt_picker()
								.getCurrentMinute());
				customDialogDelegate_getTaxiRequest().setRendezVousDate(
						gc.getTimeInMillis());
				d.dismiss();
				PickTaxiNum();
			}

		});
		d.setCancelable(false);
		d.show();
	}

	/**
	 * The info fragment is added on top of fragmentContainer. commitAllowingStateLoss lets the
	 * transaction commit even after the activity state has been saved.
	 */
	public void showInfo(View target) {
		InfoFragment infoFragment = new InfoFragment();
		infoFragment
				.setDelegate(new InfoFragment.InfoFragmentDelegate() {

					@Override
					public Drawable infoFragmentDelegate_getSmallLogo() {
						return smallLogo;
					}

					@Override
					public String infoFragmentDelegate_getAppVersion() {
						return app_version;
					}

					@Override
					public FragmentActivity infoFragmentDelegate_getActivity() {
						return getActivity();
					}

					@Override
					public String infoFragmentDelegate_getDescriptionText() {
						return information;
					}

					@Override
					public String infoFragmentDelegate_getAppName() {
						return app_name;
					}
				});

		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.add(R.id.fragmentContainer, infoFragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

	public void showShare(View target) {
		SocialFragment socialFragment = new SocialFragment();
		socialFragment
				.setDelegate(new SocialFragment.SocialFragmentDelegate() {

					@Override
					public String socialFragment_getTitle() {
						return share_prirodex_ttl;
					}

					@Override
					public String socialFragment_getMessage() {
						return share_prirodex_msg;
					}
				});
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.add(R.id.fragmentContainer, socialFragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * center_names and center_phone_numbers are parallel arrays, so the chosen row index picks the
	 * matching number. Each entry shows the name and the number on two lines, and the choice
	 * starts a direct phone call.
	 */
	public void callCenter(View target) {
		String entries[] = new String[center_names.length];
		for (int i = 0; i < center_names.length; i++) {
			entries[i] = center_names[i] + ":\n" + center_phone_numbers[i];
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.select_call_center_number);
		builder.setItems(entries, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String phone = center_phone_numbers[which];
				try {
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:" + phone));
					startActivity(callIntent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	/**
	 * The side panel gets a right margin of 20% of the screen width, which matches showSideMenu
	 * sliding the main view 80% to the right. On a 1080-pixel screen the margin is 216 pixels and
	 * the slide is 864. The delegate lets the side list read and replace userData, log out, forget
	 * the user, cancel alarms and reopen request dialogs from history.
	 */
	private void initSideList() {
		View lv_parent = findViewById(R.id.accountRL);

		RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) lv_parent
				.getLayoutParams();
		lps.setMargins(0, 0,
				(int) (MainActivityHelper.getScreenWidth(this) * 0.2f), 0);
		lv_parent.setLayoutParams(lps);
		sideListFragment = new SideListFragment();
		sideListFragment
				.setDelegate(new CustomFragmentDelegate() {

					@Override
					public UserData fragmentDelegate_getUserData() {
						return userData;
					}

					@Override
					public void fragmentDelegate_setUserData(UserData clone) {
						userData = clone;
					}

					@Override
					public View.OnClickListener fragmentDelegate_getLogout() {
						return logout;
					}

					@Override
					public View.OnClickListener fragmentDelegate_getForget() {
						return forget;
					}

					@Override
					public String fragmentDelegate_getCurrent_language() {
						return Settings.getLanguage();
					}

					@Override
					public void fragmentDelegate_removeAlarm(TaxiRequest req) {
						Alarm alarm = new Alarm();
						alarm.CancelAlarm(getActivity(), req);
					}

					@Override
					public boolean fragmentDelegate_checkConnectivityAndShow() {
						return MainActivityHelper
								.checkConnectivityAndShow(BaseMainActivity.this);
					}

					@Override
					public RequestHistoryAdapter.RequestHistoryAdapterDelegate fragmentDelegate_getRequestHistoryAdapterDelegate() {
						return new RequestHistoryAdapter.RequestHistoryAdapterDelegate() {

							@Override
							public Activity requestHistoryAdapterDelegate_getActivity() {
								return getActivity();
							}

							@Override
							public void requestHistoryAdapterDelegate_hideSideMenu() {
								hideSideMenu.onClick(settingsButton);
							}

							@Override
							public void requestHistoryAdapterDelegate_setTaxiRequest(
									TaxiRequest req) {
								setTaxiRequest(req);
							}

							@Override
							public void requestHistoryAdapterDelegate_showOriginDialog(
									Object dest, Object note) {
								showOriginDialog(
										dest != null ? dest.toString() : null,
										note != null ? note.toString() : null);
							}

							@Override
							public void requestHistoryAdapterDelegate_showTaxiRequestAdvanced() {
								showTaxiRequestAdvanced();
							}
						};
					}

					@Override
					public void fragmentDelegate_showFragment(Fragment fragment) {
						FragmentManager fragmentManager = getActivity()
								.getSupportFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager
								.beginTransaction();
						fragmentTransaction.add(R.id.fragmentContainer,
								fragment);
						fragmentTransaction.commitAllowingStateLoss();
					}
				});
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.add(R.id.accountRL, sideListFragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Opens the manage-taxis dialog for every taxi still on the way.
	 */
	public void cancelHail(View target) {
		showManageTaxis(taxis);
	}

	/**
	 * The dialog's main button asks for confirmation and then cancels the whole list passed in,
	 * which is taxis_arrived when called from the arrival dialog.
	 */
	public void showManageTaxis(final ArrayList<Taxi> taxis) {
		final ManageTaxisDialog mtd = new ManageTaxisDialog(activity, this,
				taxis, this);
		mtd.setPossitive_action(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(activity);
				b.setTitle(R.string.cancel_all_ttl);
				b.setMessage(R.string.cancel_all_msg);
				b.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mtd.dismiss();
						dialog.dismiss();
						cancelTaxis(taxis);
					}
				});
				b.setNegativeButton(android.R.string.no, null);
				b.create().show();
			}
		});
		mtd.show();
	}

	// Cancels the given taxis
	private void cancelTaxis(ArrayList<Taxi> taxis) {
		// Null or empty lists send nothing. The ids are joined with commas and no trailing comma,
		// so taxis "12", "34" and "56" give "12,34,56". The list is kept in taxis_to_cancel for
		// the call 4 reply, and the current request supplies the token and call id.
		if (taxis == null || taxis.size() == 0)
			return;
		taxis_to_cancel = taxis;
		String ids = "";
		int counter = 0;
		for (Taxi taxi : taxis) {
			ids += taxi.getId_number();
			if (counter != taxis.size() - 1)
				ids += ",";
			counter++;
		}

		sendCancel(ids.trim(), customDialogDelegate_getTaxiRequest());

	}

	private void sendCancel(String info, TaxiRequest req) {
		// Call 4 cancels the listed taxis of the current call id; the reply is handled by
		// confirmTaxisCancellation.
		Hail fourth = new Hail(url, "?tp=cc" + "&taxi=" + info + "&calltype="
				+ "call" + "&token=" + req.getToken() + "&callid="
				+ req.getCallid(), this, this, 4);
		fourth.start();
		times++;
	}

	private void sendCallCancel(String callid, TaxiRequest req) {
		// Call 5 cancels the whole call by id, with the request stored in the Hail. Its reply sets
		// the request's stop flag, which ends the HailConfirm retries, and restores the idle view.
		Hail five = new Hail(url, "?tp=cc&callid=" + callid.trim()
				+ "&calltype=call&token=" + req.getToken(), this, this, 5);
		five.start();
		times++;
	}

	/**
	 * A null address (lookup failed or no match) shows nothing. Otherwise the request takes the
	 * address and position, and a dialog asks whether the address is right: yes zooms to level 17,
	 * no opens a second dialog that offers the location settings.
	 */
	protected void confirmCurrentAddres(final Location location) {

		Address address = addressFromLocation(location);

		if (address != null) {
			final AlertDialog.Builder al = new AlertDialog.Builder(this);
			al.setTitle(getResources().getString(R.string.ALERT_TITLE1));
			al.setMessage(getResources().getString(R.string.ALERT_MESSAGE1));
			al.setPositiveButton(getResources().getString(R.string.YES),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(
									android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					});

			al.setNegativeButton(getResources().getString(R.string.NO),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							Toast.makeText(
									BaseMainActivity.this,
									getResources().getString(
											R.string.TRY_AGAIN),
									Toast.LENGTH_SHORT).show();

						}
					});

			customDialogDelegate_getTaxiRequest()
					.setCity(address.getAddressLine(1));
			customDialogDelegate_getTaxiRequest()
					.setAddress(address.getAddressLine(0));
			customDialogDelegate_getTaxiRequest().setPosition(
					new LatLng(location.getLatitude(), location.getLongitude()));

			AlertDialog.Builder in = new AlertDialog.Builder(this);

			in.setTitle(getResources().getString(R.string.ALERT_TITLE2));
			in.setMessage(customDialogDelegate_getTaxiRequest()
					.getUserAddressString());
			in.setPositiveButton(getResources().getString(R.string.YES),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Toast.makeText(
									BaseMainActivity.this,
									getResources().getString(
											R.string.ALERT_TOAST2),
									Toast.LENGTH_SHORT).show();
							CameraUpdate upd = CameraUpdateFactory
									.newLatLngZoom(new LatLng(location
											.getLatitude(), location
											.getLongitude()), 17);
							mMap.animateCamera(upd);
						}
					});

			in.setNegativeButton(getResources().getString(R.string.NO),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							al.show();
						}
					});
			in.show();
		}
	}

	/**
	 * A lookup without an exception resets geocoderErrors, even when it finds no address and
	 * returns null; an IOException counts toward the error dialog and also returns null.
	 */
	private Address addressFromLocation(Location location) {
		Address addressFromPoint;
		try {
			addressFromPoint = getAddressFromPoint(new LatLng(
					location.getLatitude(), location.getLongitude()));
			geocoderErrors = 0;
		} catch (IOException e) {
			e.printStackTrace();
			showGeocoderError();
			addressFromPoint = null;
		}
		return addressFromPoint;
	}

	/**
	 * Asks a locale-aware Geocoder for a single result and returns null when the list is empty, so
	 * callers must handle null as well as IOException.
	 */
	public Address getAddressFromPoint(LatLng point) throws IOException {
		Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		List<Address> addresses = geocoder.getFromLocation(point.latitude,
				point.longitude, 1);
		Address res = null;
		if (addresses.size() > 0)
			res = addresses.get(0);
		return res;
	}

	protected void display(String arg) {
		Toast.makeText(this, arg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The pending debounce timer and geocode task of the camera listener; each camera change
	 * cancels both before scheduling new ones.
	 */
	protected Timer geocodeTimer;
	protected AsyncTask<LatLng, Void, Address> geocodeMarkerTask;
	protected String defaultLanguage;
	protected String app_version;
	protected String[] center_names;
	protected String[] center_phone_numbers;
	protected String share_prirodex_ttl;
	protected String information;
	protected String share_prirodex_msg;
	protected String server_id;
	protected String app_name;
	protected Drawable smallLogo;
	protected String share_img_link;
	protected String share_link;
	/**
	 * Latest map center, written by the camera listener and read by the nearby-taxi handler.
	 */
	protected LatLng currentPos;
	protected boolean mapIsLoaded;

	private ProgressDialog activityDialog;

	class geocodeMarker extends AsyncTask<LatLng, Void, Address> {

		private AlphaAnimation anim;
		private long initiated_timestamp;

		@Override
		protected void onPreExecute() {
			initiated_timestamp = System.currentTimeMillis();
			searchEditText.setText(R.string.searching_address_ttl);
			anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setDuration(500);
			anim.setRepeatMode(AlphaAnimation.REVERSE);
			anim.setRepeatCount(AlphaAnimation.INFINITE);
			searchEditText.clearAnimation();
			searchEditText.setAnimation(anim);
			searchEditText.startAnimation(anim);
			Animator fade = ObjectAnimator.ofFloat(hail, "alpha", 0.5f);
			fade.start();
		}

		@Override
		protected void onPostExecute(Address address) {
			anim.cancel();
			searchEditText.clearAnimation();
			if (address != null)
				searchEditText.setText(address.getAddressLine(0) + " , "
						+ address.getAddressLine(1));
			else {
				searchEditText.setText(R.string.NO_SUCH_ADDRESS_TTL);
			}
			Animator fade = ObjectAnimator.ofFloat(hail, "alpha", 1f);
			fade.start();
		}

		@Override
		protected void onCancelled() {
			anim.cancel();
			searchEditText.clearAnimation();
		}

		@Override
		protected Address doInBackground(LatLng... points) {
			Address address = null;
			try {
				address = getAddressFromPoint(points[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return address;
		}
	};

	/**
	 * The lookup runs synchronously, for up to 10 candidates, between the progress dialog being
	 * shown and hidden. Each candidate is listed as "line0 line1,line2" in the shared result list;
	 * choosing one sets the request's city, address and position, recenters the map, clears the
	 * list and goes on to the taxi-count dialog.
	 */
	protected void searchByAddress(String locationName) {
		showActivityIndicator(getString(R.string.searching_address_ttl),
				getString(R.string.searching_address_msg, locationName));
		try {
			geocoderErrors = 0;
			final List<Address> results = geocoder.getFromLocationName(
					locationName, 10);
			if (results.size() > 0) {
				List<String> addresses = new ArrayList<String>(results.size());
				for (Address add : results) {
					addresses.add(add.getAddressLine(0) + " "
							+ add.getAddressLine(1) + "," + add.getAddressLine(2));
				}
				ListAdapter ad = new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_1, addresses);
				final ListView lv = (ListView) findViewById(R.id.searchResulsListView);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Address adrs = results.get(position);
						customDialogDelegate_getTaxiRequest().setCity(
								adrs.getAddressLine(1));
						customDialogDelegate_getTaxiRequest().setAddress(
								adrs.getAddressLine(0));
						customDialogDelegate_getTaxiRequest().setPosition(
								new LatLng(adrs.getLatitude(), adrs
										.getLongitude()));
						mMap.animateCamera(CameraUpdateFactory.newLatLng(customDialogDelegate_getTaxiRequest()
								.getPosition()));
						PickTaxiNum();
						lv.setAdapter(null);
					}

				});
				lv.setAdapter(ad);
			}
		} catch (IOException e1) {
			Log.d("", e1.getMessage());
			showGeocoderError();
		}
		hideActivityIndicator();
	}

	/**
	 * Can be called from a background thread, so the dialog is posted to the UI thread. It appears
	 * only on the call that brings the count to exactly MAX_GEOCODER_ERRORS.
	 */
	public void showGeocoderError() {
		geocoderErrors++;
		if (geocoderErrors == MAX_GEOCODER_ERRORS) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder b = new AlertDialog.Builder(activity);
					b.setTitle(R.string.geocoder_error_ttl);
					b.setMessage(R.string.geocoder_error_msg);
					b.setPositiveButton(android.R.string.ok, null);
					b.setCancelable(false);
					b.create().show();
				}
			});
		}
	}

	public static BaseMainActivity getActivity() {
		return activity;
	}

	/**
	 * One ProgressDialog is created lazily and reused; each call only changes its title and
	 * message before showing it.
	 */
	private void showActivityIndicator(final String title, final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getActivityDialog() == null)
					setActivityDialog(new ProgressDialog(getActivity()));
				getActivityDialog().setTitle(title);
				getActivityDialog().setMessage(message);
				getActivityDialog().show();
			}
		});
	}

	private void hideActivityIndicator() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getActivityDialog() != null)
					getActivityDialog().dismiss();
			}
		});
	}

	/**
	 * Re-requests location updates once initializeApp has created the manager and reapplies the
	 * saved language. Nearby-taxi polling restarts only while no request is active, because an
	 * active request has switched that polling off.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
		SocialNetworksHandler.onActivityResume();
		if (locationManager != null)
			startLocationManager();
		setLocale(Settings.getLanguage());
		if (customDialogDelegate_getTaxiRequest() == null
				|| (customDialogDelegate_getTaxiRequest() != null && !customDialogDelegate_getTaxiRequest()
						.isActive())) {
			NearByTaxisHandler.start();
		}
	}

	/**
	 * The map fragment's getMap can return null while the map is not ready; mMap stays null then,
	 * and the next onResume tries again.
	 */
	private void setUpMapIfNeeded() {
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	/**
	 * When the map finishes loading it dismisses the splash, provided initializeApp has already
	 * run, and zooms to the last known fix at level 15. Tapping the marker of a taxi on the way
	 * opens the message dialog and returns true, which consumes the tap; other markers return
	 * false and get the default behavior.
	 */
	private void setUpMap() {
		mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				mapIsLoaded = true;
				if (already_started)
					MainActivityHelper.dismissFragment(getActivity(),
							splash_fragment);
				if (locationManager != null) {
					Location last_loc = locationManager
							.getLastKnownLocation(locationManager
									.getBestProvider(new Criteria(), true));
					if (last_loc != null) {
						LatLng center = new LatLng(last_loc.getLatitude(), last_loc.getLongitude());
						mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, 15));
						
					}
				}

			}
		});
		mMap.addMarker(new MarkerOptions().position(new LatLng(0, 0)).title(
				"Marker"));
		mMap.clear();
		mMap.setMyLocationEnabled(true);
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(final Marker marker) {
				if (taxis != null) {
					for (final Taxi tx : taxis) {
						if (marker.equals(tx.getMarker())) {
							showSendMessageDialog(marker, tx);

							return true;
						}
					}
				}
				return false;
			}
		});
	}

	
	/**
	 * Shrinks the message dialog toward the taxi's marker and dismisses it at the end. The offsets
	 * come from the screen center: on a 1080×1920 screen with the marker at (800, 500), x_diff is
	 * -260 and y_diff is 460, so the view moves 260 pixels right and 460 up.
	 */
	public void fadeToMarker(Marker marker, final SendMessageDialog d) {
		Projection projection = mMap.getProjection();

		final LatLng markerLocation = marker.getPosition();
		Point annotationCenter = projection.toScreenLocation(markerLocation);
		float width = MainActivityHelper.getScreenWidth(activity);
		float height = getScreenHeight(activity);
		float x_diff = width / 2 - annotationCenter.x;
		float y_diff = height / 2 - annotationCenter.y;
		AnimatorSet set = new AnimatorSet();
		set.setDuration(400);
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				d.dismiss();
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationStart(Animator arg0) {
			}
		});
		
		set.playTogether(ObjectAnimator.ofFloat(d.view, "scaleX", 0.1f),
		ObjectAnimator.ofFloat(d.view, "scaleY", 0.1f),
		ObjectAnimator.ofFloat(d.view, "translationX", -x_diff),
		ObjectAnimator.ofFloat(d.view, "translationY", -y_diff),
		ObjectAnimator.ofFloat(d.view, "alpha", 0.5f));
		
		set.start();
	}

	/**
	 * Second step after a message is sent: the message body fades out over 300 ms, then the
	 * envelope front is brought forward and fadeToMarker runs.
	 */
	private void messageOutOfEnvelope(final Marker marker, final SendMessageDialog d) {
		AnimatorSet set = new AnimatorSet();
		set.setDuration(300);
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {

				d.messageFront.bringToFront();
				fadeToMarker(marker,d);
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationStart(Animator arg0) {
			}
		});
		set.play(ObjectAnimator.ofFloat(d.send_message_main_ll, "alpha", 0.0f));
		set.start();
	}

	/**
	 * Squeezes the message body to the height of the envelope front and moves it to the front's y
	 * position, then chains to messageClose and, through it, to fadeToMarker.
	 */
	protected void messageIntoEnvelope(final Marker marker, final SendMessageDialog d) {
		float h = d.messageFront.getHeight();
		float o_y = ViewHelper.getY(d.messageFront);
		AnimatorSet set = new AnimatorSet();
		set.setDuration(300);
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				messageClose(marker, d);
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationStart(Animator arg0) {
			}
		});
		set.playTogether(
				ObjectAnimator.ofInt(d.send_message_main_ll, "myHeight", (int) h),
				ObjectAnimator.ofFloat(d.send_message_main_ll, "y", o_y));
		set.start();
	}

	protected void messageClose(final Marker marker, final SendMessageDialog d) {
		AnimatorSet set = new AnimatorSet();
		set.setDuration(300);
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				fadeToMarker(marker, d);
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationStart(Animator arg0) {
			}
		});
		set.playTogether(ObjectAnimator.ofFloat(d.messageCap, "alpha", 1));
		set.start();
	}

	@Override
	public void onLocationChanged(Location location) {
		// Only the first fix after creation moves the camera, to zoom 15 with no tilt or bearing.
		if (!first_zoom_has_occured){
			first_zoom_has_occured = true;
			CameraPosition cameraPosition = new CameraPosition(new LatLng(location.getLatitude(),
					location.getLongitude()),15, 0, 0);
			mMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
		display(provider);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onStart() {
		super.onStart();
		active = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		active = false;
	}

	/**
	 * Does nothing once the request's stop flag is set by a call cancel reply, which ends the
	 * retry loop driven by short call 2 replies. Otherwise it stores the call id, sends call 2
	 * with the encoded destination (empty when null or blank) and the taxi count, marks the
	 * request active and saves it. If encoding fails, second stays null and start throws.
	 */
	public void HailConfirm(String callid, String destination) {
		if (!customDialogDelegate_getTaxiRequest().stop) {
			customDialogDelegate_getTaxiRequest().setCallid(callid);
			Hail second = null;
			try {
				second = new Hail(
						url,
						"?tp=cr"
								+ "&cids="
								+ callid
								+ "&"
								+ "calltype="
								+ "call"
								+ "&token="
								+ customDialogDelegate_getTaxiRequest().getToken()
								+ "&dn="
								+ (destination != null
										&& destination.length() > 0 ? URLEncoder
										.encode(destination, "UTF-8") : "")
								+ "&txN="
								+ customDialogDelegate_getTaxiRequest().getTaxiNum(),
						this, this, 2);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			customDialogDelegate_getTaxiRequest().setActive(true);
			second.start();
			customDialogDelegate_getTaxiRequest().save();
		}
	}

	/**
	 * Positions go out as integer microdegrees: latitude 32.0853 becomes 32085300. Only the token
	 * is URL-encoded, and the ids string lists the taxis still on the way.
	 */
	public void TaxiPosition(String ids) {
		double lat = customDialogDelegate_getTaxiRequest().getPosition().latitude * 1E6;
		double lon = customDialogDelegate_getTaxiRequest().getPosition().longitude * 1E6;
		String token = null;
		try {
			token = URLEncoder.encode(userData.getToken(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Hail third = new Hail(url, "?tp=gp&taxi=" + ids + "&posx="
				+ (int) lon + "&posy=" + (int) lat + "&dcc=" + times
				+ "&token=" + token + "&calltype=call&callid="
				+ taxiRequest.getCallid(), this, this, 3);
		third.start();
		times++;
	}

	/**
	 * Shows the arrival dialog when all taxis have arrived, otherwise fits the
	 * camera to the taxis and the request position.
	 */
	public void checkPosition(final String callid) {
		// The arrival dialog appears only when no taxi is still on the way and at least one has
		// arrived. Accepting clears the call id and both lists, restores the idle view and clears
		// the map. The request is marked completed and saved, a notification is posted with the
		// numeric call id as its id, and polling stops.
		if (taxis.size() == 0 && taxis_arrived.size() > 0) {
			runOnUiThread(new Runnable() {

				private Dialog arrived_dialog;

				@Override
				public void run() {

					AlertDialog.Builder ar = new AlertDialog.Builder(
							BaseMainActivity.this);
					LayoutInflater inflater = getLayoutInflater();
					View v = inflater.inflate(R.layout.dialog_arrived, null);
					ar.setView(v);
					v.findViewById(R.id.diag_arrived_cancel_btn)
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									showManageTaxis(taxis_arrived);
								}
							});

					v.findViewById(R.id.diag_arrived_accept_btn)
							.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										arrived_dialog.dismiss();
										customDialogDelegate_getTaxiRequest().setCallid(
												"");
										taxis = new ArrayList<Taxi>();
										taxis_arrived = new ArrayList<Taxi>();
										restoreHail();
										mMap.clear();
									}
								});

					
					arrived_dialog = ar.create();
					arrived_dialog.show();
					((TextView) v.findViewById(R.id.arrivedTaxisTextView))
							.setText(R.string.ALERT_DIALOG_ARRIVED);
					createNotification(
							getString(R.string.taxi_arrived_notif_msg),
							Integer.valueOf(customDialogDelegate_getTaxiRequest()
									.getCallid()), false);
					customDialogDelegate_getTaxiRequest().setCompleted(true);
					customDialogDelegate_getTaxiRequest().save();
					stopTaxiTimer();

				}
			});
			return;

		}

		// Despite their names, se_* collect the minimum and nw_* the maximum of latitude and
		// longitude over the taxis and the pick-up point. They give the southwest and northeast
		// corners that LatLngBounds expects: taxis at (10, 20) and (12, 18) with the pick-up at
		// (11, 19) give (10, 18) and (12, 20), shown with 100 pixels of padding.
		double se_lat = 180, se_lon = 180, nw_lat = -180, nw_lon = -180;

		for (Taxi tx : taxis) {
			se_lat = Math.min(tx.getLast_coordinate().latitude, se_lat);
			se_lon = Math.min(tx.getLast_coordinate().longitude, se_lon);
			nw_lat = Math.max(tx.getLast_coordinate().latitude, nw_lat);
			nw_lon = Math.max(tx.getLast_coordinate().longitude, nw_lon);
		}

		se_lat = Math.min(customDialogDelegate_getTaxiRequest().getPosition().latitude, se_lat);
		se_lon = Math.min(customDialogDelegate_getTaxiRequest().getPosition().longitude, se_lon);
		nw_lat = Math.max(customDialogDelegate_getTaxiRequest().getPosition().latitude, nw_lat);
		nw_lon = Math.max(customDialogDelegate_getTaxiRequest().getPosition().longitude, nw_lon);

		final LatLng southeast = new LatLng(se_lat, se_lon);
		final LatLng northwest = new LatLng(nw_lat, nw_lon);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
						new LatLngBounds(southeast, northwest), 100));
			}
		});
	}

	/**
	 * The given id also identifies the notification, so a new notice with the same id replaces the
	 * old one. Only when addIntent is true does tapping the notice open this activity.
	 */
	void createNotification(String message, int notification_id,
			boolean addIntent) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				getActivity());
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentTitle(app_name);

		builder.setContentText(message);
		builder.setDefaults(Notification.DEFAULT_ALL);
		builder.setSound(RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		if (addIntent) {
			Intent notificationIntent = new Intent(getActivity(),
					BaseMainActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(
					getActivity(), 0, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(contentIntent);
		}
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		mNotificationManager.notify(notification_id, builder.build());
	}

	/**
	 * The alarm behind the rendez-vous reminder fires the user's chosen number of minutes before
	 * the appointment.
	 */
	private void createRendezVousNotification(TaxiRequest req) {
		Alarm alarm = new Alarm();
		alarm.SetAlarm(this, req, userData.getMinutesBeforeAppointement());
	}

	@Override
	public TaxiRequest customDialogDelegate_getTaxiRequest() {

		return taxiRequest;
	}

	public void setTaxiRequest(TaxiRequest taxiRequest) {
		this.taxiRequest = taxiRequest;

	}

	/**
	 * Safe to call repeatedly: a null timer is skipped, and cancel followed by purge only stops
	 * future runs.
	 */
	private void stopTaxiTimer() {
		if (taxi_update_position_timer != null) {
			taxi_update_position_timer.cancel();
			taxi_update_position_timer.purge();
		}
	}

	/**
	 * Any failure, for example a missing permission, is swallowed and gives null, and the line
	 * number itself may also be null; callers treat null as no known number.
	 */
	public String getPhoneOfDevice() {
		String phone = null;
		TelephonyManager tMgr;
		try {
			tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			phone = tMgr.getLine1Number();

		} catch (Exception e) {
		}

		return phone;
	}

	public void PickTaxiNum() {

		// A stored number shorter than 10 characters stops the hail with a dialog. Only the
		// neutral button, offered when the device reports its own number, stores that number and
		// continues; the other two buttons just close the dialog.
		if (userData.getNumber().length() < 10) {
			final String device_phone = getPhoneOfDevice();
			builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.no_phone_ttl));
			builder.setMessage(R.string.no_phone_msg);
			builder.setNegativeButton(R.string.CANCEL_BTN,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setPositiveButton(R.string.go_to_settings,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			if (device_phone != null) {
				builder.setNeutralButton(
						getString(R.string.use_this_phone, device_phone),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								userData.setNumber(device_phone);
								dialog.dismiss();
								pickTaxiNumAfterValidation();
							}
						});

			}
			AlertDialog alert = builder.create();
			alert.show();

		} else {
			pickTaxiNumAfterValidation();
		}

	}

	/**
	 * Both buttons store the chosen cab count as a string. The positive one goes straight to the
	 * confirmation, while "more" opens the advanced dialog for destination, phone and note.
	 */
	private void pickTaxiNumAfterValidation() {

		final SelectTaxiNumDialog d = new SelectTaxiNumDialog(this, this);
		d.setPossitive_action(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String taxiNum = String.valueOf(d.getNum_of_cabs());
				customDialogDelegate_getTaxiRequest().setTaxiNum(taxiNum);
				d.dismiss();
				showOriginDialog(null, null);
			}

		});
		d.setCancelable(false);

		d.setMore_action(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String taxiNum = String.valueOf(d.getNum_of_cabs());
				customDialogDelegate_getTaxiRequest().setTaxiNum(taxiNum);
				d.dismiss();
				showTaxiRequestAdvanced();
			}
		});

		d.show();

	}

	/**
	 * The destination is saved to history before the phone is checked. An invalid phone keeps the
	 * dialog open; a valid one becomes the request's phone and passes the destination and note on
	 * to the confirmation.
	 */
	public void showTaxiRequestAdvanced() {
		final AdvancedReqDialog d = new AdvancedReqDialog(this, this);
		d.setPossitive_action(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String dest = d.edtxt.getText().toString();
				Destination dst = new Destination();
				dst.setAddress(dest);
				dst.setDate(System.currentTimeMillis());
				dst.setUser(userData);
				dst.save();

				String phone = d.phoneNumberEditText.getEditableText()
						.toString();
				if (Validate.validatePhoneNumber(phone, getActivity())) {
					customDialogDelegate_getTaxiRequest().setPhoneNumber(phone);
					d.dismiss();
					showOriginDialog(dest, d.noteedtxt.getText().toString());
				}
			}
		});

		d.setCancelable(false);
		d.show();
	}
	
	/**
	 * Without a position it falls back to the last fix from an enabled provider and silently
	 * returns if there is none. Any exception in the block, including a null address from the
	 * lookup, ends in the no-such-address alert.
	 */
	public void showOriginDialog(String dest, String note) {
		if (customDialogDelegate_getTaxiRequest().getPosition() == null) {

			Location last_loc = locationManager
					.getLastKnownLocation(locationManager.getBestProvider(
							new Criteria(), true));
			if (last_loc == null) {
				return;
			} else {
				customDialogDelegate_getTaxiRequest().setPosition(
						new LatLng(last_loc.getLatitude(), last_loc
								.getLongitude()));
			}
		}
		try {
			Address adrs;
			
				adrs = getAddressFromPoint(customDialogDelegate_getTaxiRequest()
						.getPosition());
				customDialogDelegate_getTaxiRequest()
						.setCity(adrs.getAddressLine(1));
				customDialogDelegate_getTaxiRequest().setAddress(
						adrs.getAddressLine(0));
				if (dest != null)
					customDialogDelegate_getTaxiRequest().setDestination(dest);
				if (note != null)
					customDialogDelegate_getTaxiRequest().setNote(note);

				// Distance from the device's last fix to the pick-up point; it stays
				// Double.MAX_VALUE when either is missing, and the confirmation dialog receives it
				// that way.
				double distance = Double.MAX_VALUE;
				final LatLng reqPos = customDialogDelegate_getTaxiRequest().getPosition();

				Location last = locationManager
						.getLastKnownLocation(locationManager.getBestProvider(
								new Criteria(), true));
				if (reqPos != null && last != null)
					distance = MainActivityHelper
							.getDistance(reqPos.latitude, reqPos.longitude,
									last.getLatitude(), last.getLongitude());
					final ConfirmReqDialog d = new ConfirmReqDialog(this, this,
							distance);
					d.setPossitive_action(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								
								d.dismiss();
								// The progress dialog stays up until OnHTTPResponse or the
								// rendez-vous callbacks dismiss it. An encoding failure in the
								// request dismisses it at once.
								progressDialog = new ProgressDialog(
										BaseMainActivity.this);
								progressDialog
										.setMessage(getResources()
												.getString(
														taxiRequest
																.isRendezVous() ? R.string.PROGRESS_RENDEZVOUS_DIALOG
																: R.string.PROGRESS_DIALOG));
								progressDialog
										.setIcon(R.drawable.ic_launcher);
								progressDialog.setCancelable(false);
								progressDialog.setIndeterminate(false);
								progressDialog.show();
								// Each request sent is a row of its own in the history.
								taxiRequest.rowid = null;
								taxiRequest.setCompleted(false);
								if (taxiRequest.isRendezVous())
									post_rendez_vous();
								else
									post_request_for_taxis();
							} catch (UnsupportedEncodingException e) {
								progressDialog.dismiss();
								e.printStackTrace();
							}
						}
					});
					// Each edit of the house number updates the request and redraws the
					// confirmation text; an empty field counts as "0".
					d.setWatcher(new TextWatcher() {

						@Override
						public void afterTextChanged(Editable arg0) {
						}

						@Override
						public void beforeTextChanged(CharSequence arg0,
								int arg1, int arg2, int arg3) {
						}

						@Override
						public void onTextChanged(CharSequence arg0, int arg1,
								int arg2, int arg3) {
							String new_text = d.getConf_req_edttct().getText()
									.toString();
							TaxiRequest request = customDialogDelegate_getTaxiRequest();
							if (new_text.length() <= 0)
								new_text = "0";
							request.setAddress_num(new_text);
							d.getMsg().setText(
									customDialogDelegate_getTaxiRequest()
											.hailConfirmationMessage(
													getActivity()));
						}
					});
					d.setCancelable(false);
					d.show();
				
			
		} catch (Exception e) {
			e.printStackTrace();
			// no address for the pick-up, or no answer from the address service
			MainActivityHelper.showAlertMessage(this, getString(R.string.NO_SUCH_ADDRESS_TTL),
					getString(R.string.TRY_AGAIN));
		}
	}

	/**
	 * A successful reply is a line "OK" followed by the appointment id on the next line. Only then
	 * is the request saved with that id, its stop flag cleared and its date set, and the reminder
	 * alarm scheduled. Any other reply just closes the progress dialog, and an error shows an
	 * alert.
	 */
	public void post_rendez_vous() {
		RendezVousHandler.addAppointement(taxiRequest, userData,
				new RendezVousHandler.EditAppointmentThreadListener() {

					@Override
					public void onSuccessfulResponse(final String str) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								String[] comps = str.split("\n");
								if (comps[0].trim()
										.equalsIgnoreCase("OK")) {
									customDialogDelegate_getTaxiRequest()
											.setAid(comps[1]
													.trim());
									customDialogDelegate_getTaxiRequest()
											.setStop(false);
									customDialogDelegate_getTaxiRequest()
											.setDate(System
													.currentTimeMillis());
									customDialogDelegate_getTaxiRequest()
											.save();
									createRendezVousNotification(taxiRequest);
								}
								progressDialog.dismiss();
							}
						});
					}

					@Override
					public void onError(Exception e) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progressDialog.dismiss();
								AlertDialog.Builder b = new AlertDialog.Builder(
										activity);
								b.setTitle(R.string.error_creating_rendez_vous_ttl);
								b.setMessage(R.string.error_creating_rendez_vous_msg);
								b.setPositiveButton(R.string.OK, null);
								AlertDialog d = b.create();
								d.show();
							}
						});
					}
				});
	}

	/**
	 * Without a location manager (before login) or without a last fix, an alert is shown instead
	 * of moving the camera.
	 */
	public void returnToUserLocation(View target) {
		if (locationManager != null) {
			Location last = locationManager.getLastKnownLocation(locationManager.getBestProvider(new Criteria(), true));
			if (last != null)
				mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(last.getLatitude(), last.getLongitude())));
			else
				MainActivityHelper.showAlertMessage(this, getString(R.string.NO_USER_LOC_MSG), getString(R.string.NO_USER_LOC_TTL));
		} else {
			MainActivityHelper.showAlertMessage(this, getString(R.string.NO_USER_LOC_MSG), getString(R.string.NO_USER_LOC_TTL));
		}
	}

	/**
	 * Third state of the hail area: only the cancel button is visible and clickable, and the radar
	 * stops and is hidden at the end of the 1-second fade. The center pin is hidden too, since the
	 * request flag marker now shows the pick-up.
	 */
	private void hailToCancel() {
		hail.setClickable(false);
		hailCancel.setClickable(true);
		radarView.stopAnimating();
		AnimatorSet set = new AnimatorSet();
		
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				radarView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationStart(Animator arg0) {
			}
		});
		
		set.playTogether(ObjectAnimator.ofFloat(hail, "alpha", 0),
				ObjectAnimator.ofFloat(hailCancel, "alpha", 1),
				ObjectAnimator.ofFloat(hailIndicator, "alpha", 0),
				ObjectAnimator.ofFloat(radarView, "alpha", 0),
				ObjectAnimator.ofFloat(centerPositionMarker, "alpha", 0)
				);
		set.setDuration(1000);
		set.start();
	}

	/**
	 * Waiting state: both buttons are unclickable, the indicator is shown and nearby-taxi polling
	 * stops. The radar is made visible at the start and animated at the end only when showRadar is
	 * true; resuming a request passes false.
	 */
	private void hailToActivityIndicator(final boolean showRadar) {
		NearByTaxisHandler.stop(activity);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				hail.setClickable(false);
				hailCancel.setClickable(false);
				AnimatorSet set = new AnimatorSet();
				set.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationCancel(Animator arg0) {
					}

					@Override
					public void onAnimationEnd(Animator arg0) {
						if (showRadar)
							radarView.startAnimating();
					}

					@Override
					public void onAnimationRepeat(Animator arg0) {
					}

					@Override
					public void onAnimationStart(Animator arg0) {
						radarView.setVisibility(View.VISIBLE);
					}
				});
				set.playTogether(ObjectAnimator.ofFloat(hail, "alpha", 0),
						ObjectAnimator.ofFloat(hailCancel, "alpha", 0),
						ObjectAnimator.ofFloat(hailIndicator, "alpha", 1),
						ObjectAnimator.ofFloat(centerPositionMarker, "alpha", 0),
						ObjectAnimator.ofFloat(radarView, "alpha", showRadar ? 1
								: 0));
				set.setDuration(1000);
				set.start();
			}
		});
	}

	/**
	 * Idle state: the hail and center pin come back, the pending list and search bar are reset and
	 * the pick-up flag marker is removed. The request is marked inactive, so map moves change the
	 * pick-up point again. Nearby-taxi polling restarts right away from the calling thread, while
	 * the view changes are posted to the UI thread.
	 */
	private void restoreHail() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				hail.setClickable(true);
				hailCancel.setClickable(false);
				radarView.stopAnimating();
				AnimatorSet set = new AnimatorSet();
				
				set.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationCancel(Animator arg0) {
					}

					@Override
					public void onAnimationEnd(Animator arg0) {
						radarView.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animator arg0) {
					}

					@Override
					public void onAnimationStart(Animator arg0) {
					}
				});
				
				set.playTogether(ObjectAnimator.ofFloat(hail, "alpha", 1),
						ObjectAnimator.ofFloat(hailCancel, "alpha", 0),
						ObjectAnimator.ofFloat(hailIndicator, "alpha", 0),
						ObjectAnimator.ofFloat(radarView, "alpha", 0),
						ObjectAnimator.ofFloat(centerPositionMarker, "alpha", 1)
						);
				set.setDuration(1000);
				set.start();
				togglePendingTaxis(false);
				toggleSearchBar(false);
				if (customDialogDelegate_getTaxiRequest() != null
						&& customDialogDelegate_getTaxiRequest().getPositionMarker() != null)
					customDialogDelegate_getTaxiRequest().getPositionMarker()
							.remove();
				customDialogDelegate_getTaxiRequest().setActive(false);
			}
		});

		NearByTaxisHandler.start();
	}

	/**
	 * Both branches reach views, so they run on the UI thread. Showing fills the shared list with
	 * ETAs; hiding installs an empty ETA adapter, removes the item click handler and clears any
	 * distance line.
	 */
	private void togglePendingTaxis(final boolean show) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ListView lv = (ListView) findViewById(R.id.searchResulsListView);
				if (show)
					updateTaxiETAs(lv);
				else {
					ArrayList<Taxi> etas = new ArrayList<Taxi>();
					TaxiETAAdapter ad = new TaxiETAAdapter(etas,
							customDialogDelegate_getTaxiRequest(),
							new TaxiETAAdapter.TaxiETAAdapterDelegate() {

								@Override
								public Activity TaxiETAAdapterDelegateGetActivity() {
									return getActivity();
								}

								@Override
								public int TaxiETAAdapterDelegateCalculatingETAid() {
									return R.string.calculating_eta;
								}
							});
					lv.setAdapter(ad);
					lv.setOnItemClickListener(null);
					removeDistancePolyline();
				}
			}
		});
	}

	/**
	 * Expects the list's adapter to be a TaxiETAAdapter or null, and fills or refreshes it from
	 * the taxis still on the way. Tapping a taxi that has reported a position centers the map on
	 * it and draws the distance line to the pick-up point; taxis without a position report are
	 * ignored.
	 */
	private void updateTaxiETAs(ListView lv) {
		TaxiETAAdapter adapter = (TaxiETAAdapter) lv.getAdapter();
		if (adapter == null) {
			adapter = new TaxiETAAdapter(new ArrayList<Taxi>(taxis),
					customDialogDelegate_getTaxiRequest(),
					new TaxiETAAdapter.TaxiETAAdapterDelegate() {

						@Override
						public Activity TaxiETAAdapterDelegateGetActivity() {
							return getActivity();
						}

						@Override
						public int TaxiETAAdapterDelegateCalculatingETAid() {
							return R.string.calculating_eta;
						}
					});
			lv.setAdapter(adapter);
		} else {
			// a copy: the position polls change taxis on their own thread
			adapter.data = new ArrayList<Taxi>(taxis);
			adapter.notifyDataSetChanged();
			removeDistancePolyline();
		}
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TaxiETAAdapter adapter = (TaxiETAAdapter) parent.getAdapter();
				Taxi tx = adapter.getItem(position);
				if (tx.getDate_of_last_coordinate() != null) {
					mMap.animateCamera(CameraUpdateFactory.newLatLng(tx
							.getLast_coordinate()));
					addDistancePolyline(tx);
				}
			}
		});
	}

	/**
	 * Draws a 2-pixel black line from the taxi to the pick-up point and a 128×80 text label
	 * halfway along it. A taxi at (10, 20) and a pick-up at (12, 22) put the label at (11, 21).
	 * Any previous line and label are removed first, so at most one of each is on the map.
	 */
	private void addDistancePolyline(Taxi tx) {

		int color = Color.BLACK;
		int width = 128;
		int height = 80;

		PolylineOptions poly = new PolylineOptions();
		poly.add(tx.getLast_coordinate(),
				customDialogDelegate_getTaxiRequest().getPosition());
		poly.color(color);
		poly.width(2);
		DistanceDrawble d = new DistanceDrawble(tx.distanceText(
				getActivity(),
				customDialogDelegate_getTaxiRequest(),
				Settings.isMetric()), color);
		MarkerOptions label = new MarkerOptions();
		Bitmap bmp = ImagesHelper.drawableToBitmap(d, width, height);
		label.icon(BitmapDescriptorFactory.fromBitmap(bmp));

		label.position(new LatLng((tx.getLast_coordinate().latitude + customDialogDelegate_getTaxiRequest().getPosition().latitude) / 2, (tx.getLast_coordinate().longitude + customDialogDelegate_getTaxiRequest().getPosition().longitude) / 2));
		removeDistancePolyline();
				
		distancePolyline = mMap.addPolyline(poly);
		distanceMarker = mMap.addMarker(label);
		bmp.recycle();
	}

	private void removeDistancePolyline() {
		if (distancePolyline != null)
			distancePolyline.remove();
		if (distanceMarker != null)
			distanceMarker.remove();
	}

	/**
	 * Call 1 starts the hail. The request's phone is used if set, else the account number, and
	 * coordinates go out as integer microdegrees. The note and the destination are sent empty when
	 * missing, while the address, city and house number are always encoded. The stop flag is
	 * cleared so the following confirmation retries run.
	 */
	public void post_request_for_taxis() throws UnsupportedEncodingException {
		double lat = customDialogDelegate_getTaxiRequest().getPosition().latitude * 1E6;
		double lon = customDialogDelegate_getTaxiRequest().getPosition().longitude * 1E6;
		Hail first = new Hail(
				url,
				"?tp=sc"
						+ "&cp="
						+ URLEncoder.encode(customDialogDelegate_getTaxiRequest().getPhoneNumber() != null
								? customDialogDelegate_getTaxiRequest().getPhoneNumber() : userData.getNumber(), "UTF-8")
						+ "&rnm="
						+ URLEncoder.encode(customDialogDelegate_getTaxiRequest()
								.getAddress(), "UTF-8") + "&mn="
						+ URLEncoder.encode(customDialogDelegate_getTaxiRequest().getCity(), "UTF-8")
						+ "&rn="
						+ URLEncoder.encode(customDialogDelegate_getTaxiRequest().getAddress_num(), "UTF-8")
						+ "&cm="
						+ (customDialogDelegate_getTaxiRequest().getNote() != null ? URLEncoder
								.encode(customDialogDelegate_getTaxiRequest().getNote(), "UTF-8") : "")
						+ "&gx=" + (int) lon + "&gy=" + (int) lat + "&ir=f"
						+ "&ln=" + "&vt=" + "0" + "&tn="
						+ customDialogDelegate_getTaxiRequest().getTaxiNum() + "&calltype="
						+ "call" + "&token="
						+ customDialogDelegate_getTaxiRequest().getToken() + "&dn="
						+ (customDialogDelegate_getTaxiRequest().getDestination() != null && customDialogDelegate_getTaxiRequest()
								.getDestination().length() > 0 ? URLEncoder.encode(customDialogDelegate_getTaxiRequest().getDestination(), "UTF-8") : "") + "&dev=Android"
						+ "&pn=" + URLEncoder.encode(userData.getFirstname() + " " + userData.getLastname(), "UTF-8") + "&pi=-1&bp=f",
				this, this, 1);
		first.start();
		customDialogDelegate_getTaxiRequest().setStop(false);
		customDialogDelegate_getTaxiRequest().save();
	}

	/**
	 * Replies may arrive off the UI thread, so every branch that touches views posts its work. A
	 * successful call 1 switches to the waiting view, arms the 45-second auto-cancel and sends
	 * call 2 with the returned call id; a failed one restores the idle view.
	 */
	@Override
	public void OnHTTPResponse(Hail h, boolean reqOK, String response,
			String errorMsg) {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		if (h.call == 1) {

			resp = response;
			if (reqOK) {
				hailToActivityIndicator(true);
				addTimerToCancel();
				HailConfirm(resp.trim(),
						customDialogDelegate_getTaxiRequest().getDestination());
			} else {
				restoreHail();
			}
		}

		if (h.call == 2) {

			// A call 2 reply under 10 characters is taken as not yet confirmed, and call 2 is sent
			// again with the stored call id until a longer reply parses into taxis or a call
			// cancel sets the stop flag.
			if (response.trim().length() < 10) {
				HailConfirm(resp.trim(),customDialogDelegate_getTaxiRequest()
						.getDestination());
			} else {
				ArrayList<Taxi> validate = CallDetailsSplitter
						.getAllTaxiIDs(response.trim(), taxiRequest.getPosition(),
								R.string.radial_distance_km,
								R.string.radial_distance_m,
								getActivity().getString(R.string.calculating_eta));
				if (validate != null) {
					answer = response;
					ShowConfirmation(answer.trim());
				} else
					HailConfirm(resp.trim(), customDialogDelegate_getTaxiRequest()
							.getDestination());

			}
		}

		if (h.call == 3) {
			position = response;
			// Position replies under 15 characters carry no taxi lines and are only kept in resp.
			if (response.length() < 15) {
				resp = response;
			} else {
				updateTaxiPosition(position, taxiRequest.getPosition());
			}

		}

		if (h.call == 4) {
			confirmTaxisCancellation(reqOK);
		}

		// A call cancel reply always sets the stop flag and restores the idle view with the
		// taxi-not-found alert, whatever reqOK says.
		if (h.call == 5) {
			customDialogDelegate_getTaxiRequest().setStop(true);
			restoreView(reqOK);
		}

	}

	private void restoreView(final boolean reqOK) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				restoreHail();
				MainActivityHelper.showAlertMessage(
						BaseMainActivity.this,
						getString(R.string.taxi_not_found_ttl),
						getString(R.string.taxi_not_found_msg));

			}
		});
	}

	/**
	 * The timer is stored on the request, so ShowConfirmation can cancel it once taxis are
	 * confirmed; otherwise the call is cancelled after CANCEL_CALL_TIMEOUT.
	 */
	private void addTimerToCancel() {
		customDialogDelegate_getTaxiRequest().cancel = new Timer();
		customDialogDelegate_getTaxiRequest().cancel.schedule(new TimerTask() {

			@Override
			public void run() {
				BaseMainActivity.this.sendCallCancel(customDialogDelegate_getTaxiRequest()
						.getCallid(), customDialogDelegate_getTaxiRequest());

			}
		}, CANCEL_CALL_TIMEOUT);
	}

	/**
	 * On success the cancelled taxis lose their markers and leave the list, and every arrived
	 * taxi's marker is removed as well. If none remain on the way, polling stops and the idle view
	 * returns. The result alert is shown either way.
	 */
	private void confirmTaxisCancellation(final boolean reqOK) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (reqOK) {
					for (Taxi taxi : taxis_to_cancel) {
						if (taxi.getMarker() != null)
							taxi.getMarker().remove();
					}
					taxis.removeAll(taxis_to_cancel);
					updateTaxiETAs((ListView) findViewById(R.id.searchResulsListView));

					for (Taxi taxi : taxis_arrived) {
						taxi.getMarker().remove();
					}

					if (taxis.size() == 0) {
						stopTaxiTimer();
						restoreHail();
					}
				}
				MainActivityHelper
						.showAlertMessage(
								BaseMainActivity.this,
								getString(reqOK ? R.string.taxi_cancel_OK_ttl
										: R.string.taxi_cancel_ERROR_ttl),
								getString(reqOK ? R.string.taxi_cancel_OK_msg
										: R.string.taxi_cancel_ERROR_msg));
			}
		});
	}

	/**
	 * A reply containing CANCELLED anywhere ends the call: the request is saved as completed, the
	 * driver-cancelled alert is shown, markers are removed, polling stops and the view returns to
	 * idle.
	 */
	public void updateTaxiPosition(String responseText, LatLng userPos) {
		if (responseText.contains("CANCELLED")) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					taxiRequest.setCompleted(true);
					taxiRequest.save();
					AlertDialog.Builder b = new AlertDialog.Builder(
							BaseMainActivity.getActivity());
					b.setMessage(R.string.cancelled_by_driver_ttl);
					b.setTitle(R.string.cancelled_by_driver_msg);
					b.setNegativeButton(android.R.string.ok, null);
					b.setCancelable(false);
					b.create().show();
					for (Taxi taxi : taxis) {
						if (taxi.getMarker() != null)
							taxi.getMarker().remove();
					}
					stopTaxiTimer();
					restoreHail();
				}

			});
			return;
		}
		// The first line is a header and is skipped. Each later line reads
		// id;x;y;orientation;date, with x as longitude and y as latitude in microdegrees, so
		// "17;34781234;32085300;90;…" puts taxi 17 at (32.0853, 34.781234) heading 90. An id that
		// matches no taxi on the way ends the whole update, which also skips the list refresh and
		// the arrival check for this poll.
		String[] comps = responseText.split("\r\n");
		for (int i = 1; i < comps.length; i++) {
			String temp[] = comps[i].split(";");
			String taxiID = temp[0].trim();
			final Taxi current_taxi = getTaxiById(taxiID, taxis);
			if (!taxis.contains(current_taxi))
				return;
			String geox = temp[1].trim();
			String geoy = temp[2].trim();
			current_taxi
					.setOrientation(Integer.valueOf(temp[3].trim()));
			String date = temp[4].trim();

			Double x = Double.parseDouble(geox);
			Double y = Double.parseDouble(geoy);

			current_taxi.setLast_coordinate(new LatLng((y / 1e6), x / 1e6));
			current_taxi.calculateETA(userPos, getActivity());

			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

			try {
				current_taxi.setDate_of_last_coordinate(df.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// A taxi closer to the pick-up point than the arrival distance in Settings moves from
			// taxis to taxis_arrived; its marker is still updated below.
			if (MainActivityHelper.getDistance(current_taxi
					.getLast_coordinate().latitude, current_taxi
					.getLast_coordinate().longitude,
					customDialogDelegate_getTaxiRequest().getPosition().latitude,
					customDialogDelegate_getTaxiRequest().getPosition().longitude) < Settings
					.getDistanceForTaxiToBeConsideredArrived().floatValue()) {
				taxis_arrived.add(current_taxi);
				taxis.remove(current_taxi);
			}

			// A 100×100 icon with the taxi's orientation is drawn off the UI thread, and only the
			// marker replacement is posted to it.
			ComingTaxi tx = new  ComingTaxi(
					current_taxi
					.getOrientation(), 100, 100, current_taxi.getId_number(), this,
					R.drawable.coming_taxi_arrow, R.drawable.coming_taxi_center);
			current_taxi.setCt_icon(ImagesHelper
					.drawableToBitmap(tx, 100,100));             

			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (current_taxi.getMarker() != null) {
						current_taxi.getMarker().remove();
					}
					current_taxi.setMarker(mMap.addMarker(new MarkerOptions()
							.icon(BitmapDescriptorFactory.fromBitmap(current_taxi.getCt_icon()))
							.title(current_taxi.formatETA()).anchor(0.5f, 0.5f)
							.position(current_taxi.getLast_coordinate())));
				}

			});

		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ListView lv = (ListView) findViewById(R.id.searchResulsListView);
				updateTaxiETAs(lv);
			}

		});

		// Runs after every parsed poll, so the camera refits to the remaining taxis, or the
		// arrival dialog opens once all of them have arrived.
		checkPosition(comps[0]);
	}

	/**
	 * Matches case-insensitively on the taxi's id length: a reported "1234X" matches taxi "1234",
	 * while a shorter reported id must match in full, so "12" does not match "123". Returns the
	 * first match, or null.
	 */
	public static Taxi getTaxiById(String taxiID, ArrayList<Taxi> taxis) {

		for (Taxi taxi : taxis) {
			String s = taxiID.length() > taxi.getId_number().length()
					? taxiID.substring(0, taxi.getId_number().length()) : taxiID;
			if (taxi.getId_number().equalsIgnoreCase(s))
				return taxi;
		}
		return null;
	}

	/**
	 * Turns a confirmation into the tracking phase. It saves the message, parses the taxis, shows
	 * their ids and ETAs, switches to the cancel view and hides the search bar. It then cancels
	 * the auto-cancel timer, drops a pick-up flag, zooms to 17 and starts polling. If parsing
	 * gives null, nothing changes.
	 */
	public void ShowConfirmation(final String confirmationMessage) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				taxiRequest
						.setConfirmationMessage(confirmationMessage);
				taxiRequest.save();
				taxis = CallDetailsSplitter.getAllTaxiIDs(confirmationMessage,
						taxiRequest.getPosition(), R.string.radial_distance_km,
						R.string.radial_distance_m,
						getActivity().getString(R.string.calculating_eta));
				if (taxis != null) {
					ArrayList<String> taxi_strings = new ArrayList<String>();
					for (Taxi taxi : taxis) {
						String message = getResources().getString(
								R.string.ALERT_MESSAGE5_1)
								+ " "
								+ taxi.getId_number()
								+ "\n"
								+ getResources().getString(
										R.string.ALERT_MESSAGE5_2) + " "
								+ taxi.formatETA();
						taxi_strings.add(message);
					}

					togglePendingTaxis(true);
					taxis_arrived = new ArrayList<Taxi>();
					ListAdapter ad = new ArrayAdapter<String>(
							BaseMainActivity.this,
							android.R.layout.simple_list_item_1, taxi_strings);
					ListView lv = new ListView(BaseMainActivity.this);
					lv.setAdapter(ad);
					hailToCancel();
					toggleSearchBar(true);
					if (customDialogDelegate_getTaxiRequest().cancel != null) {
						customDialogDelegate_getTaxiRequest().cancel.cancel();
						customDialogDelegate_getTaxiRequest().cancel.purge();
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(
							BaseMainActivity.this);
					builder.setTitle(getResources().getString(
							R.string.ALERT_TITLE5));

					builder.setView(lv);

					builder.setPositiveButton(
							getResources().getString(R.string.OK),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.show();

					customDialogDelegate_getTaxiRequest()
							.setPositionMarker(
									mMap.addMarker(new MarkerOptions()
											.title(customDialogDelegate_getTaxiRequest()
													.getUserAddressString())
											.icon(BitmapDescriptorFactory
													.fromResource(R.drawable.request_flag))
											.position(customDialogDelegate_getTaxiRequest()
													.getPosition())
											.draggable(false)));
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							customDialogDelegate_getTaxiRequest().getPosition(), 17));
					// Polling starts at once and repeats every UPDATE_TAXI_TIMER_PERIOD. The ids
					// are rebuilt from taxis on each tick, so cancelled and arrived taxis drop out
					// of the request.
					taxi_update_position_timer = new Timer();
					taxi_update_position_timer.scheduleAtFixedRate(
							new TimerTask() {
								@Override
								public void run() {
									String ids = "";
									int counter = 0;
									for (Taxi taxi : taxis) {
										ids += taxi.getId_number();
										if (counter != taxis.size() - 1)
											ids += ",";
										counter++;
									}

									TaxiPosition(ids.trim());
								}
							}, 0, UPDATE_TAXI_TIMER_PERIOD);
				}
			}
		});
	}

	/**
	 * hide true collapses the search bar and fades it out over 750 ms; false animates it back to
	 * wrap-content height and full opacity.
	 */
	protected void toggleSearchBar(final boolean hide) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
					AnimatorSet anim = new AnimatorSet();
					anim.playTogether(
							ObjectAnimator.ofInt(searchBarLL, "myHeight", hide ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT),
							ObjectAnimator.ofFloat(searchBarLL, "alpha", hide ? 0 : 1));
					anim.setDuration(750);
					anim.start();
			}
		});
	}

	public ProgressDialog getActivityDialog() {
		return activityDialog;
	}

	public void setActivityDialog(ProgressDialog activityDialog) {
		this.activityDialog = activityDialog;
	}

	public Locale getCurrent_language() {
		return Locale.getDefault();
	}

	/**
	 * Resets to the logged-out state without recreating the activity: it closes and removes the
	 * side menu, stops location updates, reloads user data, shows the splash and repeats the login
	 * check. already_started stays set, so the following initializeApp skips the one-time handler
	 * start.
	 */
	public void activity_recreate() {
		hideSideMenu.onClick(settingsButton);
		MainActivityHelper.dismissFragment(BaseMainActivity.this, 
				sideListFragment);
		
		locationManager.removeUpdates(this);

		userData = new UserData();
		userData.fetch(null, true);

		splash_fragment = new Splash();
		splash_fragment.setDelegate(splashFragmentDelegate);
		MainActivityHelper.showFragment(this, splash_fragment,
				R.id.fragmentContainer);

		check_play_services_and_finish_init();
	}

	/**
	 * While a request is active the menu stays closed and a toast explains why. Otherwise the
	 * button's listener is swapped to hideSideMenu, so the same button toggles. The main view and
	 * its shadow slide 80% of the screen width right while the panel fades and scales in and the
	 * icon swaps.
	 */
	View.OnClickListener showSideMenu = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (customDialogDelegate_getTaxiRequest() != null
					&& customDialogDelegate_getTaxiRequest().isActive())
				Toast.makeText(activity, R.string.request_in_progress,
						Toast.LENGTH_SHORT).show();
			else {
				v.setOnClickListener(hideSideMenu);
				RelativeLayout main_view = (RelativeLayout) findViewById(R.id.main_view);
				ImageView main_view_shadow = (ImageView)findViewById(R.id.main_view_shadow);
				RelativeLayout accountRL = (RelativeLayout) findViewById(R.id.accountRL);
				main_view.clearAnimation();
				float percentage = 0.8f;
				AnimatorSet iconChange = createAnimator(true);
				AnimatorSet set = new AnimatorSet();
				set.setDuration(300);
				set.playTogether(ObjectAnimator.ofFloat(main_view,
						"translationX", MainActivityHelper
								.getScreenWidth(BaseMainActivity.getActivity())
								* percentage),
								ObjectAnimator.ofFloat(main_view_shadow,
										"translationX", MainActivityHelper
												.getScreenWidth(BaseMainActivity.getActivity())
												* percentage),
										
						ObjectAnimator.ofFloat(accountRL, "alpha", 0, 1),
						ObjectAnimator.ofFloat(accountRL, "scaleX", 0.5f, 1f),
						ObjectAnimator.ofFloat(accountRL, "scaleY", 0.5f, 1f),
						iconChange);
				set.start();
			}
		}
	};

	/**
	 * Reverse of showSideMenu: it puts showSideMenu back on the button, fades and shrinks the
	 * panel, and slides the main view and shadow back to 0.
	 */
	View.OnClickListener hideSideMenu = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			v.setOnClickListener(showSideMenu);
			RelativeLayout main_view = (RelativeLayout) findViewById(R.id.main_view);
			ImageView main_view_shadow = 
					(ImageView)findViewById(R.id.main_view_shadow);
			main_view.clearAnimation();
			RelativeLayout accountRL = (RelativeLayout) findViewById(R.id.accountRL);
			accountRL.clearAnimation();
			AnimatorSet iconChange = createAnimator(false);
			AnimatorSet set = new AnimatorSet();
			set.setDuration(300);
			set.playTogether(ObjectAnimator.ofFloat(accountRL, "alpha", 1, 0),
					ObjectAnimator.ofFloat(accountRL, "scaleX", 1f, 0.5f),
					ObjectAnimator.ofFloat(accountRL, "scaleY", 1f, 0.5f),
					ObjectAnimator.ofFloat(main_view, "translationX", 0),
					ObjectAnimator.ofFloat(main_view_shadow, "translationX", 0),
					iconChange);
			set.start();

		}
	};

	/**
	 * Turning auto-login off before the reset makes the login check open the login dialog,
	 * pre-filled with the stored credentials, instead of logging straight back in.
	 */
	public View.OnClickListener logout = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			userData.setAutoLogin(false);
			userData.save();
			activity_recreate();

		}
	};

	/**
	 * After confirmation the stored user is deleted, so the reset that follows finds no
	 * credentials and shows an empty login dialog.
	 */
	public View.OnClickListener forget = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
			b.setTitle(R.string.forget_user_ttl);
			b.setMessage(Html.fromHtml(getString(R.string.forget_user_msg)));
			b.setNegativeButton(R.string.cancel, null);
			b.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					userData.delete();
					activity_recreate();
				}
			});
			AlertDialog d = b.create();
			d.show();
		}
	};

	protected void onPostCreate(Bundle savedInstanceState){
		super.onPostCreate(savedInstanceState);
		
	}

	/**
	 * Only the last fetched request is considered, and only if it is not completed and has a
	 * stored confirmation. Declining cancels its taxis through cancelTaxis, which uses the current
	 * taxiRequest; the old call id is copied onto it first so the cancel names the right call.
	 * Resuming makes the old request current and active and replays its confirmation to restart
	 * tracking.
	 */
	public void resumeRequest() {
		final ArrayList<TaxiRequest> reqs = TaxiRequest.fetchRequests(false,
				R.string.plural, R.string.single, R.string.history_message,
				R.string.FOR, R.string.ALERT_MESSAGE4);
		if (reqs.size() > 0) {
			final TaxiRequest req = reqs.get(reqs.size()-1);
			if (req.isCompleted() || req.getConfirmationMessage() == null)
				return;
			AlertDialog.Builder b = new AlertDialog.Builder(activity);
			b.setTitle(R.string.resume_req_ttl);
			b.setCancelable(false);
			b.setMessage(Html.fromHtml(getString(R.string.resume_req_msg,
					req.getDateString(), "<div><strong>"
							+ req.history(activity) + "</strong></div>")));
			b.setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					taxis_arrived = new ArrayList<Taxi>();
					taxis = CallDetailsSplitter.getAllTaxiIDs(req
							.getConfirmationMessage(),
							taxiRequest.getPosition(),
							R.string.radial_distance_km,
							R.string.radial_distance_m,
							getActivity().getString(R.string.calculating_eta));
					taxiRequest.setCallid(req.getCallid());
					cancelTaxis(taxis);
					req.setCompleted(true);
					req.save();
				}
			});
			b.setPositiveButton(R.string.resume, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					taxiRequest = req;
					req.setActive(true);
					hailToActivityIndicator(false);
					ShowConfirmation(taxiRequest.getConfirmationMessage());
				}
			});
			b.create().show();
		}
	}

	public void showRendezVous(TaxiRequest req) {
		RendezVousReminderDialog d = new RendezVousReminderDialog(this, req, this);
		d.setCancelable(false);
		d.show();
	}

	public static String getSmsEnabled() {
		return smsEnabled;
	}

	public void setSmsEnabled(String enabled) {

		smsEnabled = enabled;
	}

	public GoogleMap getmMap() {
		return mMap;
	}

	public LocationManager getLocationManager() {
		return locationManager;
	}

	@Override
	public Activity customDialogDelegate_getActivity() {

		return getActivity();
	}

	@Override
	public UserData customDialogDelegate_getUserData() {

		// Returns the userData of the static activity, which is this instance once customOnCreate
		// has run.
		return getActivity().userData;
	}

	@Override
	public void customDialogDelegate_setUserData(UserData userData) {
		this.userData = userData;
	}

	@Override
	public void customDialogDelegate_showDialogForRegistrationCode(
			String usrnm, String passwrd) {
		showDialogForRegistrationCode(usrnm, passwrd);
	}

	@Override
	public void customDialogDelegate_executeLogin(String usrnm,
			String passwrd, boolean autologin) {
		executeLogin(usrnm, passwrd, autologin);

	}

	@Override
	public String customDialogDelegate_getServerID() {
		return server_id;
	}

	@Override
	public void customDialogDelegate_showDialogForRegistrationCodeBySMS() {
		showDialogForRegistrationCodeBySMS();

	}

	@Override
	public String customDialogDelegate_getRegisterAccountClassName() {
		return RegisterAccount.class.getName();
	}

	@Override
	public void customDialogDelegate_executeActivation(String code,
			String email, String password) {
		executeActivation(code, email, password);

	}

	@Override
	public void ManageTaxisDialog_cancelTaxis(ArrayList<Taxi> taxis_to_cancel) {
		cancelTaxis(taxis_to_cancel);

	}

	@Override
	public void ManageTaxisDialog_messageTaxis(ArrayList<Taxi> taxis_to_message) {

	}
	/**
	 * Sends the typed message to the single tapped taxi. On success the envelope fades in over one
	 * second and the chain messageOutOfEnvelope, then fadeToMarker, closes the dialog; on failure
	 * an alert shows the server's reply.
	 */
	public void showSendMessageDialog(final Marker marker,final Taxi tx){
					final SendMessageDialog d = new SendMessageDialog(this, BaseMainActivity.this);
				d.setPossitive_action(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String message = d.getMessageEditText().getEditableText().toString();
						boolean on = false;
						ArrayList<Taxi> t = new ArrayList<Taxi>();
						t.add(tx);
						MainActivityHelper.hideKeyboard(getActivity());
						if (on)
							t = taxis;
						
						MessageSender.sendMessageToTaxis(t, message, userData.getToken(), new MessageSender.MessageSenderDelegate() {
							
							@Override
							public void messageSent() {
								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										AnimatorSet set = new AnimatorSet();
										
										set.setDuration(1000);
										set.addListener(new Animator.AnimatorListener() {
											@Override
											public void onAnimationCancel(Animator arg0) {
											}

											@Override
											public void onAnimationEnd(Animator arg0) {
												messageOutOfEnvelope(marker, d);
											}

											@Override
											public void onAnimationRepeat(Animator arg0) {
											}

											@Override
											public void onAnimationStart(Animator arg0) {
											}
										});
										
										set.playTogether(
												ObjectAnimator.ofFloat(d.messageBack, "alpha", 1),
												ObjectAnimator.ofFloat(d.messageFront, "alpha",1));
										set.start();
									}
								});
							}
							
							@Override
							public void messageNotSent(final String resp) {
								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										AlertDialog.Builder b = new AlertDialog.Builder(activity);
										b.setTitle(R.string.MESSAGE_ERROR_TTL);
										b.setMessage(activity.getString(R.string.MESSAGE_ERROR_MSG, resp));
										b.setNegativeButton(R.string.OK, null);
										b.create().show();
									}
								});
							}
						});
					}
				});
				d.setCancelable(false);
				d.show();
				
	}

	/**
	 * Opens the same message dialog as tapping the taxi's marker on the map.
	 */
	@Override
	public void ManageTaxisDialog_showSendMessage(final Taxi taxi) {
		showSendMessageDialog(taxi.getMarker(), taxi);
		
	}

}
