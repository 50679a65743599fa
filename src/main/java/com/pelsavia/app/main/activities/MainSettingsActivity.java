/*
 * Shows the settings screen and saves each toggle as it changes. It sends the buttons to purchase,
 * invite, store rating or a two-step account deletion, and shows the app version and any stored
 * user password. HD, HD-on-4G and local mode are stored in UserSettings as "true"/"false" strings,
 * while grid mode lives in a database row. The three UserSettings switches get both click and
 * checked-change callbacks, so one tap runs the same handler twice, and the local-mode handler
 * uses mAlreadyPressed to prompt only once per tap. Turning local mode off while uploads are
 * pending and a network is connected offers to start the upload service.
 */
package com.pelsavia.app.main.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.pelsavia.R;
import com.pelsavia.api.requests.DeleteAccountRequest;
import com.pelsavia.app.buy_storage.BuyStorageActivity;
import com.pelsavia.app.buy_storage.BuyStorageOrangeActivity;
import com.pelsavia.app.ui_framework.OrangeHelper;
import com.pelsavia.app.ui_framework.dialogs.AreYouSureDialog;
import com.pelsavia.app.ui_framework.dialogs.LoadingDialog;
import com.pelsavia.app.ui_framework.fragments.HeaderFragment;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.database.UserSettingsDB;
import com.pelsavia.settings.ApplicationSettings;
import com.pelsavia.settings.UserSettings;
import com.pelsavia.upload.MediaUploadService;
import com.pelsavia.utils.ConnectionUtil;
import com.pelsavia.utils.Helper;

import java.sql.SQLException;

public class MainSettingsActivity extends FragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Flips between the two handler calls that one local-mode tap produces; see
     * userPressLocalModeSwitch for the trace.
     */
    private boolean mAlreadyPressed = false;
    private Switch mGridSwitch;
    private Switch mHDSwitch;
    private Switch mLocalSwitch;
    private Switch mHDOn4gSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_settings_activity);

        HeaderFragment actionBar = HeaderFragment.createActionBar(getResources().getString(R.string.settings_title), false, new HeaderFragment.ActionBarListener() {

            @Override
            public void onSettingsClicked() {
            }

            @Override
            public void onInternetModeActivated() {
            }
        });
        getSupportFragmentManager().beginTransaction().add(R.id.container, actionBar).commit();

        // Orange users see neither the buy nor the delete-account button, although the listeners
        // below are still attached to the hidden views.
        if(ApplicationSettings.getInstance(this).getCurrentUser()!=null && ApplicationSettings.getInstance(this).getCurrentUser().isOrange()) {
            findViewById(R.id.buy_button).setVisibility(View.GONE);
            findViewById(R.id.delete_account_button).setVisibility(View.GONE);
        }

        findViewById(R.id.buy_button).setOnClickListener(this);
        findViewById(R.id.invite_friend).setOnClickListener(this);
        findViewById(R.id.delete_account_button).setOnClickListener(this);
        findViewById(R.id.rate_us_button).setOnClickListener(this);

        // OrangeHelper returns a color resource id, which is resolved here before it is applied to
        // each button.
        findViewById(R.id.buy_button).setBackgroundColor(getResources().getColor(OrangeHelper.settingsButtonsColor(this)));
        findViewById(R.id.invite_friend).setBackgroundColor(getResources().getColor(OrangeHelper.settingsButtonsColor(this)));
        findViewById(R.id.rate_us_button).setBackgroundColor(getResources().getColor(OrangeHelper.settingsButtonsColor(this)));
        findViewById(R.id.delete_account_button).setBackgroundColor(getResources().getColor(OrangeHelper.settingsButtonsColor(this)));

        mGridSwitch = (Switch) findViewById(R.id.grid_mode_switch);

        mHDSwitch = (Switch) findViewById(R.id.hd_quality_switch);
        mHDSwitch.setOnClickListener(this);
        mHDSwitch.setOnCheckedChangeListener(this);
        // The listener is attached before setChecked, so if the stored value differs from the
        // switch's initial state the callback fires and writes the same value back; a missing
        // setting parses as false.
        mHDSwitch.setChecked(Boolean.valueOf(UserSettings.getInstance().getSetting(this, "preferences_hd_quality")));

        mLocalSwitch = (Switch) findViewById(R.id.local_mode_switch);
        mLocalSwitch.setOnClickListener(this);
        mLocalSwitch.setOnCheckedChangeListener(this);
        // If this sets the switch to checked, the local-mode handler runs, but a checked switch
        // never reaches the upload prompt.
        mLocalSwitch.setChecked(UserSettings.isLocalMode(this));

        mHDOn4gSwitch = (Switch) findViewById(R.id.hd_quality_on_4g_switch);
        mHDOn4gSwitch.setOnClickListener(this);
        mHDOn4gSwitch.setOnCheckedChangeListener(this);
        mHDOn4gSwitch.setChecked(UserSettings.is4GOnHD(this));

        DatabaseHelper databaseHelper = DatabaseHelper.create(this);
        UserSettingsDB userSettings = databaseHelper.getUserSettings();
        // The switch is checked only when a row exists and says grid; this switch has no
        // checked-change listener, so its initial state is not written back.
        mGridSwitch.setChecked(userSettings != null && userSettings.isGridView());

        mGridSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the grid change on the shared Helper instance before the new state is
                // stored.
                Helper.getInstance().isGridViewStateChanged = true;
                userPressGrid();

            }
        });

        TextView versionText = (TextView) findViewById(R.id.version_text);
        // The version string from ApplicationSettings is formatted into the settings_version
        // string resource.
        versionText.setText(getString(R.string.settings_version, ApplicationSettings.getInstance(this).getCurrentVersion(this)));

        //show user password
        TextView userPasswordView = (TextView) findViewById(R.id.user_pass_text);
        String userPassword = UserSettings.getInstance().getSetting(this, "userPass");
        // An absent or empty stored password hides the whole container rather than showing an
        // empty field.
        if (userPassword == null || userPassword.equals("")) {
            findViewById(R.id.user_password_container).setVisibility(View.GONE);
        } else {
            userPasswordView.setText(userPassword);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs for programmatic setChecked calls as well as taps; on a tap it runs before onClick
        // handles the same view.
        switch (buttonView.getId()) {

            case R.id.hd_quality_switch:
                UserSettings.getInstance().setSetting(this, "preferences_hd_quality", String.valueOf(mHDSwitch.isChecked()));
                break;
            case R.id.hd_quality_on_4g_switch:
                userPressHDOn4GSwitch();
                break;
            case R.id.local_mode_switch:
                userPressLocalModeSwitch();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buy_button:
                if(ApplicationSettings.getInstance(this).getCurrentUser()!=null && ApplicationSettings.getInstance(this).getCurrentUser().isOrange()) {
                    startActivity(new Intent(this, BuyStorageOrangeActivity.class));
                }
                else {
                    startActivity(new Intent(this, BuyStorageActivity.class));
                }
                break;
            case R.id.invite_friend:
                startActivity(new Intent(this, InviteContactActivity.class));
                break;
            case R.id.rate_us_button:
                // Tries the store app's market scheme first, and falls back to the web store page
                // when no activity can handle that URI.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;
            case R.id.delete_account_button:
                // Deletion needs two confirmations, each with its own message; Cancel in either
                // dialog does nothing.
                AreYouSureDialog areYouSureDialog = new AreYouSureDialog(this, new AreYouSureDialog.AreYouSureListener() {

                    @Override
                    public void OK() {
                        final AreYouSureDialog areYouSureDialog = new AreYouSureDialog(MainSettingsActivity.this, new AreYouSureDialog.AreYouSureListener() {

                            @Override
                            public void OK() {
                                // The loading dialog is not dismissed here; on completion the user
                                // settings are cleared and the splash screen starts with NEW_TASK
                                // and CLEAR_TASK, which removes this task's activities.
                                new LoadingDialog(MainSettingsActivity.this).show();
                                new DeleteAccountRequest(MainSettingsActivity.this, new DeleteAccountRequest.OnCompleteListener() {
                                    @Override
                                    public void onComplete() {
                                        UserSettings.getInstance().clear(MainSettingsActivity.this);
                                        Intent intent = new Intent(MainSettingsActivity.this, SplashScreenActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }
                                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                            @Override
                            public void Cancel() {

                            }
                        }, getString(R.string.settings_delete_account_message2));
                        areYouSureDialog.show();
                    }

                    @Override
                    public void Cancel() {

                    }
                }, getString(R.string.settings_delete_account_message1));
                areYouSureDialog.show();
                break;
            // Repeats the write already made by onCheckedChanged, so a tap stores the same value
            // twice.
            case R.id.hd_quality_switch:
                UserSettings.getInstance().setSetting(this, "preferences_hd_quality", String.valueOf(mHDSwitch.isChecked()));

                break;
            case R.id.hd_quality_on_4g_switch:
                userPressHDOn4GSwitch();
                break;
            case R.id.local_mode_switch:
                userPressLocalModeSwitch();
                break;
        }
    }

    private void userPressHDOn4GSwitch() {
        UserSettings.getInstance().setSetting(this, "preferences_hd_on_4g_quality", String.valueOf(mHDOn4gSwitch.isChecked()));
    }

    /**
     * Saves the local-mode value, then counts pending uploads only when local mode was turned off
     * while a network is connected.
     */
    private void userPressLocalModeSwitch() {
        UserSettings.getInstance().setSetting(this, "preferences_local_mode", String.valueOf(mLocalSwitch.isChecked()));
        //Check if there are files waiting to upload. if the user turned off the local mode start uploading files.
        if(!mLocalSwitch.isChecked() && ConnectionUtil.isNetworkConnected(MainSettingsActivity.this)){
            long numOfFiles = 0;
            try {
                // A SQLException leaves the count at 0, so no prompt is shown.
                numOfFiles = DatabaseHelper.create(MainSettingsActivity.this).getNeedUploadFilesCount();
            } catch (SQLException e) {
            }
            // Trace with 3 pending files and one tap turning local mode off: the checked-change
            // call sees the flag false, shows the dialog and sets it true; the following onClick
            // call sees it true and resets it to false, so the next tap prompts again. With 0
            // files both calls only reset the flag.
            if(numOfFiles>0 && !mAlreadyPressed){
                mAlreadyPressed = true;
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                startUploadMethod();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(MainSettingsActivity.this);
                // Only a positive button is set, so the upload service starts only through OK;
                // dismissing the dialog starts nothing.
                builder.setMessage(getString(R.string.local_mode_upload)).setPositiveButton(getString(R.string.ok), dialogClickListener).show();
            }else{
                mAlreadyPressed = false;
            }
        }
    }

    /**
     * Grid state lives in the database row, not in UserSettings. It is read from the row (a new
     * one when none exists yet), updated, and written back with createUserSettings.
     */
    private void userPressGrid() {
        DatabaseHelper databaseHelper = DatabaseHelper.create(getApplicationContext());

        UserSettingsDB userSettings = databaseHelper.getUserSettings();
        if (userSettings == null)
            userSettings = new UserSettingsDB();
        userSettings.setGridView(mGridSwitch.isChecked());

        databaseHelper.createUserSettings(userSettings);

        userSettings = databaseHelper.getUserSettings();
    }

    private void startUploadMethod(){
        // Starts MediaUploadService with no extras.
        Intent uploadService = new Intent(this, MediaUploadService.class);
        startService(uploadService);
    }

}
