/*
 * Holds one shared media item's metadata, filled either from caller arguments or from a server
 * JSON object, and then read or changed through plain getters and setters. The JSON path reads
 * each key only when it is present and otherwise leaves a null, zero or false default. The
 * explicit constructor copies every argument as given. No field is derived from another, except
 * that setLocal switches the item to local and records its two paths in one call.
 */
package com.pelsavia.api.models;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class GroupMedia implements Serializable {
	private String baseDomain;
	private String mediaId;
	private int creatorID;
	private String creatorPhone;
	private String title;
	private String address;
	private String description;
	private String city;
	private String country;
	private String lat;
	private String lon;
	private String dateCreated;
	private String creatorName;
	private String localPath;
	private String thumbnailPath;
	private String sentDate;
	private String extThumbPath;
	private String extLowPath;
	private String extHighPath;
	private int id;
	private int state;
	private int transcode;
	/**
	 * Integer orientation, set only by the explicit constructor and setOrientation(int); the JSON
	 * constructor never assigns it, so items built from JSON report 0.
	 */
	private int mOrientation;
	private int totalViews;
	private int length;
	/**
	 * Boolean flag taken from the JSON key "orientation" or the hasOrientation argument; it is
	 * stored apart from mOrientation and neither field updates the other.
	 */
	private boolean orientation;
	private boolean isPicture;
	private boolean isHD;
	private boolean isLocal;
	/**
	 * Type code from JSON "type"; only a value above zero makes the JSON constructor read the
	 * three external links, so for zero or negative types they stay null.
	 */
	private int mType;

	/**
	 * Copies each argument straight into its field with no checks; the int orientation goes to
	 * mOrientation while hasOrientation fills the boolean orientation field.
	 */
	public GroupMedia(String baseDomain, String localPath,
			String thumbnailPath, String mediaId, String creatorPhone,
			String title, String description, String address, String city,
			String country, String lat, String lon, String dateCreated,
			String creatorName, String sentDate, int orientation, int id,
			int creatorID, int state, int transcode, int totalViews, int length,
			boolean hasOrientation, boolean isPicture, boolean isHD, boolean isLocal, int mType,String extThumbPath, String extLowPath,String extHighPath) {

		this.baseDomain = baseDomain;
		this.localPath = localPath;
		this.thumbnailPath = thumbnailPath;
		this.mediaId = mediaId;
		this.creatorPhone = creatorPhone;
		this.title = title;
		this.description = description;
		this.address = address;
		this.city = city;
		this.country = country;
		this.lat = lat;
		this.lon = lon;
		this.dateCreated = dateCreated;
		this.creatorName = creatorName;
		this.sentDate = sentDate;
		this.mOrientation = orientation;
		this.id = id;
		this.creatorID = creatorID;
		this.state = state;
		this.transcode = transcode;
		this.totalViews = totalViews;
		this.length = length;
		this.orientation = hasOrientation;
		this.isPicture = isPicture;
		this.isHD = isHD;
		this.isLocal = isLocal;
		this.mType = mType ;
		this.extThumbPath = extThumbPath ;
		this.extLowPath = extLowPath;
		this.extHighPath =extHighPath ;
		
	}
	

	/**
	 * Every key is optional: has() is checked first, and a missing key yields null, 0 or false. An
	 * exception from a wrong-typed value stops the assignments at that point and is logged and
	 * swallowed, so fields after the failing key keep their Java defaults instead of the
	 * constructor failing.
	 */
	public GroupMedia(JSONObject json) {
		try {
			this.id = json.has("id") ? json.getInt("id") : 0;
			this.mediaId = json.has("videoID") ? json.getString("videoID")
					: null;
			this.creatorID = json.has("creatorID") ? json.getInt("creatorID")
					: 0;
			// A nested "sender" object supplies both creator name and phone; without it only
			// creatorPhone is read from the top level, and creatorName stays null.
			if (json.has("sender")) {
				JSONObject senderJson = json.getJSONObject("sender");

				this.creatorName = senderJson.has("userName") ? senderJson
						.getString("userName") : null;
				this.creatorPhone = senderJson.has("phoneNumber") ? senderJson
						.getString("phoneNumber") : null;
			} else {
				this.creatorPhone = json.has("creatorPhone") ? json
						.getString("creatorPhone") : null;

			}
			this.title = json.has("title") ? json.getString("title") : null;
			this.description = json.has("description") ? json
					.getString("description") : null;
			this.address = json.has("address") ? json.getString("address")
					: null;
			this.city = json.has("city") ? json.getString("city") : null;
			this.country = json.has("country") ? json.getString("country")
					: null;
			this.lat = json.has("lat") ? json.getString("lat") : null;
			this.lon = json.has("lon") ? json.getString("lon") : null;
			this.dateCreated = json.has("dateCreated") ? json
					.getString("dateCreated") : null;
			this.state = json.has("state") ? json.getInt("state") : 0;
			this.transcode = json.has("transcode") ? json.getInt("transcode")
					: 0;
			this.orientation = json.has("orientation") ? json
					.getBoolean("orientation") : false;
			this.isPicture = json.has("isPicture") ? json
					.getBoolean("isPicture") : false;
			this.isHD = json.has("isHD") ? json.getBoolean("isHD") : false;
			this.baseDomain = json.has("baseDomain") ? json
					.getString("baseDomain") : null;
			// length arrives as a string and is parsed here, so "12" gives 12. A non-numeric
			// string throws NumberFormatException, which the catch below absorbs, leaving
			// totalViews, sentDate, mType and the external links unset.
			this.length = json.has("length") ? Integer.parseInt(json
					.getString("length"))
					: 0;
			this.totalViews = json.has("totalViews") ? json
					.getInt("totalViews") : 0;
			this.sentDate = json.has("sentDate") ? json.getString("sentDate")
					: null;

			// Items built from JSON start as remote; only a later setLocal call marks them local.
			this.isLocal = false;
			this.mType = json.has("type")?json.getInt("type"):0 ;
			if(this.mType>0){
				this.extHighPath = json.has("externalHighLink")?json.getString("externalHighLink"):null ;
				this.extLowPath = json.has("externalLowLink")?json.getString("externalLowLink"):null ;
				this.extThumbPath = json.has("externalThumbLink")?json.getString("externalThumbLink"):null ;
			}
		} catch (Exception e) {

			Log.e("Media", e.toString());
			e.printStackTrace();
		}
	}

	public String getBaseDomain() {
		return baseDomain;
	}

	public String getMediaID() {
		return mediaId;
	}

	public String getCreatorPhone() {
		return creatorPhone;
	}

	public String getTitle() {
		return title;
	}

	public String getAddress() {
		return address;
	}

	public String getDescription() {
		return description;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public String getLocalPath() {
		return localPath;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public int getId() {
		return id;
	}

	public int getmType() {
		return mType;
	}

	public int getCreatorID() {
		return creatorID;
	}

	public int getState() {
		return state;
	}

	public int getTranscode() {
		return transcode;
	}

	public int getTotalViews() {
		return totalViews;
	}

	/**
	 * Returns the integer mOrientation, not the boolean orientation flag that isOrientation
	 * reports.
	 */
	public int getOrientation() {
		return mOrientation;
	}

	public String getSentDate() {
		return sentDate;
	}

	public int getLength() {
		return length;
	}

	public boolean isOrientation() {
		return orientation;
	}

	public boolean isPicture() {
		return isPicture;
	}

	public boolean isHD() {
		return isHD;
	}

	public boolean isLocal() {
		return isLocal;
	}
	
	public String getExtThumbPath()
	{
		return extThumbPath ;
	}

	public String getExtLowPath()
	{
		return extLowPath ;
	}

	public String getExtHighPath()
	{
		return extHighPath ;
	}
	

	
	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setOrientation(boolean orientation) {
		this.orientation = orientation;
	}

	public void setPicture(boolean isPicture) {
		this.isPicture = isPicture;
	}

	/**
	 * Parses the string into the int field; null or non-numeric input throws NumberFormatException
	 * to the caller, because nothing catches it here.
	 */
	public void setLength(String length) {
		this.length = Integer.parseInt(length);
	}

	/**
	 * Sets the flag and both paths together, so a true isLocal comes with paths supplied in the
	 * same call; this class has no setter that clears isLocal again.
	 */
	public void setLocal(String path, String thumbPath) {
		this.isLocal = true;
		this.localPath = path;
		this.thumbnailPath = thumbPath;
	}

	/**
	 * The int overload writes mOrientation, while the boolean overload above writes the separate
	 * orientation flag, so the argument type decides which field changes.
	 */
	public void setOrientation(int orientation) {
		this.mOrientation = orientation;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public void setBaseDomain(String baseDomain) {
		this.baseDomain = baseDomain;
	}

	public void setCreatorID(int creatorID) {
		this.creatorID = creatorID;
	}

	public void setCreatorPhone(String creatorPhone) {
		this.creatorPhone = creatorPhone;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	public void setTranscode(int transcode) {
		this.transcode = transcode;
	}

	public void setHD(boolean isHD) {
		this.isHD = isHD;
	}

	public void setTotalViews(int totalViews) {
		this.totalViews = totalViews;
	}
}
