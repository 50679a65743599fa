/*
 * Reads video, picture and bitrate settings from ApplicationSettings once, at construction. The
 * choice between HD and standard values is made on each call from the "preferences_hd_quality"
 * user setting, so a setting change takes effect without building a new instance. getCameraProfile
 * maps the current height to the nearest CamcorderProfile quality.
 */
package com.pelsavia.app.camera;

import android.content.Context;
import android.media.CamcorderProfile;

import com.pelsavia.settings.ApplicationSettings;
import com.pelsavia.settings.UserSettings;

public class CameraProperties
{
    /**
     * The constructor replaces these starting values. Only the two frame rates keep their initial
     * values, and mBitRateHD has none until the constructor sets it.
     */
    private int mVideoWidth = 768;
    private int mVideoHeight = 432;
    private int mVideoWidthHD = 1280;
    private int mVideoHeightHD = 720;

    private int mPictureWidth = 1080;
    private int mPictureHeight = 720;
    private int mThumbWidth = 320;
    private int mThumbHeight = 240;

    private int mBitRate = 1000000;
    private int mFrameRate = 24;
    private int mFrameRateHD = 30;

    private int mBitRateHD;

    public CameraProperties(Context context)
    {
        ApplicationSettings properties = ApplicationSettings.getInstance(context);
        mVideoHeight = properties.getVideoHeight();
        mVideoWidth = properties.getVideoWidth();

        mVideoHeightHD = properties.getVideoHeightHD();
        mVideoWidthHD = properties.getVideoWidthHD();

        // Thumbnails are a quarter of the picture size by integer division; 1080x720 gives
        // 270x180.
        mThumbHeight = properties.getPictureHeight() / 4;
        mThumbWidth = properties.getPictureWidth() / 4;

        mPictureHeight = properties.getPictureHeight();
        mPictureWidth = properties.getPictureWidth();

        mBitRate = properties.getVideoBitRate();
        mBitRateHD = properties.getVideoBitRate4g();
    }

    public int getVideoWidth(Context context)
    {
        return isHD(context)?mVideoWidthHD:mVideoWidth;
    }

    public int getVideoWidthHD(Context context)
    {
        return mVideoWidthHD;
    }

    public Boolean isHD(Context context)
    {
        // Boolean.valueOf(String) is true only for "true" in any case; a missing setting or any
        // other text gives false, which means standard quality.
        return Boolean.valueOf(UserSettings.getInstance().getSetting(context, "preferences_hd_quality"));
    }

    public int getVideoHeight(Context context)
    {
        return isHD(context)?mVideoHeightHD:mVideoHeight;
    }

    public int getVideoHeightHD(Context context)
    {
        return mVideoHeightHD;
    }

    public int getPictureWidth()
    {
        return mPictureWidth;
    }

    public int getPictureHeight()
    {
        return mPictureHeight;
    }

    public int getThumbWidth()
    {
        return mThumbWidth;
    }

    public int getThumbHeight()
    {
        return mThumbHeight;
    }

    /**
     * Returns the code paired with the table height closest to the current video height. On a tie
     * the earlier entry wins, so a height of 600 (120 from both 480 and 720) returns QUALITY_480P.
     */
    public int getCameraProfile(Context context)
    {
        int[][] profileValues = new int[][]{{480, CamcorderProfile.QUALITY_480P}, {720, CamcorderProfile.QUALITY_720P}, {1080, CamcorderProfile.QUALITY_1080P}};
        int min = Integer.MAX_VALUE;
        int profile = CamcorderProfile.QUALITY_480P;
        for(int[] value : profileValues)
        {
            // The height is read through getVideoHeight, so the HD setting decides which height is
            // matched.
            if(Math.abs(getVideoHeight(context) - value[0]) < min)
            {
                profile = value[1];
                min = Math.abs(getVideoHeight(context) - value[0]);
            }
        }

        return profile;
    }

    public int getBitRate(Context context)
    {
        // The stored setting is scaled by 1000; a setting of 1500 returns 1500000.
        return 1000*(isHD(context) ? mBitRateHD : mBitRate);
    }

    public int getFrameRate(Context context)
    {
        return isHD(context) ? mFrameRateHD : mFrameRate;
    }

}
