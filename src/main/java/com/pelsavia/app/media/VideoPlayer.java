/*
 * Plays one feed, broadcast or media item through an Android MediaPlayer and reports its state to
 * a single listener. play() builds a fresh player and prepares it asynchronously; onPrepared
 * starts playback and a polling thread that reports percent progress, and onCompletion or stop()
 * release the player. Pause, resume and display changes share mCurrentPosition and mOldPosition: a
 * pause records a position, resume seeks there before starting, and fixSeeking then rewinds if
 * playback landed too far ahead. Play, stop and completion also write the shared isPlaying flag on
 * MyMediaContentList.
 */
package com.pelsavia.app.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import com.pelsavia.api.models.Broadcast;
import com.pelsavia.api.models.Feed;
import com.pelsavia.api.models.Media;

public class VideoPlayer implements OnBufferingUpdateListener,
        OnCompletionListener, OnPreparedListener, OnVideoSizeChangedListener {

    /**
     * Milliseconds: setDisplay rewinds by this much before resuming, and fixSeeking treats a jump
     * of more than half of it (750 ms) past the seek target as overshoot.
     */
    private static final int SEEK_THRESHOLD = 1500;
    public static final String TAG = "VideoPlayer";

    public enum VideoPlayerState {
        NotPlaying, Buffering, Playing
    }

    private Feed mFeed;
    private Broadcast mBroadcast;
    private Media mMedia;
    private MediaPlayer mMediaPlayer;
    /**
     * Pausing leaves this at Playing; mPaused tracks the pause separately, so isPlaying() stays
     * true while paused and the position thread keeps running.
     */
    private VideoPlayerState mState;
    private boolean mPaused;
    /**
     * Position to seek to on the next resume(); 0 means start without seeking. Written by pause,
     * seek and setDisplay.
     */
    private int mCurrentPosition;
    /**
     * Target of the last seek issued by resume or fixSeeking, which fixSeeking uses to measure how
     * far playback landed past it.
     */
    private int mOldPosition;

    private SurfaceHolder mDisplay;
    /**
     * Last valid video size reported by the player; 0 until the first non-zero size change.
     */
    private int mWidth, mHeight;

    private VideoPlayerListener mListener;
    private Context mContext;

    public interface VideoPlayerListener {
        void onVideoStopped();

        void onVideoPlaying();

        void onVideoPreparing();

        void onPositionChanged(int progress);
    }

    /**
     * Each constructor sets exactly one content source; play() chooses among them by null checks.
     */
    public VideoPlayer(Feed feed, Context context) {
        mFeed = feed;
        mContext = context;
        mState = VideoPlayerState.NotPlaying;
    }

    public VideoPlayer(Broadcast broadcast, Context context) {
        mBroadcast = broadcast;
        mContext = context;
        mState = VideoPlayerState.NotPlaying;
    }

    public VideoPlayer(Media media, Context context) {
        mMedia = media;
        mContext = context;
        mState = VideoPlayerState.NotPlaying;
    }

    /**
     * MediaPlayer onBufferingUpdate listener
     *
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    /**
     * MediaPlayer onCompletion listener
     *
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player is released and nulled, so later calls depend on the state, set to NotPlaying
        // below, to avoid touching it.
        mMediaPlayer.release();
        mMediaPlayer = null;
        mPaused = false;
        mState = VideoPlayerState.NotPlaying;
        MyMediaContentList.getInstance().isPlaying = false;
        invokeStateChanged();

    }

    /**
     * MediaPlayer onPrepared listener
     */
    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        mMediaPlayer.start();
        mPaused = false;
        // Reads the duration from the now-prepared player and starts the progress poller.
        startPositionThread();
        mState = VideoPlayerState.Playing;
        invokeStateChanged();

    }

    /**
     * MediaPlayer onVideoSizeChanged listener
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.v(TAG, "onVideoSizeChanged called");
        // A zero dimension is logged and ignored, so mWidth and mHeight keep the last valid size
        // and the surface isn't resized.
        if (width == 0 || height == 0) {
            Log.e(TAG, "invalid video width(" + width + ") or height(" + height
                    + ")");
            return;
        }
        mWidth = width;
        mHeight = height;
        if (mDisplay != null) {
            mDisplay.setFixedSize(width, height);
        }
    }

    /**
     *
     * @return true, if the video is playing
     */
    public boolean isPlaying() {
        // Stays true while paused, because pause() leaves mState at Playing; isPaused() tells the
        // two apart.
        return mState == VideoPlayerState.Playing;
    }

    public boolean isPaused() {
        return mPaused;
    }

    /**
     * A feed takes precedence over a media item, and a media item over a broadcast. Feeds and
     * broadcasts use the live URL while live and the recorded one otherwise; a media item uses its
     * video URL. The shared isPlaying flag is set before preparing and cleared again if any step
     * throws.
     */
    public void play() {
        try {
            // A new player is created on every call; an existing one is not released here, only by
            // stop() or onCompletion.
            mMediaPlayer = new MediaPlayer();
            if (mFeed != null) {
                if (mFeed.actObj.isLive()) {
                    mMediaPlayer.setDataSource(mFeed.getLiveUrl());

                } else {
                    mMediaPlayer.setDataSource(mFeed.getVideosUrl());
                }
            } else if (mMedia != null) {
                mMediaPlayer.setDataSource(mMedia.getVideoUrl(mContext));
            } else {
                if (mBroadcast.isLive()) {
                    mMediaPlayer.setDataSource(mBroadcast.getLiveUrl());
                } else {
                    mMediaPlayer.setDataSource(mBroadcast.getVideosUrl());
                }
            }
            // With a null holder the player plays only audio until setDisplay() supplies a
            // surface.
            mMediaPlayer.setDisplay(mDisplay);
            MyMediaContentList.getInstance().isPlaying = true;
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            // Returning false marks the error as unhandled, which makes MediaPlayer call
            // onCompletion, so an error releases the player and reports NotPlaying.
            mMediaPlayer.setOnErrorListener(new OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
            mMediaPlayer.setOnInfoListener(new OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Returns at once; onPrepared arrives later, and until then the state is Buffering.
            mMediaPlayer.prepareAsync();
            mState = VideoPlayerState.Buffering;
            invokeStateChanged();
        } catch (Exception e) {
            // A failure before prepareAsync leaves the state and listener untouched; only the
            // shared flag is reset.
            MyMediaContentList.getInstance().isPlaying = false;
            Log.e(TAG, "error: " + e.getMessage(), e);
        }
    }

    public void stop() {
        if (mMediaPlayer != null) {
            try {
                // If stop or release throws, the fields, the shared flag and the listener are left
                // as they were.
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
                mState = VideoPlayerState.NotPlaying;
                mPaused = false;
                MyMediaContentList.getInstance().isPlaying = false;
                invokeStateChanged();
            } catch (Exception e) {
                Log.e(TAG, "error: " + e.getMessage(), e);
            }
        }
    }

    public void pause() {
        if (isPlaying()) {
            // The position is saved so resume() can seek back to it; the state stays Playing.
            mCurrentPosition = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.pause();
            mPaused = true;
        }
    }

    public void resume() {
        if (isPlaying()) {
            // Two phases: with a saved position it first seeks there, and the seek-complete
            // callback calls resume() again, which now finds mCurrentPosition cleared and starts
            // playback. Paused at 42000 ms: seekTo(42000), then start and fixSeeking against
            // mOldPosition 42000.
            if (mCurrentPosition != 0) {
                mMediaPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {

                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        // Re-enters only while still Playing and paused, so a stop in between
                        // drops the second phase.
                        if (isPlaying() && isPaused()) {
                            resume();
                        }

                    }
                });
                mOldPosition = mCurrentPosition;
                mMediaPlayer.seekTo(mCurrentPosition);
                mCurrentPosition = 0;
            } else {
                // Clears the callback so later seeks, such as from seek(), don't call resume()
                // again.
                mMediaPlayer.setOnSeekCompleteListener(null);
                mMediaPlayer.start();
                // Runs before mPaused is cleared; fixSeeking's own seek callback re-runs it only
                // while isPaused() is true.
                fixSeeking();
                mPaused = false;
                mOldPosition = 0;
            }
        }
    }

    public void setListener(VideoPlayerListener listener) {
        // A new listener immediately receives the current state; setting the same one again does
        // nothing.
        if (mListener != listener) {
            mListener = listener;
            invokeStateChanged();
        }
    }

    public void setDisplay(SurfaceHolder display) {

        mDisplay = display;
        if (isPlaying()) {
            // Remembered because pause() below sets mPaused; only a player that was running gets
            // resumed.
            boolean bWasPaused = mPaused;
            pause();

            // Rewinds 1500 ms around the surface switch: at 5000 ms resume seeks to 3500; at 1200
            // ms the position becomes 0 and resume starts without seeking. If it was already
            // paused, the rewound position waits for the next resume().
            if (mMediaPlayer.getCurrentPosition() <= SEEK_THRESHOLD) {
                mCurrentPosition = 0;
            } else {
                mCurrentPosition = mMediaPlayer.getCurrentPosition()
                        - SEEK_THRESHOLD;
            }
            mMediaPlayer.setDisplay(display);
            if (!bWasPaused) {
                resume();
            }
        } else if (mState == VideoPlayerState.Buffering) {
            mMediaPlayer.setDisplay(display);

        }
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Compares where playback actually is after start() with the seek target. Target 10000 and now
     * 11000 gives a diff of 1000, above 750, so it seeks to 8500; with a target of 1500 or less it
     * seeks to 0.
     */
    private void fixSeeking() {
        int afterSeekPosition = mMediaPlayer.getCurrentPosition();
        int diff = afterSeekPosition - mOldPosition;
        if (diff > SEEK_THRESHOLD / 2) {
            if (mOldPosition <= SEEK_THRESHOLD) {
                mCurrentPosition = 0;
            } else {
                mCurrentPosition = mOldPosition - SEEK_THRESHOLD;
            }
            // Repeats the check after this corrective seek only while the player is still Playing
            // and paused.
            mMediaPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    if (isPlaying() && isPaused()) {
                        fixSeeking();
                    }
                }
            });

            mOldPosition = mCurrentPosition;
            mMediaPlayer.seekTo(mCurrentPosition);
            // Cleared so a later resume() starts directly instead of seeking again.
            mCurrentPosition = 0;
        }
    }

    /**
     * Polls every 100 ms and posts progress to a handler bound to the calling thread, so listener
     * calls, made while one is set, run there. The loop ends once the state leaves Playing. With
     * 30000 ms of 120000 ms it reports 25.
     */
    private void startPositionThread() {
        // Read once after preparation and kept as a double so the percentage is computed in
        // floating point.
        final double duration = mMediaPlayer.getDuration();
        final Handler handler = new Handler();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass only posts work; the listener call itself runs on the handler's
                // thread.
                while (isPlaying()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isPlaying() && mListener != null) {
                                float currentPosition = getCurrentPosition();
                                // Truncates toward zero: 59999 of 120000 ms gives 49.
                                int percents = (int) (100.0F * currentPosition / duration);
                                mListener.onPositionChanged(percents);
                            }

                        }
                    });
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private float getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    /**
     * Called after each state change and when a listener is set, so the listener learns the latest
     * state.
     */
    private void invokeStateChanged() {
        if (mListener != null) {
            switch (mState) {
                case NotPlaying:
                    mListener.onVideoStopped();
                    break;
                case Buffering:
                    mListener.onVideoPreparing();
                    break;
                case Playing:
                    mListener.onVideoPlaying();
                    break;
            }
        }
    }

    public void seek(int progress) {
        if (isPlaying()) {
            // Integer arithmetic, multiplied before dividing: duration 120000 and progress 25 give
            // 30000 ms. The target stays in mCurrentPosition, so a later resume() seeks there
            // unless pause() overwrites it first.
            float position = mMediaPlayer.getDuration() * progress / 100;
            mCurrentPosition = (int) position;
            mMediaPlayer.seekTo(mCurrentPosition);
        }
    }

    public Feed getFeed() {
        return mFeed;
    }

    public Broadcast getBroadcast() {
        return mBroadcast;
    }

    public Media getMedia() {
        return mMedia;
    }

    /**
     * True from the end of play() until onPrepared.
     */
    public boolean isPreparing() {
        return mState == VideoPlayerState.Buffering;
    }
}
