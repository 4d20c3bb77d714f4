/*
 * Stand-in for Google+'s PlusShare (a share service, not served by any registry): builds a plain
 * ACTION_SEND intent with the text and the link.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {
	public static class Builder {
		private final Intent intent = new Intent(Intent.ACTION_SEND);

		public Builder(Activity activity) {
		}

		public Builder setType(String type) {
			intent.setType(type);
			return this;
		}

		public Builder setText(CharSequence text) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public Builder setContentUrl(Uri uri) {
			intent.putExtra(Intent.EXTRA_SUBJECT, uri.toString());
			return this;
		}

		public Intent getIntent() {
			return intent;
		}
	}
}
