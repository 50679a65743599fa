/*
 * Makes thumbnails from video frames, uploads one as the broadcast's image, then posts the
 * broadcast to Facebook. Callers pass each frame's timestamp to needToCreateThumb and call
 * createThumb when it returns true. Before THUMB_TIMESTAMP the first thumbnail is replaced at most
 * every THUMB_INTERVAL; after it, a single second thumbnail is kept. uploadThumb prefers the
 * second thumbnail and falls back to the first.
 */
package com.pelsavia.app.camera.ffmpeg;

import android.content.Context;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.Const;
import com.pelsavia.app.camera.VideoProfile;
import com.pelsavia.upload.MediaHelper;
import com.pelsavia.utils.FacebookUtil;
import com.pelsavia.utils.Helper;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.bytedeco.javacpp.opencv_core;
import org.bytedeco.javacpp.opencv_highgui;
import org.bytedeco.javacpp.opencv_imgproc;

public class ThumbCreator
{
	public static final int THUMB_INTERVAL = 500;
	public static final int THUMB_TIMESTAMP = 2000;
	private VideoProfile mVideoProfile;
	private Context mContext;
	private String mVideoId;
	private String mFirstThumbPath;
	private String mSecondThumbPath;
	private long mLastThumbTaken;
	private boolean mPostedToFacebook;

	public ThumbCreator(Context context, VideoProfile videoProfile, String videoId)
	{
		mContext = context;
		mVideoProfile = videoProfile;
		mVideoId = videoId;
	}

	public String createThumb(opencv_core.IplImage picture, long timestamp)
	{
		// The thumbnail takes the picture's shape: frames the uploader turned upright are portrait.
		boolean portrait = picture.height() > picture.width();
		// A frame 480 wide and 640 high is portrait, so its thumbnail is thumbHeight wide and
		// thumbWidth high.
		opencv_core.IplImage thumb = opencv_core.IplImage.create(portrait ? mVideoProfile.thumbHeight : mVideoProfile.thumbWidth,
				portrait ? mVideoProfile.thumbWidth : mVideoProfile.thumbHeight, picture.depth(),
				picture.nChannels());
		opencv_imgproc.cvResize(picture, thumb, opencv_imgproc.CV_INTER_LINEAR);
		try
		{
			String thumbnailPath = MediaHelper.getNewImagePath(mContext);

			File thumbFile = new File(thumbnailPath);
			// Paths are recorded only when a new file was created; an existing file or an
			// IOException leaves the previous thumbnail in place.
			boolean isFileCreated = thumbFile.createNewFile();
			if (isFileCreated) {
				opencv_highgui.cvSaveImage(thumbnailPath, thumb);
				if (timestamp < THUMB_TIMESTAMP)
				{
					mFirstThumbPath = thumbnailPath;
					mLastThumbTaken = timestamp;
				} else
				{
					mSecondThumbPath = thumbnailPath;
				}
			}
		} catch (IOException e1)
		{
			e1.printStackTrace();
		}
		// The path is kept in the fields; the return value is always null.
		return null;
	}

	public boolean needToCreateThumb(long timestamp)
	{
		boolean needToCreate = false;
		// Example: with the first thumbnail taken at 600, a query at 1200 gives 1200 - 600 = 600 >
		// 500, so a new one is due; at 1000 it is not.
		if (timestamp < THUMB_TIMESTAMP)
		{
			if (mFirstThumbPath == null
					|| (timestamp - mLastThumbTaken) > THUMB_INTERVAL)
			{
				needToCreate = true;
			}
		} else
		{
			needToCreate = mSecondThumbPath == null;
		}
		return needToCreate;
	}

	public void uploadThumbAsync()
	{
		new Thread(new Runnable() {

			@Override
			public void run() {
				uploadThumb();
			}
		}).start();

	}

	public void uploadThumb()
    {
		if (mSecondThumbPath != null || mFirstThumbPath != null)
		{
			String imagePath = mSecondThumbPath == null ? mFirstThumbPath : mSecondThumbPath;
			try {

				String uploadThumbUrl = Const.Url.pelsaviaGetUploadThumbUrl(mContext) + "?imgid=" + mVideoId;
				Timer facebookTimer = new Timer();
				// If the upload is still blocking after 15000 ms, the timer posts anyway; if the
				// upload throws IOException, the timer is never cancelled and still posts.
				facebookTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						postToFacebook();
					}
				},  15000);
				ApiConnect.getInstance().upload(imagePath,
						"thumb", uploadThumbUrl, "image/jpeg", true);
				facebookTimer.cancel();
				postToFacebook();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Setting the flag under this object's lock makes the post happen once, even when both the
	 * timer and the upload path call it.
	 */
	private synchronized void postToFacebook()
	{
		if (!mPostedToFacebook)
		{
			if (Helper.getInstance().facebookPageId > 0){
				FacebookUtil.getInstance().postOnFacebookPage(mContext, mVideoId, Helper.getInstance().facebookPageId);
			}
			else {
				FacebookUtil.getInstance().postOnFacebook(mContext, mVideoId);
			}
			mPostedToFacebook = true;
		}
	}
}
