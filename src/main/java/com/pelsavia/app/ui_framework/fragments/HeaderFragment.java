/*
 * Runs a screen's top bar: a title, an optional settings button, an upload or send-to-group
 * button, and a red banner shown while the device is offline or the app is in local mode. Values
 * set before the view exists, through createActionBar or the setters, are kept in fields and
 * applied in onCreateView. While the view lives, a background thread wakes every half second and
 * posts a connectivity check to the handler. When a check finds the device online after the banner
 * was shown, it tells the listener and starts MediaUploadService.
 */
package com.pelsavia.app.ui_framework.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavia.R;
import com.pelsavia.settings.UserSettings;
import com.pelsavia.upload.MediaUploadService;
import com.pelsavia.utils.ConnectionUtil;

@SuppressLint("ValidFragment")
public class HeaderFragment extends Fragment implements View.OnClickListener {

    private static final int SETTINGS   = R.id.settingsIv;

    private View             mUploadBtn;

    private boolean          mIsRunning;
    /**
     * Created anew in each onCreateView on the calling thread, so the posted checks run on that
     * thread and may change the views.
     */
    private Handler          mHandler;
    /**
     * Set by setSendToGroupBtnEnabled and never cleared, so every later view of this fragment
     * shows the send-to-group image.
     */
    private boolean          isSendToGroup = false;

    private ActionBarListener mListener;

    /**
     * Upload button state kept until the view exists; setUploadBtnEnabled writes these fields only
     * while mUploadBtn is null.
     */
    private View.OnClickListener mUploadClickListener;
    private boolean              mUploadBtnEnabled;
    private boolean              mShowSettings;
    private String               mTitle;

    private TextView             mTitleTv;

    public static HeaderFragment createActionBar(String title, boolean shouldShowSettings, ActionBarListener listener) {
        HeaderFragment actionbar = new HeaderFragment();

        actionbar.setShowSettings(shouldShowSettings);
        actionbar.setTitle(title);
        actionbar.setListener(listener);
        return actionbar;
    }

    @Override
    public synchronized View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.main_header_fragment, container, false);


        // Only the settings button registers this fragment as its click listener, which is why
        // onClick needs no id check.
        if (mShowSettings) {
            view.findViewById(SETTINGS).setOnClickListener(this);
        } else {
            view.findViewById(SETTINGS).setVisibility(View.GONE);
        }

        mTitleTv = ((TextView) view.findViewById(R.id.titleTv));

        if (mTitle != null) {
            mTitleTv.setText(mTitle);
        }

        mUploadBtn = view.findViewById(R.id.upload_button);
        // Reapplies the stored state. With nothing stored, the button is hidden and has no click
        // listener, because both fields default to false and null.
        setUploadBtnEnabled(mUploadBtnEnabled, mUploadClickListener);
        
        if (isSendToGroup) {
        	((ImageView) mUploadBtn).setImageResource(R.drawable.sendgroup);
        }

            // Checks once right away so the banner is correct before the first poll. Unlike the
            // polled check, this one leaves the online case to the layout as inflated.
            if (!ConnectionUtil.isNetworkConnected(view.getContext())) {
                view.setBackgroundColor(Color.RED);
                TextView noInternetTextView = ((TextView) view.findViewById(R.id.no_internet_connection));
                noInternetTextView.setVisibility(View.VISIBLE);
                noInternetTextView.setText(R.string.offline_mode);
            } else if (UserSettings.isLocalMode(view.getContext())) {
                view.setBackgroundColor(Color.RED);
                TextView noInternetTextView = ((TextView) view.findViewById(R.id.no_internet_connection));
                noInternetTextView.setVisibility(View.VISIBLE);
                noInternetTextView.setText(R.string.local_mode);
            }


        mHandler = new Handler();
        final Handler handler = mHandler;
        mIsRunning = true;
        // Poll the connection state every half second and update the offline/local banner
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends at its next check once onDestroyView clears mIsRunning, or once a
                // new view has its own handler and thread. A check posted just before that may
                // still run.
                while (mIsRunning && mHandler == handler) {
                    try {
                        // An interrupt is logged and the loop continues, posting a check
                        // immediately instead of waiting out the half second.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!ConnectionUtil.isNetworkConnected(view.getContext())) {
                                view.setBackgroundColor(Color.RED);
                                TextView noInternetTextView = ((TextView) view.findViewById(R.id.no_internet_connection));
                                noInternetTextView.setVisibility(View.VISIBLE);
                                noInternetTextView.setText(R.string.offline_mode);
                            } else if (UserSettings.isLocalMode(view.getContext())) {
                                view.setBackgroundColor(Color.RED);
                                TextView noInternetTextView = ((TextView) view.findViewById(R.id.no_internet_connection));
                                noInternetTextView.setVisibility(View.VISIBLE);
                                noInternetTextView.setText(R.string.local_mode);
                            } else {
                                // A visible banner here means an earlier check saw offline or
                                // local mode, so the listener fires and the upload service starts
                                // once per return to online mode. Hiding the banner right after
                                // stops later checks from firing again. For example, offline at
                                // one check and online at the next gives one call; the check after
                                // that finds the banner invisible and does nothing. Without a
                                // listener the banner is still hidden, so that return goes
                                // unreported.
                                if (mListener != null) {
                                    if (view.findViewById(R.id.no_internet_connection).getVisibility() == View.VISIBLE) {
                                        mListener.onInternetModeActivated();
                                        view.getContext().startService(new Intent(view.getContext(), MediaUploadService.class));
                                    }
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
        if (mListener != null) {
            mListener.onSettingsClicked();
        }
    }

    public synchronized void setListener(ActionBarListener listener) {
        mListener = listener;
    }

    /**
     * Before the view exists, the title is stored for onCreateView. Afterwards it goes straight to
     * the TextView and mTitle keeps its old value, so a recreated view shows the stored title
     * rather than the latest one.
     */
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
     * Same deferral as setTitle: once mUploadBtn exists, the values go straight to the button and
     * the stored fields keep their old values.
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
    
    public synchronized void setSendToGroupBtnEnabled(boolean isEnabled, View.OnClickListener listener) {
        setUploadBtnEnabled(isEnabled, listener);
        // The flag lets onCreateView apply the send-to-group image to a view created later.
        isSendToGroup = true;
        if (mUploadBtn != null)
        	((ImageView) mUploadBtn).setImageResource(R.drawable.sendgroup);
    }


    public interface ActionBarListener {
        public void onSettingsClicked();
        public void onInternetModeActivated();
    }
}
