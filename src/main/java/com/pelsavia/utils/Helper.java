package com.pelsavia.utils;

import android.content.Context;

import com.pelsavia.api.models.Group;
import com.pelsavia.api.models.Media;
import com.pelsavia.app.main.CamraApplication;
import com.pelsavia.app.media.MyMediaContentList;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.database.FileRecord;
import com.pelsavia.database.GroupDB;
import com.pelsavia.database.GroupMediaDB;
import com.pelsavia.database.MediaDB;
import com.pelsavia.database.UserSettingsDB;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Process-wide state shared between screens, and the conversions between the models and their
 * database rows.
 */
public class Helper {

	private static Helper mInstance;

	// registration: the user is in France (OneBip payment)
	public boolean isFr;
	// the grid setting changed; MainActivity rebuilds my media
	public boolean isGridViewStateChanged;
	// the broadcast being started is public
	public boolean isPublic;
	// the last settings row read by DatabaseHelper.getUserSettings
	public UserSettingsDB userSettingsDB;
	// the signed-in Facebook user
	public String myName;
	public String profilePicPath;
	public String fbToken;
	// title of the broadcast being started
	public String postTitle;
	// ad network shown: 1 Facebook, 2 Millennial Media, 3 StartApp
	public int adType;
	// id of the running broadcast
	public int currentBid;
	// broadcaster user id
	public int myUserId;
	// Facebook page to post to; 0 = the user's own wall
	public long facebookPageId;

	private Helper() {
	}

	public static synchronized Helper getInstance() {
		if (mInstance == null) {
			mInstance = new Helper();
		}
		return mInstance;
	}

	/**
	 * The media's length as a whole number (the models keep it as text); 0 when it is missing or
	 * not a whole number.
	 */
	private static int lengthToInt(Object length) {
		try {
			return Integer.parseInt(String.valueOf(length));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public Media convertMediaDbToMedia(MediaDB media) {
		return new Media(media.getBaseDomain(), media.getLocalPath(), media.getmOrientation(),
				media.getThumbnailPath(), media.getIdDbServer(), media.getMediaId(), media.getCreatorID(),
				media.getCreatorPhone(), media.getTitle(), media.getDescription(),
				media.getAddress(), media.getCity(), media.getCountry(), media.getLat(), media.getLon(),
				media.getDateCreated(), media.getState(), media.getTranscode(), media.getOrientation(),
				media.getIsPicture(), media.getIsHd(), String.valueOf(media.getLength()), media.getTotalViews(),
				media.getIsLocal(), media.getCreatorName(), media.getmType(), media.getExtThumbPath(),
				media.getExtLowPath(), media.getExtHighPath());
	}

	public MediaDB convertMediaToMediaDB(Media media, boolean isLocal) {
		return new MediaDB(media.getBaseDomain(), media.getLocalPath(), media.getOrientation(),
				media.getThumbnailPath(), media.getId(), media.getMediaID(), media.getCreatorID(),
				media.getCreatorPhone(), media.getTitle(), media.getDescription(),
				media.getAddress(), media.getCity(), media.getCountry(), media.getLat(), media.getLon(),
				media.getDateCreated(), media.getState(), media.getTranscode(), media.isOrientation(),
				media.isPicture(), media.isHD(), lengthToInt(media.getLength()), media.getTotalViews(),
				isLocal, media.getCreatorName(), media.getmType(), media.getExtThumbPath(),
				media.getExtLowPath(), media.getExtHighPath());
	}

	/**
	 * Adds a MediaDate to MyMediaContentList.mediaDates when the row at position starts another
	 * month than the previous row. Position 0 starts a new list.
	 */
	public void checkForMediaDateArray(MediaDB media, int position) {
		ArrayList<MediaDate> mediaDates = MyMediaContentList.getInstance().mediaDates;
		if (position == 0) {
			mediaDates.clear();
		}

		int year = 0;
		int month = 0;
		Date date = Util.getDateUTC(media.getDateCreated());
		if (date != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH) + 1;
		}

		if (!mediaDates.isEmpty()) {
			MediaDate last = mediaDates.get(mediaDates.size() - 1);
			if (last.getYear() == year && last.getMonth() == month) {
				return;
			}
		}
		mediaDates.add(new MediaDate(year, month, position));
	}

	/**
	 * The group with its admins and its latest media thumbnails from the database. When they
	 * cannot be read, the lists are empty.
	 */
	public Group convertGroupDBToGroup(GroupDB groupDB, Context context) {
		ArrayList<Group.GroupAdmin> admins = new ArrayList<Group.GroupAdmin>();
		ArrayList<Group.GroupVideo> videos = new ArrayList<Group.GroupVideo>();
		DatabaseHelper databaseHelper = DatabaseHelper.create(context);
		try {
			admins = databaseHelper.getGroupContacts(groupDB.getmGroupID());
			videos = databaseHelper.getGroupVideosForCreateGroup(groupDB.getmGroupID());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		databaseHelper.onDestroy();

		return new Group(admins, videos, groupDB.getmGroupTitle(), groupDB.getmGroupID(),
				groupDB.getmNumOfVideos(), groupDB.getmNumOfPictures(), groupDB.getLastActive());
	}

	public GroupDB convertGroupToGroupDB(Group group) {
		return new GroupDB(group.getGroupTitle(), group.getGroupID(), group.getNumOfVideos(),
				group.getNumOfPictures(), group.getLastActive());
	}

	public Media convertGroupMediaDbToMedia(GroupMediaDB media) {
		return new Media(media.getBaseDomain(), media.getLocalPath(), media.getmOrientation(),
				media.getThumbnailPath(), media.getIdDBServer(), media.getMediaId(), media.getCreatorID(),
				media.getCreatorPhone(), media.getTitle(), media.getDescription(),
				media.getAddress(), media.getCity(), media.getCountry(), media.getLat(), media.getLon(),
				media.getDateCreated(), media.getState(), media.getTranscode(), media.getOrientation(),
				media.getIsPicture(), media.getIsHd(), String.valueOf(media.getLength()), media.getTotalViews(),
				media.getIsLocal(), media.getCreatorName(), media.getmType(), media.getExtThumbPath(),
				media.getExtLowPath(), media.getExtHighPath());
	}

	/**
	 * A thumbnail row of a group (no creator, so the media lists skip it).
	 */
	public GroupMediaDB createGroupMediaDB(Group.GroupVideo video, int groupId) {
		return new GroupMediaDB(video.getVideoID(), video.isPicture(), video.getmBaseDomain(), groupId,
				video.getSentDate(), video.getmType(), video.getExtThumbPath(), video.getExtLowPath(),
				video.getExtHighPath());
	}

	/**
	 * A full row for media just sent to the group. The server's sent date is not known yet, so it
	 * stays null: the row sorts last and does not move the group's last sent date, and the
	 * server's copy takes its place once fetched.
	 */
	public GroupMediaDB createGroupMediaDB(Media media, int groupId) {
		return new GroupMediaDB(media.getOrientation(), media.getId(), media.getCreatorID(), media.getState(),
				media.getTranscode(), media.getTotalViews(), media.getBaseDomain(), media.getLocalPath(),
				media.getThumbnailPath(), media.getMediaID(), media.getCreatorPhone(), media.getTitle(),
				media.getDescription(), media.getAddress(), media.getCity(), media.getCountry(),
				media.getLat(), media.getLon(), media.getDateCreated(), media.getCreatorName(),
				media.isOrientation(), media.isPicture(), media.isHD(), media.isLocal(),
				lengthToInt(media.getLength()), groupId, null, media.getmType(), media.getExtThumbPath(),
				media.getExtLowPath(), media.getExtHighPath());
	}

	/**
	 * A local capture that is not uploaded yet, as a media item owned by the current user. The
	 * date is written like MediaHelper writes it: in UTC, which Util.getDateUTC reads back.
	 */
	public Media convertFileRecordToMedia(FileRecord file) {
		Context context = CamraApplication.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String date = format.format(file.getCreationTime());

		if (file.isVideo()) {
			return new Media(context, date, file.getServerID(), file.getMediaPath(), file.getThumbnailPath(),
					file.getLength(), file.getCameraOrientation(), 0, null, null, null);
		} else {
			return new Media(context, date, file.getServerID(), file.getMediaPath(), file.getThumbnailPath(),
					0, null, null, null);
		}
	}

	/**
	 * False when a local file record with a thumbnail exists for the media's server id (its
	 * thumbnail is then on the device), true when the thumbnail is only on the server.
	 */
	public boolean getIfFileRecordLocal(Context context, Media media) throws SQLException {
		return getFileRecordLocalThumbPath(context, media) == null;
	}

	/**
	 * The thumbnail path of the local file record with the media's server id, or null.
	 */
	public String getFileRecordLocalThumbPath(Context context, Media media) throws SQLException {
		DatabaseHelper databaseHelper = DatabaseHelper.create(context);
		try {
			FileRecord fileRecord = databaseHelper.getFileByServerID(media.getMediaID());
			return fileRecord == null ? null : fileRecord.getThumbnailPath();
		} finally {
			databaseHelper.onDestroy();
		}
	}

	/**
	 * The next page of my media from the database (also appended to MyMediaContentList), or null
	 * when there is none.
	 */
	public ArrayList<Media> loadMoreForMultiChooser(Context context) {
		DatabaseHelper databaseHelper = DatabaseHelper.create(context);
		try {
			ArrayList<Media> result = databaseHelper.getMoreMedia(false);
			return result.isEmpty() ? null : result;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			databaseHelper.onDestroy();
		}
	}
}
