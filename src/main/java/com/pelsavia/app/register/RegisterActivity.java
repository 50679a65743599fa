package com.pelsavia.app.register;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.pelsavia.R;
import com.pelsavia.api.Const;
import com.pelsavia.api.models.RegisterBucket;
import com.pelsavia.api.models.Result;
import com.pelsavia.api.models.User;
import com.pelsavia.api.requests.FirstRegisterRequest;
import com.pelsavia.api.requests.GetAppSettingsRequest;
import com.pelsavia.api.requests.LoginRequest;
import com.pelsavia.api.requests.LoginResult;
import com.pelsavia.api.requests.VerifyRequest;
import com.pelsavia.app.camera.CameraActivity;
import com.pelsavia.app.ui_framework.dialogs.LoadingDialog;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.database.UserSettingsDB;
import com.pelsavia.settings.ApplicationSettings;
import com.pelsavia.settings.UserSettings;
import com.pelsavia.utils.Helper;

import org.json.JSONObject;

public class RegisterActivity extends FragmentActivity implements android.view.View.OnClickListener, OnRegisterChange
{
	private static final int	LAY_OUT					= R.layout.register_activity;
	
	private static final int	NEXT					= R.id.nextFl;
	
	private static int			FRAGMENT_PHONE		= 0;
	
	private PhoneFragment		mPhoneFragment;
	
	TelephonyManager			tManager;
	
	private LoadingDialog		mLoadingDialog;
	
	RegisterBucket				bucket;	
	private Context mContext;
	
	private String mUserId;	
	private String mPhoneNumber;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LAY_OUT);
		init();
		mContext = this;
	}
	
	private void init()
	{
		mLoadingDialog = new LoadingDialog(this);
		findViewById(R.id.back_fl).setOnClickListener(this);
		findViewById(R.id.back_fl).setVisibility(View.INVISIBLE);
		findViewById(NEXT).setOnClickListener(this);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		mPhoneFragment = new PhoneFragment(this);
		transaction.replace(R.id.registerContainer, mPhoneFragment);
		transaction.commit();
		Const.fragmentState.state = FRAGMENT_PHONE;
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.nextFl:
				String phoneNumber = mPhoneFragment.getPhoneNumber();
				switch (Const.fragmentState.state)
				{
					case 0:
						if (!mPhoneFragment.isValid())
						{
							Toast.makeText(this, getString(R.string.toast_illegal_number),
									Toast.LENGTH_SHORT).show();
							return;
						}
						tManager = (TelephonyManager) RegisterActivity.this
								.getSystemService(Context.TELEPHONY_SERVICE);
						
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage(getString(R.string.validate_phone_number) + ": "
								+ mPhoneFragment.getPhoneNumber());
						builder.setPositiveButton(getText(R.string.ok),
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										mLoadingDialog.show();
										mLoadingDialog.setCanceledOnTouchOutside(false);
										bucket = new RegisterBucket(
												mPhoneFragment.getPhoneNumber(),
												"0", mPhoneFragment.getCountry(),
												tManager.getDeviceId());
										
										FirstRegisterRequest firstRegisterRequest = new FirstRegisterRequest(
												bucket, (FragmentActivity) mContext)
										{
											@Override
											protected void onPostExecute(JSONObject result)
											{
												mLoadingDialog.dismiss();
												super.onPostExecute(result);
											}
										};
										firstRegisterRequest
												.executeOnExecutor(
														AsyncTask.THREAD_POOL_EXECUTOR,
														new Void[]{});
										return;
									}
								});
						builder.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										return;
									}
								});
						builder.show();
						return;
					case 1:
						mLoadingDialog.show();
						mLoadingDialog.setCanceledOnTouchOutside(false);
						v.setEnabled(false);
						TelephonyManager tManager = (TelephonyManager) RegisterActivity.this
								.getSystemService(Context.TELEPHONY_SERVICE);
						String uuid = tManager.getDeviceId();
						bucket = new RegisterBucket(phoneNumber,
								VerifyFragment.getVerifyCode(),
								mPhoneFragment.getCountry(), uuid);
						VerifyRequest verifyRequest = new VerifyRequest(bucket, this);
						verifyRequest.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
						return;
				}
				return;
			case R.id.back_fl:
				onBackPressed();
				return;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		if (Const.fragmentState.state == 1)
		{
			init();
			return;
		}
		else
		{
			super.onBackPressed();
			return;
		}
	}
	
	@Override
	public void firstVerify()
	{
		mLoadingDialog.dismiss();
		findViewById(R.id.back_fl).setVisibility(View.VISIBLE);
		findViewById(R.id.nextFl).setEnabled(true);
		if (mPhoneFragment != null)
			mPhoneFragment.setContentEnable(false);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.registerContainer, new VerifyFragment(this,
				mPhoneFragment.getPhoneNumber()));
		transaction.commit();
		Const.fragmentState.state = 1;
	}
	
	@Override
	public void verify(JSONObject json)
	{
		if (Result.isOk(json))
		{
			User userReg = new User(Result.getData(json));
			mUserId = String.valueOf(userReg.getUserID());
			mPhoneNumber = userReg.getPhoneNumber();
			
			UserSettings.getInstance().setSetting(this, "userID", mUserId);
			UserSettings.getInstance().setSetting(this, "phoneNumber", mPhoneNumber);
			UserSettings.getInstance().setSetting(this, "userPass", userReg.getUserPass());
			
			if(mUserId != null) {
				
				if (userReg.isOrange() && !userReg.isOrangeSubscribed())
				{
					mLoadingDialog.dismiss();
					UserSettings.setNeedToRegisteredToOrange(this, true);
					AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(),
		                	"registration",
		                	"orange");
					
					AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(),
		                	"register-phone",
		                	"" + userReg.getPhoneNumber());
					
					AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(),
		                	userReg.getPhoneNumber(),
		                	"Phone Number");
					
					startActivity(new Intent(this, RegistrationOrangeActivity.class));
				}
				else
				{
					AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(),
		                	"registration",
		                	"not-orange");
					
					AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(),
		                	"register-phone",
		                	"" + userReg.getPhoneNumber());
					
					AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(),
		                	userReg.getPhoneNumber(),
		                	"Phone Number");
					
					UserSettings.setNeedToRegisteredToOrange(this, false);
					onFinishRegistration();
				}
			}
			else {
                findViewById(R.id.nextFl).setEnabled(true);
			}
		}
		else
		{
			if (mLoadingDialog != null)
				mLoadingDialog.dismiss();
			findViewById(R.id.nextFl).setEnabled(true);
			Toast.makeText(this, getString(R.string.toast_wrong_code), Toast.LENGTH_SHORT)
					.show();
		}
		
	}

	private void startLoginOrange(final User userReg)
	{
		final RegisterActivity activity = this;
		LoginRequest loginRequest = new LoginRequest(this, mUserId, mPhoneNumber, new LoginRequest.OnCompleteListener()
		{

			@Override
			public void onComplete(final LoginResult result)
			{
				GetAppSettingsRequest request = new GetAppSettingsRequest(getApplicationContext(),
						new GetAppSettingsRequest.OnCompleteListener()
				{
					
					@Override
					public void onComplete()
					{
						switch (result)
						{
						case OK:
							if (userReg.isOrange() && !userReg.isOrangeSubscribed())
							{
								mLoadingDialog.dismiss();
								UserSettings.setNeedToRegisteredToOrange(activity, true);
					             
								startActivity(new Intent(activity, RegistrationOrangeActivity.class));
							}
							else 
							{
								UserSettings.setNeedToRegisteredToOrange(activity, false);
								onFinishRegistration();
							} 
							break;
						case DISABLED_SERVICE:
							ApplicationSettings.onUserDisabledService(RegisterActivity.this);
							break;
						case FAILED:
							mLoadingDialog.dismiss();
							findViewById(R.id.nextFl).setEnabled(true);
							Toast.makeText(RegisterActivity.this, getString(R.string.toast_try_later), Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
					}
				});

				request.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[]{});
			} 

		});

		loginRequest.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[]{});
	}
	
    private void onFinishRegistration() {
        LoginRequest loginRequest = new LoginRequest(this, mUserId, mPhoneNumber, new LoginRequest.OnCompleteListener() {

            @Override
            public void onComplete(final LoginResult result) {
                switch (result) { 
                case OK:
                    GetAppSettingsRequest request = new GetAppSettingsRequest(getApplicationContext(),
                            new GetAppSettingsRequest.OnCompleteListener() {

                        @Override
                        public void onComplete() {
                        	
                        	DatabaseHelper databaseHelper = DatabaseHelper.create(getApplicationContext());
                			UserSettingsDB userSettingsDB = databaseHelper.getUserSettings();
                			boolean isFR = Helper.getInstance().isFr;
                			if (isFR && userSettingsDB.getUserLevel() != 5)
                			{
                				userSettingsDB.setOneBip(true);
                				databaseHelper.createUserSettings(userSettingsDB);
                			}
                			
                			if (userSettingsDB.isOneBip())
                			{
                				mLoadingDialog.dismiss();
                	            // Start OneBip activity
                	            Intent intent = new Intent(RegisterActivity.this, RegistrationOneBipActivity.class);
                	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                			}
                			else
                			{
                				mLoadingDialog.dismiss();
                			
	                            // Start camera activity.
	                            Intent intent = new Intent(RegisterActivity.this, CameraActivity.class);
	                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	                            startActivity(intent);
	                            finish();
                			}
                        }
                    });
                    request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
                    break;
                case DISABLED_SERVICE:
                    ApplicationSettings.onUserDisabledService(RegisterActivity.this);
                    break;
                case BLOCKED:
                    ApplicationSettings.onUserBlocked(RegisterActivity.this);
                    break;
                case FAILED:
                    mLoadingDialog.dismiss();
                    findViewById(R.id.nextFl).setEnabled(true);
                    Toast.makeText(RegisterActivity.this, getString(R.string.toast_try_later), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
                }
            }
        });

        loginRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
    }
}
