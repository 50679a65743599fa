/*
 * Shows a server-supplied registration page in a WebView. onCreate starts GetOnebipRequestUrl in
 * the background, and its callback loads the returned URL with a client that watches each finished
 * page. When a finished page's URL contains "thank_you", the client sets
 * ApplicationSettings.isAfterOnebip, shows a toast, sends NotifyAfterOnebip, clears the oneBip
 * flag in the stored settings and opens CameraActivity.
 */
package com.pelsavia.app.register;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.pelsavia.R;
import com.pelsavia.api.requests.GetOnebipRequestUrl;
import com.pelsavia.api.requests.NotifyAfterOnebip;
import com.pelsavia.app.camera.CameraActivity;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.database.UserSettingsDB;
import com.pelsavia.settings.ApplicationSettings;

/*
 * Web view with OneBip registration steps.
 */
public class RegistrationOneBipActivity extends Activity
{
    private static String                     webViewLink                = "" ;
    private  WebView                          mWebView;
    
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_onebip);
        init();
       
        GetOnebipRequestUrl getOnebipRequestUrl = new GetOnebipRequestUrl(getApplicationContext(), new GetOnebipRequestUrl.onCompleteListener()
        {
			
			@Override
			public void onComplete(String url) {
				showWebView(url);
			}
		});
        getOnebipRequestUrl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});

        
    }
	
    private void init()
    {
        mWebView = (WebView) findViewById(R.id.web_view);
        // Scripts run, and they may open windows without a user gesture.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    }
    
    private void showWebView(String url)
    { 
        // The client is attached only once the URL is known, just before the URL is loaded.
        mWebView.setWebViewClient(new MyWebView()
        { 
        	@Override
        	public void onPageFinished(WebView webView, String url)
        	{
        		super.onPageFinished(webView,url);
        		
        		// Runs for every finished page, including redirects, so any URL that contains
        		// "thank_you" anywhere triggers the steps below each time it finishes loading.
        		if (url.contains("thank_you"))
        		{
        			ApplicationSettings.getInstance(getApplicationContext()).isAfterOnebip = true;
        			Toast.makeText(getApplicationContext(), "Thank you. You have 100Giga account", Toast.LENGTH_LONG).show();
        			NotifyAfterOnebip notifyRequest = new NotifyAfterOnebip(getApplicationContext());
        			notifyRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
        			
        			DatabaseHelper databaseHelper = DatabaseHelper.create(getApplicationContext());
        			UserSettingsDB userSettingsDB = databaseHelper.getUserSettings();
        			// With oneBip cleared, a later onFinishRegistration() goes to the camera
        			// unless it sets the flag again for a French user.
        			userSettingsDB.setOneBip(false);
        			databaseHelper.createUserSettings(userSettingsDB);
        			
        			databaseHelper.createUserSettings(userSettingsDB);
        			databaseHelper.onDestroy();
        			
        			// This activity is not finished, so it stays in the task behind the camera
        			// screen.
        			startActivity(new Intent(RegistrationOneBipActivity.this, CameraActivity.class));
        		}
        	}
		});
        mWebView.loadUrl(url);
    }
}
