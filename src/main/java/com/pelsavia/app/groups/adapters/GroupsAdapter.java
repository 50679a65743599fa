/*
 * Supplies rows for a list of groups, each showing up to three media thumbnails, the group title
 * and a count of videos and pictures. Row count and row data come from the MyGroupsContentList
 * singleton's mGroupsList, not from the list passed to the constructor. getView binds a recycled
 * or new row's child views into adapter fields, then setThumb and setTitle fill them, so those two
 * must run after the lookups in the same call. Tapping a row clears the shared
 * GroupMediaContentList, records the position in MyGroupsContentList and hands the group to the
 * OnGroupSelectedListener.
 */
package com.pelsavia.app.groups.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavia.R;
import com.pelsavia.api.Const;
import com.pelsavia.api.models.Group;
import com.pelsavia.app.groups.Helpers.GroupMediaContentList;
import com.pelsavia.app.groups.Helpers.MyGroupsContentList;
import com.pelsavia.app.groups.fragments.MyGroupsFragment;
import com.pelsavia.app.ui_framework.OrangeHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class GroupsAdapter extends BaseAdapter{

	private static final int GROUP_VIEW = R.layout.main_groups_list_group_row;
	private static final int GROUP_FOREGROUND = R.id.groupForegroundFL;
    private static final int IMG_LEFT = 0;
    private static final int IMG_TOP_RIGHT = 1;
    private static final int IMG_BOTTOM_RIGHT = 2;

	private Context mContext;
    /**
     * These fields point at the child views of whichever row getView is binding at the moment.
     * They are overwritten on every getView call and read by setThumb and setTitle.
     */
    private TextView mGroupDesc;
    private TextView mGroupCount;
    private ImageView mLeftImg;
    private ImageView mRightTopImg;
    private ImageView mRightBottomImg;
    private View mRightPicturesContainer;
	private MyGroupsFragment.OnGroupSelectedListener mListener;
    private List<Group> mGroups;

    public GroupsAdapter(Context context, List<Group> objects, MyGroupsFragment.OnGroupSelectedListener listener) {
		this.mContext = context;
        this.mGroups = objects;
        this.mListener = listener;

        // The ImageLoader singleton is initialised with a default configuration before any
        // thumbnail is displayed.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).build();
        ImageLoader.getInstance().init(config);
	}
	
	@Override
	public int getCount() {
		return MyGroupsContentList.getInstance().mGroupsList.size();

	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when one is given, so every part of it set below must be reset
		// each time.
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(GROUP_VIEW, null);
		}

		// Records the most recently bound position in the shared singleton; the click handler sets
		// it again to the tapped position.
		MyGroupsContentList.getInstance().position = position;
        FrameLayout foreground = (FrameLayout) convertView.findViewById(R.id.groupForegroundFL);
        mLeftImg = (ImageView) convertView.findViewById(R.id.groupPicLeftIV);
        mRightTopImg = (ImageView) convertView.findViewById(R.id.groupPicRightTopIV);
        mRightBottomImg = (ImageView) convertView.findViewById(R.id.groupPicRightBottomIV);
        mGroupDesc = (TextView) convertView.findViewById(R.id.grouopDescTV);
        mGroupCount = (TextView) convertView.findViewById(R.id.groupVideosCountTV);
        mRightPicturesContainer = convertView.findViewById(R.id.rightPicturesContainer);

        View title_panel = convertView.findViewById(R.id.title_panel);
        title_panel.setBackgroundColor(mContext.getResources().getColor(OrangeHelper.groupItemTitleColor(mContext)));


        setThumb(position);
		setTitle(position);
		
		foreground.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                GroupMediaContentList.getInstance().mMediaList.clear();
                MyGroupsContentList.getInstance().position = position;
                // position is captured as final, so the handler passes whatever group sits at this
                // row's index at the time of the click.
                mListener.onGroupSelected(MyGroupsContentList.getInstance().mGroupsList.get(position));
			}
		});
		
		return convertView;
	}
	

	private void setTitle(int position) {
        mGroupDesc.setText(MyGroupsContentList.getInstance().mGroupsList.get(position).getGroupTitle());
        // The format string receives the group's number of videos, then its number of pictures.
        String count = mContext.getString(R.string.group_videos_title, MyGroupsContentList.getInstance().mGroupsList.get(position).getNumOfVideos(), MyGroupsContentList.getInstance().mGroupsList.get(position).getNumOfPictures());
		mGroupCount.setText(count);
	}


    private void setThumb(int position) {
        // Clearing the images first stops thumbnails from the row this view showed before from
        // appearing while the new ones load.
        mLeftImg.setImageDrawable(null);
        mRightTopImg.setImageDrawable(null);
        mRightBottomImg.setImageDrawable(null);

        if(MyGroupsContentList.getInstance().mGroupsList.size() > position) {
            // Starts with the right column hidden and reveals parts only as videos exist: with one
            // video only the left image shows, with two the top-right shows as well, and with
            // three the bottom-right too. Videos past the third match no case and are skipped.
            mRightPicturesContainer.setVisibility(View.GONE);
            mRightBottomImg.setVisibility(View.GONE);

            if (!MyGroupsContentList.getInstance().mGroupsList.get(position).getGroupVideo().isEmpty()) {
                List<Group.GroupVideo> groupVideos = MyGroupsContentList.getInstance().mGroupsList.get(position).getGroupVideo();
                String imgUrl;
                for (int i=0;i<groupVideos.size();i++) {
                    switch (i){
                        case IMG_LEFT:
                            // A positive type uses the external thumbnail path, otherwise the URL
                            // from getThumbUrl; the same rule repeats for each slot.
                            if (groupVideos.get(IMG_LEFT).getmType()>0){
                                imgUrl = groupVideos.get(IMG_LEFT).getExtThumbPath();
                            }else {
                                imgUrl = groupVideos.get(IMG_LEFT).getThumbUrl(mContext);
                            }
                            ImageLoader.getInstance().displayImage(imgUrl, mLeftImg, Const.getImageOptions());
                            break;
                        case IMG_TOP_RIGHT:
                            mRightPicturesContainer.setVisibility(View.VISIBLE);
                            if (groupVideos.get(IMG_TOP_RIGHT).getmType()>0){
                                imgUrl = groupVideos.get(IMG_TOP_RIGHT).getExtThumbPath();
                            }else {
                                imgUrl = groupVideos.get(IMG_TOP_RIGHT).getThumbUrl(mContext);
                            }
                            ImageLoader.getInstance().displayImage(imgUrl, mRightTopImg, Const.getImageOptions());
                            break;

                        case IMG_BOTTOM_RIGHT:
                            mRightBottomImg.setVisibility(View.VISIBLE);
                            if (groupVideos.get(IMG_BOTTOM_RIGHT).getmType()>0){
                                imgUrl = groupVideos.get(IMG_BOTTOM_RIGHT).getExtThumbPath();
                            }else {
                                imgUrl = groupVideos.get(IMG_BOTTOM_RIGHT).getThumbUrl(mContext);
                            }
                            ImageLoader.getInstance().displayImage(imgUrl, mRightBottomImg, Const.getImageOptions());
                            break;
                    }
                }
            }
        }
    }

	/**
	 * Redraws from the singleton list; the result argument is not read here, so the singleton must
	 * already hold the new groups.
	 */
	public synchronized void onMoreGroups(List<Group> result) {
		notifyDataSetChanged();
	}

	public void refresh(List<Group> result) {
		notifyDataSetChanged();
	}
	
	
}
