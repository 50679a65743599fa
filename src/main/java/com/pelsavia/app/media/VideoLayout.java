/*
 * Shows one list item's video inline: it binds a VideoPlayer to a SurfaceView, switches the
 * thumbnail, play icon, progress spinner, seek bar and pause button as the player reports
 * preparing, playing, position and stopped, and moves playback into a VideoFullScreenDialog on a
 * button tap or a turn to landscape. Before anything else, one of the onCreate overloads must run,
 * because it sets the player and looks up every view field. After that, onPlayClicked starts
 * playback and the player's callbacks drive the views. MainActivity's orientation callback decides
 * when to open or close full screen. The flag mIsFullScreen decides whether this layout or the
 * dialog owns the player's listener and display.
 */
package com.pelsavia.app.media;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.pelsavia.R;
import com.pelsavia.api.models.Broadcast;
import com.pelsavia.api.models.Feed;
import com.pelsavia.api.models.Media;
import com.pelsavia.api.requests.WatchVideoRequest;
import com.pelsavia.app.main.activities.MainActivity;
import com.pelsavia.app.media.full_screen.VideoFullScreenDialog;

public class VideoLayout extends FrameLayout implements SurfaceHolder.Callback, VideoPlayer.VideoPlayerListener,
        MainActivity.OrientationChangedListener{
    public static final String TAG = "VideoLayout";
    /**
     * Set each time full screen is opened. onCreate and onOrientationChanged read it only while
     * mIsFullScreen is true.
     */
    private VideoFullScreenDialog mVideoFullScreenDialog;
    private boolean mIsFullScreen;
    private SurfaceHolder mSurfaceHolder;
    private ImageView mPauseButton;
    private ImageView mFullscreenButton;
    private SeekBar mSeekBar;
    private ProgressBar mVideoPreparingProgressBar;
    private View mThumb;
    private ImageView mPlay;
    private View mVideoContainer;
    private View mVideoControlPanel;
    private SurfaceView mVideoSurface;
    /**
     * Starts at 0, which matches neither the portrait nor the landscape constant, until the first
     * orientation callback stores a real value.
     */
    private int mLastOrientation;

    private VideoStateListener mVideoStateListener;
    private VideoPlayer mVideoPlayer;
    private Context mContext;
    /**
     * Stays -1 until an onCreate overload or setPosition sets it. The dialog's dismiss handler
     * passes it back into onCreate.
     */
    private int mPosition = -1;
    /**
     * Captured on each play click. Only a video started in portrait is sent to full screen
     * automatically when the device turns to landscape.
     */
    private boolean mIsStartedAsPortrait;
    private boolean mIsFullScreenInLandscape;
    /**
     * Only stored and returned here. Nothing in this class reads it.
     */
    private boolean mIsMediaOwner;

    /**
     * The existing player is kept only while it is playing or preparing and still bound to this
     * same Feed object (compared by reference). For example, rebinding the row that is already
     * playing keeps its playback, while a different feed or an idle player gets a new player. The
     * play icon and thumbnail are looked up in the parent view, so this layout must already be
     * attached to a parent that holds them.
     */
    public void onCreate(int position, Feed feed, VideoStateListener videoStateListener){
        this.mPosition = position;
        this.mVideoStateListener = videoStateListener;
        if (mIsFullScreen){
            // In full screen the dialog's player is adopted as is. Its listener and display are
            // left alone, because they point at the dialog.
            this.mVideoPlayer = mVideoFullScreenDialog.getVideoPlayer();
        } else if (mVideoPlayer == null || ((!mVideoPlayer.isPlaying() && !mVideoPlayer.isPreparing())
                || feed != mVideoPlayer.getFeed())){
            // The listener is cleared before stopping, so anything the old player reports while
            // stopping no longer reaches this layout.
            if (mVideoPlayer != null){
                this.mVideoPlayer.setListener(null);
                this.mVideoPlayer.stop();
            }
            mVideoPlayer = new VideoPlayer(feed, mContext);
        }

        mPlay = (ImageView)((View)this.getParent()).findViewById(R.id.playIv);
        mPauseButton = (ImageView) findViewById(R.id.video_pause);
        mFullscreenButton = (ImageView) findViewById(R.id.video_fullscreen);
        mSeekBar = (SeekBar) findViewById(R.id.video_progress);
        mVideoPreparingProgressBar = (ProgressBar) findViewById(R.id.videoProgressBar);
        mThumb = ((View)getParent()).findViewById(R.id.thumbIv);
        mVideoContainer = findViewById(R.id.video_underlay);
        mVideoControlPanel = findViewById(R.id.video_panel);
        mVideoSurface = (SurfaceView) findViewById(R.id.video_surface);


        mSurfaceHolder = mVideoSurface.getHolder();
        if (!mIsFullScreen){
            mVideoPlayer.setListener(this);
            mVideoPlayer.setDisplay(mSurfaceHolder);
        }


    }

    /**
     * Same reuse rule as the feed overload, keyed on the Broadcast reference. This overload leaves
     * mVideoStateListener as it was, so an earlier listener keeps receiving state changes.
     */
    public void onCreate(int position, Broadcast broadcast){
        this.mPosition = position;
        if (mIsFullScreen){
            this.mVideoPlayer = mVideoFullScreenDialog.getVideoPlayer();
        } else if (mVideoPlayer == null || ((!mVideoPlayer.isPlaying() && !mVideoPlayer.isPreparing())
                || broadcast != mVideoPlayer.getBroadcast())){
            if (mVideoPlayer != null){
                this.mVideoPlayer.setListener(null);
                this.mVideoPlayer.stop();
            }
            mVideoPlayer = new VideoPlayer(broadcast, mContext);
        }

        mPlay = (ImageView)((View)this.getParent()).findViewById(R.id.playIv);
        mPauseButton = (ImageView) findViewById(R.id.video_pause);
        mFullscreenButton = (ImageView) findViewById(R.id.video_fullscreen);
        mSeekBar = (SeekBar) findViewById(R.id.video_progress);
        mVideoPreparingProgressBar = (ProgressBar) findViewById(R.id.videoProgressBar);
        mThumb = ((View)getParent()).findViewById(R.id.thumbIv);
        mVideoContainer = findViewById(R.id.video_underlay);
        mVideoControlPanel = findViewById(R.id.video_panel);
        mVideoSurface = (SurfaceView) findViewById(R.id.video_surface);


        mSurfaceHolder = mVideoSurface.getHolder();
        if (!mIsFullScreen){
            mVideoPlayer.setListener(this);
            mVideoPlayer.setDisplay(mSurfaceHolder);
        }


    }

    /**
     * Same as the broadcast overload, but it also replaces the state listener. The dialog's
     * dismiss handler uses it for broadcast-only players.
     */
    public void onCreate(int position, Broadcast broadcast, VideoStateListener videoStateListener){
        this.mPosition = position;
        this.mVideoStateListener = videoStateListener;
        if (mIsFullScreen){
            this.mVideoPlayer = mVideoFullScreenDialog.getVideoPlayer();
        } else if (mVideoPlayer == null || ((!mVideoPlayer.isPlaying() && !mVideoPlayer.isPreparing())
                || broadcast != mVideoPlayer.getBroadcast())){
            if (mVideoPlayer != null){
                this.mVideoPlayer.setListener(null);
                this.mVideoPlayer.stop();
            }
            mVideoPlayer = new VideoPlayer(broadcast, mContext);
        }

        mPlay = (ImageView)((View)this.getParent()).findViewById(R.id.playIv);
        mPauseButton = (ImageView) findViewById(R.id.video_pause);
        mFullscreenButton = (ImageView) findViewById(R.id.video_fullscreen);
        mSeekBar = (SeekBar) findViewById(R.id.video_progress);
        mVideoPreparingProgressBar = (ProgressBar) findViewById(R.id.videoProgressBar);
        mThumb = ((View)getParent()).findViewById(R.id.thumbIv);
        mVideoContainer = findViewById(R.id.video_underlay);
        mVideoControlPanel = findViewById(R.id.video_panel);
        mVideoSurface = (SurfaceView) findViewById(R.id.video_surface);


        mSurfaceHolder = mVideoSurface.getHolder();
        if (!mIsFullScreen){
            mVideoPlayer.setListener(this);
            mVideoPlayer.setDisplay(mSurfaceHolder);
        }

    }
    /**
     * Unlike the other overloads, this one replaces mContext before a new player might be built.
     * That context then also serves later watch requests and full-screen dialogs.
     */
    public void onCreate(Context context, int position, Broadcast broadcast){
        this.mPosition = position;
        this.mContext = context;
        if (mIsFullScreen){
            this.mVideoPlayer = mVideoFullScreenDialog.getVideoPlayer();
        } else if (mVideoPlayer == null || ((!mVideoPlayer.isPlaying() && !mVideoPlayer.isPreparing())
                || broadcast != mVideoPlayer.getBroadcast())){
            if (mVideoPlayer != null){
                this.mVideoPlayer.setListener(null);
                this.mVideoPlayer.stop();
            }
            mVideoPlayer = new VideoPlayer(broadcast, mContext);
        }

        mPlay = (ImageView)((View)this.getParent()).findViewById(R.id.playIv);
        mPauseButton = (ImageView) findViewById(R.id.video_pause);
        mFullscreenButton = (ImageView) findViewById(R.id.video_fullscreen);
        mSeekBar = (SeekBar) findViewById(R.id.video_progress);
        mVideoPreparingProgressBar = (ProgressBar) findViewById(R.id.videoProgressBar);
        mThumb = ((View)getParent()).findViewById(R.id.thumbIv);
        mVideoContainer = findViewById(R.id.video_underlay);
        mVideoControlPanel = findViewById(R.id.video_panel);
        mVideoSurface = (SurfaceView) findViewById(R.id.video_surface);


        mSurfaceHolder = mVideoSurface.getHolder();
        if (!mIsFullScreen){
            mVideoPlayer.setListener(this);
            mVideoPlayer.setDisplay(mSurfaceHolder);
        }


    }

    /**
     * Media variant of the same reuse-or-replace rule. It compares the player's Media reference.
     */
    public void onCreate(int position, Media media, VideoStateListener videoStateListener){
        this.mPosition = position;
        this.mVideoStateListener = videoStateListener;
        if (mIsFullScreen){
            this.mVideoPlayer = mVideoFullScreenDialog.getVideoPlayer();
        } else if (mVideoPlayer == null || ((!mVideoPlayer.isPlaying() && !mVideoPlayer.isPreparing())
                || media != mVideoPlayer.getMedia())){
            if (mVideoPlayer != null){
                this.mVideoPlayer.setListener(null);
                this.mVideoPlayer.stop();
            }
            mVideoPlayer = new VideoPlayer(media, mContext);
        }

        mPlay = (ImageView)((View)this.getParent()).findViewById(R.id.playIv);
        mPauseButton = (ImageView) findViewById(R.id.video_pause);
        mFullscreenButton = (ImageView) findViewById(R.id.video_fullscreen);
        mSeekBar = (SeekBar) findViewById(R.id.video_progress);
        mVideoPreparingProgressBar = (ProgressBar) findViewById(R.id.videoProgressBar);
        mThumb = ((View)getParent()).findViewById(R.id.thumbIv);
        mVideoContainer = findViewById(R.id.video_underlay);
        mVideoControlPanel = findViewById(R.id.video_panel);
        mVideoSurface = (SurfaceView) findViewById(R.id.video_surface);


        mSurfaceHolder = mVideoSurface.getHolder();
        if (!mIsFullScreen){
            mVideoPlayer.setListener(this);
            mVideoPlayer.setDisplay(mSurfaceHolder);
        }


    }

    /**
     * The constructor context is kept in mContext because new players, watch requests and the
     * full-screen dialog are all built from it.
     */
    public VideoLayout(Context context) {
        super(context);
        this.mContext = context;
    }

    public VideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public VideoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    // Functions:

    public void onPlayClicked() {
        mIsStartedAsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // A watch request is sent on every click, including resumes, with the broadcast's or the
        // feed's bid. A media item (My Media, group media) is no broadcast and sends none.
        if (mVideoPlayer.getBroadcast() != null) {
            new WatchVideoRequest(mContext, mVideoPlayer.getBroadcast().getBid(), new WatchVideoRequest.OnCompleteListener() {
                @Override
                public void onComplete() {
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (mVideoPlayer.getFeed() != null) {
            new WatchVideoRequest(mContext, mVideoPlayer.getFeed().actObj.getBid(), new WatchVideoRequest.OnCompleteListener() {
                @Override
                public void onComplete() {
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // A player that is already running is only resumed. Otherwise the surface is painted black
        // before play, and onVideoPlaying turns it transparent again once frames arrive.
        if (mVideoPlayer.isPlaying()){
            mVideoPlayer.resume();
        } else {
            mVideoSurface.setBackgroundColor(Color.BLACK);
            mVideoPlayer.play();

        }
    }

    /**
     * The mIsFullScreen guard and the synchronized lock keep a second tap or rotation from opening
     * a second dialog over the first. The argument is true only on the rotation path in
     * onOrientationChanged, and false from the full-screen buttons.
     */
    private synchronized void onFullScreenClicked(final boolean shouldPlayAfterDismissed){
        if (!mIsFullScreen){
            mIsFullScreen = true;
            // The dialog receives the same player instance, so playback carries on rather than
            // restarting.
            mVideoFullScreenDialog = new VideoFullScreenDialog(mContext, mVideoPlayer, shouldPlayAfterDismissed);
            mVideoFullScreenDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    mIsFullScreen = false;
                    // When entered by rotation, the same player keeps going and is pointed back at
                    // this surface. Otherwise onCreate runs again with mIsFullScreen now false,
                    // for the player's feed, media item or broadcast, which rebinds the views and
                    // reuses or replaces the player.
                    if (shouldPlayAfterDismissed){
                        mVideoPlayer.setListener(VideoLayout.this);
                        mVideoPlayer.setDisplay(mSurfaceHolder);
                    } else if (mVideoPlayer.getFeed() != null) {
                        onCreate(mPosition, mVideoPlayer.getFeed(), mVideoStateListener);
                    } else if (mVideoPlayer.getMedia() != null) {
                        onCreate(mPosition, mVideoPlayer.getMedia(), mVideoStateListener);
                    } else {
                        onCreate(mPosition, mVideoPlayer.getBroadcast(), mVideoStateListener);
                    }
                }
            });
            mVideoFullScreenDialog.show();
        }
    }


    /**
     * These surface callbacks only log. onVideoPreparing registers them and onVideoStopped removes
     * them.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged called");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed called");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated called");
    }

    /**
     * The button shows the action a tap would take: the play image while paused, the pause image
     * while running.
     */
    private void togglePause() {
        if (!mVideoPlayer.isPaused()){
            mVideoPlayer.pause();
            mPauseButton.setImageResource(R.drawable.play);

        } else {
            mVideoPlayer.resume();
            mPauseButton.setImageResource(R.drawable.full_screen_pause);
        }
    }

    @Override
    public void onPositionChanged(int percentage) {
        // The player's percentage is used directly as seek-bar progress, and seek gets the bar's
        // progress back. The two scales must therefore match.
        mSeekBar.setProgress(percentage);
    }

    @Override
    public void onVideoPreparing() {

        // Only full screen is enabled while preparing. The pause button, seek bar and underlay
        // lose their handlers until onVideoPlaying attaches them.
        mFullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onFullScreenClicked(false);
            }
        });

        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mVideoPreparingProgressBar.setVisibility(View.VISIBLE);
        mVideoControlPanel.setVisibility(View.INVISIBLE);
        mSeekBar.setProgress(0);
        // The play icon is first made invisible and then set to GONE a few lines below, so it ends
        // up taking no space.
        mPlay.setVisibility(View.INVISIBLE);
        mPauseButton.setOnClickListener(null);
        mSeekBar.setOnSeekBarChangeListener(null);
        mPauseButton.setImageResource(R.drawable.full_screen_pause);
        mThumb.setVisibility(View.GONE);
        mPlay.setVisibility(View.GONE);
        mVideoContainer.setVisibility(View.VISIBLE);
        mVideoContainer.setOnClickListener(null);
        if (mVideoStateListener != null){

            // The state listener gets true for preparing as well as for playing, so a caller sees
            // the video as active from the first callback.
            mVideoStateListener.onVideoStateChanged(this, true);
        }


    }

    @Override
    public void onVideoPlaying() {
        mVideoSurface.setBackgroundColor(Color.TRANSPARENT);
        mVideoPreparingProgressBar.setVisibility(View.INVISIBLE);
        mPauseButton.setImageResource(R.drawable.full_screen_pause);
        mPlay.setVisibility(View.INVISIBLE);
        mThumb.setVisibility(View.GONE);
        mPlay.setVisibility(View.GONE);
        mVideoContainer.setVisibility(View.VISIBLE);
        mVideoControlPanel.setVisibility(View.INVISIBLE);
        // All handlers are attached again on each playing callback. This restores them after
        // onVideoPreparing or onVideoStopped cleared them.
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePause();
            }
        });

        mFullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onFullScreenClicked(false);
            }
        });

        mVideoSurface.setOnClickListener(new OnClickListener() {
            private boolean isShown = false;

            @Override
            public void onClick(View v) {
                // A surface tap toggles pause only while the player reports playing. Taps on an
                // idle player do nothing.
                if (!mVideoPlayer.isPlaying()) {
                    // do nothing
                } else {
                    if (mVideoPlayer.isPaused()){
                        mVideoPlayer.resume();
                    } else {
                        mVideoPlayer.pause();
                    }
                }
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. Progress set by onPositionChanged also fires this
                // callback, with fromUser false, and must not seek back into the player.
                if (fromUser) {
                    mVideoPlayer.seek(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The icon is chosen from the player's state, so a paused player handed back from the
        // dialog still shows play.
        if (mVideoPlayer.isPaused()){
            mPauseButton.setImageResource(R.drawable.play);
        } else {
            mPauseButton.setImageResource(R.drawable.full_screen_pause);
        }
        if (mVideoStateListener != null){
            mVideoStateListener.onVideoStateChanged(this, true);
        }
        // Re-applies the last known orientation. For example, if the device is already in
        // landscape when playback starts from a portrait click, full screen opens now rather than
        // waiting for the next rotation.
        onOrientationChanged(mLastOrientation);
    }

    @Override
    public void onVideoStopped() {
        // A stop also ends any full-screen state, so the next onCreate builds inline bindings
        // instead of asking a dialog for its player.
        mIsFullScreen = false;
        mPauseButton.setOnClickListener(null);
        mFullscreenButton.setOnClickListener(null);
        mSeekBar.setOnSeekBarChangeListener(null);
        mVideoControlPanel.setVisibility(View.INVISIBLE);
        mPlay.setVisibility(View.VISIBLE);
        mVideoPreparingProgressBar.setVisibility(View.VISIBLE);
        mSeekBar.setProgress(0);
        mSurfaceHolder.removeCallback(this);
        mPauseButton.setImageResource(R.drawable.full_screen_pause);
        mThumb.setVisibility(View.VISIBLE);
        mPlay.setVisibility(View.VISIBLE);
        mVideoContainer.setVisibility(View.INVISIBLE  );
        mVideoContainer.setOnClickListener(null);
        // Only in the stopped state is the play icon wired to onPlayClicked, so a fresh tap sends
        // a new watch request and starts again.
        mPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayClicked();
            }
        });

        if (mVideoStateListener != null){
            // False is sent only from here. Preparing and playing both report true.
            mVideoStateListener.onVideoStateChanged(this, false);
        }
    }

    @Override
    public void onOrientationChanged(int newOrientation) {
        // Case one opens full screen from inline playback. For example, the user taps play in
        // portrait (mIsStartedAsPortrait becomes true), the player is preparing, and the device
        // turns to ORIENTATION_LANDSCAPE: the dialog opens with shouldPlayAfterDismissed set to
        // true.
        if (!mIsFullScreen && mIsStartedAsPortrait && (mVideoPlayer.isPlaying() ||
                mVideoPlayer.isPreparing()) && newOrientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            onFullScreenClicked(true);
            mIsFullScreenInLandscape = true;
        } else if (mIsFullScreen && mVideoFullScreenDialog.isDismissOnPortrait()) {
            mVideoPlayer.setListener(this);
            mVideoPlayer.setDisplay(mSurfaceHolder);
            mVideoFullScreenDialog.dismiss();
            mIsFullScreenInLandscape = false;
        } else {
            mIsFullScreenInLandscape = true;
        }
        // Stored in every case so that onVideoPlaying can replay it later.
        mLastOrientation = newOrientation;
    }

    // get/set:
    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public void stopVideo(){

        try {
            // Only an active player is stopped. An idle one is left untouched, so its listener
            // gets no stop callback.
            if (mVideoPlayer.isPlaying() || mVideoPlayer.isPreparing()){

                mVideoPlayer.stop();
            }
        } catch (Exception e){

        }
    }

    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    public boolean isFullScreenInLandscape(){
        return mIsFullScreenInLandscape;
    }
    
    
    /**
     * The getter and setter below only store and return this flag.
     */
    public boolean getIsMediaOwner(){
        return  mIsMediaOwner;
    }

    public void setmIsMediaOwner(boolean mIsMediaOwner) {
        this.mIsMediaOwner = mIsMediaOwner;
    }

    //Listeners:
    public interface VideoStateListener{
        /**
         * Callback invoked when the state of the video changes.
         *
         * @param videoLayout the {@link VideoLayout} that changed.
         * @param isPlaying whether the video is preparing or playing.
         */
        void onVideoStateChanged(VideoLayout videoLayout, boolean isPlaying);
    }
}
