/*
 * Stand-in for the Facebook SDK 3's Session (a sign-in service, not served by any registry). It
 * starts signed out: opening a session fails (CLOSED_LOGIN_FAILED). Only a test's own call to
 * signIn() puts a profile in; then a session opens and is granted the permissions it asks for.
 */
package com.facebook;

import android.app.Activity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Session {
	private static Session activeSession;
	private static JSONObject signedInProfile;

	private SessionState state = SessionState.CREATED;
	private final List<String> permissions = new ArrayList<String>();
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;
		StatusCallback callback;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}

		public NewPermissionsRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	/** For tests only: the profile that the next session opens with (null signs out). */
	public static void signIn(JSONObject profile) {
		signedInProfile = profile;
	}

	static JSONObject getSignedInProfile() {
		return signedInProfile;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		if (activeSession == null || activeSession.isClosed())
			activeSession = new Session();
		activeSession.setState(signedInProfile != null ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED,
				signedInProfile != null ? null : new Exception("Not signed in"), callback);
		return activeSession;
	}

	void addCallback(StatusCallback callback) {
		if (callback != null)
			callbacks.add(callback);
	}

	/** Tells the session's own callbacks (the UiLifecycleHelper's) and the one that asked for the change. */
	private void setState(SessionState newState, Exception exception, StatusCallback asking) {
		state = newState;
		List<StatusCallback> told = new ArrayList<StatusCallback>(callbacks);
		if (asking != null && !told.contains(asking))
			told.add(asking);
		for (StatusCallback c : told)
			c.call(this, state, exception);
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public SessionState getState() {
		return state;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		if (signedInProfile != null && isOpened()) {
			permissions.addAll(request.permissions);
			setState(SessionState.OPENED_TOKEN_UPDATED, null, request.callback);
		} else {
			setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Not signed in"), request.callback);
		}
	}

	public void closeAndClearTokenInformation() {
		permissions.clear();
		setState(SessionState.CLOSED, null, null);
	}
}
