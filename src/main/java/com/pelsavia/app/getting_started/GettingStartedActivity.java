/*
 * Single-screen activity: onCreate sets the layout and wires the button, whose click hands control
 * to RegisterActivity.
 */
package com.pelsavia.app.getting_started;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelsavia.R;
import com.pelsavia.app.register.RegisterActivity;

/*
 * Introduction screen; its one button opens the registration.
 */
public class GettingStartedActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getting_started_activity);

		findViewById(R.id.btnGetStarted).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(GettingStartedActivity.this, RegisterActivity.class));
				// finish removes this screen from the back stack, so Back from registration does
				// not return to the introduction.
				finish();
			}
		});
	}
}
