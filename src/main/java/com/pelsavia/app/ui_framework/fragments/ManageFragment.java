/*
 * Wraps support-library fragment transactions that target one container: each set call builds a
 * transaction, optionally records a back-stack entry, applies the add, replace or remove mode, and
 * commits. remove and getStackCount use the manager saved by the most recent set call, so a set
 * call must come before them.
 */
package com.pelsavia.app.ui_framework.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pelsavia.api.Const;

import java.lang.ref.WeakReference;

/**
 * One shared instance. Each activity() call replaces the static activity and container used by all
 * later calls; the activity and its manager are held weakly, so a finished one is not kept alive.
 */
public class ManageFragment {
    private static ManageFragment sInstance = null;
    private WeakReference<FragmentManager> mManager;
    private static WeakReference<FragmentActivity> sFragmentActivity;
    private static int sContainer;

    private ManageFragment (){}

    /**
     * Replaces the activity and container on every call, even when the instance already exists.
     */
    public static ManageFragment activity(FragmentActivity fragmentActivity, int container){
        sFragmentActivity = new WeakReference<FragmentActivity>(fragmentActivity);
        sContainer = container;

        if(sInstance == null){
            sInstance = new ManageFragment();
        }
        return sInstance;
    }

    public void set(Fragment fragment, int mode){
        // The manager is read from the current activity on every call; get() returns null once the
        // activity has been collected.
        mManager = new WeakReference<FragmentManager>(sFragmentActivity.get().getSupportFragmentManager());
        FragmentTransaction transaction =  mManager.get().beginTransaction();
        mode(mode,transaction,fragment);
        transaction.commit();
    }

    public void set(Fragment fragment, int mode, String backStack){
        mManager = new WeakReference<FragmentManager>(sFragmentActivity.get().getSupportFragmentManager());
        FragmentTransaction transaction =  mManager.get().beginTransaction();
        // backStack names the entry; popping it reverses the whole transaction, including the mode
        // applied below.
        transaction.addToBackStack(backStack);
        mode(mode,transaction,fragment);
        transaction.commit();
    }

    public void remove() {
        // Removes whatever fragment is currently attached to sContainer in the manager from the
        // last set call.
        mManager.get().beginTransaction().remove(mManager.get().findFragmentById(sContainer)).commit();
    }

    public int getStackCount(){
        return mManager.get().getBackStackEntryCount();
    }

    /**
     * A mode value not listed here adds no operation, so the commit is an empty transaction.
     */
    private void mode(int mode, FragmentTransaction transaction, Fragment fragment){
        switch (mode){
            case Const.fragmentState.ADD : transaction.add(sContainer, fragment);
                break;
            case Const.fragmentState.REPLACE : transaction.replace(sContainer, fragment);
                break;
            case Const.fragmentState.REMOVE : transaction.remove(fragment);
                break;
        }
    }
}
