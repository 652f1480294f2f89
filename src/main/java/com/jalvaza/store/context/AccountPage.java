package com.jalvaza.store.context;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.jalvaza.launcher.R;

/**
 * Stand-in for the store's account page, tab 4 of MainTheme, to which the store screens switch
 * when a logged-out user taps a paid item. The vendor's sign-in service can't be had here, so
 * the page only asks for a login and says that signing in is not available; it never sets the
 * login fields (Constant.UID, uid, session), so paid items stay unbuyable.
 */
public class AccountPage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText(getString(R.string.login_prompt) + "\n" + getString(R.string.login_unavailable));
		setContentView(text);
	}
}
