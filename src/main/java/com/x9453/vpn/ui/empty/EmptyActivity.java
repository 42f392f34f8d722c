/*
 * Forwards straight to WelcomeActivity and closes itself, so it never shows any content of its
 * own.
 */
package com.x9453.vpn.ui.empty;

import android.content.Intent;
import android.os.Bundle;

import com.x9453.vpn.ui.base.BaseActivity;
import com.x9453.vpn.ui.welcome.WelcomeActivity;

public final class EmptyActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = new Intent(this, WelcomeActivity.class);
		startActivity(intent);
		// finish removes this activity from the back stack, so pressing Back on the welcome screen
		// does not return here.
		finish();
	}
}
