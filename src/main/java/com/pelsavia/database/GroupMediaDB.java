/*
 * Maps one row of the GroupsMedia table through ORMLite, describing a video or picture shared to a
 * group: server and local ids, creator details, location text, dates, flags, length, a type code
 * and three external paths (thumb, low, high). Three constructors fill different subsets: one sets
 * only identity, paths and group data; one sets every column plus the server id; one sets every
 * column plus the local id and takes length as any object. Values are then read through getters,
 * and most columns can be changed through setters.
 */
package com.pelsavia.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "GroupsMedia")
public class GroupMediaDB implements Serializable {

	/**
	 * Integer orientation taken from the constructors' first argument. It is kept apart from the
	 * boolean orientation column, which has its own getter, getOrientation.
	 */
	@DatabaseField
	private int mOrientation;
	/**
	 * The second constructor sets this from idServer. The third constructor leaves it at 0, and
	 * setIdDBServer can fill it later.
	 */
	@DatabaseField
	private int idDBServer;
	@DatabaseField
	private int creatorID;
	@DatabaseField
	private int state;
	@DatabaseField
	private int transcode;
	@DatabaseField
	private int totalViews;
	@DatabaseField
	private String baseDomain;
	@DatabaseField
	private String localPath;
	@DatabaseField
	private String thumbnailPath;
	@DatabaseField
	private String mediaId;
	@DatabaseField
	private String creatorPhone;
	@DatabaseField
	private String title;
	@DatabaseField
	private String description;
	@DatabaseField
	private String address;
	@DatabaseField
	private String city;
	@DatabaseField
	private String country;
	@DatabaseField
	private String lat;
	@DatabaseField
	private String lon;
	@DatabaseField
	private String dateCreated;
	@DatabaseField
	private String creatorName;
	/**
	 * Filled from the constructors' landscape flag, not from the int orientation
	 * argument.
	 */
	@DatabaseField
	private boolean orientation;
	@DatabaseField
	private boolean isPicture;
	@DatabaseField
	private boolean isHD;
	@DatabaseField
	private boolean isLocal;
	/**
	 * Stored as an int. The third constructor parses it from text, so a value beyond the int range
	 * makes that constructor throw.
	 */
	@DatabaseField
	private int length;
	@DatabaseField
	private int groupID;
	@DatabaseField
	private String sentDate;
	@DatabaseField
	private int mType;
	@DatabaseField
	private String extHighPath;
	@DatabaseField
	private String extLowPath;
	@DatabaseField
	private String extThumbPath;
	/**
	 * Local key generated by ORMLite on insert. The third constructor sets it directly, while the
	 * other two leave it at 0.
	 */
	@DatabaseField(generatedId = true)
	private int id;


	/**
	 * No-arg constructor that ORMLite uses when building instances from rows; every field keeps
	 * its default until the row's columns are set.
	 */
	public GroupMediaDB() {

	}

	/**
	 * Fills only the identity, path and group fields. Every other column keeps its Java default
	 * (null, 0 or false) until a setter runs, so for example getLength() returns 0 and getTitle()
	 * returns null.
	 */
	public GroupMediaDB(String mediaID, boolean pictureFlag, String baseDomain, int groupID, String sentDate,
			int type, String extThumbPath, String extLowPath, String extHighPath)
	{
		this.mediaId = mediaID;
		this.isPicture = pictureFlag;
		this.baseDomain = baseDomain;
		this.groupID = groupID;
		this.sentDate = sentDate;
		this.mType = type;
		this.extThumbPath = extThumbPath;
		this.extLowPath = extLowPath;
		this.extHighPath = extHighPath;

	}

	public GroupMediaDB(int  orientation, int idServer, int creatorID, int state, int transcode, int totalViews,
			String baseDomain, String localPath, String thumbnailPath, String mediaID, String creatorPhone,
			String title, String description, String address, String city, String country, String latitude,
			String longitude, String dateCreated, String creatorName, boolean landscape, boolean pictureFlag, boolean hdFlag,
			boolean localMedia, int length, int groupId, String sentDate, int type, String extThumbPath, String extLowPath,
			String extHighPath) {

		// Sets every column except the generated id, which ORMLite assigns on insert; the idServer
		// argument lands in idDBServer.
		this.mOrientation = orientation;
		this.idDBServer = idServer;
		this.creatorID = creatorID;
		this.state = state;
		this.transcode = transcode;
		this.totalViews = totalViews;
		this.baseDomain = baseDomain;
		this.localPath = localPath;
		this.thumbnailPath = thumbnailPath;
		this.mediaId = mediaID;
		this.creatorPhone = creatorPhone;
		this.title = title;
		this.description = description;
		this.address = address;
		this.city = city;
		this.country = country;
		this.lat = latitude;
		this.lon = longitude;
		this.dateCreated = dateCreated;
		this.creatorName = creatorName;
		this.orientation = landscape;
		this.isPicture = pictureFlag;
		this.isHD = hdFlag;
		this.isLocal = localMedia;
		this.length = length;
		this.groupID = groupId;
		this.sentDate = sentDate;
		this.mType = type;
		this.extHighPath = extHighPath;
		this.extLowPath = extLowPath;
		this.extThumbPath = extThumbPath;

	}

	public String getBaseDomain(){
		return baseDomain;
	}

	public String getLocalPath(){
		return localPath;
	}

	public String getThumbnailPath(){
		return thumbnailPath;
	}

	public String getMediaId(){
		return mediaId;
	}

	public String getCreatorPhone(){
		return creatorPhone;
	}

	public String getTitle(){
		return title;
	}

	public String getDescription(){
		return description;
	}

	public String getAddress(){
		return address;
	}

	public String getCity(){
		return city;
	}

	public String getCountry(){
		return country;
	}

	public String getLat(){
		return lat;
	}

	public String getLon(){
		return lon;
	}

	public String getDateCreated(){
		return dateCreated;
	}

	public String getCreatorName(){
		return creatorName;
	}
	public String getSentDate(){
		return sentDate;
	}

	public String getExtThumbPath(){
		return extThumbPath;
	}
	public String getExtLowPath(){
		return extLowPath;
	}
	public String getExtHighPath(){
		return extHighPath;
	}
	public int getmType(){
		return mType;
	}
	public int getId(){
		return id;
	}

	public int getmOrientation(){
		return mOrientation;
	}
	public int getIdDBServer(){
		return idDBServer;
	}
	public int getCreatorID(){
		return creatorID;
	}
	public int getState(){
		return state;
	}
	public int getTranscode(){
		return transcode;
	}
	public int getTotalViews(){
		return totalViews;
	}
	public int getLength(){
		return length;
	}
	/**
	 * Widens the stored int group id to long, so a stored 7 comes back as 7L.
	 */
	public long getGroupID(){
		return groupID;
	}

	/**
	 * Returns the boolean landscape column, not mOrientation; getmOrientation returns the int.
	 */
	public boolean getOrientation(){
		return orientation;
	}

	public boolean getIsPicture(){
		return isPicture;
	}

	public boolean getIsHd(){
		return isHD;
	}

	public boolean getIsLocal(){
		return isLocal;
	}

	// Sets the local id rather than the server id; length may be any object whose text is an integer
	public GroupMediaDB(int orientation, int id, int creatorID, int state, int transcode, int totalViews,
			String baseDomain, String localPath, String thumbnailPath, String mediaID, String creatorPhone,
			String title, String description, String address, String city, String country, String lat,
			String lon, String dateCreated, String creatorName, boolean landscape, boolean picture, boolean hd,
			boolean local, Object length, int groupID, String sentDate, int type, String extThumbPath,
			String extLowPath, String extHighPath) {

		this.mOrientation = orientation;
		// idDBServer is not set in this constructor and stays 0 unless setIdDBServer is called
		// afterwards.
		this.id = id;
		this.creatorID = creatorID;
		this.state = state;
		this.transcode = transcode;
		this.totalViews = totalViews;
		this.baseDomain = baseDomain;
		this.localPath = localPath;
		this.thumbnailPath = thumbnailPath;
		this.mediaId = mediaID;
		this.creatorPhone = creatorPhone;
		this.title = title;
		this.description = description;
		this.country = country;
		this.address = address;
		this.city = city;
		this.lat = lat;
		this.lon = lon;
		this.dateCreated = dateCreated;
		this.creatorName = creatorName;
		this.orientation = landscape;
		this.isPicture = picture;
		this.isHD = hd;
		this.isLocal = local;
		// Converts through String.valueOf before parsing. Integer 42 or Long 42L both give "42"
		// and then 42, while 12.5 gives "12.5" and null gives "null", and both of those throw
		// NumberFormatException.
		this.length = Integer.parseInt(String.valueOf(length));
		this.groupID = groupID;
		this.sentDate = sentDate;
		this.mType = type;
		this.extHighPath = extHighPath;
		this.extLowPath = extLowPath;
		this.extThumbPath = extThumbPath;

	}

	/**
	 * The setters below change only this in-memory object; nothing here writes to the table.
	 */
	public void setmOrientation(int orientation){
		this.mOrientation = orientation;
	}
	public void setIdDBServer(int idDBServer){
		this.idDBServer = idDBServer;
	}

	public void setCreatorID(int creatorID){
		this.creatorID = creatorID;
	}
	public void setState(int state){
		this.state= state;
	}
	public void setTranscode(int transcode){
		this.transcode = transcode;
	}
	public void setTotalViews(int totalViews){
		this.totalViews = totalViews;
	}
	public void setBaseDomain(String domain){
		this.baseDomain = domain;
	}
	public void setLocalPath(String path){
		this.localPath = path;
	}

	public void setThumbnailPath(String thumbPath){
		this.thumbnailPath = thumbPath;
	}

	public void setMediaId(String mediaId){
		this.mediaId= mediaId;
	}

	public void setCreatorPhone(String creatorPhone){
		this.creatorPhone = creatorPhone;
	}

	public void setTitle(String title){
		this.title = title;
	}

	public void setDescription(String description){
		this.description = description;
	}

	public void setAddress(String address){
		this.address = address;
	}

	public void setCity(String city){
		this.city = city;
	}

	public void setCountry(String country){
		this.country = country;
	}

	public void setLat(String lat){
		this.lat = lat;
	}

	public void setLon(String lon){
		this.lon = lon;
	}

	public void setDateCreated(String date){
		this.dateCreated = date;
	}

	public void setCreatorName(String name){
		this.creatorName = name;
	}

	/**
	 * Sets the boolean landscape column read by getOrientation; it does not change mOrientation.
	 */
	public void setOrientation(boolean landscape){
		this.orientation = landscape;
	}

	public void setIsPicture(boolean pictureFlag){
		this.isPicture = pictureFlag;
	}

	public void setIsHD(boolean isHD){
		this.isHD = isHD;
	}

	public void setIsLocal(boolean isLocal){
		this.isLocal = isLocal;
	}

	public void setLength(int length){
		this.length = length;
	}

	/**
	 * Takes an int, although getGroupID returns the value widened to long.
	 */
	public void setGroupID(int groupId){
		this.groupID = groupId;
	}
	public void setSentDate(String sentDate){
		this.sentDate=sentDate;
	}
}
