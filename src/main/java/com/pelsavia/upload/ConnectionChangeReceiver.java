/*
 * On each connectivity broadcast, compares the current network state with the last one seen. Only
 * a change from disconnected to connected starts the upload service and re-initiates the app,
 * while every broadcast is re-sent as a local broadcast.
 */
package com.pelsavia.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.pelsavia.app.main.CamraApplication;
import com.pelsavia.utils.ConnectionUtil;

public class ConnectionChangeReceiver extends BroadcastReceiver {


    /**
     * Static so it outlives each receiver instance. It starts false, so the first connected
     * broadcast in a process counts as a transition.
     */
    private static boolean mWasConnected =false;

    public static String INTERNET_STATUS_CHANGE = "internet_status_change";

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = ConnectionUtil.isNetworkConnected(context);
        if (!mWasConnected && isConnected){
            context.startService(new Intent(context, MediaUploadService.class));
            if(CamraApplication.getInstance() != null) {
                CamraApplication.getInstance().initiateApp();
            }
        }
        mWasConnected = isConnected;

        sendInternetStatusChangeMsg(context);
    }

    private void sendInternetStatusChangeMsg(Context context){
        try {
            Intent intent = new Intent(INTERNET_STATUS_CHANGE);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }catch (Exception e){

        }
    }
}
