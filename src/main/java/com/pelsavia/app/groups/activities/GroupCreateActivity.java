package com.pelsavia.app.groups.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pelsavia.R;
import com.pelsavia.app.groups.fragments.GroupCreateFragment;
import com.pelsavia.api.Const;
import com.pelsavia.app.ui_framework.fragments.ManageFragment;
import com.pelsavia.utils.Util;

/**
 * Activity that starts the group create fragment.
 * <p/>
 * This container activity allows the group create fragment to be called
 * from multiple activities, by putting it inside itself.
 */
public class GroupCreateActivity extends FragmentActivity {

    private static final int LAYOUT = R.layout.create_group_activity;
    private static final int CONTAINER = R.id.create_group_container;

    public static final String EXTRA_MEDIA = "extra_media_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LAYOUT);

        GroupCreateFragment createFragment = new GroupCreateFragment();
        // setMedia is called only when the caller supplied EXTRA_MEDIA.
        if (getIntent().hasExtra(EXTRA_MEDIA))
            createFragment.setMedia(Util.getMediaArray(getIntent(), EXTRA_MEDIA));
        // The fragment gets this activity directly, so it can work inside this container whichever
        // screen started it.
        createFragment.setActivity(this);
        // Every onCreate builds a new fragment and places it in CONTAINER.
        ManageFragment.activity(this, CONTAINER).set(createFragment, Const.fragmentState.ADD);
    }
}
