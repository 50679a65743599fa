/*
 * Holds one process-wide, mutable set of group media state: the media and picture lists, a group
 * id and title, usage, video and picture counts, a position and a refresh flag. All fields are
 * public, so callers read and write them directly on the one shared instance.
 */
package com.pelsavia.app.groups.Helpers;

import android.annotation.TargetApi;
import android.os.Build;

import com.pelsavia.api.models.Media;

import java.util.ArrayList;

/**
 * Singleton class
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class GroupMediaContentList {

    private static GroupMediaContentList myMediaContentList;
    public ArrayList<Media> mMediaList;
    public ArrayList<Media> mPicturesList;
    public int groupId;
    public String mTitle;
    public int mTotalUsage;
    public int mTotalVideos;
    public int mTotalPictures;
    public int position;
    public Boolean doRefresh;
    public int imagesInsideArr;

    /**
     * Lists start empty and the counters and flags start at zero or false; groupId and mTitle keep
     * their defaults of 0 and null.
     */
    private GroupMediaContentList() {
        mMediaList = new ArrayList<>();
        mPicturesList = new ArrayList<>();
        mTotalUsage = 0;
        mTotalVideos = 0;
        mTotalPictures = 0;
        position = 0;
        doRefresh = false;
        imagesInsideArr = 0;

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static GroupMediaContentList getInstance() {
        if (myMediaContentList == null) {
            myMediaContentList = new GroupMediaContentList();
        }

        return myMediaContentList;
    }


}
