/*
 * Stand-in for the Facebook SDK 3's LoginButton (a sign-in service, not served by any registry):
 * a tap opens the active session, which fails while no profile is signed in.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.List;

public class LoginButton extends Button {
	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Log in with Facebook");
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Session.openActiveSession((Activity) getContext(), true, null);
			}
		});
	}

	public void setReadPermissions(List<String> permissions) {
	}
}
