/*
 * Plays a VideoPlayer's video full screen in a dialog. It draws onto a SurfaceView that is
 * attached to the player once the surface exists, and sizes that view to fit the screen without
 * changing the video's aspect ratio. The dialog registers itself as the player's listener, so
 * player callbacks drive the play/pause icon, loading spinner and seek bar, and taps on those
 * controls drive the player. For a live broadcast it fetches the view count and comments at once,
 * then again every 7 seconds while isPlaying is set, and lets the user post comments.
 * onVideoStopped, onBackPressed and dismiss all clear isPlaying, which ends that polling.
 */
package com.pelsavia.app.media.full_screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelsavia.R;
import com.pelsavia.api.Const;
import com.pelsavia.api.models.Broadcast;
import com.pelsavia.api.models.BroadcastComment;
import com.pelsavia.api.models.Feed;
import com.pelsavia.api.requests.GetCommentsForBroadcast;
import com.pelsavia.api.requests.GetRealTimeBroadcastData;
import com.pelsavia.api.requests.PostCommentRequest;
import com.pelsavia.app.camera.CommentsAdapter;
import com.pelsavia.app.main.activities.SendToActivity;
import com.pelsavia.app.media.VideoPlayer;

import java.util.ArrayList;

/**
 * One instance gets both the surface lifecycle callbacks from its SurfaceHolder and the playback
 * events from the VideoPlayer.
 */
public class VideoFullScreenDialog extends Dialog implements SurfaceHolder.Callback, VideoPlayer.VideoPlayerListener {

    public static final String TAG = "FullScreenVideoDialog";

    /**
     * Copy of the player's paused state, refreshed only in onCreate and after each togglePause.
     * isPaused(), send and share read this copy rather than asking the player.
     */
    private boolean mIsPaused;
    /**
     * Holds the constructor's shouldPlayAfterDismissed flag and is read only through
     * isDismissOnPortrait.
     */
    private boolean mDismissOnPortrait;
    private SurfaceView mVideoSurface;
    private SurfaceHolder mSurfaceHolder;
    private Context mContext;
    private ImageView mPauseButton;
    private View mLoadingProgressBar;
    private SeekBar mSeekBar;
    private VideoPlayer mVideoPlayer;
    private View mBackground;
    private View mVideoControlPanel;
    private OrientationEventListener mOrientationEventListener;
    /**
     * Last configuration orientation seen, so the sensor listener resizes the surface only when
     * that value changes and not on every sensor tick.
     */
    private int previousOrientation;
    /**
     * Decides whether the menu view is shown in onCreate and animated on taps. It must be set with
     * setmIsMediaOwner before the dialog is first shown, because onCreate reads it then.
     */
    private boolean mIsMediaOwner;
    /**
     * Set only when a live item starts playing. Each polling runnable checks it before fetching
     * and scheduling its next run.
     */
    private boolean isPlaying;
    private TextView txtCurrentViews;
    private ListView listViewComments;
    /**
     * Size of the comment list last put into the list view. A fetch rebuilds the list only when it
     * returns a non-empty list of a different size.
     */
    private int commentsArraySize;
    private EditText writeComment;

    public VideoFullScreenDialog(Context context, final VideoPlayer videoPlayer,
                                 boolean shouldPlayAfterDismissed) {
        super(context, R.style.FullScreenDialog);
        mContext = context;
        mDismissOnPortrait =shouldPlayAfterDismissed;
        // Replaces the theme's window background with a transparent one.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mVideoPlayer = videoPlayer;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.dialog_video);
        // Reset so the first non-empty comment fetch after creation always fills the list.
        commentsArraySize = 0;
        // Keeps the screen awake while this dialog's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Seeded with the current value so sensor callbacks trigger a resize only after the
        // configuration orientation actually changes.
        previousOrientation = mContext.getResources().getConfiguration().orientation;
        // The sensor reports raw angle changes often. Comparing the configuration orientation
        // turns these into one resize per real orientation change.
        mOrientationEventListener = new OrientationEventListener(mContext, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                int currentOrientation = mContext.getResources().getConfiguration().orientation;
                if (currentOrientation != previousOrientation) {
                    previousOrientation = currentOrientation;
                    setSurfaceSize();
                }
            }
        };
        // Disabled again in dismiss.
        mOrientationEventListener.enable();

        mLoadingProgressBar = findViewById(R.id.loading_progress);
        mPauseButton = (ImageView)findViewById(R.id.video_pause);
        mSeekBar = (SeekBar)findViewById(R.id.video_progress);
        txtCurrentViews = (TextView) findViewById(R.id.txtCurrentViewsPlayer);
        listViewComments = (ListView) findViewById(R.id.listViewBroadcastComments);
        mVideoControlPanel = findViewById(R.id.video_panel);
        writeComment = (EditText) findViewById(R.id.editTextComment);
        mVideoSurface = (SurfaceView)findViewById(R.id.video_surface);
        mSurfaceHolder = mVideoSurface.getHolder();
        // The player is given the display only in surfaceCreated, because a SurfaceHolder cannot
        // be drawn to before its surface exists.
        mSurfaceHolder.addCallback(this);
        // Needed on old Android versions for media playback onto a SurfaceView; newer versions set
        // this type automatically.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mBackground = findViewById(R.id.background);
        final View menu = findViewById(R.id.menu);
        menu.setVisibility(getIsMediaOwner()? View.VISIBLE : View.GONE);
        // Tapping the video area slides the control panel out or back in, along with the menu when
        // the viewer owns the media.
        findViewById(R.id.surface_container).setOnClickListener(new View.OnClickListener() {
            // Starts true, which assumes the panel is visible when the dialog opens.
            private boolean isShown = true;
            @Override
            public void onClick(View v) {
                if (isShown) {
                    // On hide, visibility is set to GONE only when the animation ends, so the
                    // panel stays drawn while it slides out.
                    Animation panelAnim = AnimationUtils.loadAnimation(mContext, R.anim.slide_up_back);
                    panelAnim.setInterpolator(new DecelerateInterpolator());
                    panelAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mVideoControlPanel.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.slide_down_back);
                    anim.setInterpolator(new DecelerateInterpolator());
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            menu.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                    });
                    // Only the owner's menu is animated, because for other viewers the menu is
                    // already GONE.
                    if (getIsMediaOwner()) {
                        menu.startAnimation(anim);
                    }
                    mVideoControlPanel.startAnimation(panelAnim);
                }else{
                    // On show, visibility is set to VISIBLE when the animation starts, so the
                    // panel is drawn while it slides in.
                    Animation panelAnim = AnimationUtils.loadAnimation(mContext, R.anim.slide_up);
                    panelAnim.setInterpolator(new DecelerateInterpolator());
                    panelAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            mVideoControlPanel.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.slide_down);
                    anim.setInterpolator(new DecelerateInterpolator());
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            menu.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {}

                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                    });
                    if (getIsMediaOwner()) {
                        menu.startAnimation(anim);
                    }
                    mVideoControlPanel.startAnimation(panelAnim);

                }
                // Flips on every tap, whether or not the previous animation has finished.
                isShown = !isShown;
            }
        });
        mPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the player reports playing, the button pauses or resumes through
                // togglePause. Otherwise it calls play(), shows the pause icon and resets the seek
                // bar to 0.
                if (mVideoPlayer.isPlaying()) {
                    togglePause();
                } else {
                    mVideoPlayer.play();
                    mPauseButton.setImageResource(R.drawable.full_screen_pause);
                    mSeekBar.setProgress(0);
                }
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // onPositionChanged also fires this callback through setProgress, with fromUser
                // false. Without this check the player would seek to its own reported position.
                // The progress value goes to seek on the same scale that onPositionChanged writes.
                if (fromUser) {
                    mVideoPlayer.seek(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        // Takes over the player's state as it was when the dialog opened.
        mIsPaused = mVideoPlayer.isPaused();
        if(mVideoPlayer.getFeed() != null){
            String desc = mVideoPlayer.getFeed().actObj.getDescription();
            TextView txtDescription = (TextView) findViewById(R.id.picture_title);
            // A null description and the literal text "null" both show as an empty title.
            if (desc==null||desc.equals("null")){
                desc= "";
            }
            txtDescription.setText(desc);
        }else {
            TextView txtDescription = (TextView) findViewById(R.id.picture_title);
            txtDescription.setText("");
        }

        // INVISIBLE rather than GONE, so these views keep their layout space.
        findViewById(R.id.share).setVisibility(View.INVISIBLE);
        findViewById(R.id.sendTo).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Stops the player before the dialog closes. Clearing isPlaying ends any polling chain at
        // its next tick.
        mVideoPlayer.stop();
        isPlaying = false;
        super.onBackPressed();
    }

    @Override
    public void dismiss() {
        // Stops sensor callbacks, which would otherwise keep resizing the surface after the dialog
        // is gone, and the 7-second polling chains, however the dialog is left.
        mOrientationEventListener.disable();
        isPlaying = false;
        super.dismiss();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged called");
        // do nothing
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed called");

        // Shows the background view again while there is no surface to draw on.
        mBackground.setVisibility(View.VISIBLE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated called");

        // While paused, the background stays over the surface; togglePause hides it when playback
        // resumes.
        if (mVideoPlayer.isPaused()) {
        } else {
            mBackground.setVisibility(View.INVISIBLE);
        }
        // The listener is attached together with the display, so player events start updating this
        // dialog's views once there is a surface.
        mVideoPlayer.setListener(this);
        mVideoPlayer.setDisplay(mSurfaceHolder);
        setSurfaceSize();
    }

    @Override
    public void onVideoPreparing() {
        mLoadingProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onVideoPlaying() {
        // A live item is detected either through the feed's activity object or, when there is no
        // feed and no media, through the player's Broadcast. If neither is live, only the controls
        // below are updated.
        mLoadingProgressBar.setVisibility(View.INVISIBLE);
        if(mVideoPlayer.getFeed() != null){
            if(mVideoPlayer.getFeed().actObj.isLive()) {
                isPlaying = true;
                // Each call fetches at once and starts a 7-second chain that runs until isPlaying
                // is cleared.
                updateCurrentViewsWithoutTimer(mVideoPlayer.getFeed().actObj.getBid());
                updateCommentsWithoutTimer(mVideoPlayer.getFeed().actObj.getBid());
                // Shows the model's total until the first real-time fetch returns.
                txtCurrentViews.setText("Views: " + mVideoPlayer.getFeed().actObj.getTotalViews());
                txtCurrentViews.setVisibility(View.VISIBLE);
                writeComment.setVisibility(View.VISIBLE);
                writeComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        // Sends on the Search or Done action, or on an Enter key-down. Shift+Enter
                        // is not handled, and returning false passes it on to default handling.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH
                                || actionId == EditorInfo.IME_ACTION_DONE
                                || event != null && event.getAction() == KeyEvent.ACTION_DOWN
                                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            if (event == null || !event.isShiftPressed()) {
                                handled = true;
                                //handle enter here
                                String msg = writeComment.getText().toString();
                                // The field is cleared before the request is sent. The new comment
                                // appears only when a later comment fetch returns a list of a new
                                // size.
                                writeComment.setText("");
                                new PostCommentRequest(mContext, mVideoPlayer.getFeed().actObj.getBid(), msg).executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR);
                                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                // Toggles the soft keyboard, which normally closes it because it
                                // is open while typing.
                                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
                            }
                        }
                        return handled;
                    }
                });
            }
        } else if (mVideoPlayer.getMedia() == null) {
            // Same flow as the feed branch, but the id, live flag and view total come from the
            // player's Broadcast.
            if(mVideoPlayer.getBroadcast().isLive()){
                isPlaying = true;
                updateCurrentViewsWithoutTimer(mVideoPlayer.getBroadcast().getBid());
                updateCommentsWithoutTimer(mVideoPlayer.getBroadcast().getBid());
                txtCurrentViews.setText("Views: " + mVideoPlayer.getBroadcast().getTotalViews());
                txtCurrentViews.setVisibility(View.VISIBLE);
                writeComment.setVisibility(View.VISIBLE);
                writeComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_SEARCH
                                || actionId == EditorInfo.IME_ACTION_DONE
                                || event != null && event.getAction() == KeyEvent.ACTION_DOWN
                                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            if (event == null || !event.isShiftPressed()) {
                                handled = true;
                                //handle enter here
                                String msg = writeComment.getText().toString();
                                writeComment.setText("");
                                new PostCommentRequest(mContext, mVideoPlayer.getBroadcast().getBid(), msg).executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR);
                                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
                            }
                        }
                        return handled;
                    }
                });
            }
        }
        // When not paused, the surface is resized again from the player's current width and
        // height, and the background cover is removed.
        if (mVideoPlayer.isPaused()) {
            mPauseButton.setImageResource(R.drawable.play);
        } else {
            setSurfaceSize();
            mBackground.setVisibility(View.INVISIBLE);
            mPauseButton.setImageResource(R.drawable.full_screen_pause);
        }
    }

    @Override
    public void onVideoStopped() {
        // Clearing isPlaying ends both polling chains at their next tick.
        isPlaying = false;
        mPauseButton.setImageResource(R.drawable.play);
        mLoadingProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPositionChanged(int percentage) {
        // The percentage is written as the seek bar's progress, so the seek bar's max from the
        // layout sets the scale.
        mSeekBar.setProgress(percentage);
    }

    /**
     * Scales the video to the smaller of the two screen-to-video ratios, so it fits whole.
     * Example, 1080x1920 screen and 1280x720 video: horizontal 0.84 < vertical 2.67, so width=1080
     * and height=1080*720/1280=607. For a 720x1280 video on a 1920x1080 screen the horizontal
     * ratio is larger, so height=1080 and width=607.
     */
    private void setSurfaceSize() {
        FrameLayout.LayoutParams topLayoutParams = (FrameLayout.LayoutParams) mVideoSurface.getLayoutParams();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        boolean isVideoPortrait;

        float horizontalScale = displayMetrics.widthPixels / (float) mVideoPlayer.getWidth();
        float verticalScale = displayMetrics.heightPixels / (float) mVideoPlayer.getHeight();
        if (horizontalScale > verticalScale) {
            isVideoPortrait = true;
        } else {
            isVideoPortrait = false;
        }

        int width, height;
        if (isVideoPortrait) {
            height = displayMetrics.heightPixels;
            // The int cast truncates, so the scaled side can be up to one pixel short.
            width = (int) (height * ((float) mVideoPlayer.getWidth() / mVideoPlayer.getHeight()));
        } else {
            width = displayMetrics.widthPixels;
            height = (int) (width * ((float) mVideoPlayer.getHeight() / mVideoPlayer.getWidth()));
        }
        // Centered in the FrameLayout, so the unused space falls evenly on both sides.
        topLayoutParams.gravity = Gravity.CENTER;
        topLayoutParams.width = width;
        topLayoutParams.height = height;
        mVideoSurface.setLayoutParams(topLayoutParams);
    }

    /**
     * The choice follows the player's live paused state, not the cached mIsPaused.
     */
    private void togglePause() {
        if (!mVideoPlayer.isPaused()) {
            mVideoPlayer.pause();
            mPauseButton.setImageResource(R.drawable.play);
        } else {
            // Removes the background cover, which surfaceCreated leaves visible when the surface
            // appears during a pause.
            mBackground.setVisibility(View.INVISIBLE);

            mVideoPlayer.resume();
            mPauseButton.setImageResource(R.drawable.full_screen_pause);
        }
        // Keeps the cached state in step with the player after each toggle.
        mIsPaused = mVideoPlayer.isPaused();
    }

    public boolean isPaused() {
        return mIsPaused;
    }

    public boolean isDismissOnPortrait() {
        return mDismissOnPortrait;
    }

    public VideoPlayer getVideoPlayer() {
        return mVideoPlayer;
    }

    /**
     * Pauses playback first, then opens SendToActivity with the current feed in a one-element
     * array under "extra_media".
     */
    private void send() {
        if (!isPaused()) {
            togglePause();
        }
        Intent sendIntent = new Intent(mContext, SendToActivity.class);
        sendIntent.putExtra("extra_media", new Feed[]{mVideoPlayer.getFeed()});
        mContext.startActivity(sendIntent);
    }

    /**
     * Pauses playback first, then offers a text/plain share whose message comes from a string
     * resource. It embeds the post URL with the broadcast id added, such as url + "?bid=42" for
     * bid 42.
     */
    private void share() {
        if (!isPaused()) {
            togglePause();
        }
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String url = Const.Url.getFrindseeFacebookPostUrl(mContext);

        String link =  url + "?bid=" + mVideoPlayer.getFeed().actObj.getBid();

        sendIntent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.share_message_video, link));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        mContext.startActivity(sendIntent);
    }
    /**
     * Each run posts one fetch and schedules the next run 7 seconds later. After isPlaying is
     * cleared, the chain ends at the next tick without fetching. The Handler posts to the looper
     * of the thread that calls this method.
     */
    private void updateCurrentViews(final int bid){
        final Handler timerQuery = new Handler();

        timerQuery.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isPlaying){
                    new GetRealTimeBroadcastData(mContext,bid, new GetRealTimeBroadcastData.OnCompleteListener() {
                        @Override
                        public void onComplete(Broadcast broadcast) {
                            // The view is checked before use because the fetch completes
                            // asynchronously.
                            if(txtCurrentViews != null) {
                                txtCurrentViews.setText("Views: " + broadcast.getTotalViews());
                            }
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    updateCurrentViews(bid);
                }
            }
        }, 7000);
    }
    /**
     * Fetches now, then hands off to the timed chain, whose first fetch comes 7 seconds later.
     */
    private void updateCurrentViewsWithoutTimer(final int bid){
        new GetRealTimeBroadcastData(mContext,bid, new GetRealTimeBroadcastData.OnCompleteListener() {
            @Override
            public void onComplete(Broadcast broadcast) {
                if(txtCurrentViews != null) {
                    txtCurrentViews.setText("Views: " + broadcast.getTotalViews());
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        updateCurrentViews(bid);
    }
    /**
     * Same timed chain as updateCurrentViews, applied to the comment list.
     */
    private void updateComments(final int bid){
        final Handler timerQuery = new Handler();
        timerQuery.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isPlaying) {
                    new GetCommentsForBroadcast(mContext, bid, new GetCommentsForBroadcast.OnCompleteListener() {
                        @Override
                        public void onComplete(ArrayList<BroadcastComment> broadcastComments) {
                            if (listViewComments != null) {
                                // Example: after 5 comments, another list of 5 is skipped and a
                                // list of 6 rebuilds the view. An empty result is skipped, so the
                                // previous list stays on screen.
                                if (broadcastComments.size() > 0 && broadcastComments.size() != commentsArraySize) {
                                    commentsArraySize = broadcastComments.size();
                                    ArrayList<BroadcastComment> commentsReverse = reverseCommentsArray(broadcastComments);
                                    listViewComments.setVisibility(View.VISIBLE);
                                    // A new adapter is set each time, so the whole list is
                                    // replaced rather than appended to.
                                    CommentsAdapter commentsAdapter = new CommentsAdapter(mContext, commentsReverse);
                                    listViewComments.setAdapter(commentsAdapter);
                                }
                            }
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    updateComments(bid);
                }
            }
        }, 7000);
    }
    /**
     * Fetches the comments now, then starts the timed chain.
     */
    private void updateCommentsWithoutTimer(final int bid){
        new GetCommentsForBroadcast(mContext,bid, new GetCommentsForBroadcast.OnCompleteListener() {
            @Override
            public void onComplete(ArrayList<BroadcastComment> broadcastComments) {
                if(listViewComments != null) {
                    if(broadcastComments.size()>0 && broadcastComments.size()!=commentsArraySize){
                        commentsArraySize = broadcastComments.size();
                        ArrayList<BroadcastComment> commentsReverse = reverseCommentsArray(broadcastComments);
                        listViewComments.setVisibility(View.VISIBLE);
                        CommentsAdapter commentsAdapter = new CommentsAdapter(mContext,commentsReverse);
                        listViewComments.setAdapter(commentsAdapter);
                    }
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        updateComments(bid);
    }
    /**
     * Returns a new list in reverse order without changing the input. Each element is inserted at
     * the front, so [a, b, c] becomes [c, b, a].
     */
    private ArrayList<BroadcastComment> reverseCommentsArray(ArrayList<BroadcastComment> broadcastComments) {
        ArrayList<BroadcastComment> newComments = new ArrayList<>();
        for(int i=0; i<broadcastComments.size(); i++){
            newComments.add(0,broadcastComments.get(i));
        }
        return newComments;
    }
    /**
     * Read in onCreate and on each tap of the video area.
     */
    public boolean getIsMediaOwner() {
        return mIsMediaOwner;
    }

    /**
     * Call this before the dialog is first shown so onCreate sees the value.
     */
    public void setmIsMediaOwner(boolean mIsMediaOwner) {
        this.mIsMediaOwner = mIsMediaOwner;
    }
}
