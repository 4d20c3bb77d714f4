/*
 * Stand-in for the Facebook SDK 3's Request (a sign-in service, not served by any registry): the
 * "me" request answers, on the main thread, with the signed-in profile of an open session, else
 * with an error.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
	private final Session session;
	private final GraphUserCallback callback;

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public void executeAsync() {
		final boolean signedIn = session != null && session.isOpened() && Session.getSignedInProfile() != null;
		final GraphUser user = signedIn ? new GraphUser(Session.getSignedInProfile()) : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onCompleted(user, new Response(signedIn ? null : new FacebookRequestError("Not signed in")));
			}
		});
	}
}
