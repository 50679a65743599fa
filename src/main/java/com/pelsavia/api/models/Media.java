/*
 * Represents a media item that is either remote, built from server JSON, or local, built from a
 * file on the device, and picks the URL or path used to show it. The JSON constructors read mostly
 * the same keys as GroupMedia, without sentDate, keep length as an unparsed string, and decide
 * isLocal from outside state: one asks the shared LocalMediaContentsList, the other asks
 * DatabaseHelper for a file record. The URL methods branch on isLocal and isHD, returning
 * localPath for local items and otherwise building a server address through Const.Url from
 * baseDomain and the media ID.
 */
package com.pelsavia.api.models;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.pelsavia.R;
import com.pelsavia.api.Const;
import com.pelsavia.app.media.LocalMediaContentsList;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.database.FileRecord;
import com.pelsavia.settings.UserSettings;
import com.pelsavia.utils.ConnectionUtil;
import com.pelsavia.utils.Helper;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONObject;

public class Media implements Serializable{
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
	private String extThumbPath;
	private String extLowPath;
	private String extHighPath;
	private int id;
	private int state;
	private int transcode;
	/**
	 * Integer orientation, set by the local video constructor, the full constructor and
	 * setOrientation(int); the JSON constructors leave it at 0.
	 */
	private int mOrientation;
	private int totalViews;
	private int mType;
	/**
	 * Held as Object because it is filled in several ways: the JSON constructors and setLength
	 * store the raw string, the local video constructor stores String.valueOf of a long, and the
	 * full constructor stores whatever it receives. Code that reads it cannot rely on one type.
	 */
	private Object length;
	
	private boolean orientation;
	private boolean isPicture;
	private boolean isHD;
	private boolean isLocal;

	
	/**
	 * Sets only id, localPath and isPicture; isLocal stays false, so getPictureUrl and getVideoUrl
	 * take the server branch even though a local path is stored.
	 */
	public Media(int id, String localPath, boolean isPicture ) {
		this.id = id;
		this.localPath = localPath;
		this.isPicture = isPicture;
	}
	
	/**
	 * Parses optional keys the same way as the database variant below, with exceptions logged and
	 * swallowed so that later fields keep their defaults; here isLocal comes from the in-memory
	 * LocalMediaContentsList singleton.
	 */
	public Media(JSONObject json) {
		try {
			this.id = json.has("id") ? json.getInt("id") : 0;
			this.mediaId = json.has("videoID") ? json.getString("videoID")
					: null;
			this.creatorID = json.has("creatorID") ? json.getInt("creatorID")
					: 0;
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
			this.orientation = (json.has("orientation") ? json
					.getBoolean("orientation") : false);
			this.isPicture = json.has("isPicture") ? json
					.getBoolean("isPicture") : false;
			this.isHD = (json.has("isHD") ? json.getBoolean("isHD") : false);
			this.baseDomain = json.has("baseDomain") ? json
					.getString("baseDomain") : null;
			// The raw string is kept as it is, with no number check; GroupMedia parses the same
			// key to an int.
			this.length = json.has("length") ? json.getString("length") : null;
			this.totalViews = json.has("totalViews") ? json
					.getInt("totalViews") : 0;
			// An entry under this mediaId in the shared local list marks the item local. The
			// lookup runs after length and totalViews, so an earlier parsing failure skips it and
			// leaves isLocal false.
			if (LocalMediaContentsList.getInstance().mediaList.get(this.mediaId) == null) {
				this.isLocal = false;
			} else {
				this.isLocal = true;
			}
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
	
	/**
	 * Decides isLocal from the file record stored for this mediaId, so it needs a working
	 * DatabaseHelper; if the lookup throws, the catch handles it like a JSON error and isLocal
	 * stays false.
	 */
	public Media(JSONObject json, DatabaseHelper databaseHelper) {
		try {
			this.id = json.has("id") ? json.getInt("id") : 0;
			this.mediaId = json.has("videoID") ? json.getString("videoID")
					: null;
			this.creatorID = json.has("creatorID") ? json.getInt("creatorID")
					: 0;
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
			this.orientation = (json.has("orientation") ? json
					.getBoolean("orientation") : false);
			this.isPicture = json.has("isPicture") ? json
					.getBoolean("isPicture") : false;
			this.isHD = (json.has("isHD") ? json.getBoolean("isHD") : false);
			this.baseDomain = json.has("baseDomain") ? json
					.getString("baseDomain") : null;
			this.length = json.has("length") ? json.getString("length") : null;
			this.totalViews = json.has("totalViews") ? json
					.getInt("totalViews") : 0;
			this.mType = json.has("type")?json.getInt("type"):0 ;
			
			if(this.mType>0){
				this.extHighPath = json.has("externalHighLink")?json.getString("externalHighLink"):null ;
				this.extLowPath = json.has("externalLowLink")?json.getString("externalLowLink"):null ;
				this.extThumbPath = json.has("externalThumbLink")?json.getString("externalThumbLink"):null ;
			}

			FileRecord fileRecord = databaseHelper.getFileByServerID(this.mediaId);
			// No record means remote, and a record already marked uploaded also counts as remote;
			// only a record that exists and is not yet uploaded makes the item local.
			if (fileRecord == null) {
				this.isLocal = false;
			} else if (fileRecord.isUploaded()) {
				this.isLocal = false;
			} else {
				this.isLocal = true;
			}
		} catch (Exception e) {
			Log.e("Media", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Always builds the server thumbnail address, even for local items; getThumbLocalUrl is the
	 * local lookup.
	 */
	public String getThumbUrl(Context context) {

		return Const.Url.getViewThumbUrl(context, this.baseDomain, getMediaID());
		
	}
	
	/**
	 * The lookup uses the media argument, not this object. An SQLException is printed and the
	 * method returns null, so callers must handle a null path.
	 */
	public String getThumbLocalUrl(Context context, Media media) {
		String localThumb = null;
		try {

			localThumb = Helper.getInstance().getFileRecordLocalThumbPath(context,
					media);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return localThumb;
	}

	/**
	 * Local items return localPath in every branch. For remote HD items the full-quality address
	 * is chosen only when UserSettings.is4GOnHD is false and ConnectionUtil reports a fast
	 * connection; otherwise "-low" is appended, so ID abc requests abc-low. Non-HD items always
	 * use the plain ID.
	 */
	public String getVideoUrl(Context context) {
		if (isHD) {
			if ((!UserSettings.is4GOnHD(context))
					&& ConnectionUtil.isConnectedFast(context)) {

				return isLocal ? localPath : Const.Url.getViewVideoUrl(context,
						this.baseDomain, getMediaID());
			} else {

				return isLocal ? localPath : Const.Url.getViewVideoUrl(context,
						this.baseDomain, getMediaID() + "-low");
			}

		} else {

			return isLocal ? localPath : Const.Url.getViewVideoUrl(context,
					this.baseDomain, getMediaID());
		}

	}

	/**
	 * Ignores this object's fields and builds the path from m alone: the public Movies directory,
	 * a folder named by the app_name string resource, then the media ID with an .f4v extension, so
	 * ID abc ends in /abc.f4v. The path is only built; no file or directory is created or checked.
	 */
	public String getVideoPlayUrl(Context context, Media m) {
		File videosPath = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
		File pelsaviaDir = new File(videosPath + "/"
				+ context.getResources().getString(R.string.app_name));
		File mediaFile = new File(pelsaviaDir + "/" + m.getMediaID() + ".f4v");

		return mediaFile.getPath();

	}

	/**
	 * isThumb selects the low-resolution address, but local items return localPath either way, so
	 * a local thumbnail request gets the full file rather than thumbnailPath.
	 */
	public String getPictureUrl(Context context, boolean isThumb) {

		if (isThumb) {
			return isLocal ? localPath : Const.Url.getViewPictureUrlLow(
					context, this.baseDomain, getMediaID());
		} else {
			return isLocal ? localPath : Const.Url.getViewPictureUrl(context,
					this.baseDomain, getMediaID());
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

	public int getOrientation() {
		return mOrientation;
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

	public Object getLength() {
		return length;
	}
	
	public int getmType(){
		return mType;
	}

	public String getExtLowPath(){
		return  extLowPath ;
	}
	public String getExtThumbPath(){
		return extThumbPath;
	}
	
	public String getExtHighPath(){
		return extHighPath;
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
	 * Stores the string unparsed, which keeps length a string as it is when it comes from JSON.
	 */
	public void setLength(String length) {
		this.length = length;
	}

	/**
	 * Sets the flag and both paths together; setIsLocal below flips only the flag and leaves the
	 * paths untouched.
	 */
	public void setLocal(String path, String thumbPath) {
		this.isLocal = true;
		this.localPath = path;
		this.thumbnailPath = thumbPath;
	}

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

	public void setIsLocal(boolean islocal) {
		this.isLocal = islocal;
	}

    /**
     * Local video item: the creator phone comes from the stored "phoneNumber" user setting, text
     * fields start as empty strings rather than null, isLocal is true and isPicture false. length
     * is kept as its decimal string, so 15000L becomes "15000". baseDomain and isHD keep their
     * defaults, so getVideoUrl returns localPath.
     */
    public Media(Context context, String creationDate, String mediaId, String localPath, String thumbPath, long length, int orientation, int type ,String extThumb, String extLow, String extHigh) {
        this.mediaId = mediaId;
        this.localPath = localPath;
        this.mOrientation = orientation;
        this.creatorPhone = UserSettings.getInstance().getSetting(context, "phoneNumber");
        this.title = "";
        this.description = "";
        this.address = "";
        this.city = "";
        this.country = "";
        this.lat = "";
        this.lon = "";
        this.dateCreated = creationDate;
        this.isLocal = true;
        this.isPicture = false;
        this.thumbnailPath = thumbPath;
        this.length = String.valueOf(length);
        this.mType = type;
        this.extHighPath = extHigh ;
        this.extLowPath = extLow;
        this.extThumbPath = extThumb;


    }
    
    
    /**
     * Local picture version of the constructor above, with the same defaults except that isPicture
     * is true; it takes no length or orientation, so length stays null and mOrientation 0.
     */
    public Media(Context context, String creationDate, String mediaId, String localPath, String thumbPath,int type ,String extThumb, String extLow, String extHigh) {
        this.mediaId = mediaId;
        this.localPath = localPath;
        this.thumbnailPath = thumbPath;
        this.creatorPhone = UserSettings.getInstance().getSetting(context, "phoneNumber");
        this.title = "";
        this.description = "";
        this.address = "";
        this.city = "";
        this.country = "";
        this.lat = "";
        this.lon = "";
        this.dateCreated = creationDate;
        this.isLocal = true;
        this.isPicture = true;
        this.mType = type;
        this.extHighPath = extHigh ;
        this.extLowPath = extLow;
        this.extThumbPath = extThumb;


    }
    
    
    /**
     * Copies every argument into its field with no checks, including isLocal and an untyped
     * length, so the caller fully controls the item's state.
     */
    public Media(String baseDomain, String localPath, int mOrientation,
    		String thumbnailPath, int id, String mediaId, int creatorID,
    		String creatorPhone, String title, String description,
    		String address, String city, String country, String lat, String lon,
    		String dateCreated, int state, int transcode, boolean orientation,
    		boolean isPicture, boolean isHD, Object length, int totalViews,
    		boolean isLocal, String creatorName, int mType,String extThumbPath, String extLowPath,String extHighPath) {
        this.baseDomain = baseDomain;
        this.localPath = localPath;
        this.mOrientation = mOrientation;
        this.thumbnailPath = thumbnailPath;
        this.id = id;
        this.mediaId = mediaId;
        this.creatorID = creatorID;
        this.creatorPhone = creatorPhone;
        this.title = title;
        this.description = description;
        this.address = address;
        this.city = city;
        this.country = country;
        this.lat = lat;
        this.lon = lon;
        this.dateCreated = dateCreated;
        this.state = state;
        this.transcode = transcode;
        this.orientation = orientation;
        this.isPicture = isPicture;
        this.isHD = isHD;
        this.length = length;
        this.totalViews = totalViews;
        this.isLocal = isLocal;
        this.creatorName = creatorName;
        this.mType = mType;
        this.extThumbPath = extThumbPath;
        this.extLowPath = extLowPath;
        this.extHighPath = extHighPath;

    }
}
