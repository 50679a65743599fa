/*
 * Builds the rows of a group settings list: a group name row, a participants header, one row per
 * member, an add-contact row shown only to group admins, and a delete-or-leave row last. getCount
 * and calcPositionType share the same layout arithmetic over the member list and the admin flag.
 * getView uses calcPositionType to pick which row builder inflates a fresh view for each position.
 * Clicks on the name row, and for admins on member rows, go to the GroupSettingListener.
 * setGroupName and removeUser change the held state and call notifyDataSetChanged so the list
 * redraws.
 */
package com.pelsavia.app.groups.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsavia.R;
import com.pelsavia.api.models.User;
import com.pelsavia.app.ui_framework.OrangeHelper;
import com.pelsavia.settings.UserSettings;

import java.util.List;

public class GroupSettingAdapter extends BaseAdapter {

    /**
     * Callbacks for row clicks: onChangeViewTitle comes from the group name row, and onEditMember
     * from a member row, the latter only when the viewer is an admin.
     */
    public interface GroupSettingListener{
        public void onChangeViewTitle();
        public void onEditMember(User user);
    }

    private Context mContext;
    private String mGroupName;
    /**
     * Held by reference, not copied, so removeUser changes the caller's list as well.
     */
    private List<User> mGroupMembers;
    private GroupSettingListener mListener;
    private boolean mIsGroupAdmin;
    /**
     * Only the GROUP_NAME, PARTICIPANTS and MEMBER positions are read, as the two fixed rows and
     * the index of the first member row; the number of constants feeds getCount.
     */
    public enum PositionType {GROUP_NAME(0), PARTICIPANTS(1), MEMBER(2), ADD_CONTACT(3), DELETE_GROUP(4);

        public int position;
        PositionType(int position) {
            this.position = position;
        }
    }


    public GroupSettingAdapter(String groupName, List<User> groupMembers, Context context, boolean isGroupAdmin, GroupSettingListener listener) {
        this.mGroupName = groupName;
        this.mGroupMembers = groupMembers;
        this.mContext = context;
        this.mIsGroupAdmin = isGroupAdmin;
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        // Five constants plus the members, minus MEMBER itself since it stands for the member
        // rows: admins get members + 4 rows including add-contact, others members + 3 without it.
        // With 3 members an admin sees 7 rows and a non-admin 6.
        int count = mGroupMembers.size() + PositionType.values().length   ;
        if (mIsGroupAdmin)
            return count - 1;
        return count - 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (calcPositionType(position)){
            case GROUP_NAME: {
                view = getGroupNameView(inflater, viewGroup);
                break;
            }
            case PARTICIPANTS: {
                view = getParticipantsView(inflater, viewGroup);
                break;
            }
            case MEMBER: {
                view = getMemberView(inflater, viewGroup, getMember(position));
                break;
            }
            case ADD_CONTACT: {
                view = getAddContactView(inflater, viewGroup);
                break;
            }
            case DELETE_GROUP: {
                view = getDeleteGroupView(inflater, viewGroup);
                break;
            }
        }

        Resources resources = mContext.getResources();
        // Rows are shaded by position parity: even rows light, odd rows dark.
        view.setBackgroundColor(position%2==0?resources.getColor(R.color.light_row_color):resources.getColor(R.color.dark_row_color));

        return view;
    }

    private View getGroupNameView(LayoutInflater inflater, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.group_settings_row, viewGroup, false);
        // The name row is always clickable; only the edit icon below depends on admin status.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener!=null){
                    mListener.onChangeViewTitle();
                }
            }
        });

        if (mIsGroupAdmin){
            view.findViewById(R.id.group_settings_edit_title).setVisibility(View.VISIBLE);
        }else {
            view.findViewById(R.id.group_settings_edit_title).setVisibility(View.INVISIBLE);
        }

        TextView title = (TextView) view.findViewById(R.id.group_settings_row_title);
        TextView value = (TextView) view.findViewById(R.id.group_settings_row_value);
        title.setText(R.string.group_settings_name);
        value.setTextColor(mContext.getResources().getColor(OrangeHelper.groupTitleColor(mContext)));
        value.setText(mGroupName);

        return view;
    }


    private View getMuteView(LayoutInflater inflater, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.group_settings_row, viewGroup, false);

        TextView title = (TextView) view.findViewById(R.id.group_settings_row_title);
        TextView value = (TextView) view.findViewById(R.id.group_settings_row_value);
        title.setText(R.string.group_settings_mute);
        value.setTextColor(mContext.getResources().getColor(OrangeHelper.muteColor(mContext)));
        value.setText(R.string.group_settings_mute_never);

        return view;
    }

    private View getParticipantsView(LayoutInflater inflater, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.group_settings_row, viewGroup, false);

        TextView title = (TextView) view.findViewById(R.id.group_settings_row_title);
        TextView value = (TextView) view.findViewById(R.id.group_settings_row_value);
        title.setText(R.string.group_settings_participants);
        value.setVisibility(View.INVISIBLE);

        return view;
    }

    private View getMemberView(LayoutInflater inflater, ViewGroup viewGroup, final User member) {
        View view = inflater.inflate(R.layout.group_settings_member_row, viewGroup, false);
        // Only admins get the edit icon and a click handler; the else branch clears the handler
        // explicitly.
        if (mIsGroupAdmin) {
            view.findViewById(R.id.group_settings_edit_member).setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener!=null){
                        mListener.onEditMember(member);
                    }
                }
            });
        }else {
            view.findViewById(R.id.group_settings_edit_member).setVisibility(View.INVISIBLE);
            view.setOnClickListener(null);
        }

        TextView name = (TextView) view.findViewById(R.id.group_settings_member_name);
        TextView admin = (TextView) view.findViewById(R.id.group_settings_member_admin);
        // The member whose phone number matches the stored phoneNumber setting is labelled with
        // the "me" string instead of a user name.
        if(member.getPhoneNumber().equals(UserSettings.getInstance().getSetting(mContext, "phoneNumber"))){
            name.setText(mContext.getString(R.string.group_settings_me));
        }else {
            name.setText(member.getUserName());
        }
        admin.setVisibility(member.isAdmin()?View.VISIBLE:View.INVISIBLE);

        return view;
    }

    private View getAddContactView(LayoutInflater inflater, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.group_settings_row, viewGroup, false);

        TextView title = (TextView) view.findViewById(R.id.group_settings_row_title);
        TextView value = (TextView) view.findViewById(R.id.group_settings_row_value);
        title.setText(R.string.group_settings_add_contact);
        title.setTextColor(mContext.getResources().getColor(OrangeHelper.addContactColor(mContext)));
        value.setVisibility(View.INVISIBLE);

        return view;
    }

    private View getDeleteGroupView(LayoutInflater inflater, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.group_settings_row, viewGroup, false);

        TextView title = (TextView) view.findViewById(R.id.group_settings_row_title);
        TextView value = (TextView) view.findViewById(R.id.group_settings_row_value);
        // Admins see a delete-group title and everyone else a leave-group title, on the same last
        // row.
        title.setText(mIsGroupAdmin?R.string.group_settings_delete_group:R.string.group_settings_leave_group);
        title.setTextColor(mContext.getResources().getColor(R.color.delete_color));
        value.setVisibility(View.INVISIBLE);

        return view;
    }

    /**
     * Maps a row index to its kind using the same layout as getCount. Example with 3 members: 0 is
     * the name, 1 participants, 2 to 4 members, then 5 is ADD_CONTACT for an admin. For a
     * non-admin, 5 falls through to DELETE_GROUP; for an admin, 6 does.
     */
    public PositionType calcPositionType(int position) {
        if (position == PositionType.GROUP_NAME.position){
            return PositionType.GROUP_NAME;
        }else if(position == PositionType.PARTICIPANTS.position) {
            return PositionType.PARTICIPANTS;
        }else if (position < mGroupMembers.size() + PositionType.MEMBER.position){
            return PositionType.MEMBER;
        }else if (mIsGroupAdmin && position == mGroupMembers.size() + PositionType.MEMBER.position){
            return PositionType.ADD_CONTACT;
        }else {
            return PositionType.DELETE_GROUP;
        }
    }

    /**
     * Converts a row index to a member index by subtracting the two fixed rows, so row 2 is member
     * 0. It is valid only for positions that calcPositionType classes as MEMBER.
     */
    public User getMember(int position){
        return mGroupMembers.get(position - PositionType.MEMBER.position);
    }

    /**
     * Only the name row reads mGroupName, and notifyDataSetChanged makes the list rebuild it.
     */
    public void setGroupName(String groupTitle){
        mGroupName = groupTitle;
        notifyDataSetChanged();
    }

    /**
     * Removing shrinks both getCount and the member range in calcPositionType, so later rows shift
     * up by one after the redraw.
     */
    public void removeUser(User user){
        mGroupMembers.remove(user);
        notifyDataSetChanged();
    }
}
