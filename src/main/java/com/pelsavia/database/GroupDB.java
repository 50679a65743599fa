/*
 * Maps one row of the MyGroups table through ORMLite, storing a group's title, caller-supplied
 * group id, video and picture counts, a local creation timestamp and a last-active string. The
 * title and both counts can be changed after construction, and setGroupsLocalDate restamps the
 * local date to the current time.
 */
package com.pelsavia.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

@DatabaseTable(tableName = "MyGroups")
public class GroupDB implements Serializable {

	/**
	 * Local key generated by ORMLite, separate from mGroupID, which the constructor takes from the
	 * caller.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String mGroupTitle;

	@DatabaseField
	private int mGroupID;

	@DatabaseField
	private int mNumOfVideos;
	
	@DatabaseField
	private int mNumOfPictures;

	/**
	 * Set to the current time by the constructor and by setGroupsLocalDate, so it records when the
	 * object was built or restamped locally, not a value passed in.
	 */
	@DatabaseField
	private Date localDateCreated;

	@DatabaseField
	private String lastActive;

	public GroupDB() {

	}
	
	public GroupDB(String groupTitle, int groupID, int totalVideos, int totalPictures, String lastActive)
	{
		mGroupTitle = groupTitle;
		mGroupID = groupID;
		mNumOfVideos = totalVideos;
		mNumOfPictures = totalPictures;
		localDateCreated = Calendar.getInstance().getTime();
		this.lastActive = lastActive;
	}

	/**
	 * @return the mGroupTitle
	 */
	public String getmGroupTitle() {
		return mGroupTitle;
	}
	
	/**
	 * @return the lastActive
	 */
	public String getLastActive() {
		return lastActive;
	}
	
	/**
	 * @return the mGroupID
	 */
	public int getmGroupID() {
		return mGroupID;
	}

	/**
	 * @return the mNumOfVideos
	 */
	public int getmNumOfVideos() {
		return mNumOfVideos;
	}

	/**
	 * @return the mNumOfPictures
	 */
	public int getmNumOfPictures() {
		return mNumOfPictures;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param groupTitle the mGroupTitle to set
	 */
	public void setmGroupTitle(String groupTitle) {
		this.mGroupTitle = groupTitle;
	}

	public void setTotalVideos(int totalVideos) {

		this.mNumOfVideos = totalVideos;
	}

	public void setTotalPictures(int totalPictures) {

		this.mNumOfPictures = totalPictures;
	}

	public void setGroupsLocalDate(){
		localDateCreated = Calendar.getInstance().getTime();
	}


}
