package com.pelsavia.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * One row per captured video or picture. The Serializable marker lets a whole record be serialized
 * as one object.
 */
@DatabaseTable(tableName = "files")
public class FileRecord implements Serializable {

	@DatabaseField(columnName = "id", generatedId = true)
	private int mID;

	@DatabaseField(columnName = "is_upload")
	private boolean mIsUpload;

	@DatabaseField(columnName = "server_id")
	private String mServerID;
	
	@DatabaseField(columnName = "show_upload_notification")
	private boolean mShowUploadNotification;

	@DatabaseField(columnName = "camera_orientation")
	private int mCameraOrientation;

	/**
	 * The column name is the one the stored table uses. Changing it without migrating the table
	 * leaves this field unread.
	 */
	@DatabaseField(columnName = "creationTime")
	private Date mCreationTime;

	@DatabaseField(columnName = "media_path")
	private String mMediaPath;

	/**
	 * The field name differs from the column name. Queries must use "picture_path".
	 */
	@DatabaseField(columnName = "picture_path")
	private String mThumbnailPath;

	@DatabaseField(columnName = "video_width")
	private int mWidth;

	@DatabaseField(columnName = "video_height")
	private int mHeight;

	@DatabaseField(columnName = "video_length")
	private long mLength;

	@DatabaseField(columnName = "is_video")
	private boolean mIsVideo;

	@DatabaseField(columnName = "is_landscape")
	private boolean mIsLandscape;

	@DatabaseField(columnName = "retries")
	private int mRetryCount;

	@DatabaseField(columnName = "isHD")
	private boolean mHD;

	@DatabaseField(columnName = "was_uploaded")
	private boolean mUploaded;

	/**
	 * ORMLite uses this constructor when loading rows.
	 */
	public FileRecord() {

	}

	/**
	 * Video constructor. mIsUpload, mShowUploadNotification and mServerID keep their defaults:
	 * false, false and null.
	 */
	public FileRecord(String mediaPath, String thumbnailPath, int width,
			int height, long length, boolean isHd, boolean isLandscape,
			int cameraOrientation) {

		this.mCameraOrientation = cameraOrientation;
		// The creation time is taken when the object is built, not when the row is saved.
		this.mCreationTime = new Date(System.currentTimeMillis());
		this.mMediaPath = mediaPath;
		this.mThumbnailPath = thumbnailPath;
		this.mWidth = width;
		this.mHeight = height;
		this.mLength = length;
		this.mIsVideo = true;
		this.mIsLandscape = isLandscape;
		this.mRetryCount = 0;
		this.mHD = isHd;
		this.mUploaded = false;

	}

	/**
	 * Picture constructor. Width, height, length, HD and camera orientation stay 0 or false until
	 * their setters run.
	 */
	public FileRecord(String mediaPath, String thumbnailPath,
			boolean isLandscape) { // for pictures

		this.mIsLandscape = isLandscape;
		this.mCreationTime = new Date(System.currentTimeMillis());
		this.mMediaPath = mediaPath;
		this.mThumbnailPath = thumbnailPath;
		this.mIsVideo = false; 
		this.mRetryCount = 0;
		this.mUploaded = false;

	}

	/**
	 * @return the mWidth
	 */
	public int getWidth() {
		return mWidth;
	}

	/**
	 * @return the mHeight
	 */
	public int getHeight() {
		return mHeight;
	}

	/**
	 * @return the iD
	 */
	public int getID() {
		return mID;
	}

	/**
	 * @return the mServerID
	 */
	public String getServerID() {
		return mServerID;
	}

	/**
	 * @return the mCreationTime
	 */
	public Date getCreationTime() {
		return mCreationTime;
	}

	/**
	 * @return the mMediaPath
	 */
	public String getMediaPath() {
		return mMediaPath;
	}

	/**
	 * @param serverID the mServerID to set
	 */
	public void setServerID(String serverID) {
		this.mServerID = serverID;
	}

	/**
	 * @return the has serverId
	 */
	public boolean hasServerId() {
		// An empty server id counts as missing, the same as null.
		return mServerID != null && !mServerID.equals("");
	}

	/**
	 * @return the mLength
	 */
	public long getLength() {
		return mLength;
	}

	/**
	 * @return the mThumbnailPath
	 */
	public String getThumbnailPath() {
		return mThumbnailPath;
	}

	/**
	 * @return the mIsVideo
	 */
	public boolean isVideo() {
		return mIsVideo;
	}

	/**
	 * @return whether this record is a picture
	 */
	public boolean isPicture() {
		// Always the inverse of isVideo, so a record is exactly one of the two kinds.
		return !mIsVideo;
	}

	/**
	 * @return the mIsLandscape
	 */
	public boolean isLandscape() {
		return mIsLandscape;
	}

	/**
	 * @return the mIsUpload
	 */
	public boolean isUpload() {
		return mIsUpload;
	}

	/**
	 * @param isUpload
	 *            the mIsUpload to set
	 */
	public void setUpload(boolean isUpload) {
		this.mIsUpload = isUpload;
	}

	/**
	 * @param isUploaded
	 *            the mUploaded to set
	 */
	public void setUploaded(boolean isUploaded) {
		this.mUploaded = isUploaded;
	}

	/**
	 * @return the mUploaded
	 */
	public boolean isUploaded() {
		return mUploaded;
	}

	/**
	 * @return the mShowUploadNotification
	 */
	public boolean isShowUploadNotification() {
		return mShowUploadNotification;
	}
	
	/**
	 * @param showUploadNotification
	 *            the mShowUploadNotification to set
	 */
	public void setShowUploadNotification(boolean showUploadNotification) {
		this.mShowUploadNotification = showUploadNotification;
	}
	
	/**
	 * @return the mRetryCount
	 */
	public int getRetryCount() {
		return mRetryCount;
	}

	/**
	 * @param retryCount
	 *            the mRetryCount to set
	 */
	public void setRetryCount(int retryCount) {
		this.mRetryCount = retryCount;
	}

	/**
	 * @return the mHD
	 */
	public boolean isHD() {
		return mHD;
	}

	/**
	 * @param isHd
	 *            the mHD to set
	 */
	public void setHD(boolean isHd) {
		this.mHD = isHd;
	}

	/**
	 * @return the mCameraOrientation
	 */
	public int getCameraOrientation() {
		return mCameraOrientation;
	}

	/**
	 * @param cameraOrientation
	 *            the mCameraOrientation to set
	 */
	public void setCameraOrientation(int cameraOrientation) {
		this.mCameraOrientation = cameraOrientation;
	}

	/**
	 * @param path
	 *            the mThumbnailPath to set
	 */
	public void setThumbPath(String path) {
		this.mThumbnailPath = path;
	}

	/**
	 * @param mediaLength
	 *            the mLength to set
	 */
	public void setDuration(long mediaLength) {
		this.mLength = mediaLength;
	}

	/**
	 * @param width
	 *            the mWidth to set
	 * @param height
	 *            the mHeight to set
	 */
	public void setSize(int width, int height) {
		this.mWidth = width;
		this.mHeight = height;
	}

	/**
	 * @param mediaPath
	 *            the mMediaPath to set
	 */
	public void setMediaPath(String mediaPath) {
		this.mMediaPath = mediaPath;
	}

	/**
	 * @param isLandscape
	 *            the mIsLandscape to set
	 */
	public void setLandscape(boolean isLandscape) {
		this.mIsLandscape = isLandscape;
	}

}
