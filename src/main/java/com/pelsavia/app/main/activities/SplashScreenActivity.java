/*
 * Shows a splash layout while a start-configuration request runs. It opens the camera screen once
 * a 1.4-second timer has run out and the request has also completed. If the request is still
 * running when the timer ends, onFinish polls every 200 ms until the callback sets
 * finishGetStartXml. onPause finishes the activity, so starting the camera or leaving the app ends
 * the splash, and the isFinishing check then stops the polling.
 */
package com.pelsavia.app.main.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.pelsavia.R;
import com.pelsavia.api.requests.GetStartXmlRequest;
import com.pelsavia.app.camera.CameraActivity;
import com.pelsavia.app.getting_started.GettingStartedActivity;
import com.pelsavia.app.register.RegistrationOneBipActivity;
import com.pelsavia.settings.UserSettings;
import com.pelsavia.utils.FacebookUtil;

public class SplashScreenActivity extends FragmentActivity {
    /**
     * Set only by the request callback and read by the timer's polling in onFinish.
     */
    private boolean finishGetStartXml = false;
    private static final int LAY_OUT = R.layout.splash_screen_activity;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LAY_OUT);
        activity = this;
        getStartXmlIfNeeded();
        // Counts down 1400 ms in total before the first check of the request flag.
        new SplashTimer(1400, 1400).start();
    }

    private void getStartXmlIfNeeded() {
        // Reset before each request so that an earlier completion is not taken as this one.
        finishGetStartXml = false;
        new GetStartXmlRequest(getApplicationContext(), new GetStartXmlRequest.OnCompleteListener() {
            @Override
            public void onComplete() {
                finishGetStartXml = true;
            }

        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }
    private void goToCamera() {
        Intent cameraIntent = new Intent(SplashScreenActivity.this, CameraActivity.class);
        // Each destination started from here is kept out of the recent-apps list.
        cameraIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(cameraIntent);
    }

    private void goToOneBipPage(){
        Intent oneBipRegisterIntent = new Intent(SplashScreenActivity.this, RegistrationOneBipActivity.class);
        oneBipRegisterIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(oneBipRegisterIntent);
    }


    private void goToRegister() {
        Intent registerIntent = new Intent(SplashScreenActivity.this, GettingStartedActivity.class);
        registerIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(registerIntent);
    }

    private class SplashTimer extends CountDownTimer {

        public SplashTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            // If the request has not finished, onFinish is called again after 200 ms, with no
            // limit on how many times this repeats, until the splash screen is finished.
            if (isFinishing()) {
                return;
            }
            if (finishGetStartXml) {
                UserSettings.getInstance().getSetting(SplashScreenActivity.this, "userID");
                goToCamera();
            } else  {
                // wait until the start xml request has completed
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                onFinish();
                            }
                        },
                        200);
            }
        }
    }

    private void login() {
        // On a successful login this goes to the camera; on failure the user stays on this screen.
        FacebookUtil.getInstance().login(activity, new FacebookUtil.LoginListener() {
            @Override
            public void onLoginResult(boolean isSuccess) {
                if (isSuccess) {
                    goToCamera();
                }
            }
        },0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause keeps the splash out of the back stack once the camera starts, and
        // stops any pending poll through the isFinishing check.
        finish();
    }

}
