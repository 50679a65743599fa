/*
 * Carries paging parameters for group requests and returns its numbers as decimal strings. It
 * holds an offset and amount with either a last-video count or a group id and name.
 */
package com.pelsavia.api.models;

public class GroupBucket {

    private int mOffset;
    private int mAmount;
    private int mLastVideo;
    private int mGroupId;
    private String mGroupName;

    /**
     * Leaves the group id 0 and the group name null.
     */
    public GroupBucket(int offset, int amount, int lastVideos) {
        this.mOffset = offset;
        this.mAmount = amount;
        this.mLastVideo = lastVideos;
    }

    /**
     * Leaves the last-video value 0, so getLastVideo returns "0".
     */
    public GroupBucket(int groupId, int offset, int amount, String groupName) {
        this.mOffset = offset;
        this.mAmount = amount;
        this.mGroupId = groupId;
        this.mGroupName = groupName;
    }

    public String getOffset() {
        return String.valueOf(mOffset);
    }

    public String getAmount() {
        return String.valueOf(mAmount);
    }

    public String getLastVideo() {
        return String.valueOf(mLastVideo);
    }

    public String getGroupId(){
        return String.valueOf(mGroupId);
    }

    public int getGroupIdInteger(){
        return mGroupId;
    }

    public String getGroupName() {
        return mGroupName;
    }
    /**
     * Lets a caller move the same bucket to another page; after setmOffset(20), getOffset returns
     * "20".
     */
    public void setmOffset(int offset){ this.mOffset = offset;}
}
