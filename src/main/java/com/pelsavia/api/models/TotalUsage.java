/*
 * Parses usage totals from a server reply and copies them into the MyMediaContentList singleton,
 * so building one changes shared state.
 */
package com.pelsavia.api.models;

import android.content.Context;

import com.pelsavia.app.media.MyMediaContentList;
import com.pelsavia.settings.ApplicationSettings;

import org.json.JSONObject;

public class TotalUsage {
    private int totalUsage;
    private int totalVideos;
    private int totalPictures;

    public TotalUsage(Context context, JSONObject root){
        // Any exception ends parsing early, leaving later fields at 0 and the shared list only
        // partly updated.
        try {
            totalUsage = root.has("totalUsage") ? root.getInt("totalUsage") : 0;
            totalUsage = root.getInt("totalUsage");
            int total = ApplicationSettings.getInstance(context).getTotalStorage();
            // Converts usage to a whole percentage of the configured total storage, rounding down:
            // 250 of 1000 gives 25.
            totalUsage = (totalUsage * 100) / total;

            MyMediaContentList.getInstance().mTotalUsage = totalUsage;

            totalVideos = root.has("totalVideos") ? root.getInt("totalVideos") : 0;
            totalPictures = root.has("totalPictures") ? root.getInt("totalPictures") : 0;

            MyMediaContentList.getInstance().mTotalVideos = totalVideos;
            MyMediaContentList.getInstance().mTotalPictures = totalPictures;
        } catch (Exception e) {}
    }

    public int getTotalUsage() {
        return totalUsage;
    }

    public int getTotalVideos() {
        return totalVideos;
    }

    public int getTotalPictures() {
        return totalPictures;
    }
}
