/*
 * Carries a media id and an amount and returns both as decimal strings, e.g. id 7 gives "7".
 */
package com.pelsavia.api.models;

public class GetMyVideosBucket {

    private long mediaId;
    private int mAmount;

    public GetMyVideosBucket(int id, int amount) {
        this.mediaId = id;
        this.mAmount = amount;
    }

    public String getMediaId() {
        return String.valueOf(mediaId);
    }

    public String getAmount() {
        return String.valueOf(mAmount);
    }

    /**
     * Takes a long, so ids beyond the constructor's int range can be set here.
     */
    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

}
