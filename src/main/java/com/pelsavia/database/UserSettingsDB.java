package com.pelsavia.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The single row of per-user settings kept in the database (DatabaseHelper.createUserSettings
 * replaces the whole table). Columns take the field names.
 */
@DatabaseTable(tableName = "UserSettings")

public class UserSettingsDB  {


 @DatabaseField(generatedId = true)
    private int id;

 @DatabaseField
    private boolean isGrid;

 @DatabaseField
    private String phoneNumber;

 @DatabaseField
    private int userID;

 @DatabaseField
    private int userLevel;

 /**
  * Set for French users who still have to pass the OneBip payment page.
  */
 @DatabaseField
    private boolean oneBip;

 /**
  * Set once the Facebook sign-in chain on the camera screen has completed.
  */
 @DatabaseField
    private boolean facebookLogged;

 /**
  * Grid (true) or list (false) layout for my media and group media.
  */
 @DatabaseField
    private boolean gridView;


    public UserSettingsDB() {

    }

    /**
     * oneBip and facebookLogged start false; they are set by their own flows.
     */
    public UserSettingsDB(int userID, String phoneNumber, int userLevel, boolean gridView, boolean isGrid) {
        this.userID = userID;
        this.phoneNumber = phoneNumber;
        this.userLevel = userLevel;
        this.gridView = gridView;
        this.isGrid = isGrid;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public boolean isOneBip() {
        return oneBip;
    }

    public void setOneBip(boolean oneBip) {
        this.oneBip = oneBip;
    }

    public boolean isFacebookLogged() {
        return facebookLogged;
    }

    public void setFacebookLogged(boolean facebookLogged) {
        this.facebookLogged = facebookLogged;
    }

    public boolean isGridView() {
        return gridView;
    }

    public void setGridView(boolean gridView) {
        this.gridView = gridView;
    }

}
