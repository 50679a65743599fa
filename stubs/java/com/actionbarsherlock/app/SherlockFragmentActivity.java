// Small replacement for ActionBarSherlock 4.4 SherlockFragmentActivity (the served one reads FragmentActivity.mFragments, which support-v4 28 lacks): a FragmentActivity with getSupportActionBar().
package com.actionbarsherlock.app;

import android.support.v4.app.FragmentActivity;

public class SherlockFragmentActivity extends FragmentActivity {

    private ActionBar mActionBar;

    /** Call after setContentView, so the window's action bar exists. */
    public ActionBar getSupportActionBar() {
        if (mActionBar == null)
            mActionBar = new ActionBar(this);
        return mActionBar;
    }
}
