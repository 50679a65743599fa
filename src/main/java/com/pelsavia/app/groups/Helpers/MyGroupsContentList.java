/*
 * Keeps one shared, mutable copy of the user's groups, a list of database group records, a
 * position and two flags, which callers reach through getInstance and change directly.
 */
package com.pelsavia.app.groups.Helpers;

import com.pelsavia.api.models.Group;
import com.pelsavia.database.GroupDB;

import java.util.ArrayList;

public class MyGroupsContentList {

    private static MyGroupsContentList myGroupsContentList;
    public ArrayList<Group> mGroupsList;
    public ArrayList<GroupDB> sentToGroupArray;
    public int position;
    public Boolean doRefresh;
    public boolean isFirstTime;

    /**
     * isFirstTime starts true and doRefresh false, while position keeps its default of 0.
     */
    private MyGroupsContentList() {
        mGroupsList = new ArrayList<>();
        sentToGroupArray = new ArrayList<>();
        doRefresh = false;
        isFirstTime = true;

    }

    public static MyGroupsContentList getInstance() {
        if (myGroupsContentList == null) {
            myGroupsContentList = new MyGroupsContentList();
        }
        return myGroupsContentList;
    }
}
