/*
 * Chooses between a regular drawable or color resource ID and its Orange variant, depending on
 * whether the current user is an Orange user. Each public method passes its fixed pair of IDs to
 * getResource, which asks ApplicationSettings for the current user on every call, so the choice
 * follows whoever is logged in at the time. All methods return resource IDs, not resolved
 * drawables or ARGB colors.
 */
package com.pelsavia.app.ui_framework;

import android.content.Context;

import com.pelsavia.R;
import com.pelsavia.settings.ApplicationSettings;

public class OrangeHelper {

	public static int allGroupsSelected(Context context) {
		return getResource(context, R.drawable.all_groups_selected, R.drawable.orange_all_groups_selected);
	}
	
	public static int allGroupsBG(Context context) {
		return getResource(context, R.drawable.all_my_groups_bg, R.drawable.orange_all_my_groups_bg);
	}
	
	public static int allMyVideosSelected(Context context) {
		return getResource(context, R.drawable.all_my_videos_selected, R.drawable.orange_all_my_videos_selected);
	}
	
	public static int allMyVideosBG(Context context) {
		return getResource(context, R.drawable.all_my_videos_bg, R.drawable.orange_all_my_videos_bg);
	}
	
	public static int sendTo(Context context) {
		return getResource(context, R.drawable.all_send_to, R.drawable.orange_sendto);
	}
	
	public static int share(Context context) {
		return getResource(context, R.drawable.all_share, R.drawable.orange_share);
	}
	
	/**
	 * This and the methods below return R.color IDs, which callers must still resolve through the
	 * context's resources before using them as colors.
	 */
	public static int addContactColor(Context context) {
		return getResource(context, R.color.group_settings_add_contact_color, R.color.orange_group_settings_add_contact_color);
	}

	public static int muteColor(Context context) {
		return getResource(context, R.color.mute_color, R.color.orange_mute_color);
	}
	
	public static int groupTitleColor(Context context) {
		return getResource(context, R.color.group_title_color, R.color.orange_group_title_color);
	}
	
	public static int createGroupTextColor(Context context) {
		return getResource(context, R.color.create_group_text, R.color.orange_create_group_text);
	}
	
	public static int createGroupBGColor(Context context) {
		return getResource(context, R.color.create_group_bg, R.color.orange_create_group_bg);
	}
	
	public static int createGroupPanelColor(Context context) {
		return getResource(context, R.color.create_group_panel, R.color.orange_create_group_panel);
	}
	public static int groupItemTitleColor(Context context) {
		return getResource(context, R.color.group_item_title_background, R.color.orange_group_item_title_background);
	}
	public static int mediaTitleRightColor(Context context) {
		return getResource(context, R.color.media_title_right, R.color.orange_media_title_right);
	}
	
	public static int mediaTitleLeftColor(Context context) {
		return getResource(context, R.color.media_title_left, R.color.orange_media_title_left);
	}
	
	public static int settingsButtonsColor(Context context) {
		return getResource(context, R.color.settings_buttons_color, R.color.orange_settings_buttons_color);
	}
	
	/**
	 * Only a non-null current user whose isOrange() is true gets orangeResource. With no current
	 * user, for example before login, the regular resource is returned.
	 */
	private static int getResource(Context context, int resource, int orangeResource) {
		if(ApplicationSettings.getInstance(context).getCurrentUser() != null) {
			if(!ApplicationSettings.getInstance(context).getCurrentUser().isOrange()) {
				return resource;
			}
			else {
				return orangeResource;
			}
		}
		else {
			return resource;
		}
	}
}
