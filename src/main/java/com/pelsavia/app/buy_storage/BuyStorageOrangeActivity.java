/*
 * Shows storage usage and a subscription offer whose purchase is sent as an UpdateUserRequest
 * instead of going through a billing service. onCreate adds the header, starts the usage request
 * that fills the progress wheel, wires the terms link and the buy button, and renders four
 * HTML-formatted string resources into text views. Tapping buy sends the request with an empty
 * string only when the agreement box is checked; otherwise it shows a terms-of-use toast.
 */
package com.pelsavia.app.buy_storage;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavia.R;
import com.pelsavia.api.requests.GetTotalUsageRequest;
import com.pelsavia.api.requests.UpdateUserRequest;
import com.pelsavia.app.ui_framework.fragments.HeaderFragment;
import com.pelsavia.app.ui_framework.views.ProgressWheel;
import com.pelsavia.settings.ApplicationSettings;

public class BuyStorageOrangeActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_storage_orange_activity);

        getSupportFragmentManager().beginTransaction().add(R.id.action_bar,
                HeaderFragment.createActionBar(getString(R.string.buy_storage_title), false, new HeaderFragment.ActionBarListener() {
                    @Override
                    public void onSettingsClicked() {}
                    @Override
                    public void onInternetModeActivated() {}
                })).commit();

        new GetTotalUsageRequest(this, new GetTotalUsageRequest.OnCompleteListener() {
            @Override
            public void onComplete(int totalUsage, int videosCount, int picturesCount) {
                // Same mapping as the text percentage: a usage of 50 becomes 50 * 360 / 100 = 180
                // degrees of the wheel.
                ProgressWheel progressWheel = (ProgressWheel) findViewById(R.id.progressBar);
                progressWheel.setText(getString(R.string.buy_storage_percentage, String.valueOf(totalUsage)));
                // usage percentage mapped onto the wheel's 360 degrees
                progressWheel.setProgress(totalUsage * 360 / 100);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        findViewById(R.id.terms_of_use_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoTermsOfUse();
            }
        });

        findViewById(R.id.buy_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is read at tap time, so it needs no listener of its own.
                if (((CheckBox) findViewById(R.id.agree_checkbox)).isChecked())
                    new UpdateUserRequest(BuyStorageOrangeActivity.this, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    Toast.makeText(BuyStorageOrangeActivity.this, getString(R.string.toast_terms_of_use), Toast.LENGTH_SHORT).show();
            }
        });

        ((TextView)findViewById(R.id.buy_storage_orange_cancellation)).setText(Html.fromHtml(getString(R.string.buy_storage_orange_cancellation)));
        ((TextView)findViewById(R.id.buy_storage_orange_description)).setText(Html.fromHtml(getString(R.string.buy_storage_orange_description)));
        ((TextView)findViewById(R.id.buy_storage_orange_type)).setText(Html.fromHtml(getString(R.string.buy_storage_orange_type)));
        ((TextView)findViewById(R.id.buy_storage_orange_price)).setText(Html.fromHtml(getString(R.string.buy_storage_orange_price)));
    }

    /**
     * Requires a current user to be set; its isOrange flag selects which terms page opens in the
     * viewer.
     */
    private void gotoTermsOfUse() {
        Uri address;
        if (ApplicationSettings.getInstance(BuyStorageOrangeActivity.this).getCurrentUser().isOrange())
            address = Uri.parse("http://storage.example/legal.html");
        else
            address = Uri.parse("http://storage.example/legal.php");

        Intent termsOfUseIntent = new Intent(Intent.ACTION_VIEW, address);
        startActivity(termsOfUseIntent);
    }
}
