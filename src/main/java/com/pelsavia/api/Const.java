/*
 * Holds app-wide constants, lazily built image-loading defaults, and helpers that build server
 * URLs for a media-sharing client. The URL helpers resolve a base address through a fallback
 * chain: first an explicit argument, then values saved in ApplicationSettings, then built-in
 * defaults. They then append fixed path suffixes without adding a slash, so every base is expected
 * to end in "/". Nested classes group request operation names, request parameter keys and response
 * field keys for videos, groups, users and usage. A few nested classes keep mutable static fields
 * that act as process-wide shared state, so readers depend on other code having assigned them
 * first.
 */
package com.pelsavia.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.VideoView;

import com.pelsavia.settings.ApplicationSettings;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Everything is static, so no instance is ever needed and nested classes are reached as Const.Url,
 * Const.request and so on.
 */
public class Const {

	/**
	 * Built on the first getImageSize call and reused afterwards.
	 */
	private static ImageSize _imageSize = null;
	/**
	 * Built on the first getImageOptions call and then shared by every caller as the same
	 * instance.
	 */
	private static DisplayImageOptions _imageOptions = null;
	
	public static ImageSize getImageSize()
	{
		// The null check makes creation lazy, so the object exists only once something asks for
		// it.
		if(_imageSize == null)
		{
			_imageSize = new ImageSize(50, 50); // result Bitmap will be fit to this size
		}
		
		return _imageSize;
	}
		
	/**
	 * Returns display options for Universal Image Loader that every image request can share.
	 */
	public static DisplayImageOptions getImageOptions()
	{
		if(_imageOptions == null)
		{
			// A fade-in of 800 ms is applied when a bitmap is shown. Results are cached both in
			// memory and on disk. RGB_565 uses 2 bytes per pixel instead of the 4 used by
			// ARGB_8888 and keeps no alpha channel, which halves bitmap memory at the cost of
			// transparency.
			_imageOptions = new DisplayImageOptions.Builder()
				.displayer(new FadeInBitmapDisplayer(800))
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		}
		
		return _imageOptions;
	}
	
    /**
     * Asset paths for typefaces, given relative to the assets folder.
     */
    public final static class fontName
    {
    	public final static String DROID_SANS = "fonts/DroidSans.ttf";
    	public final static String DROID_SANS_BOLD = "fonts/DroidSans-Bold.ttf";
    	public final static String DS_DIGIT = "fonts/DS-DIGIT.TTF";
    }
    
    /**
     * Builds every server address the client uses; the view helpers differ only in folder suffix
     * and file extension.
     */
    public final static class Url
    {

    	/**
    	 * check and get base domain
    	 * 
    	 */
    	private static String getBaseDomain(Context context, String baseDomain)
    	{
    		// Null and the empty string are treated alike, so an empty argument falls through to
    		// the saved setting rather than producing a bare suffix.
    		if (baseDomain == null || baseDomain.equals(""))
    		{
    			// The saved base domain is only consulted when the caller supplied none; a
    			// caller-supplied value always wins.
    			baseDomain = ApplicationSettings.getInstance(context)
    					.getBaseDomain();
    			
    			if (baseDomain == null || baseDomain.equals(""))
    			{
    				// The built-in MEDIA_URL is the last resort, so this method never returns null
    				// or an empty string.
    				baseDomain = MEDIA_URL;
    			}
    		}
    		
    		return baseDomain;
    	}
    	
		/**
		 * get functions url 
		 */
		public static String getFunctionsUrl(Context context)
		{
			// The saved functions URL takes priority over the saved start URL and the built-in
			// default.
			String url = ApplicationSettings.getInstance(context).getFunctionsUrl();
			
			// If no functions URL is saved, the URL saved at start is used as the next choice.
			if (url == null || url.equals(""))
			{
				//get saved start functions url
				url = ApplicationSettings.getInstance(context).getFunctionsStartUrl();
			}
			
			// Falling back to the constant guarantees a non-empty result, so callers need no null
			// check.
			if (url == null || url.equals(""))
			{
				//get default functions url
				url = FUNCTIONS_URL;
			}
			
			return url;
		}
		
		public static String getPelsaviaFunctionsUrl(Context context)
		{
			String url = ApplicationSettings.getInstance(context).getFunctionsUrl();
			if (url == null || url.equals(""))
			{
				//get saved start functions url
				url = ApplicationSettings.getInstance(context).getFunctionsStartUrl();
			}
			
			if (url == null || url.equals(""))
			{
			}
			
			return PELSAVIA_FUNCTIONS_URL;
		}
		
		/**
		 * Returns the fixed start XML address regardless of context or saved settings.
		 */
		public static String getStartXmlUrl() 
		{
			return START_XML_URL;
		}
	
		/**
		 * The media id is placed between the folder suffix and the ".mp4" extension.
		 */
		public static String getViewVideoUrl(Context context, String baseDomain, String mediaId)
		{
			baseDomain = getBaseDomain(context, baseDomain);
			// For example, a base of "B/" and an id of "42" gives "B/videos/42.mp4". A base
			// without a trailing slash would run into "videos/".
			return baseDomain + MEDIA_SUFFIX_VIDEOS + mediaId + ".mp4";
		}
		
		/**
		 * The base is resolved the same way as for videos and can be overridden per item.
		 */
		public static String getViewPictureUrl(Context context, String baseDomain, String mediaId)
		{
			baseDomain = getBaseDomain(context, baseDomain);
			// Using the same id as the low-quality variant keeps both files side by side in
			// "pictures/".
			return baseDomain + MEDIA_SUFFIX_PICTURES + mediaId + ".jpg";
		}
		
		public static String getViewPictureUrlLow(Context context, String baseDomain, String mediaId)
		{
			baseDomain = getBaseDomain(context, baseDomain);
			// "-low" goes before the extension, so id "42" yields "pictures/42-low.jpg" next to
			// "pictures/42.jpg".
			return baseDomain + MEDIA_SUFFIX_PICTURES + mediaId + "-low.jpg";
		}
		
		public static String getViewThumbUrl(Context context, String baseDomain, String mediaId)
		{
			baseDomain = getBaseDomain(context, baseDomain);
			// Thumbnails use the singular folder "thumb/" and are always requested as ".jpg",
			// whatever the media type.
			return baseDomain + MEDIA_SUFFIX_THUMBS + mediaId + ".jpg";
		}
		
		public static String getUploadVideoUrl(Context context)
		{
			// Passing null means upload targets never take a per-item base; they always use the
			// saved base domain, or MEDIA_URL if none is saved.
			return getBaseDomain(context, null) + UPLOAD_SUFFIX_VIDEOS;
		}
		
		public static String getStreamVideoUrl(Context context, String videoId)
		{
			String baseDomain = "rtmp://" + ApplicationSettings.getInstance(context).getServerAddress() + "/pelsaviaIOS/mp4:";
			if(baseDomain != null && !baseDomain.equals(""))
			{
				baseDomain += videoId;
			} else {
				baseDomain = RTMP_URL + videoId;
			}

			return baseDomain;
		}
		
		/**
		 * Built the same way as getUploadVideoUrl, differing only in the script suffix.
		 */
		public static String getUploadPictureUrl(Context context)
		{
			return getBaseDomain(context, null) + UPLOAD_SUFFIX_PICTURES;
		}
		
		/**
		 * The post endpoint lives under the resolved base domain, so changing the saved base
		 * domain moves it too.
		 */
		public static String getFacebookPostUrl(Context context)
		{
			return getBaseDomain(context, null) + FACEBOOK_POST_SUFFIX;
		}
		
		/**
		 * Returns a fixed address that does not depend on saved settings.
		 */
		public static String getFrindseeFacebookPostUrl(Context context)
		{
			return "https://videoapp.example/view.php";
		}
		
		/**
		 * The image counterpart of getFacebookPostUrl, built from the same resolved base.
		 */
		public static String getFacebookImagePostUrl(Context context)
		{
			return getBaseDomain(context, null) + FACEBOOK_IMAGE_POST_SUFFIX;
		}
		
		/**
		 * Resolves the base through getBaseDomain, so it follows saved settings and then
		 * MEDIA_URL.
		 */
		public static String getUploadThumbUrl(Context context)
		{
			return getBaseDomain(context, null) + UPLOAD_SUFFIX_THUMBS;
		}
		
		/**
		 * Unlike getUploadThumbUrl, this takes its host from the saved server address over plain
		 * http and has no built-in default.
		 */
		public static String pelsaviaGetUploadThumbUrl(Context context)
		{
			return "http://" + ApplicationSettings.getInstance(context).getServerAddress() + "/uploadPelsaviaAndroid/uploadThumb.php";
		}
		
		/**
		 * The final fallback for getFunctionsUrl, reached only when both saved URLs are null or
		 * empty.
		 */
		private static final String FUNCTIONS_URL = "https://videoapp.example/videocloudsecure/videocloud.svc/";
		private static final String PELSAVIA_FUNCTIONS_URL = "https://videoapp.example/friendseeservice/broadcaster.svc/";
		private static final String START_XML_URL = "http://mediahost.example/startxml.xml";
		
		/**
		 * The final fallback for getBaseDomain. It ends in "/" so the suffixes below can be
		 * appended directly.
		 */
		private static final String MEDIA_URL = "http://mediahost.example/";
		/**
		 * Suffixes carry no leading slash and rely on the base ending in one.
		 */
		private static final String MEDIA_SUFFIX_VIDEOS = "videos/";
		private static final String MEDIA_SUFFIX_PICTURES = "pictures/";
		private static final String MEDIA_SUFFIX_THUMBS = "thumb/";
		
		private static final String RTMP_URL = "rtmp://203.0.113.10/videocloud/mp4:";
		
		/**
		 * Upload and social script paths, appended to the resolved base domain.
		 */
		private static final String UPLOAD_SUFFIX_VIDEOS = "upload/uploadvideo.php";
		private static final String UPLOAD_SUFFIX_PICTURES = "upload/uploadpicture.php";
		private static final String FACEBOOK_POST_SUFFIX = "social/fb.php";
		private static final String FACEBOOK_IMAGE_POST_SUFFIX = "social/fb_image.php";
		private static final String UPLOAD_SUFFIX_THUMBS = "upload/uploadthumb.php";
    }
    
   
    
    /**
     * MIME strings. IMAGE and THUMB have the same value, so pictures and thumbnails share one
     * content type.
     */
    public final static class contentType {
    	public final static String VIDEO = "video/mp4";
    	public final static String IMAGE = "image/jpeg";
    	public final static String THUMB = "image/jpeg";
    }
    
    /**
     * Server operation names. A constant's name and its string value can differ, and only the
     * value is used.
     */
    public final static class request
    {
    	// createVideo
    	public static final String CREATE_VIDEO = "createVideo";
    				
        // updateVideo
    	public static final String UPDATE_VIDEO = "updateVideo";
	
	    // removeVideo
	    public static final String REMOVE_VIDEO = "removeVideo";
        
        // createGroup
        public final static String CREATE_GROUP = "createGroup";
        
        // setGroupTitle
        public final static String SET_GROUP_TITLE = "setGroupTitle";
        

        // updateGroup
        public final static String UPDATE_GROUP = "updateGroup";
        
        // getFeed
        public final static String GET_FEED = "getFeed";
        
        /**
         * The value differs from the constant name; callers get the string exactly as written.
         */
        public final static String GET_FEED_FOLLOWING = "getAllBroadcasts2";
        
        // setVideosGroups
        public final static String SET_VIDEOS_GROUPS = "setVideosGroups";
        
        // getGroupVideosPlus
        public final static String GET_GROUP_VIDEOS_PLUS = "getGroupVideosPlus";
        
        // getGroupVideosBySentDate
        public final static String GET_GROUP_VIDEOS_BY_SENT_DATE = "getGroupVideosBySentDate";
        
        // setAndrodToken
        public final static String SET_TOKEN = "setAndrodToken";
        
        // getPhoneNumberFromHeader
        public final static String GET_PHONE_NUMBER_FROM_HEADER = "getPhoneNumberFromHeader";
        
        // loginUser
        public final static String LOGIN_USER = "loginUser";
        
        // registerUser
        public final static String REGISTER_USER = "registerUser";
        
        // setVideoReady
        public final static String SET_VIDEO_READY = "setVideoReady";
      
        // updateUser
        public final static String UPDATE_USER = "updateUser";
        
        // deleteUser
        public final static String DELETE_USER = "deleteUser";

        // leaveGroup
        public final static String LEAVE_GROUP = "leaveGroup";
        
        // getMyGroups
        public final static String GET_MY_GROUPS = "getMyGroups";
        /**
         * Same family as GET_MY_GROUPS, but the value names a variant ordered by active date.
         */
        public final static String GET_MY_GROUPS_BY_LAST_ACTIVE = "getMyGroupsByActiveDate";
        
        // getMyGroupsNew
        public final static String GET_MY_GROUPS_NEW = "getMyGroupsNew";
        
        // getMyVideosById
        public final static String GET_MY_VIDEOS = "getMyVideosById";
        
        // getNotifications
        public final static String GET_NOTIFICATIONS = "getNotifications";
       
        public final static String REGISTER_ORANGE_USER = "registerOrangeNetworkUser";
        
        public final static String ADD_ORANGE_SERVER = "registerOrangePremium";
        
        public final static String GET_TOTAL_USAGE = "getTotalUsage";
        
        public final static String GET_APP_SETTINGS = "getAppSettings";
        
        public final static String DELETE_BROADCAST = "deleteBroadcast";
        
        public final static String DELETE_GROUP = "deleteGroup";
        
        public final static String REMOVE_VIDEO_FROM_GROUP = "removeVideoGroup";
        
        public final static String MAKE_ADMIN = "setGroupAdmin";
        
        public final static String GET_GROUP_MEMBERS = "getGroupMembers";
        
        public final static String GET_NEWEST_GROUP = "isNewestGroup";
        
        public final static String GET_USER_BROADCASTS = "getUserBroadcasts";
         
    }
    
    /**
     * Keys and literal strings used when building requests and reading their replies.
     */
    public final static class parameters
    {
 
    	public final static String IS_HD = "isHD";
    	public final static String ACTION = "action";
    	public final static String UUID = "uuid";
    	public final static String AND1_0 = "AND1.0";
    	public final static String VERIFY_CODE = "verifyCode";
    	public final static String DATA = "data";
    	public final static String DATA_SIGNATURE = "dataSignature";
    	public final static String STATUS = "status";
    	public final static String COUNTRY = "country";
    	public final static String OK = "OK";
    	public final static String NAME = "name";
    	public final static String COOKIE = "cookie";
    	public final static String USER_ID = "userId";
    	public final static String PHONE_NUMBERS = "phoneNumbers";
    	public final static String LAST_VIDEOS = "lastVideos";
    	public final static String GROUP_IDS = "groupIDs";
    	public final static String MEDIA_IDS = "videoIDs";
    	public final static String AMOUNT = "amount";
    	public final static String GROUP_TITLE = "groupTitle";
    	public final static String OFFSET = "offset";
    	public final static String PLATFORM = "platform";
    	public final static String GROUP_ID = "groupID";
    	public final static String PHONE_NUMBER = "phoneNumber";
    	public final static String MEDIA_ID = "videoID";
    	public final static String ORIENTATION = "orientation";
    	/**
    	 * CHANGE_GROUP_TITLE and VIDEO_TITLE hold the same string, so the one key serves both
    	 * group and video titles.
    	 */
    	public final static String CHANGE_GROUP_TITLE = "title";
    	public final static String VIDEO_TITLE = "title";
    	public final static String VIDEO_LENGTH = "length";
    	public final static String LIMIT_REACHED = "limit reached";
    	public final static String TOKEN_ID = "token";
    	public final static String REMOVE_FROM_GROUP = "not in group";
    	public final static String USER_NAME = "userName";
    	public final static String IS_PICTURE = "isPicture";

    }
    
    
    /**
     * Field names read from video entries. Several repeat names found in parameters, such as
     * "videoID" and "isHD".
     */
    public final static class myVideos
    {
    	public final static String ID = "id";
    	public final static String CREATOR_ID = "creatorID";
    	public final static String USER_NAME = "userName";
    	public final static String MEDIA_ID = "videoID";
    	public final static String STATE = "state";
    	public final static String DATE_CREATED = "dateCreated";
    	public final static String CREATOR_PHONE = "creatorPhone";
    	public final static String BASE_DOMAIN = "baseDomain";
    	public final static String SENDER = "sender";
    	public final static String LAT = "lat";
    	public final static String LON = "lon";
    	public final static String CITY = "city";
    	public final static String COUNTRY = "country";
    	public final static String TITLE = "title";
    	public final static String DESCRIPTION = "description";
    	public final static String LENGTH = "length";
    	public final static String TRANS_CODE = "transcode";
    	public final static String TOTAL_VIEWS = "totalViews";
    	public final static String IS_HD = "isHD";
    	public final static String PHONE_NUMBER = "phoneNumber";
    	public final static String ADDRESS = "address";
    	public final static String ORIENTATION = "orientation";
    	public final static String IS_PICTURE = "isPicture";
    }
    
    /**
     * Field names for group entries. GROUP_VIDEOS and GROUP_ADMIN name nested collections within a
     * group.
     */
    public final static class GroupParams
    {
    	public final static String IS_ADMIN = "isAdmin";
    	public final static String IS_PICTURE = "isPicture";
    	public final static String GROUP_ID = "groupID";
    	public final static String GROUP_TITLE = "groupTitle";
    	public final static String NUM_OF_VIDEOS = "numOfVideos";
    	public final static String NUM_OF_PICTURES = "numOfPictures";
    	public final static String USER_NAME = "userName";
    	public final static String PHONE_NUMBER = "phoneNumber";
    	public final static String VIDEO_ID = "videoID";
    	public final static String BASE_DOMAIN = "baseDomain";
    	public final static String GROUP_VIDEOS = "groupVideos";
    	public final static String GROUP_ADMIN = "groupAdmins";
    	public final static String PHONE_NUMBER_INT = "phoneNumberInt";
    }
    
    /**
     * Field names for user records. TOTAL_USAGE, TOTAL_VIDEOS and TOTAL_PICTURES match the keys in
     * usage.
     */
    public final static class user {
    	public final static String USER_ID = "userID";
    	public final static String EMAIL = "email";
    	public final static String USER_PASS = "userPass";
    	public final static String REG_DATE = "regDate";
    	public final static String PHONE_NUMBER = "phoneNumber";
    	public final static String IS_CHANGED_PASSWORD = "isChangedPassword";
    	public final static String PASSWORD = "password";
    	public final static String IS_ADMIN = "isAdmin";
    	public final static String USER_NAME = "userName";
    	public final static String TOTAL_USAGE = "totalUsage";
    	public final static String TOTAL_VIDEOS = "totalVideos";
    	public final static String TOTAL_PICTURES = "totalPictures";
    	public final static String VERIFY = "verify";
    	public final static String USER_LEVEL = "userLevel";
    	public final static String IOS_TOKEN = "iosToken";
    	public final static String IOS_BADGE = "iosBadge";
    	public final static String IS_ORANGE = "isOrange";
    	public final static String IS_ORANGE_SUBSCRIBED = "isOrangeSubscriber";
    	public final static String IS_BLOCKED = "isBlocked";
    	public final static String COUNTRY = "country";
    	public final static String HAS_SYNCED_CONTACTS = "hasSyncedContacts";
    }
    
    /**
     * A subset of the user keys, holding the same three totals.
     */
    public final static class usage {
    	public final static String TOTAL_USAGE = "totalUsage";
    	public final static String TOTAL_VIDEOS = "totalVideos";
    	public final static String TOTAL_PICTURES = "totalPictures";
    }
    
    /**
     * A literal status string for comparison, not a key.
     */
    public final static class register
    {
    	public final static String VERIFY_SENT = "VERIFY SENT";
    }
    
    /**
     * ADD shares the value 0 with PHONE, and REPLACE shares 1 with CODE, so a value compared
     * against one set must not be checked against the other.
     */
    public final static class fragmentState{
    	/**
    	 * Mutable and shared process-wide. As an int field it starts at 0, which equals both PHONE
    	 * and ADD until something assigns it.
    	 */
    	public static int state;
    	public final static int PHONE = 0;
    	public final static int CODE = 1;
    	
    	public final static int ADD = 0;
    	public final static int REPLACE = 1;
    	public final static int REMOVE = 2;
    }
    
    /**
     * Counts kept as strings that stay null until assigned, so readers must handle null.
     */
    public final static class myVideosInit{
    	public static String sVideoCount = null;
    	public static String sPictureCount = null;
    }
    
    
    /**
     * A single static view, position and URL shared by the whole process, so a second writer
     * replaces what the first stored.
     */
    public final static class videoView{
    	public static VideoView sVideoView;
    	public static int sCurrentPosition;
    	public static String sUrl;
    }
    
    public final static class ControllerUtil
    {
    	/**
    	 * -1 is chosen so it cannot collide with the two real states, 0 and 1.
    	 */
    	public final static int sNone = -1;
    	public final static int sIsMyVideos = 0;
    	public final static int sIsMyGroups = 1;
    	/**
    	 * As an int field it defaults to 0, which means sIsMyVideos rather than sNone until
    	 * something assigns it.
    	 */
    	public static int sState;
    }
}
