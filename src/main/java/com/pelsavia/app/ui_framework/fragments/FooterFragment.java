/*
 * Drives a bottom tab bar with my groups, my media and camera buttons. Taps are reported to an
 * OnTabSelectedListener, and each tab's top icon is swapped between its selected and background
 * drawables from OrangeHelper. setSelection may be called before the view exists; it then stores
 * the flags, and onCreateView applies them once the views are inflated. Without a listener set
 * through setListener, taps do nothing, not even the icon swap.
 */
package com.pelsavia.app.ui_framework.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsavia.R;
import com.pelsavia.app.ui_framework.OrangeHelper;

public class FooterFragment extends Fragment implements View.OnClickListener {

    private static final int MY_MEDIA = R.id.my_videos;
    private static final int MY_GROUPS = R.id.myGroupsIV;
    private static final int CAMERA = R.id.cameraIV;
    private static final int VIEW = R.layout.main_footer_fragment;

    /**
     * Pending selection, written only while the views are absent. Once the views exist,
     * setSelection draws directly and leaves these fields untouched, so a recreated view starts
     * from the values last stored while there were no views.
     */
    private boolean mMyGroupsSelected;
    private boolean mMyVideosSelected;
    private TextView mMyGroupsView;
    private TextView mMyMediaView;

    private OnTabSelectedListener mListener;

    @Override
    public synchronized View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(VIEW, container, false);

        mMyGroupsView = (TextView) view.findViewById(MY_GROUPS);
        mMyMediaView = (TextView) view.findViewById(MY_MEDIA);
        view.findViewById(CAMERA).setOnClickListener(this);
        mMyGroupsView.setOnClickListener(this);
        mMyMediaView.setOnClickListener(this);

        // Applies any stored selection. If none was stored, both flags are false and both tabs
        // show their background icons.
        setSelection(inflater.getContext(), mMyGroupsSelected, mMyVideosSelected);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        	case MY_MEDIA:
                if (mListener != null) {
                    mListener.onMyMediaSelected();
                    // The icons change only when a listener exists and only after it has run.
                    // After either tab is tapped, exactly one of the two shows its selected icon.
                    mMyMediaView.setCompoundDrawablesWithIntrinsicBounds(0, OrangeHelper.allMyVideosSelected(v.getContext()), 0, 0);
                    mMyGroupsView.setCompoundDrawablesWithIntrinsicBounds(0, OrangeHelper.allGroupsBG(v.getContext()), 0, 0);
                }
                break;
            case CAMERA:
                if (mListener != null) {
                    // Camera reports the tap but leaves both tab icons as they were.
                    mListener.onCameraSelected();
                }
                break;
            case MY_GROUPS:
                if (mListener != null) {
                    mListener.onMyGroupsSelected();
                    mMyMediaView.setCompoundDrawablesWithIntrinsicBounds(0, OrangeHelper.allMyVideosBG(v.getContext()), 0, 0);
                    mMyGroupsView.setCompoundDrawablesWithIntrinsicBounds(0, OrangeHelper.allGroupsSelected(v.getContext()), 0, 0);
                }
                break;
            default:
                break;
        }
    }


    public synchronized void setSelection(Context context, boolean myGroups, boolean myVideos) {
        // Both views are assigned together in onCreateView, so checking one is enough to know the
        // other exists.
        if (mMyGroupsView != null) {
            mMyGroupsView.setCompoundDrawablesWithIntrinsicBounds(0, myGroups ? OrangeHelper.allGroupsSelected(context) : OrangeHelper.allGroupsBG(context), 0, 0);
            mMyMediaView.setCompoundDrawablesWithIntrinsicBounds(0, myVideos ? OrangeHelper.allMyVideosSelected(context) : OrangeHelper.allMyVideosBG(context), 0, 0);
           
        } else {
            // Views not created yet; remember the selection for onCreateView
        	mMyGroupsSelected = myGroups;
            mMyVideosSelected= myVideos;
        }
    }

    public void setListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    public interface OnTabSelectedListener {
        public void onMyGroupsSelected();
        public void onMyMediaSelected();
        public void onCameraSelected();
    }
}
