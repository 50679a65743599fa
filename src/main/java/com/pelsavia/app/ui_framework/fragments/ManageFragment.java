package com.pelsavia.app.ui_framework.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * One shared instance. Each activity() call replaces the static activity and container used by all
 * later calls.
 */
public class ManageFragment {
    private static ManageFragment sInstance = null;
    private FragmentManager mManager;
    private static FragmentActivity sFragmentActivity;
    private static int sContainer;

    private ManageFragment (){}

    public static ManageFragment activity(FragmentActivity fragmentActivity, int container){
        sFragmentActivity = fragmentActivity;
        sContainer = container;

        if(sInstance == null){
            sInstance = new ManageFragment();
        }
        return sInstance;
    }

    public void set(Fragment fragment, int mode){
        // The manager is fetched again on every set, so it follows the activity given to the last
        // activity() call.
        mManager = sFragmentActivity.getSupportFragmentManager();
        FragmentTransaction transaction =  mManager.beginTransaction();
        mode(mode,transaction,fragment);
        transaction.commit();
    }

    public void set(Fragment fragment, int mode, String backStack){
        mManager = sFragmentActivity.getSupportFragmentManager();
        FragmentTransaction transaction =  mManager.beginTransaction();
        transaction.addToBackStack(backStack);
        mode(mode,transaction,fragment);
        transaction.commit();
    }

    /**
     * Uses the manager stored by the last set call, so a set must come first.
     */
    public void remove() {
        mManager.beginTransaction().remove(mManager.findFragmentById(sContainer)).commit();
    }

    public int getStackCount(){
        return mManager.getBackStackEntryCount();
    }

    /**
     * 0 adds, 1 replaces and 2 removes the fragment. Any other mode commits an empty transaction.
     */
    private void mode(int mode, FragmentTransaction transaction, Fragment fragment){
        switch (mode){
            case 0 : transaction.add(sContainer, fragment);
                break;
            case 1 : transaction.replace(sContainer, fragment);
                break;
            case 2 : transaction.remove(fragment);
                break;
        }
    }
}
