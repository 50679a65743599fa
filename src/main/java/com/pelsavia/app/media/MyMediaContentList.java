/*
 * Holds media state shared across the app in one lazily created instance: the media list with a
 * string-keyed index map, usage and video/picture totals, and assorted flags and grid coordinates.
 * Callers read and write the public fields directly; MediaListGridAdapter reads the three totals
 * when it is constructed.
 */
package com.pelsavia.app.media;

import android.annotation.TargetApi;
import android.os.Build;

import com.pelsavia.api.models.Media;
import com.pelsavia.utils.MediaDate;

import java.util.ArrayList;
import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class MyMediaContentList {
    private static MyMediaContentList myMediaContentList;
    public ArrayList<Media> mMediaList = new ArrayList<Media>();
    public HashMap <String, Integer> mediasIndex = new HashMap<String, Integer>();

    public int mTotalUsage = 0;
    public int mTotalVideos = 0;
    public int mTotalPictures = 0;

    public int position = 0;
    public Boolean doRefresh = false;

    public boolean isReachedLimit = false;
    public boolean isPlaying = false;

    public int gridX = 0;
    public int gridY = 0;

    public ArrayList<MediaDate> mediaDates = new ArrayList<MediaDate>();
    public boolean isToastAfterBuy = false;

    private MyMediaContentList(){

    }

    /**
     * The instance is created on the first call and reused afterwards, so every caller sees the
     * same fields.
     */
    public static MyMediaContentList getInstance(){
        if(myMediaContentList == null) {
            myMediaContentList = new MyMediaContentList();
        }

        return  myMediaContentList;
    }

}
