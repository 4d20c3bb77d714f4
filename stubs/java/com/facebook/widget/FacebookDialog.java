/*
 * Stand-in for the Facebook SDK 3's share dialog (a share service, not served by any registry):
 * presenting it hands the share on as a plain ACTION_SEND intent.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Intent;

public class FacebookDialog {
	private final Activity activity;
	private final Intent intent;

	private FacebookDialog(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	public PendingCall present() {
		activity.startActivity(intent);
		return new PendingCall();
	}

	public static class PendingCall {
	}

	public static class ShareDialogBuilder {
		private final Activity activity;
		private final Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");

		public ShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public ShareDialogBuilder setLink(String link) {
			intent.putExtra(Intent.EXTRA_SUBJECT, link);
			return this;
		}

		public ShareDialogBuilder setPicture(String picture) {
			return this;
		}

		public ShareDialogBuilder setApplicationName(String name) {
			intent.putExtra(Intent.EXTRA_TITLE, name);
			return this;
		}

		public ShareDialogBuilder setDescription(String description) {
			intent.putExtra(Intent.EXTRA_TEXT, description);
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog(activity, intent);
		}
	}
}
