/*
 * Drives the camera screen by turning each capture() call into a photo, a video start or a video
 * stop, according to mCaptureMode and whether a recorder is running. Videos go to one of two
 * recorders: a Recorder that writes a file, or, when mFacebookLive is set, a VideoRecorder that is
 * fed raw preview frames through AsyncPreviewCallback. The order of calls matters: the
 * constructor, then onCreateInit, which builds the timer and the recorders, then init with the
 * preview, which every camera call needs, and finally destroy. While recording, the screen
 * orientation is locked and a VideoTimer updates the elapsed time. A normal stop waits 2000 ms and
 * is guarded by mDelayedStop, while a stop for going to the background happens at once.
 */
package com.pelsavia.app.camera;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.pelsavia.R;
import com.pelsavia.api.requests.LoginResult;
import com.pelsavia.app.camera.ffmpeg.AsyncRelease;
import com.pelsavia.app.camera.ffmpeg.VideoRecorder;
import com.pelsavia.app.camera.media_recorder.Recorder;
import com.pelsavia.app.main.CamraApplication;
import com.pelsavia.app.media.MyMediaContentList;
import com.pelsavia.settings.ApplicationSettings;
import com.pelsavia.settings.UserSettings;
import com.pelsavia.upload.MediaHelper;
import com.pelsavia.upload.PictureHelper;
import com.pelsavia.upload.VideoHelper;
import com.pelsavia.utils.ConnectionUtil;
import com.pelsavia.utils.FacebookUtil;
import com.pelsavia.utils.LocationUtil;

public class CameraLogic implements Recorder.RecorderStateListener
{
    /**
     * Values for mCaptureMode. The constructor starts in MODE_VIDEO, and toggleCaptureMode
     * switches between the two.
     */
    public final static int MODE_VIDEO = 0;
    public final static int MODE_PICTURE = 1;
    /**
     * Milliseconds before the maximum length at which the warning toast appears; with a maximum of
     * 120000 ms the warning shows at 90000 ms.
     */
    public static final int MAX_VIDEO_LENGTH_MESSAGE_THRESHOLD = 30000;
    private Context mContext;
    private CameraLogicActionListener mCameraView;
    private CameraPreview mPreview;
    private CameraProperties mProperties;
    private int mCaptureMode;
    private Recorder mVideoRecorder;
    private VideoTimer mVideoTimer;
    /**
     * Written by VideoTimer: start() resets it, so the warning shows at most once per recording.
     */
    private boolean mMessageShowed;
    private PowerManager.WakeLock mWakeLock;
    private FacebookUtil mFacebookUtil;
    private boolean mFacebookLive;
    private VideoRecorder mFacebookLiveRecorder;
    /**
     * True while a delayed stop is pending, so repeated stop requests during those 2000 ms are
     * ignored.
     */
    private boolean mDelayedStop;
    private final static String TAG = "CameraLogic";

    private void setCaptureMode(int newMode)
    {
        mCaptureMode = newMode;
        // The view receives true for video mode and false for picture mode.
        mCameraView.setCaptureMode(mCaptureMode == MODE_VIDEO);
    }

    public CameraLogic(Context context, CameraLogicActionListener activity)
    {
        mContext = context;
        mCameraView = activity;
        mProperties = new CameraProperties(mContext);

        mCaptureMode = MODE_VIDEO;
    }
    
    /**
     * Must run on a thread with a Looper, because VideoTimer creates a Handler bound to the
     * calling thread. Until this runs, mVideoRecorder is null and capture() does nothing.
     */
    public void onCreateInit(FacebookUtil facebook)
    {
    	mFacebookUtil = facebook;
    	
        mVideoTimer = new VideoTimer();
        mVideoRecorder = new Recorder(this);
        
        mFacebookLiveRecorder = new VideoRecorder(mContext, new VideoProfile(false, mContext, true));
        MediaHelper.validateFilesystem(mContext);
        // The live recorder is built and initialised in advance, so a live start only needs
        // start().
        mFacebookLiveRecorder.init(true);
        
        if (UserSettings.isFirstTimeOpen(mContext))
        {
            mCameraView.toggleShootingTooltip(true);
            UserSettings.isFirst = true;
        }
        mCameraView.toggleVideosTooltip(false);

        // For BLOCKED, SIM_CHANGED and DISABLED_SERVICE, any running recording is stopped (with
        // the usual 2000 ms delay) before the settings handler runs. OK skips the slow-connection
        // check while recording.
        mCameraView.registerToApplicationEvent(new CamraApplication.CamraApplicationListener()
        {
            @Override
            public void onLoadCompleted(LoginResult result)
            {
	            switch (result)
	            {
	                case BLOCKED:
	                    if (mVideoRecorder.isRecording())
	                    {
	                        stopVideo();
	                    }
	                    ApplicationSettings.onUserBlocked(mContext);
	                    break;
	                case SIM_CHANGED:
                        if (mVideoRecorder.isRecording()) {
                            stopVideo();
                        }
                        ApplicationSettings.onChangeSim(mContext);
	                    break;
	                case OK:
		                ApplicationSettings.getInstance(mContext).validateVersion(mContext);
                        if(!mVideoRecorder.isRecording()){
                            ApplicationSettings.checkSlowConnection(mContext);
                        }
	                    break;
	                case DISABLED_SERVICE:
                        if (mVideoRecorder.isRecording()) {
                            stopVideo();
                        }
		                ApplicationSettings.onUserDisabledService(mContext);
	                    break;
	            }
            }
        });
    }

    /**
     * Requires onCreateInit to have run first. The null check means repeated calls acquire the
     * wake lock only once; destroy releases it and sets it to null, so a later init acquires it
     * again.
     */
    public void init(CameraPreview preview)
    {
    	Log.v("Lion", "set priview");
        mPreview = preview;
        mPreview.toggleHD(false);
        LocationUtil.getInstance().startListen(mContext);
        
        if (mWakeLock == null)
        {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // A screen-bright wake lock keeps the screen on while the camera screen is active.
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
            mWakeLock.acquire();
        }

        ApplicationSettings.checkSlowConnection(mContext);
    }

    public void destroy()
    {
        LocationUtil.getInstance().stopListen();
        
        // The preview is stopped but kept, so init can be given a preview again later.
        if (mPreview != null)
        	mPreview.stopPreview();
			
        if (mWakeLock != null)
        {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    private boolean isLandscape()
    {
        return (mContext.getResources().getConfiguration().orientation == Configuration
                .ORIENTATION_LANDSCAPE);
    }
    
    public Camera getCamera()
    {
        // Unwraps SurfaceCamera to the platform Camera, so this needs init to have set mPreview.
        return mPreview.getCamera().getCamera();
    }

    /**
     * Updates the elapsed-time label every 500 ms on the handler thread that created it. It warns
     * once per recording near the maximum length and stops recording at the maximum.
     */
    private class VideoTimer implements Runnable
    {
        /**
         * Start time in uptimeMillis, the clock that every tick measures the elapsed time against.
         */
        private long mStopperTime;
        private Handler mCustomHandler;

        public VideoTimer()
        {
            mCustomHandler = new Handler();
        }

        public void start()
        {
            mStopperTime = SystemClock.uptimeMillis();
            mMessageShowed = false;
            mCustomHandler.postDelayed(this, 0);
        }

        public void stop()
        {
            mCustomHandler.removeCallbacks(this);
            mCameraView.setTimerText(mContext.getString(R.string.timer));
        }

        @Override
        public void run()
        {
            // For example, millis 125300 gives 125 seconds, then minutes 2 and seconds 5, shown as
            // "2:05".
            long millis = SystemClock.uptimeMillis() - mStopperTime;
            int seconds = (int) (millis / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;

            mCameraView.setTimerText(minutes + ":" + String.format("%02d", seconds));

            // The next tick is posted before the checks, so ticks continue until stop() removes
            // them; stopVideo, reached through onFinishVideo, calls that stop().
            mCustomHandler.postDelayed(this, 500);
            // The warning and the stop are exclusive branches, so on the tick that shows the
            // warning the stop check waits for the next tick 500 ms later. If the maximum length
            // is 30000 ms or less, the warning fires on the first tick.
            if (!mMessageShowed && millis >= ApplicationSettings.getInstance(mContext)
                    .getMaxVideoLength() - MAX_VIDEO_LENGTH_MESSAGE_THRESHOLD)
            {
                onCloseToFinishVideo();
                mMessageShowed = true;
            }
            else if (millis >= ApplicationSettings.getInstance(mContext).getMaxVideoLength())
            {
                onFinishVideo();
            }
        }
    }

    private void onCloseToFinishVideo()
    {
        Toast.makeText(mContext, mContext.getString(R.string.toast_video_too_long),
                Toast.LENGTH_LONG).show();
    }

    private void onFinishVideo()
    {
      stopVideo();
    }

    /**
     * Requires init to have been called. On the file path, a recorder that fails to start leads to
     * a (delayed) stop and an unlocked orientation, and the method returns before the timer starts
     * or shooting mode is shown.
     */
    private void startVideo()
    {
    	Log.v("Lion", "Start video");

    	if (mFacebookLive)
        {
    		Log.v("Lion", "video is facebook live");
    		
    		// The recorder is started before the frame callback is installed, so the first frames
    		// delivered already find a running recorder.
    		mFacebookLiveRecorder.start(isLandscape(), mPreview.getCameraOrientation(), true);
    		getCamera().setPreviewCallbackWithBuffer(new AsyncPreviewCallback());
        }
        else
        {
            String path = MediaHelper.getNewVideoPath(mContext);
            Log.v("video-path", path);
            mVideoRecorder.startRecording(mContext, path, mProperties, mPreview.getCamera(), mPreview, mPreview.getCameraOrientation(), false);
            
            if(!mVideoRecorder.isRecording())
            {
                stopVideo();
                mCameraView.setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                return;
            }
        }
        mVideoTimer.start();
        mCameraView.setShootingMode(true);
        
        // Locks the screen to its current orientation so that it cannot rotate mid-recording.
        // There are two tables: when getDefaultRotation is ROTATION_90, ROTATION_0 maps to
        // portrait; otherwise ROTATION_0 maps to landscape. Any other rotation value leaves the
        // orientation unchanged.
        if(mCameraView.getDefaultRotation() == Surface.ROTATION_90)
        {
	        switch (mCameraView.getRotation())
	        {
	        case Surface.ROTATION_0:
	        	mCameraView.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		        break;
	    	case Surface.ROTATION_90:
	    		mCameraView.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	            break;
	    	case Surface.ROTATION_180:
	    		mCameraView.setOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	            break;
	    	case Surface.ROTATION_270:
	    		mCameraView.setOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	            break;
	        }
        }
        else
        {
	        switch (mCameraView.getRotation())
	        {
	        case Surface.ROTATION_0:
	        	mCameraView.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		        break;
	    	case Surface.ROTATION_90:
	    		mCameraView.setOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	            break;
	    	case Surface.ROTATION_180:
	    		mCameraView.setOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	            break;
	    	case Surface.ROTATION_270:
	    		mCameraView.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	            break;
	        }
        }
    }

    /**
     * Ends the active recording, unlocks the orientation, leaves shooting mode, then prepares the
     * next recording. The live path rebuilds and initialises a fresh VideoRecorder. The file path
     * registers the finished file and then replaces the Recorder.
     */
    private void stopVideoSync(boolean isBackground)
    {
    	if (mFacebookLive)
        {
    		mFacebookLiveRecorder.stop();
    		// Both preview callback kinds are cleared, so no more frames reach the stopped live
    		// recorder.
    		getCamera().setPreviewCallback(null);
    		getCamera().setPreviewCallbackWithBuffer(null);
        }
        else
        {
            // isBackground selects the recorder's background stop instead of the normal stop.
            if(isBackground)
                mVideoRecorder.stopRecordingForBackground(isBackground);
            else
                mVideoRecorder.stopRecording(false);
        }

        mCameraView.setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        
        mCameraView.setShootingMode(false);
  
        if (mFacebookLive)
        {
            mFacebookLiveRecorder = new VideoRecorder(mContext, new VideoProfile(false, mContext, true));
            mFacebookLiveRecorder.init(true);
            
        	mFacebookLive = true;
        	mCameraView.resetFacebook(false);
        	mPreview.toggleHD(true);
        }
        else
        {
            // The path is read from the finished recorder before the next line replaces it;
            // reversing the order would lose the file.
            VideoHelper.createLocal(mContext, mVideoRecorder.getVideoPath(), new CameraProperties(mContext), isLandscape(), mPreview.getCameraOrientation());

            mVideoRecorder = new Recorder(this);
        }

        if (UserSettings.isFirstTimeOpen(mContext))
        {
        }

        if(UserSettings.isFirstTimeShooting(mContext))
        {
        }
        ApplicationSettings.checkSlowConnection(mContext);
    }
    
    /**
     * Resets the timer display at once, but the actual stop runs 2000 ms later on a Handler of the
     * calling thread, which therefore needs a Looper. The view shows the stop as pressed until
     * then. Being synchronized, together with mDelayedStop, means only the first of several quick
     * calls schedules a stop.
     */
    private synchronized void stopVideo()
    {
    	if (!mDelayedStop)
    	{
	    	mCameraView.setStopPressed(true);
	    	mDelayedStop = true;
	        mVideoTimer.stop();
	        
	        Handler handler = new Handler();
	        handler.postDelayed(new Runnable()
	        {
				@Override
				public void run()
				{
					stopVideoSync(false);
					
					mCameraView.setStopPressed(false);
					mDelayedStop = false;
				}
			}, 2000);
    	}
    }

    /**
     * The same guard as stopVideo, but it stops synchronously and uses the background stop. If a
     * delayed stop is already pending, this call does nothing and the pending stop still runs
     * later.
     */
    public void stopVideoForEnterBackground() {
        if (!mDelayedStop) {
            mCameraView.setStopPressed(true);
            mDelayedStop = true;
            mVideoTimer.stop();

            stopVideoSync(true);

            mCameraView.setStopPressed(false);
            mDelayedStop = false;
        }
    }

    /**
     * Saves the bitmap to a new image path through PictureHelper. After the first shot, the videos
     * tooltip is shown and the first-shooting flag is set so that this happens only once.
     */
    private void takePicture()
    {
        mCameraView.blink();
        mPreview.takePicture(new SurfaceCamera.PictureTakenListener()
        {
            @Override
            public void onPictureTaken(Bitmap data)
            {
                PictureHelper.createLocal(mContext, mProperties, MediaHelper.getNewImagePath
                        (mContext), data, isLandscape());

                if (UserSettings.isFirstTimeShooting(mContext))
                {
                    mCameraView.toggleVideosTooltip(true);
                    UserSettings.setFirstTimeShooting(mContext);
                }

            }
        });
    }

    /**
     * Acts as a toggle: if neither recorder is running, it starts a video or takes a picture
     * according to the mode; otherwise it stops the video. It does nothing before onCreateInit.
     * doRefresh is set on every press, and the filesystem check comes first, so a failed check
     * also blocks a stop.
     */
    public void capture(FrameLayout myMediaBtn)
    {
        if (mVideoRecorder != null)
        {
        	MyMediaContentList.getInstance().doRefresh = true;
        	
            if (!MediaHelper.validateFilesystem(mContext))
            {
                Toast.makeText(mContext, mContext.getString(R.string.toast_file_system_error), Toast.LENGTH_SHORT).show();
            }
            else if (!mVideoRecorder.isRecording() && !mFacebookLiveRecorder.isRecording())
            {
                if (mCaptureMode == MODE_VIDEO)
                {
                    // Only the live path needs a network connection; without one, nothing starts.
                    if (mFacebookLive && !ConnectionUtil.isNetworkConnected(mContext))
                    {
                        Toast.makeText(mContext, mContext.getString(R.string.facebook_need_connection), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                    	startVideo();
                    	
                        if (myMediaBtn != null)
                        {
                            myMediaBtn.setEnabled(true);
                            myMediaBtn.setVisibility(View.VISIBLE);
                        }
                    }
                }
                else
                {
                    takePicture();
                    
                    if (myMediaBtn != null)
                    {
                        myMediaBtn.setEnabled(true);
                        myMediaBtn.setVisibility(View.VISIBLE);
                     }
                    
                }
            }
            else
            {
            	Log.v("Lion", "Stop video");
            	stopVideo();
            }
        }
    }

    /**
     * Feeds camera preview frames to the live recorder using the buffered callback API: the camera
     * fills only buffers that have been queued, so after the first frame the next one arrives only
     * once the recorder hands the buffer back through releaseBuffer.
     */
    private class AsyncPreviewCallback implements Camera.PreviewCallback, AsyncRelease
    {
    	boolean isInitiated = false;
    	
    	private AsyncPreviewCallback()
    	{
    		getCamera().addCallbackBuffer(createVideoBuffer());
    	}
    	
		private byte[] createVideoBuffer()
		{
			VideoProfile profile = new VideoProfile(false, mContext, false);
	        
	        // Sized for a 12-bit-per-pixel YUV frame; for example 640x480 gives 640*480*3/2 =
	        // 460800 bytes.
	        return new byte[profile.height * profile.width * 3 / 2]; 
		}
    	
    	@Override
		public void releaseBuffer(byte[] bytesToRelease)
		{
			// The buffer is queued again only while a camera is present.
			if (getCamera() != null)
				getCamera().addCallbackBuffer(bytesToRelease);
		}

		public void onPreviewFrame(byte[] data, Camera camera)
		{
			// The thread priority is raised once, on the first frame, for the thread that delivers
			// frames.
			if(!isInitiated)
			{
				Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
				isInitiated = true;
			}
			
			mFacebookLiveRecorder.onVideoFrame(data, this);
		}
    }
    
    /**
     * The recorder state callbacks cause no action here.
     */
    @Override
    public void onStopped()
    {

    }

    @Override
    public void onError()
    {

    }

    @Override
    public void onStarted()
    {

    }

    public void switchCamera()
    {
        mPreview.switchCamera();
    }

    public void toggleFlash()
    {
        // Flash only toggles on the back camera. The view shows flash as on only for torch
        // mode.
        if (mPreview.getCamera().getCameraType() == Camera.CameraInfo.CAMERA_FACING_BACK)
        {
            // The view shows flash as on only when the new mode returned is torch.
            mCameraView.setFlashMode(mPreview.toggleFlash().equals(Camera.Parameters.FLASH_MODE_TORCH));
        }
    }

    public void toggleCaptureMode()
    {
        setCaptureMode(mCaptureMode == MODE_VIDEO ? MODE_PICTURE : MODE_VIDEO);
    }
    
    public void onFacebookLive(boolean checked)
	{
    	mFacebookLive = true;
	}

	/**
	 * True when either recorder reports recording; a null recorder counts as not recording.
	 */
	public boolean isRecording()
	{
		if (mVideoRecorder == null && mFacebookLiveRecorder == null)
			return false;
		
		boolean returnValue = false;
		
		if (mVideoRecorder != null && mVideoRecorder.isRecording())
			returnValue = true;
		else if (mFacebookLiveRecorder != null && mFacebookLiveRecorder.isRecording())
			returnValue = true;
		
		return returnValue;
	}
	
	public boolean isRecordingFacebook()
	{
		if (mFacebookLiveRecorder != null && mFacebookLiveRecorder.isRecording())
			return true;
		
		return false;
	}
    
    public int getCaptureMode()
    {
        return mCaptureMode;
    }
}
