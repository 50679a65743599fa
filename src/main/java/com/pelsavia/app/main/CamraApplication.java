/*
 * Application subclass that enables multidex and, at startup for a saved user, runs a chain of
 * requests to look up the phone number, log in, load app settings and then settle on a final
 * LoginResult. Each request starts in the previous one's completion callback. The result is kept
 * in mLoginResult and delivered through setListener whether the listener registers before or after
 * it arrives. Both sides lock on the application instance, so a result is neither missed nor
 * delivered twice to the same listener.
 */
package com.pelsavia.app.main;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.pelsavia.api.models.User;
import com.pelsavia.api.requests.GetAppSettingsRequest;
import com.pelsavia.api.requests.GetPhoneNumberRequest;
import com.pelsavia.api.requests.LoginRequest;
import com.pelsavia.api.requests.LoginResult;
import com.pelsavia.settings.ApplicationSettings;
import com.pelsavia.settings.UserSettings;
import com.pelsavia.upload.MediaUploadService;

public class CamraApplication extends MultiDexApplication {

    public static final String CAMRA_APPLICATION = "CamraApplication";

    /**
     * Set in onCreate; getInstance returns null before that runs.
     */
    private static CamraApplication mInstance;

    public interface CamraApplicationListener {

        public void onLoadCompleted(LoginResult result);
    }
    
    private CamraApplicationListener mListener;
    /**
     * Null until the startup chain finishes, after clearResult, or until setResultOk sets it.
     */
    private LoginResult mLoginResult;
    
    @Override
    public void onCreate() {
    	super.onCreate();
        Log.d(CAMRA_APPLICATION, "OnCreate");
        // Assigned before initiateApp so code reached from the startup chain can use getInstance.
        mInstance = this;
        initiateApp();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, which runs before onCreate, so secondary dex classes are
        // loadable by then.
        MultiDex.install(this);
    }

    /**
     * If a result already exists, the listener is called at once on the caller's thread and is not
     * stored; otherwise it is stored for the chain to call, and passing null unregisters.
     */
    public void setListener(CamraApplicationListener listener) {
        synchronized (this) {
            if (listener != null) {
                if (mLoginResult != null) {
                    listener.onLoadCompleted(mLoginResult);
                    mListener = null;
                }
                else
                    mListener = listener;
            }
            else
                mListener = null;
        }
    }

    public static CamraApplication getInstance() {
        return mInstance;
    }

    /**
     * With no saved userID no request is sent, so mLoginResult stays null and a registered
     * listener waits until setResultOk or a later run.
     */
    public void initiateApp() {
        final String userId = UserSettings.getInstance().getSetting(this, "userID");
        final String phoneNumber = UserSettings.getInstance().getSetting(this, "phoneNumber");

        if (userId == null)
            return;

        // get phone number
        new GetPhoneNumberRequest(this, new GetPhoneNumberRequest.OnCompleteListener() {
            // The looked-up number is only compared afterwards; the login itself sends the stored
            // phoneNumber.
            @Override
            public void onComplete(final String orangePhoneNumber) {
                // login
                new LoginRequest(CamraApplication.this, userId, phoneNumber, new LoginRequest.OnCompleteListener() {

                    @Override
                    public void onComplete(final LoginResult result) {

                        new GetAppSettingsRequest(getApplicationContext(), new GetAppSettingsRequest.OnCompleteListener() {
                            @Override
                            public void onComplete() {
                            Log.i("CamraApplication", "Phone number is: " +orangePhoneNumber);
                            // Determine the real login result
                            LoginResult finalResult;
                            // Only OK is reconsidered; any other login result passes through
                            // unchanged.
                            switch (result) {
                                case OK:
                                    // check if the phone number has changed
                                    User user =ApplicationSettings.getInstance(getApplicationContext()).getCurrentUser();
                                    // SIM_CHANGED needs a current user flagged isOrange and a
                                    // non-blank looked-up number that differs after trimming:
                                    // stored "X" against looked-up " X " counts as unchanged,
                                    // while stored "X" against "Y" gives SIM_CHANGED.
                                    if(user!=null && user.isOrange() && orangePhoneNumber!=null && !orangePhoneNumber.trim().equals("") && !orangePhoneNumber.trim().equals(phoneNumber)) {
                                        Log.d("CamraApplication","Phone number has changed");
                                        finalResult = LoginResult.SIM_CHANGED;
                                    } else {
                                        Log.d("CamraApplication","Phone number hasn't changed");
                                        // The upload service starts only on the unchanged-number
                                        // OK path.
                                        getApplicationContext().startService(new Intent(getApplicationContext(), MediaUploadService.class));
                                        finalResult = LoginResult.OK;
                                    }
                                    break;
                                default: finalResult = result;
                            }
                            // run listener
                            synchronized (CamraApplication.this) {
                                if (mListener != null)
                                    mListener.onLoadCompleted(finalResult);
                                mLoginResult = finalResult;
                            }
                            }
                        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    }
                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * After this, setListener stores the listener and waits for another run of the chain.
     */
    public void clearResult() {
        mLoginResult = null;
    }
    
    /**
     * A listener registered afterwards is called immediately with OK.
     */
    public void setResultOk(){
    	mLoginResult = LoginResult.OK;
    }
}
