/*
 * Models a group with its title, counts, last activity, admins and media items. The JSON
 * constructors run onParse, which fills the admin and media lists from "groupAdmins" and
 * "groupVideos". When a Context was supplied before parsing, each media item is also written to
 * the database through DatabaseHelper as a GroupMediaDB row keyed by the group id. GroupAdmin and
 * GroupVideo are plain holders, and GroupVideo builds its thumbnail address through Const.Url.
 */
package com.pelsavia.api.models;

import android.content.Context;
import android.util.Log;

import com.pelsavia.api.Const;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.database.GroupMediaDB;
import com.pelsavia.utils.Helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Group implements Serializable {

    private ArrayList<GroupAdmin> mGroupAdmins;
    private ArrayList<GroupVideo> mGroupVideos;
    private String mGroupTitle;
    private int mGroupID;
    private int mNumOfVideos = 0;
    private int mNumOfPictures = 0;
    private String lastActive;
    /**
     * Read only by onParse to decide whether media rows are stored. It must be set before parsing,
     * because onParse runs only inside the constructors.
     */
    private Context mContext;

    /**
     * Leaves both lists null, so getGroupAdmin and getGroupVideo return null for groups made this
     * way.
     */
    public Group(int id, String title) {
        mGroupID = id;
        mGroupTitle = title;
    }

    /**
     * Stores the given lists themselves, so later changes to them show through the getters.
     */
    public Group(ArrayList<GroupAdmin> admins, ArrayList<GroupVideo> thumbs, String title,
                 int groupId, int totalVideos, int totalPictures, String lastActive) {
        mGroupAdmins = admins;
        mGroupVideos = thumbs;
        mGroupTitle = title;
        mGroupID = groupId;
        mNumOfVideos = totalVideos;
        mNumOfPictures = totalPictures;
        this.lastActive = lastActive;
    }

    /**
     * Parses without a context, so no media rows are written to the database.
     */
    public Group(JSONObject root) {
        onParse(root);
    }

    /**
     * The context is assigned before onParse because parsing checks it to decide whether to store
     * each media item.
     */
    public Group(JSONObject root,Context context){
        this.mContext = context;
        onParse(root);
    }

    public List<GroupAdmin> getGroupAdmin() {
        return mGroupAdmins;
    }

    public List<GroupVideo> getGroupVideo() {
        return mGroupVideos;
    }

    public String getGroupTitle() {
        return mGroupTitle;
    }

    public int getGroupID() {
        return this.mGroupID;
    }

    public int getNumOfVideos() {
        return this.mNumOfVideos;
    }

    public int getNumOfPictures() {
        return this.mNumOfPictures;
    }

    /**
     * Any exception is logged under the tag "Group" and ends parsing, leaving whatever was read so
     * far in place.
     */
    private void onParse(JSONObject root) {
        try {
            JSONArray groupAdminJArr = null;
            JSONArray groupVideoJArr = null;
            String videoID;
            boolean isPicture;
            String baseDomain;
            String sentDate;
            int type;
            String extThumbPath;
            String extLowPath;
            String extHighPath;

            if (root.has("groupAdmins")) groupAdminJArr = root.getJSONArray("groupAdmins");
            if (root.has("groupVideos")) groupVideoJArr = root.getJSONArray("groupVideos");
            // Each list is sized to its array's length. A missing array gives an empty list rather
            // than null, so callers of the JSON constructors can iterate without a null check.
            mGroupAdmins = new ArrayList<>((groupAdminJArr == null ? 0 : groupAdminJArr.length()));
            mGroupVideos = new ArrayList<>((groupVideoJArr == null ? 0 : groupVideoJArr.length()));

            // Read before the media loop because mGroupID keys every database row; a group without
            // "groupID" stores its rows under 0.
            mGroupID = root.has("groupID") ? root.getInt("groupID") : 0;
            mGroupTitle = root.has("groupTitle") ? root.getString("groupTitle") : null;
            mNumOfVideos = root.has("numOfVideos") ? root.getInt("numOfVideos") : 0;
            mNumOfPictures = root.has("numOfPictures") ? root.getInt("numOfPictures") : 0;
            this.lastActive = root.has("glastActive") ? root.getString("glastActive") : null;

            if (groupAdminJArr != null) {
                for (int i = 0; i < groupAdminJArr.length(); i++) {
                    JSONObject groupAdminJObj = groupAdminJArr.getJSONObject(i);

                    String phoneNumber = groupAdminJObj.has("phoneNumber") ? groupAdminJObj.getString("phoneNumber") : null;
                    String phoneNumberInt = groupAdminJObj.has("phoneNumberInt") ? groupAdminJObj.getString("phoneNumberInt") : null;
                    String userName = groupAdminJObj.has("userName") ? groupAdminJObj.getString("userName") : null;
                    // Defaults to false when the key is absent.
                    boolean isAdmin = groupAdminJObj.has("isAdmin") ? groupAdminJObj.getBoolean("isAdmin") : false;
                    mGroupAdmins.add(new GroupAdmin(phoneNumber, phoneNumberInt, userName, isAdmin));
                }
            }

            if (groupVideoJArr != null) {
                // One helper serves every row and is released with onDestroy after the loop. It is
                // opened only when a context was given, as rows are written only then.
                final DatabaseHelper databaseHelper = mContext != null ? DatabaseHelper.create(mContext) : null;
                for (int i = 0; i < groupVideoJArr.length(); i++) {
                    JSONObject groupVideoJObj = groupVideoJArr.getJSONObject(i);

                    // Every media key is optional: type defaults to 0, isPicture to false and the
                    // strings to null.
                    videoID = groupVideoJObj.has("videoID") ? groupVideoJObj.getString("videoID") : null;
                    isPicture = groupVideoJObj.has("isPicture") ? groupVideoJObj.getBoolean("isPicture") : false;
                    baseDomain = groupVideoJObj.has("baseDomain") ? groupVideoJObj.getString("baseDomain") : null;
                    sentDate = groupVideoJObj.has("sentDate") ? groupVideoJObj.getString("sentDate") : null;
                    type = groupVideoJObj.has("type") ? groupVideoJObj.getInt("type") : 0;
                    extHighPath = groupVideoJObj.has("externalHighLink") ? groupVideoJObj.getString("externalHighLink") : null;
                    extLowPath = groupVideoJObj.has("externalLowLink") ? groupVideoJObj.getString("externalLowLink") : null;
                    extThumbPath = groupVideoJObj.has("externalThumbLink") ? groupVideoJObj.getString("externalThumbLink") : null;


                    GroupVideo groupVideo = new GroupVideo(videoID , isPicture , baseDomain , sentDate , type, extThumbPath, extLowPath, extHighPath);

                    // Each item is converted by Helper into a GroupMediaDB row and stored before
                    // it is added to the list. If the write throws, that item is not added and
                    // parsing ends.
                    if(mContext != null){
                        GroupMediaDB groupMediaDB = Helper.getInstance().createGroupMediaDB(groupVideo, mGroupID);
                        databaseHelper.createGroupMediaDB(groupMediaDB);
                    }
                    mGroupVideos.add(groupVideo);
                }
                // Released after all rows are written; when no context was given the helper is
                // null and this is skipped.
                if (databaseHelper != null) databaseHelper.onDestroy();
            }

        } catch (Exception e) {
            Log.e("Group",e.toString());
            e.printStackTrace();
        }
    }

    /**
     * One member of the group, read from an element of "groupAdmins".
     */
    public static class GroupAdmin implements Serializable {

        private String phoneNumber;
        private String phoneNumberInt;
        private String userName;
        private boolean isAdmin;

        public GroupAdmin(String phoneNumber, String phoneNumberInt, String userName, boolean isAdmin) {
            this.phoneNumber = phoneNumber;
            this.phoneNumberInt = phoneNumberInt;
            this.userName = userName;
            this.isAdmin = isAdmin;
        }

        public String getPhoneNumber() {
            return this.phoneNumber;
        }

        public String getPhoneNumberInt() {
            return this.phoneNumberInt;
        }

        public String getUserName() {
            return this.userName;
        }

        public boolean isAdmin() {
            return this.isAdmin;
        }
    }

    /**
     * One photo or video in the group; the three external paths come from the "external…Link" keys
     * and may be null.
     */
    public static class GroupVideo implements Serializable {

        private String videoID;
        private boolean isPicture;
        private String mBaseDomain;
        private String sentDate;
        private int mType;
        private String extThumbPath;
        private String extLowPath;
        private String extHighPath;

        public GroupVideo(String videoID, boolean isPicture, String baseDomain,
                          String sentDate, int type, String extThumbPath, String extLowPath, String extHighPath) {
            this.videoID = videoID;
            this.isPicture = isPicture;
            this.mBaseDomain = baseDomain;
            this.sentDate = sentDate;
            this.mType = type;
            this.extThumbPath = extThumbPath;
            this.extLowPath = extLowPath;
            this.extHighPath = extHighPath;
        }

        public int getmType() {
            return mType;
        }

        public String getExtThumbPath() {
            return extThumbPath;
        }

        public String getExtLowPath() {
            return extLowPath;
        }

        public String getExtHighPath() {
            return extHighPath;
        }

        public String getVideoID() {
            return this.videoID;
        }

        public boolean isPicture() {
            return this.isPicture;
        }

        /**
         * Delegates to Const.Url.getViewThumbUrl with the stored base domain and id, passing a
         * null base domain through unchanged.
         */
        public String getThumbUrl(Context context) {
            return Const.Url.getViewThumbUrl(context, mBaseDomain, this.videoID);
        }

        public String getmBaseDomain() {
            return mBaseDomain;
        }

        public String getSentDate() {
            return sentDate;
        }
    }

    public String getLastActive() {
        return lastActive;
    }

    public void setTitle(String title) {
        this.mGroupTitle = title;
    }

    /**
     * A context set here writes no rows for media already parsed, since onParse is called only
     * from the constructors.
     */
    public void setGroupContext(Context context){
        this.mContext = context;
    }
}
