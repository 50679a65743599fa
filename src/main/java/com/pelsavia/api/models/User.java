/*
 * Holds a user profile read from a server reply's JSON object, and keeps that object so getRoot
 * can return its text. The constructor fills each field from its key when the key is present and
 * leaves null, 0 or false otherwise. The getters and setters then work only on the fields, and the
 * setters never change the kept JSON.
 */
package com.pelsavia.api.models;

import android.util.Log;

import org.json.JSONObject;

public class User {
    private String phoneNumber;
    private int userID;
    private String userName;
    private String userPass;
    private String email;
    private String password;
    private String verify;
    private String regDate;
    private int userLevel;
    private String totalUsage;
    private String country;
    private String iosToken;
    private int iosBadge;
    private int totalVideos;
    private int totalPictures;
    private boolean isOrange, isOrangeSubscribed;
    private boolean isAdmin;
    private boolean mChangedPassword;

    /**
     * The reply exactly as passed in; getRoot serialises it on each call.
     */
    private JSONObject mRoot;

    public User(JSONObject root) {
        mRoot = root;

        // Keys are read in this order, and a value that cannot be read as the asked type throws,
        // skips every later key and leaves those fields at their defaults; the error is only
        // logged.
        try {
            country = root.has("country") ? root.getString("country") : null;
            // A missing numeric key leaves 0, which this class does not tell apart from a real 0.
            userID = root.has("userID") ? root.getInt("userID") : 0;
            phoneNumber = root.has("phoneNumber") ? root.getString("phoneNumber") : null;
            userPass = root.has("userPass") ? root.getString("userPass") : null;
            userName = root.has("userName") ? root.getString("userName") : null;
            email = root.has("email") ? root.getString("email") : null;
            password = root.has("password") ? root.getString("password") : null;
            verify = root.has("verify") ? root.getString("verify") : null;
            userLevel = root.has("userLevel") ? root.getInt("userLevel") : 0;
            regDate = root.has("regDate") ? root.getString("regDate") : null;
            iosToken = root.has("iosToken") ? root.getString("iosToken") : null;
            iosBadge = root.has("iosBadge") ? root.getInt("iosBadge") : 0;
            // totalUsage is kept as the reply's string here, unlike the integer percentage
            // TotalUsage computes.
            totalUsage = root.has("totalUsage") ? root.getString("totalUsage") : null;
            totalVideos = root.has("totalVideos") ? root.getInt("totalVideos") : 0;
            totalPictures = root.has("totalPictures") ? root.getInt("totalPictures") : 0;
            // Each flag is true only when its key exists and holds true; a missing key gives false
            // without calling getBoolean.
            isOrange = root.has("isOrange") && root.getBoolean("isOrange") ? true : false;
            // The field isOrangeSubscribed is filled from the key "isOrangeSubscriber".
            isOrangeSubscribed = root.has("isOrangeSubscriber") && root.getBoolean("isOrangeSubscriber") ? true : false;
            isAdmin = root.has("isAdmin") && root.getBoolean("isAdmin") ? true : false;
            mChangedPassword = (root.has("isChangedPassword") && root.getBoolean("isChangedPassword") ? true : false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("User", e.toString());
        }
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getUserName() {
        // Falls back to the phone number when the name is null, blank after trimming, or the
        // literal text "null", so "  " returns getPhoneNumber(), which may itself be null.
        if (userName == null || userName.trim().equals("") || userName.trim().equals("null")) {
            return getPhoneNumber();
        } else {
            return userName;
        }
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getTotalUsage() {
        return totalUsage;
    }

    public void setTotalUsage(String totalUsage) {
        this.totalUsage = totalUsage;
    }

    /**
     * Returns the token string read from "iosToken", or null when the reply had none.
     */
    public String isIosToken() {
        return iosToken;
    }

    public void setIosToken(String iosToken) {
        this.iosToken = iosToken;
    }

    public boolean isOrange() {
        return isOrange;
    }

    public boolean isOrangeSubscribed() {
        return isOrangeSubscribed;
    }

    public void setOrange(boolean isOrange) {
        this.isOrange = isOrange;
    }

    public int getTotalVideos() {
        return totalVideos;
    }

    public void setTotalVideos(int totalVideos) {
        this.totalVideos = totalVideos;
    }

    public int getTotalPictures() {
        return totalPictures;
    }

    public void setTotalPictures(int totalPictures) {
        this.totalPictures = totalPictures;
    }

    public int getIosBadge() {
        return iosBadge;
    }

    public void setIosBadge(int iosBadge) {
        this.iosBadge = iosBadge;
    }

    /**
     * Returns the whole reply as JSON text, including keys that no field holds.
     */
    public String getRoot() {
        return mRoot.toString();
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public String getUserPass() {
        return userPass;
    }

    public int getUserLevel() {
        return userLevel;
    }

    /**
     * Reflects the "isChangedPassword" key at construction; no setter changes it.
     */
    public boolean isChangedPassword() {
        return mChangedPassword;
    }

    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getCountry() {
        return country;
    }
}
