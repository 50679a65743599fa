package com.pelsavia.app.user;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pelsavia.R;

/**
 * Shows another user's profile (UserFragment) for the user named by the extras "userid",
 * "facebookid", "username" and "follow".
 */
public class UserActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity);

		long userId = getIntent().getLongExtra("userid", 0);
		long facebookId = getIntent().getLongExtra("facebookid", 0);
		String userName = getIntent().getStringExtra("username");
		// Not sent when the profile is opened from a notification.
		boolean follow = getIntent().getBooleanExtra("follow", false);

		// replace rather than add: a fragment restored by the framework after recreation is
		// swapped for a new one built from the extras.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.user_container, new UserFragment(this, userId, facebookId, userName, follow)).commit();
	}
}
