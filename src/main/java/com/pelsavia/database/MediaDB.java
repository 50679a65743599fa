/*
 * Maps one row of the MyMedia table through ORMLite, holding the same kind of media description as
 * GroupMediaDB but without a group id or sent date. The single full constructor sets every column
 * except the generated id. Afterwards, only the local path, text, location, creation date and
 * length have setters; the ids, flags, counts, type and external paths have none.
 */
package com.pelsavia.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "MyMedia")
public class MediaDB implements Serializable {

	/**
	 * Local key generated by ORMLite on insert and read through getLocalDbId; it is 0 on an object
	 * built by the full constructor until then.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String baseDomain;
	@DatabaseField
	private String localPath;
	/**
	 * Int orientation from the constructor's third argument, separate from the boolean orientation
	 * column below, which takes the landscape argument.
	 */
	@DatabaseField
	private int mOrientation;
	@DatabaseField
	private String thumbnailPath;

	/**
	 * Filled from the idServer argument and read back through getIdDbServer; it is not the local
	 * key.
	 */
	@DatabaseField
	private int idDBServer;
	@DatabaseField
	private String mediaId;
	@DatabaseField
	private int creatorID;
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
	private int state;
	@DatabaseField
	private int transcode;
	/**
	 * Holds the constructor's landscape flag; getOrientation returns it, while getmOrientation
	 * returns the int field.
	 */
	@DatabaseField
	private boolean orientation;
	// Video or Picture?
	@DatabaseField
	private boolean isPicture;
	@DatabaseField
	private boolean isHD;
	@DatabaseField
	private int length;
	@DatabaseField
	private int totalViews;
	@DatabaseField
	private boolean isLocal;
	@DatabaseField
	private String creatorName;
	@DatabaseField
	private int mType;
	@DatabaseField
	private String extThumbPath;
	@DatabaseField
	private String extLowPath;
	@DatabaseField
	private String extHighPath;



	/**
	 * No-arg constructor that ORMLite uses to create instances when reading rows, leaving fields
	 * at their defaults until the columns are filled.
	 */
	public MediaDB() {

	}

	/**
	 * Parameters follow the field declaration order after id. Several adjacent ones share a type,
	 * so the argument order must match the columns exactly.
	 */
	public MediaDB(String baseDomain, String localPath, int orientation, String thumbnailPath, int idServer,
			String mediaID, int creatorID, String creatorPhone, String title, String description, String address, String city,
			String country, String latitude, String longitude, String dateCreated, int state, int transcode, boolean landscape,
			boolean pictureFlag, boolean isHd, int length, int totalViews, boolean localMedia, String creatorName,
			int type, String extThumbPath, String extLowPath, String extHighPath  ) {

		this.baseDomain = baseDomain;
		this.localPath = localPath;
		this.mOrientation = orientation;
		this.thumbnailPath = thumbnailPath;
		this.idDBServer = idServer;
		this.mediaId = mediaID;
		this.creatorID = creatorID;
		this.creatorPhone = creatorPhone;
		this.title = title;
		this.description = description;
		this.address = address;
		this.city = city;
		this.country = country;
		this.lat = latitude;
		this.lon = longitude;
		this.dateCreated = dateCreated;
		this.state = state;
		this.transcode = transcode;
		this.orientation = landscape;
		this.isPicture = pictureFlag;
		this.isHD = isHd;
		this.length = length;
		this.totalViews = totalViews;
		this.isLocal = localMedia;
		this.creatorName = creatorName;
		this.mType = type;
		this.extThumbPath = extThumbPath;
		this.extLowPath = extLowPath;
		this.extHighPath = extHighPath;
	}

	/**
	 * Returns the ORMLite-generated key, under a different name from GroupMediaDB's getId.
	 */
	public int getLocalDbId(){
		return id;
	}
	public int getmOrientation(){
		return mOrientation;
	}
	public int getIdDbServer(){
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
	public int getmType(){
		return mType;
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

	public String getExtThumbPath(){
		return extThumbPath;
	}
	public String getExtLowPath(){
		return extLowPath;
	}
	public String getExtHighPath(){
		return extHighPath;
	}

	/**
	 * Returns the landscape flag, not the int orientation.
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

	/**
	 * Setters exist only for these path, text, location, date and length fields, and each changes
	 * only the in-memory object.
	 */
	public void setLocalPath(String path){
		this.localPath = path;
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

	public void setLength(int length){
		this.length = length;
	}

}
