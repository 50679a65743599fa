/*
 * Shows the Orange service terms and, when send is tapped, runs a chain of three background
 * requests: login with the stored user ID and phone number, then an app settings fetch, then the
 * Orange service add. Each request runs on the AsyncTask thread pool, and each next one is started
 * from the previous one's completion callback, so the order is fixed. A loading dialog covers the
 * screen from the tap until the chain ends. On success the registration flag is cleared and the
 * camera screen replaces the whole task.
 */
package com.pelsavia.app.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavia.R;
import com.pelsavia.api.requests.AddOrangeServiceRequest;
import com.pelsavia.api.requests.AddOrangeServiceResultCode;
import com.pelsavia.api.requests.GetAppSettingsRequest;
import com.pelsavia.api.requests.LoginRequest;
import com.pelsavia.api.requests.LoginResult;
import com.pelsavia.app.camera.CameraActivity;
import com.pelsavia.app.main.CamraApplication;
import com.pelsavia.app.ui_framework.dialogs.LoadingDialog;
import com.pelsavia.settings.ApplicationSettings;
import com.pelsavia.settings.UserSettings;

@SuppressLint("ValidFragment")
public class RegistrationOrangeActivity extends Activity {

	/**
	 * Written on each send tap and read by the completion callbacks, which dismiss it wherever the
	 * chain stops.
	 */
	private LoadingDialog mLoadingDialog;

	public RegistrationOrangeActivity() {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_orange_activity);
		
		findViewById(R.id.terms_of_use_link).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// Hands the legal page to whatever app handles VIEW intents for this address.
				Uri address = Uri.parse("http://app-legal.example/legal.html");
				Intent openlink = new Intent(Intent.ACTION_VIEW, address);
				startActivity(openlink);
			}
		});
		
		findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A new dialog is made on each tap. The field always points at the latest one, and
				// that is the dialog dismissed where the chain ends.
				mLoadingDialog = new LoadingDialog(RegistrationOrangeActivity.this);
				mLoadingDialog.show();
				mLoadingDialog.setCanceledOnTouchOutside(false);
				
				onFinishRegistration();
			}
		});
		
		((TextView)findViewById(R.id.description)).setText(Html.fromHtml(getString(R.string.registration_orange_description)));
		((TextView)findViewById(R.id.price)).setText(Html.fromHtml(getString(R.string.registration_orange_price)));
		((TextView)findViewById(R.id.description_bullet)).setText(Html.fromHtml(getString(R.string.bullet)));
		((TextView)findViewById(R.id.price_bullet)).setText(Html.fromHtml(getString(R.string.bullet)));
		((TextView)findViewById(R.id.terms_of_use_title)).setText(Html.fromHtml(getString(R.string.registration_orange_terms_of_use_title)));
	}
	
	private void onFinishRegistration() {
		// The user ID and phone number come from UserSettings under the keys "userID" and
		// "phoneNumber".
		new LoginRequest(this, UserSettings.getInstance().getSetting(this, "userID"), UserSettings.getInstance().getSetting(this, "phoneNumber"), new LoginRequest.OnCompleteListener() {
			
			@Override
			public void onComplete(LoginResult loginResult) {
				// Any other result than OK ends the chain here, so its dialog is dismissed here.
				if (loginResult != LoginResult.OK) {
					mLoadingDialog.dismiss();
				}
				switch(loginResult) {
				case OK:
					// Built with the application context, so this request holds no reference to
					// the activity.
					final GetAppSettingsRequest request = new GetAppSettingsRequest(getApplicationContext(), new GetAppSettingsRequest.OnCompleteListener() {
						
						@Override
						public void onComplete() {
							// This listener receives no result, so the service add is sent without
							// checking how the settings fetch went.
							new AddOrangeServiceRequest(RegistrationOrangeActivity.this, new AddOrangeServiceRequest.onCompleteListener() {
								
								@Override
								public void onComplete(AddOrangeServiceResultCode resultCode) {
									// Dismissed before the switch, so every result code ends with
									// the dialog closed.
									mLoadingDialog.dismiss();
									switch(resultCode) {
									case OK:
										// Clearing this flag records that the Orange registration
										// no longer needs to be done.
										UserSettings.setNeedToRegisteredToOrange(RegistrationOrangeActivity.this, false);
										CamraApplication.getInstance().setResultOk();
										// NEW_TASK together with CLEAR_TASK removes every activity
										// of the existing task, so back cannot return to this
										// screen.
										Intent intent = new Intent(RegistrationOrangeActivity.this, CameraActivity.class);
								    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								    	startActivity(intent);
								    	finish();
										break;
									// ERROR and NOT_4G leave the user on this screen, where
									// another tap on send starts the whole chain again with a new
									// dialog.
									case ERROR:
										Toast.makeText(RegistrationOrangeActivity.this, getString(R.string.toast_orange_add_service_failed), Toast.LENGTH_SHORT).show();
										break;
									case NOT_4G:
										Toast.makeText(RegistrationOrangeActivity.this, getString(R.string.toast_orange_add_service_failed_4G), Toast.LENGTH_LONG).show();
										break;
									}
								}
							}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					});
					request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					break;
				case BLOCKED:
					// Blocked and disabled users get no toast here; ApplicationSettings handles
					// both cases.
					ApplicationSettings.onUserBlocked(RegistrationOrangeActivity.this);
					break;
				case DISABLED_SERVICE:
					ApplicationSettings.onUserDisabledService(RegistrationOrangeActivity.this);
					break;
				// A failed login adds no service either.
				case FAILED:
					Toast.makeText(RegistrationOrangeActivity.this, getString(R.string.toast_orange_add_service_failed), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	

}
