// Small replacement for ActionBarSherlock 4.4 ActionBar (see SherlockFragmentActivity): the members MediaChooserActivity calls, over the framework action bar.
package com.actionbarsherlock.app;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Forwards to the activity's framework action bar. When the theme has none, the custom view is
 * only kept (getCustomView still returns it) and the other calls do nothing.
 */
public class ActionBar {

    public static final int DISPLAY_SHOW_HOME = android.app.ActionBar.DISPLAY_SHOW_HOME;
    public static final int DISPLAY_SHOW_TITLE = android.app.ActionBar.DISPLAY_SHOW_TITLE;
    public static final int DISPLAY_SHOW_CUSTOM = android.app.ActionBar.DISPLAY_SHOW_CUSTOM;

    private final Activity mActivity;
    /** null when the activity's theme has no action bar */
    private final android.app.ActionBar mActionBar;
    private View mCustomView;

    ActionBar(Activity activity) {
        mActivity = activity;
        mActionBar = activity.getActionBar();
    }

    public Context getThemedContext() {
        return mActionBar != null ? mActionBar.getThemedContext() : mActivity;
    }

    public void setDisplayOptions(int options, int mask) {
        if (mActionBar != null)
            mActionBar.setDisplayOptions(options, mask);
    }

    public void setCustomView(View view, LayoutParams layoutParams) {
        mCustomView = view;
        if (mActionBar != null)
            mActionBar.setCustomView(view, layoutParams);
    }

    public View getCustomView() {
        return mCustomView;
    }

    public static class LayoutParams extends android.app.ActionBar.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
