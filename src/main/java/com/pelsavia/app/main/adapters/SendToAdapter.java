/*
 * Shows group titles as rows with check marks and records which group IDs the user taps. getView
 * draws each row from mGroups and checks the ID set to pick its mark. The row's click listener
 * toggles the ID and remembers the last group checked. The two append methods add rows to the same
 * list and refresh.
 */
package com.pelsavia.app.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavia.R;
import com.pelsavia.api.models.Group;
import com.pelsavia.database.GroupDB;
import com.pelsavia.utils.Helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SendToAdapter extends BaseAdapter {
	
	private List<GroupDB> mGroups;
	private Context mContext;
	private GroupDB mLastChosenGroup;
	
	/**
	 * Chosen groups by ID, so two rows with the same ID share one check state.
	 */
	private HashSet<Integer> mChosenGroups;
	
	public SendToAdapter(Context context, List<GroupDB> objects) {
		super();
		this.mContext = context;
		// Kept, not copied: the append methods add to the caller's own list.
		this.mGroups = objects;
		this.mChosenGroups = new HashSet<Integer>();
	}

	@Override
	public int getCount() {
		return mGroups.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
	    	LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	convertView = inflater.inflate(R.layout.send_to_group_row, parent, false);
		}
		
		TextView groupName = (TextView)convertView.findViewById(R.id.userName);
		ImageView click = (ImageView)convertView.findViewById(R.id.clickIv);
		GroupDB group= mGroups.get(position);
		
		if (mChosenGroups.contains(group.getmGroupID())) {
			click.setImageResource(R.drawable.all_circle_vee);
		} else {
			click.setImageResource(R.drawable.all_circle);
		}
		
		// Backgrounds alternate by position parity, e.g. row 0 light, row 1 dark.
		if (0 == position%2) {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.light_row_color));
		} else {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.dark_row_color));
		}

		groupName.setText(group.getmGroupTitle());
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				ImageView im = (ImageView)v.findViewById(R.id.clickIv);
				GroupDB group = mGroups.get(position);
				int groupID = group.getmGroupID();
				
				if (! mChosenGroups.contains(groupID)) {
					im.setImageResource(R.drawable.all_circle_vee);
					mChosenGroups.add(groupID);
					// Set only when a group becomes checked; unchecking leaves it as it is, and it
					// stays null until the first check.
					mLastChosenGroup = group;
				} else {
					im.setImageResource(R.drawable.all_circle);
					mChosenGroups.remove(groupID);
				}
				
			}
		});

		return convertView;
	}
	
	public GroupDB getLastChosenGroup() {
		return mLastChosenGroup;
	}
	
	public ArrayList<Integer> getChosenGroups() {
		// Copy of the chosen IDs, so callers can't change the selection through it.
		return new ArrayList<Integer>(mChosenGroups);
	}
	
	public void appendGroups(List<GroupDB> result) {
		mGroups.addAll(result);
		notifyDataSetChanged();
	}
	
	public void appendGroupsWithGroup(List<Group> result) {
		for (Group group : result) {
			// Each Group is turned into a GroupDB by Helper before being added, so the list holds
			// one type.
			GroupDB groupDB = Helper.getInstance().convertGroupToGroupDB(group);
			mGroups.add(groupDB);
		}
		
		notifyDataSetChanged();
	}

}
