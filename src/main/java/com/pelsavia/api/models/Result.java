/*
 * Static checks on a server reply's JSON object: four tests each compare its "status" string with
 * one fixed value, and getData pulls out its "data" object. Each method swallows exceptions, so a
 * null reply, a missing key or a value of the wrong type reads as false or null instead of
 * failing.
 */
package com.pelsavia.api.models;

import org.json.JSONObject;

public class Result {

    public static boolean isOk(JSONObject root) {
        boolean isOk = false;
        try {
            String resultString = null;
            if (root.has("status"))
                resultString = root.getString("status");
            // Matching is exact and case-sensitive here and in isNoVideos, while the limit and
            // group checks below ignore case, so "ok" fails this test but "Limit Reached" passes
            // isLimitReached.
            if (resultString != null && resultString.equals("OK")) {
                isOk = true;
            }
        } catch (Exception e) {
        }
        return isOk;
    }

    public static boolean isNoVideos(JSONObject root) {
        boolean isOk = false;
        try {
            String resultString = null;
            if (root.has("status"))
                resultString = root.getString("status");
            if (resultString != null && resultString.equals("No videos")) {
                isOk = true;
            }
        } catch (Exception e) {
        }
        return isOk;
    }

    public static boolean isLimitReached(JSONObject root) {
        boolean isOk = false;
        try {
            String resultString = null;
            if (root.has("status"))
                resultString = root.getString("status");
            if (resultString != null && resultString.equalsIgnoreCase("limit reached")) {
                isOk = true;
            }
        } catch (Exception e) {
        }
        return isOk;
    }

    public static boolean isRemovedFromGroup(JSONObject root) {
        boolean isOk = false;
        try {
            String resultString = null;
            if (root.has("status"))
                resultString = root.getString("status");
            if (resultString != null && resultString.equalsIgnoreCase("not in group")) {
                isOk = true;
            }
        } catch (Exception e) {
        }
        return isOk;
    }

    /**
     * Returns null when root is null, has no "data" key, or its "data" is not a JSON object.
     */
    public static JSONObject getData(JSONObject root) {
        JSONObject data = null;
        try {
            if (root.has("data"))
                data = root.getJSONObject("data");
            if (data == null) {
                data = null;
            }
        } catch (Exception e) {
        }
        return data;
    }
}
