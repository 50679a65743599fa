/*
 * Shows a list of pictures full screen in a swipeable pager, starting at a given index. The list
 * comes either from a prepared result object or from the database by media id and group, with file
 * images put in front when the group is -1. Each page view is tagged with its index so a delayed
 * task, restarted on every page selection, can find the current page after 1500 ms and ask it to
 * load its full image. Pages report finished loads back, and those indices are remembered so
 * rebuilt pages are marked as loaded.
 */
package com.pelsavia.app.media.full_screen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.pelsavia.R;
import com.pelsavia.api.models.Media;
import com.pelsavia.app.ui_framework.EndlessScrollListener;
import com.pelsavia.app.ui_framework.dialogs.LoadingDialog;
import com.pelsavia.database.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PictureFullScreenDialog extends Dialog {

    /**
     * Page tag format; the page at index 4 gets "object view - 4", which the swipe task uses to
     * find it in the pager.
     */
    private static final String VIEW_TAG_STRING = "object view - %d";
    /**
     * Milliseconds a page must stay selected before its full image is requested.
     */
    private static final int SWIPE_START_LOAD_FULL_IMAGE_TIME = 1500;
    /**
     * Indices whose full image has loaded, filled by the item listener and checked when a page is
     * rebuilt.
     */
    List<Integer> alreadyLoadList = new ArrayList<>();
    private int mPosition;
    private final Context mContext;
    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    private ReturnObject returnObject;
    private ArrayList<Media> picturesList;
    private LoadingDialog mLoadingDialog;
    private int groupId;
    private Handler mSwipeHandler;
    private Runnable mSwipeRunnable;

    /**
     * Uses the given list and start index as they are, with no database access and no file images.
     */
    public PictureFullScreenDialog(Context context, ReturnObject returnObject) {
        super(context, R.style.FullScreenDialog);
        mContext = context;
        picturesList = returnObject.pictures;
        mPosition = returnObject.position;
        initSwipeTimer();

    }

    private void initSwipeTimer() {
        mSwipeHandler = new Handler();
        mSwipeRunnable = new Runnable() {
            @Override
            public void run() {
                int currentObjectIndex;
                // Any failure, such as the current page's view not being found, is swallowed and
                // nothing is loaded.
                try {
                    currentObjectIndex = mViewPager.getCurrentItem();
                    PictureFullScreenItem pictureFullScreenItem = (PictureFullScreenItem) mViewPager
                            .findViewWithTag(String.format(VIEW_TAG_STRING, currentObjectIndex));
                    // Skips pages already loaded, including rebuilt ones flagged from
                    // alreadyLoadList.
                    if (!pictureFullScreenItem.getAlreadyLoadFullImage()) {
                        pictureFullScreenItem.loadFullImageFromServer(null);
                    }
                } catch (Exception e) {
                }
            }
        };
    }

    private void startSwipePictureTimer() {
        // Cancelling first means only the last selection counts: swiping to page 2 and then page 3
        // within 1500 ms loads only page 3.
        mSwipeHandler.removeCallbacks(mSwipeRunnable);
        mSwipeHandler.postDelayed(mSwipeRunnable, SWIPE_START_LOAD_FULL_IMAGE_TIME);
    }

    public PictureFullScreenDialog(Context context, String mediaId, int groupId) {
        super(context, R.style.FullScreenDialog);

        mContext = context;
        this.groupId = groupId;
        DatabaseHelper helper = DatabaseHelper.create(mContext);
        try {
            // A group id above -1 loads that group's pictures; -1 and lower load the general
            // pictures, but only exactly -1 adds file images below.
            if (groupId > -1) {
                returnObject = helper.getGroupPictures(groupId, mediaId);
            } else {
                returnObject = helper.getPictures(false, mediaId);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (returnObject != null) {
            picturesList = returnObject.pictures;
            mPosition = returnObject.position;
        }
        if (groupId == -1) {
            try {
                ArrayList<Media> fileimageList = helper.getFilesImages(false);
                if (fileimageList != null && fileimageList.size() > 0) {

                    // -1 means the media id wasn't found in the pictures; the file images are then
                    // inserted at the front in order, and the start index becomes the one whose id
                    // equals mediaId as a number, with id left at 0 if it doesn't parse.
                    if (mPosition == -1) {

                        int i = 0;
                        int id = 0;
                        try {
                            id = Integer.parseInt(mediaId);
                        } catch (Exception e) {
                        }
                        for (Media m : fileimageList) {
                            picturesList.add(i, m);
                            if (m.getId() == id) mPosition = i;

                            i++;
                        }
                    } else {
                        // The start index shifts by the number of prepended images: index 3 with 5
                        // file images becomes 8.
                        picturesList.addAll(0, fileimageList);
                        mPosition += fileimageList.size();
                    }
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // The helper is closed only after both queries have run.
        helper.onDestroy();
        initSwipeTimer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_picture_full_screen);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        final LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mLoadingDialog = new LoadingDialog(mContext);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return picturesList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                final Media picture = picturesList.get(position);

                PictureFullScreenItem pictureFullScreenItem = (PictureFullScreenItem) layoutInflater
                        .inflate(R.layout.dialog_picture_full_screen_item, container, false);
                //In Order to Find it
                pictureFullScreenItem.setTag(String.format(VIEW_TAG_STRING, position));

                // Restores the loaded flag before init for pages scrolled away and rebuilt, so the
                // swipe task won't request them again.
                if (alreadyLoadList.contains(position)) {
                    pictureFullScreenItem.setAlreadyLoadFullImage(true);
                }

                pictureFullScreenItem.init(picture, position, pictureFullScreenItemListener);

                container.addView(pictureFullScreenItem);

                return pictureFullScreenItem;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Each page's view is its own key object, as isViewFromObject compares them
                // directly.
                container.removeView((View) object);
            }
        };
        mViewPager.setAdapter(mAdapter);
        // Set before the page listener is attached, so it doesn't trigger onPageSelected; the
        // timer is started for the first page below instead.
        mViewPager.setCurrentItem(mPosition);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Fed each selected index with a visible count of 1 and the list size as total; its
            // load-more callback is empty.
            EndlessScrollListener mListener = new EndlessScrollListener(1, mPosition) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {

                }
            };

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mListener.onScroll(null, position, 1, picturesList.size());
                startSwipePictureTimer();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        startSwipePictureTimer();

        if (mPosition == picturesList.size() - 1) {
        }

    }

    private PictureFullScreenItem.PictureFullScreenItemListener pictureFullScreenItemListener = new PictureFullScreenItem.PictureFullScreenItemListener() {

        @Override
        public void onLoadFullImage(int position) {
            // The same index may be added more than once; lookups only use contains, so duplicates
            // don't change behaviour.
            alreadyLoadList.add(position);
        }
    };
}
