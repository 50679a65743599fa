/*
 * Builds a header bar with a title, an optional settings icon, an upload or send-to-group button
 * and a dates spinner, and shows a red banner when the device is offline or in local mode. Setters
 * called before the view exists keep their values in fields, and onCreateView applies them;
 * setters called after that change the views directly. onCreateView also starts a background
 * thread that, every 500 ms, posts a network check to a handler on the creating thread. When the
 * state returns to online while the banner was showing, that check tells the listener and starts
 * the upload service. The dates listener is static, so every instance shares it, and each
 * createActionBar call replaces it.
 */
package com.pelsavia.app.ui_framework.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavia.R;
import com.pelsavia.app.main.activities.MainActivity;
import com.pelsavia.app.media.MyMediaContentList;
import com.pelsavia.settings.UserSettings;
import com.pelsavia.upload.MediaUploadService;
import com.pelsavia.utils.ConnectionUtil;
import com.pelsavia.utils.MediaDate;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class HeaderGridFragment extends Fragment implements View.OnClickListener {

    /**
     * Shared by all instances and replaced by every createActionBar call; the spinner click calls
     * whichever listener was set last.
     */
    private static MainActivity.OnDateViewClicked sDateListener;
    /**
     * Holds only titles set before a view existed; once mTitleTv exists, setTitle writes to the
     * view and leaves this unchanged.
     */
    private String mTitle;
    private ActionBarListener mListener;
    private boolean mShowSettings;
    private TextView mTitleTv;
    private View mUploadBtn;
    /**
     * Pending upload button state, kept only while mUploadBtn is null and applied by onCreateView.
     */
    private View.OnClickListener mUploadClickListener;
    private boolean mUploadBtnEnabled;
    private RelativeLayout datesSpinner;
    /**
     * The same id is used both to hook up clicks and to hide the icon, depending on mShowSettings.
     */
    private static final int SETTINGS = R.id.settingsIv;
    /**
     * Set by the first setSpinnerDates call that finds it null; later calls never replace it.
     */
    private Context mContext;
    /**
     * Once set it stays true, so every later view gets the send-to-group image.
     */
    private boolean isSendToGroup = false;

    private Handler mHandler;

    private boolean mIsRunning;

    /**
     * Filled by setDatesForSpinner with one month string per media date.
     */
    ArrayList<String> datesList =  new ArrayList<String>();

    public interface ActionBarListener {
        void onSettingsClicked();
        void onInternetModeActivated();
    }

    /**
     * Title, settings flag and listener go into the new instance's pending fields, which are
     * applied when the view is created.
     */
    public static HeaderGridFragment createActionBar(String title, boolean shouldShowSettings,
    		MainActivity.OnDateViewClicked datesListener, ActionBarListener listener) {
        HeaderGridFragment actionbar = new HeaderGridFragment();
        actionbar.setShowSettings(shouldShowSettings);
        actionbar.setTitle(title);
        actionbar.setListener(listener);
        sDateListener = datesListener;
        return actionbar;
    }

    @Override
    public synchronized View onCreateView(LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.main_header_grid_fragment, container, false);

        if (mShowSettings) {
            view.findViewById(SETTINGS).setOnClickListener(this);
        } else {
            view.findViewById(SETTINGS).setVisibility(View.GONE);
        }
        mTitleTv = (TextView) view.findViewById(R.id.titleTv);
        if (mTitle != null) {
            mTitleTv.setText(mTitle);
        }

        mUploadBtn = view.findViewById(R.id.upload_button);
        datesSpinner = (RelativeLayout) view.findViewById(R.id.dates_spinner);
        // mUploadBtn is now non-null, so the setter writes the stored visibility and listener to
        // the button instead of storing them again.
        setUploadBtnEnabled(mUploadBtnEnabled, mUploadClickListener);
        // The spinner is always made visible here, whatever an earlier setSpinnerDates call
        // passed.
        setSpinnerDates(true,mContext);

        if (isSendToGroup){
            ((ImageView) mUploadBtn).setImageResource(R.drawable.sendgroup);
        }

        // This first check runs right away, so the banner is correct before the first background
        // tick about 500 ms later.
        if (!ConnectionUtil.isNetworkConnected(view.getContext())) {//no internet
            view.setBackgroundColor(Color.RED);
            TextView noInternetTextView = (TextView) view.findViewById(R.id.no_internet_connection);
            noInternetTextView.setVisibility(View.VISIBLE);
            noInternetTextView.setText(R.string.offline_mode);
        } else if (UserSettings.isLocalMode(view.getContext())) {//local mode
            view.setBackgroundColor(Color.RED);
            TextView noInternetTextView = (TextView) view.findViewById(R.id.no_internet_connection);
            noInternetTextView.setVisibility(View.VISIBLE);
            noInternetTextView.setText(R.string.local_mode);
        }

        // A Handler built without a looper uses the current thread's looper, so posted checks run
        // on the thread that created the view.
        mHandler = new Handler();
        final Handler handler = mHandler;

        // Cleared in onDestroyView. The loop then ends after at most one more 500 ms sleep and one
        // more posted check, as it does when a new view has its own handler and thread.
        mIsRunning = true;

        // this thread is running in background every 500ms to check what is the network state
        // we need it here if the user is already connected to network and in onCreateView will not enter to
        // any of the above ifs so there will no thread to check the network state
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mIsRunning && mHandler == handler) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Views may only be changed on their own thread, so the check itself is posted
                    // instead of run on the background thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!ConnectionUtil.isNetworkConnected(view.getContext())) {//no internet
                                view.setBackgroundColor(Color.RED);
                                TextView noInternetTextView = (TextView) view.findViewById(R.id.no_internet_connection);
                                noInternetTextView.setVisibility(View.VISIBLE);
                                noInternetTextView.setText(R.string.offline_mode);
                            } else if (UserSettings.isLocalMode(view.getContext())) {//local mode
                                view.setBackgroundColor(Color.RED);
                                TextView noInternetTextView = (TextView) view.findViewById(R.id.no_internet_connection);
                                noInternetTextView.setVisibility(View.VISIBLE);
                                noInternetTextView.setText(R.string.local_mode);
                            } else { /** Handle state when internet mode is on again*/

                                // This fires only on a change of state: a visible banner means the
                                // previous check found offline or local mode. The banner is then
                                // hidden, so later online ticks skip this. Example: offline,
                                // offline, online gives one onInternetModeActivated call and one
                                // service start.
                                if (mListener != null && view.findViewById(R.id.no_internet_connection).getVisibility() == View.VISIBLE) {
                                    mListener.onInternetModeActivated();
                                    view.getContext().startService(new Intent(view.getContext(), MediaUploadService.class));
                                }
                                view.setBackgroundColor(view.getContext().getResources().getColor(R.color.bg));
                                view.findViewById(R.id.no_internet_connection).setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            }
        }).start();

        return view;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mIsRunning = false;
    }

    @Override
    public synchronized void onClick(View v) {
        // Only the settings icon registers this fragment as its click listener, so any click here
        // is a settings click.
        if (mListener != null) {
            mListener.onSettingsClicked();
        }
    }

    public synchronized void setListener(ActionBarListener listener) {
        mListener = listener;
    }

    public synchronized void setTitle(String title) {
        if (mTitleTv != null) {
            mTitleTv.setText(title);
        } else {
            mTitle = title;
        }
    }

    public void setShowSettings(boolean showSettings) {
        mShowSettings = showSettings;
    }


    /**
     * Once the button exists, the pending fields are no longer updated.
     */
    public synchronized void setUploadBtnEnabled(boolean isEnabled, View.OnClickListener listener) {
        if (mUploadBtn != null) {
            mUploadBtn.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
            mUploadBtn.setOnClickListener(listener);
        } else {
            mUploadClickListener = listener;
            mUploadBtnEnabled = isEnabled;
        }
    }

    public synchronized void setSpinnerDates(boolean isEnable, Context context) {
        if (mContext == null){
            mContext = context;
        }

        // Before a view exists, only the context is saved; the isEnable value is not kept.
        if (datesSpinner != null ) {

            datesSpinner.setVisibility(isEnable ? View.VISIBLE : View.GONE);

            if (isEnable){
                datesSpinner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sDateListener.onViewClicked();

                    }
                });
            }

        }
    }
    /**
     * The flag is set after the button setter, so a view created later also shows the
     * send-to-group image.
     */
    public synchronized void setSendToGroupBtnEnabled(boolean isEnabled, View.OnClickListener listener) {
        setUploadBtnEnabled(isEnabled, listener);
        isSendToGroup = true;

        if (mUploadBtn != null) {
            ((ImageView) mUploadBtn).setImageResource(R.drawable.sendgroup);
        }

    }

    /**
     * Appends to datesList without clearing it, so each call adds the months again.
     */
    private void setDatesForSpinner (){

        for (MediaDate mediaDate : MyMediaContentList.getInstance().mediaDates){
            datesList.add(""+mediaDate.getMonth());
        }
    }
}
