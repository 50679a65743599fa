/*
 * A full-screen page for one media item: init binds the item, chooses which image to show, wires
 * taps to the owner menu and hooks up share and send-to. A remote picture first loads low-res into
 * imageViewLow and then, if that fails, full-size into imageViewRegular. A finished full load sets
 * alreadyLoadFullImage and reports the item index to the listener. init calls findViewById for
 * every child, so the layout must be inflated before it runs, and a setAlreadyLoadFullImage call
 * only changes the image choice if it comes before init. The first successful load hides the owner
 * menu, which starts out visible.
 */
package com.pelsavia.app.media.full_screen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavia.R;
import com.pelsavia.api.Const;
import com.pelsavia.api.models.Media;
import com.pelsavia.app.main.activities.SendToActivity;
import com.pelsavia.settings.UserSettings;
import com.pelsavia.utils.Downloaders.FileDownloader;
import com.pelsavia.utils.Helper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.sql.SQLException;

/**
 * Only owners get the menu, and toggleMenu does nothing for anyone else.
 */
public class PictureFullScreenItem extends FrameLayout {
    private Media mMedia;
    private PictureFullScreenItemListener mListener;
    private boolean mMenuShown;
    private boolean mIsMediaOwner;
    private int mItemIndex;
    private Context mContext;
    private ImageView imageViewLow;
    private ImageView imageViewRegular;
    private boolean alreadyLoadFullImage = false;

    public PictureFullScreenItem(Context context) {
        super(context);
        mContext = context;
    }

    public PictureFullScreenItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public PictureFullScreenItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    protected void init(Media media, int itemIndex, PictureFullScreenItemListener listener) {
        // Ownership means the media's creator phone equals the "phoneNumber" user setting.
        mIsMediaOwner = media.getCreatorPhone().equals(UserSettings.getInstance().getSetting(mContext, "phoneNumber"));
        mListener = listener;
        mItemIndex = itemIndex;
        mMedia = media;
        // Starts true to match the menu being made visible below for owners, so the first toggle
        // slides it away.
        mMenuShown = true;
        final View pictureLoading = findViewById(R.id.picture_loading);
        pictureLoading.setVisibility(View.INVISIBLE);

        imageViewLow = (ImageView) findViewById(R.id.pictureIVLow);
        imageViewRegular = (ImageView) findViewById(R.id.pictureIVRegular);
        OnTouchListener imageTouchListener = new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Toggling only on ACTION_DOWN and returning true consumes the rest of the
                // gesture, so one tap toggles once.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleMenu();
                }
                return true;
            }
        };
        imageViewLow.setOnTouchListener(imageTouchListener);
        imageViewRegular.setOnTouchListener(imageTouchListener);
        // Branches are tried in order: a set local path wins, then the thumbnail branch, then a
        // full load if the flag says it happened before, and otherwise a low-res load.
        try {
            if (media.getLocalPath() != null) {
                showRegularImageView(true);
                imageViewRegular.setImageURI(Uri.parse(media.getLocalPath()));
            } else if (!Helper.getInstance().getIfFileRecordLocal(mContext, media)) {//File isn't stored locally, so show the local thumbnail
                showRegularImageView(true);
                imageViewRegular.setImageURI(Uri.parse(mMedia.getThumbLocalUrl(mContext, media)));
            } else if (alreadyLoadFullImage) {//Full image was loaded before, so go straight to it
                showRegularImageView(true);
                loadFullImageFromServer(pictureLoading);
            } else {
                showRegularImageView(false);
                loadLowImageFromServer(pictureLoading);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        ((TextView) findViewById(R.id.picture_title)).setText(mMedia.getTitle() != null && !mMedia.getTitle().equals("null") ? mMedia.getTitle() : "");

        //Menu
        if (mIsMediaOwner) {
            findViewById(R.id.share).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
                }
            });
            findViewById(R.id.sendTo).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    send();
                }
            });
            findViewById(R.id.menu).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.menu).setVisibility(View.GONE);
        }
    }

    /**
     * The visibility changes happen in the animation callbacks, VISIBLE at slide-in start and GONE
     * at slide-out end, so the menu is on screen for the whole animation.
     */
    public void toggleMenu() {
        if (mIsMediaOwner) {
            final View menu = findViewById(R.id.menu);
            if (!mMenuShown) {
                Animation slide = AnimationUtils.loadAnimation(mContext, R.anim.slide_down);
                slide.setInterpolator(new DecelerateInterpolator());
                slide.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        menu.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                menu.startAnimation(slide);
            } else {
                Animation slide = AnimationUtils.loadAnimation(mContext, R.anim.slide_down_back);
                slide.setInterpolator(new AccelerateInterpolator());
                slide.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        menu.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                menu.startAnimation(slide);
            }
            // Flipped right after the animation starts, so the flag holds the target state even
            // while the slide is still running.
            mMenuShown = !mMenuShown;
        }
    }

    public void send() {
        Intent intent = new Intent(mContext, SendToActivity.class);
        // Wraps the single item in a one-element array.
        intent.putExtra("extra_media", new Media[]{mMedia});
        mContext.startActivity(intent);
    }

    /**
     * Pictures are shared as a downloaded JPEG stream and videos as a text link, each through
     * ACTION_SEND.
     */
    public void share() {

        final Intent share = new Intent(android.content.Intent.ACTION_SEND);
        if (mMedia.isPicture()) {
            // For media ID 42 this gives the base domain followed by "pictures/42-low.jpg", so the
            // low-res file is shared and not the full one.
            String link = mMedia.getBaseDomain() + "pictures/" + mMedia.getMediaID() + "-low.jpg";
            new FileDownloader() {
                @Override
                protected void onPostExecute(File file) {
                    // Runs once the download, off the main thread, has finished. If it fails, file
                    // is null and no chooser opens.
                    if (file != null) {
                        share.setType("image/jpeg");
                        Uri uri = Uri.fromFile(file);
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        mContext.startActivity(Intent.createChooser(share, "Share"));
                    }
                }
            }.execute(link);
        } else {//Video
            share.setType("text/plain");
            // Videos share a text message built from the post URL with "?vid=" and the media ID
            // appended.
            String link = Const.Url.getFacebookPostUrl(mContext) + "?vid=" + mMedia.getMediaID();
            share.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.share_message_video, link));
            share.putExtra(Intent.EXTRA_SUBJECT, "");
            mContext.startActivity(share);
        }
    }

    /**
     * The spinner is shown while loading and hidden on completion or cancel; on failure it stays
     * up and the full load takes over.
     */
    private void loadLowImageFromServer(final View pictureLoading){
        String mediaPath =  mMedia.getPictureUrl(mContext, true);
        // A positive getmType() replaces the picture URL with getExtLowPath().
        if (mMedia.getmType() > 0) {//Extended media has its own low-res path
            mediaPath = mMedia.getExtLowPath();
        }
        ImageLoader.getInstance().displayImage(mediaPath, imageViewLow, Const.getImageOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                pictureLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // A low-res failure falls back to the full image, whose own listener then manages
                // the spinner.
                loadFullImageFromServer(pictureLoading);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                pictureLoading.setVisibility(View.INVISIBLE);
                // A loaded image hides the menu if it is still shown, which only has an effect for
                // owners.
                if (mMenuShown) {
                    toggleMenu();
                }

            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                pictureLoading.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Public and callable with a null spinner, which is why every callback checks pictureLoading
     * first.
     */
    public void loadFullImageFromServer(final View pictureLoading) {
        String mediaPath =  mMedia.getPictureUrl(mContext, false);
        // As in the low-res path, a positive getmType() switches to getExtHighPath().
        if (mMedia.getmType() > 0) {//Extended media has its own high-res path
            mediaPath = mMedia.getExtHighPath();
        }
        ImageLoader.getInstance().displayImage(mediaPath, imageViewRegular, Const.getImageOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                if (pictureLoading != null) {
                    pictureLoading.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                if (pictureLoading != null) {
                    pictureLoading.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // Set before notifying, so a listener that reads getAlreadyLoadFullImage during
                // the callback sees true.
                alreadyLoadFullImage = true;
                if (mListener != null){
                    mListener.onLoadFullImage(mItemIndex);
                }

                // Needed when coming from the low-res path, which left imageViewLow showing.
                showRegularImageView(true);
                if (pictureLoading != null) {
                    pictureLoading.setVisibility(View.INVISIBLE);
                }
                if (mMenuShown) {
                    toggleMenu();
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                if (pictureLoading != null) {
                    pictureLoading.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Exactly one of the two views is visible at a time; INVISIBLE keeps the hidden one's layout
     * space.
     */
    private void showRegularImageView(boolean show){
        if (show){
            imageViewRegular.setVisibility(VISIBLE);
            imageViewLow.setVisibility(INVISIBLE);
        } else {
            imageViewRegular.setVisibility(INVISIBLE);
            imageViewLow.setVisibility(VISIBLE);
        }
    }

    /**
     * init reads this flag, so it must be set before init to send a remote picture straight to the
     * full-size load.
     */
    public void setAlreadyLoadFullImage(boolean _alreadyLoadFullImage){
        alreadyLoadFullImage = _alreadyLoadFullImage;
    }

    public boolean getAlreadyLoadFullImage(){
        return alreadyLoadFullImage;
    }

    /**
     * Called once a full image finishes loading, with the index passed to init.
     */
    public interface PictureFullScreenItemListener {
        void onLoadFullImage(int itemIndex);
    }

}
