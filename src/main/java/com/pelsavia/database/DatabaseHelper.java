/*
 * Stores the app's local data in an SQLite database through ORMLite: upload file records,
 * favourite contacts, media items, groups with their media and contacts, and one user-settings
 * row. Each table has a DAO that is created on first use and cached in a field, and every data
 * method goes through those getters. Queries iterate matching rows and usually turn them into app
 * model objects through the Helper singleton. The paging methods also append to shared singleton
 * lists, and those lists' sizes or caller-supplied offsets decide the next page. Any schema
 * version change drops every table and recreates it empty.
 */
package com.pelsavia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelsavia.api.models.Group;
import com.pelsavia.api.models.Media;
import com.pelsavia.app.groups.Helpers.MyGroupsContentList;
import com.pelsavia.app.media.MyMediaContentList;
import com.pelsavia.app.media.full_screen.ReturnObject;
import com.pelsavia.utils.Helper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Opens the database file through SQLiteOpenHelper and exposes one DAO per entity class. The DAO
 * throws RuntimeException where ORMLite would throw a checked SQLException.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * File name of the on-device database; changing it makes the app open a new, empty file.
     */
    private static final String DATABASE_NAME = "conversations.db";

    /**
     * Raising this number makes the next open call onUpgrade, which drops every table and
     * recreates it, so all stored rows are lost.
     */
    private static final int DATABASE_VERSION = 20;

    /**
     * DAO cache fields stay null until their getter is first called and then hold the DAO for the
     * helper's lifetime.
     */
    private RuntimeExceptionDao<FileRecord, Integer> mFilesDao = null;
    private RuntimeExceptionDao<Contact, Integer> mFavoriteContactsDao = null;
    private RuntimeExceptionDao<MediaDB, Integer> mMediaDBsDao = null;
    private RuntimeExceptionDao<GroupDB, Integer> mGroupDBsDao = null;
    private RuntimeExceptionDao<GroupMediaDB, Integer> mGroupMediaDBsDao = null;
    private RuntimeExceptionDao<GroupContactsDB, Integer> mGroupContactsDBsDao = null;
    private RuntimeExceptionDao<UserSettingsDB, Integer> mUserSettingsDBDao = null;

    /**
     * Passes a null cursor factory, so SQLite uses its default cursor.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    /**
     * Runs when the database file has no schema yet and creates the seven tables. A SQLException
     * is rethrown as RuntimeException, so a failed create aborts opening the database rather than
     * leaving it half built.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, FileRecord.class);
            TableUtils.createTable(connectionSource, Contact.class);
            TableUtils.createTable(connectionSource, MediaDB.class);
            TableUtils.createTable(connectionSource, GroupDB.class);
            TableUtils.createTable(connectionSource, GroupMediaDB.class);
            TableUtils.createTable(connectionSource, GroupContactsDB.class);
            TableUtils.createTable(connectionSource, UserSettingsDB.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Ignores oldVersion and newVersion. It always drops all seven tables and rebuilds them, so no
     * data is migrated. The true flag makes dropTable ignore errors, for example when a table
     * added in a later version does not exist yet.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, FileRecord.class, true);
            TableUtils.dropTable(connectionSource, Contact.class, true);
            TableUtils.dropTable(connectionSource, MediaDB.class, true);
            TableUtils.dropTable(connectionSource, GroupDB.class, true);
            TableUtils.dropTable(connectionSource, GroupMediaDB.class, true);
            TableUtils.dropTable(connectionSource, GroupContactsDB.class, true);
            TableUtils.dropTable(connectionSource, UserSettingsDB.class, true);

            // Recreating must come after the drops, because createTable on a table that still
            // exists would fail.
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the DAO on the first call and then returns the cached field. The other DAO getters
     * below follow the same pattern for their own entity.
     */
    public RuntimeExceptionDao<FileRecord, Integer> getFilesDao() {
        if (mFilesDao == null) {
            mFilesDao = getRuntimeExceptionDao(FileRecord.class);
        }
        return mFilesDao;
    }

    public RuntimeExceptionDao<Contact, Integer> getFavoriteContactsDao() {
        if (mFavoriteContactsDao == null) {
            mFavoriteContactsDao = getRuntimeExceptionDao(Contact.class);
        }
        return mFavoriteContactsDao;
    }

    public RuntimeExceptionDao<MediaDB, Integer> getMediaDBsDao() {
        if (mMediaDBsDao == null) {
            mMediaDBsDao = getRuntimeExceptionDao(MediaDB.class);
        }
        return mMediaDBsDao;
    }

    public RuntimeExceptionDao<GroupDB, Integer> getGroupDBsDao()
    {
        if(mGroupDBsDao == null)
        {
            mGroupDBsDao = getRuntimeExceptionDao(GroupDB.class);
        }
        return mGroupDBsDao;
    }

    public RuntimeExceptionDao<GroupMediaDB, Integer> getGroupMediaDBsDao()
    {
        if(mGroupMediaDBsDao == null)
        {
            mGroupMediaDBsDao = getRuntimeExceptionDao(GroupMediaDB.class);
        }
        return mGroupMediaDBsDao;
    }

    public RuntimeExceptionDao<GroupContactsDB, Integer> getGroupContactsDBsDao()
    {
        if(mGroupContactsDBsDao == null)
        {
            mGroupContactsDBsDao = getRuntimeExceptionDao(GroupContactsDB.class);
        }
        return mGroupContactsDBsDao;
    }

    public RuntimeExceptionDao<UserSettingsDB, Integer> getUserSettingsDBDao()
    {
        if(mUserSettingsDBDao == null)
        {
            mUserSettingsDBDao = getRuntimeExceptionDao(UserSettingsDB.class);
        }
        return mUserSettingsDBDao;
    }

    /**
     * Holds the lock on this helper while it removes any row with the same mediaId and then
     * inserts, so two such calls cannot interleave. A SQLException from the delete step is only
     * printed, and the insert is then skipped. Runtime exceptions from the DAO propagate to the
     * caller.
     */
    public synchronized void createMedia(MediaDB mediaDB)
    {
        RuntimeExceptionDao<MediaDB, Integer> mediaDao = getMediaDBsDao();
        try {
            // Deleting first keeps mediaId unique in the table, so re-saving a media item replaces
            // its row instead of duplicating it.
            deleteExists(mediaDB);
            mediaDao.create(mediaDB);
        }catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads every media row ordered by dateCreated and converts each one. After the add, it passes
     * the row's index in the result list to checkForMediaDateArray. Any exception for one row is
     * swallowed and that row is skipped. For example, with rows A, B, C where B fails to convert,
     * the result is [A, C] and C is reported at position 1.
     */
    public ArrayList<Media> getMedia(boolean ascending) throws SQLException
    {
        RuntimeExceptionDao<MediaDB, Integer> mediaDao = getMediaDBsDao();
        Iterator<MediaDB>mediaList = mediaDao.queryBuilder().orderBy("dateCreated", ascending).iterator();
        ArrayList<Media> mediaReturnList = new ArrayList<>();
        while (mediaList.hasNext())
        {
            try {
                MediaDB media = mediaList.next();
                mediaReturnList.add(Helper.getInstance().convertMediaDbToMedia(media));
                int position = mediaReturnList.size() - 1;
                Helper.getInstance().checkForMediaDateArray(media, position);
            }catch (Exception e){

            }
        }
        return mediaReturnList;
    }

    /**
     * Fetches the next page of at most 1000 media rows. The offset is the current size of the
     * shared MyMediaContentList, and each converted item is also appended to that list, so
     * repeated calls move forward. For example, with 1000 items already listed, the call reads
     * rows 1001 to 2000. The position given to checkForMediaDateArray is the index within this
     * page only, not within the shared list.
     */
    public ArrayList<Media> getMoreMedia(boolean ascending) throws SQLException
    {
        RuntimeExceptionDao<MediaDB, Integer> mediaDao = getMediaDBsDao();
        Iterator<MediaDB>mediaList = mediaDao.queryBuilder().limit(1000).offset(MyMediaContentList.getInstance().mMediaList.size()).orderBy("dateCreated", ascending).iterator();
        ArrayList<Media> mediaReturnList = new ArrayList<>();
        while (mediaList.hasNext())
        {
            try {
                MediaDB media = mediaList.next();
                Media m = Helper.getInstance().convertMediaDbToMedia(media);
                mediaReturnList.add(m);
                MyMediaContentList.getInstance().mMediaList.add(m);
                int position = mediaReturnList.size() - 1;
                Helper.getInstance().checkForMediaDateArray(media, position);
            }catch (Exception e){

            }
        }
        return mediaReturnList;
    }

    /**
     * Returns all picture rows ordered by dateCreated, together with the index of the row whose
     * mediaId equals the argument. If no row matches, position keeps whatever value ReturnObject
     * starts with. Unlike getMedia, a conversion failure here propagates to the caller.
     */
    public ReturnObject getPictures(boolean ascending, String mediaId) throws SQLException
    {
        RuntimeExceptionDao<MediaDB, Integer> mediaDao = getMediaDBsDao();

        Iterator<MediaDB>mediaDBIterator = mediaDao.queryBuilder().orderBy("dateCreated", ascending).where().eq("isPicture", true).iterator();
        ArrayList<Media> pictures = new ArrayList<>();
        // Starts at -1 because it is incremented at the top of each pass, so the first row gets
        // index 0.
        int count = -1;
        ReturnObject returnObject = new ReturnObject();
        while (mediaDBIterator.hasNext())
        {
            count++;
            MediaDB mediaDB =mediaDBIterator.next();
            pictures.add(Helper.getInstance().convertMediaDbToMedia(mediaDB));
            // If several rows share this mediaId, the index of the last one is kept.
            if(mediaDB.getMediaId().equals(mediaId))
            {
                returnObject.position = count;
            }
        }
        returnObject.pictures = pictures;
        return returnObject;
    }


    /**
     * True when at least one media row has the same mediaId as the given entity; the row's own id
     * is not compared.
     */
    public boolean isExist(MediaDB mediaDB) throws SQLException
    {
        RuntimeExceptionDao<MediaDB, Integer> mediaDao = getMediaDBsDao();
        long v = mediaDao.queryBuilder().where().eq("mediaId", mediaDB.getMediaId()).countOf();
        return v == 0 ? false : true;
    }

    /**
     * Returns the server id stored on the first row with this mediaId, or 0 when no such row
     * exists.
     */
    public int getLastServerMediaID(String mediaID) throws SQLException
    {
        RuntimeExceptionDao<MediaDB, Integer> mediaDao = getMediaDBsDao();
        MediaDB media = mediaDao.queryBuilder().where().eq("mediaId", mediaID).queryForFirst();
        if(media == null)
        {
            return 0;
        }
        else{
            return media.getIdDbServer();
        }
    }

    /**
     * Same check as the entity overload, but it takes the mediaId string directly.
     */
    public boolean isExist(String mediaID) throws SQLException
    {
        RuntimeExceptionDao<MediaDB, Integer> mediaDao = getMediaDBsDao();
        long v = mediaDao.queryBuilder().where().eq("mediaId", mediaID).countOf();
        return v == 0 ? false : true;
    }

    /**
     * Removes every row that shares the entity's mediaId; createMedia calls it so the following
     * insert does not add a duplicate.
     */
    public void deleteExists(MediaDB mediaDB) throws SQLException
    {
        RuntimeExceptionDao<MediaDB, Integer> mediaDao = getMediaDBsDao();
        Iterator<MediaDB>mediaDBIterator = mediaDao.queryBuilder().where().eq("mediaId", mediaDB.getMediaId()).iterator();
        while (mediaDBIterator.hasNext())
        {
            MediaDB row = mediaDBIterator.next();
            mediaDao.delete(row);
        }
    }

    /**
     * ORMLite update matches on the entity's id field, so the object must carry the id of an
     * existing row. If none matches, nothing changes.
     */
    public void updateFile(MediaDB mediaDB) {
        RuntimeExceptionDao<MediaDB, Integer> mediaDao = getMediaDBsDao();
        mediaDao.update(mediaDB);
    }

    /**
     * Removes all rows with this entity's mediaId, the same query and deletes as deleteExists.
     */
    public void deleteFile(MediaDB mediaDB) throws SQLException {
        RuntimeExceptionDao<MediaDB, Integer> mediaDao = getMediaDBsDao();
        Iterator<MediaDB>mediaDBIterator = mediaDao.queryBuilder().where().eq("mediaId", mediaDB.getMediaId()).iterator();
        while (mediaDBIterator.hasNext())
        {
            MediaDB row = mediaDBIterator.next();
            mediaDao.delete(row);
        }

    }

    /**
     * Same deletion as the MediaDB overload, keyed on the model object's media ID.
     */
    public void deleteFile(Media media) throws SQLException {
        RuntimeExceptionDao<MediaDB, Integer> mediaDao = getMediaDBsDao();
        Iterator<MediaDB>mediaDBIterator = mediaDao.queryBuilder().where().eq("mediaId", media.getMediaID()).iterator();
        while (mediaDBIterator.hasNext())
        {
            MediaDB row = mediaDBIterator.next();
            mediaDao.delete(row);
        }

    }

    /**
     * Replaces any group rows with the same mGroupID and then inserts, so a group received again
     * overwrites its stored copy.
     */
    public void createGroupDB(GroupDB groupDB) throws SQLException
    {
        RuntimeExceptionDao<GroupDB, Integer> groupDBDao = getGroupDBsDao();
        deleteIfExist(groupDB);
        groupDBDao.create(groupDB);
    }


    /**
     * Returns the first page of the group list: the five most recently active groups, newest
     * first, converted for display. getRestOfGroups continues from an offset with pages of ten.
     */
    public ArrayList<Group> getGroups(boolean ascending, Context context) throws SQLException
    {
        RuntimeExceptionDao<GroupDB, Integer> groupDBDao = getGroupDBsDao();
        Iterator<GroupDB>groupDBIterator = groupDBDao.queryBuilder().orderBy("lastActive", false).limit(5).iterator();
        ArrayList<Group> groups = new ArrayList<>();

        while (groupDBIterator.hasNext()) {
            GroupDB groupDB = groupDBIterator.next();
            Group group = Helper.getInstance().convertGroupDBToGroup(groupDB, context);
            groups.add(group);
        }
        return groups;
    }

    /**
     * Returns every stored group, newest lastActive first, without converting it to the display
     * model.
     */
    public ArrayList<GroupDB> getGroupsListForSendToGroup() throws SQLException
    {
        RuntimeExceptionDao<GroupDB, Integer> groupDBDao = getGroupDBsDao();
        Iterator<GroupDB>groupDBIterator = groupDBDao.queryBuilder().orderBy("lastActive", false).iterator();
        ArrayList<GroupDB> groupDBs = new ArrayList<>();
        while (groupDBIterator.hasNext()) {
            GroupDB groupDB = groupDBIterator.next();
                groupDBs.add(groupDB);
        }
        return groupDBs;
    }

    /**
     * Returns up to ten groups after skipping offset rows, ordered as in getGroups. Each group is
     * also appended to the shared MyGroupsContentList. For example, after the first page of five,
     * offset 5 returns the 6th to 15th most recently active groups.
     */
    public ArrayList<Group> getRestOfGroups(boolean ascending, Context context, int offset) throws SQLException
    {
        RuntimeExceptionDao<GroupDB, Integer> groupDBDao = getGroupDBsDao();
        Iterator<GroupDB> groupDBIterator = groupDBDao.queryBuilder().orderBy("lastActive", false).offset(offset).limit(10).iterator();
        ArrayList<Group>groups = new ArrayList<>();

        while (groupDBIterator.hasNext()) {
            GroupDB groupDB = groupDBIterator.next();
            Group group = Helper.getInstance().convertGroupDBToGroup(groupDB, context);
                groups.add(group);
                MyGroupsContentList.getInstance().mGroupsList.add(group);
        }

        return groups;
    }

    /**
     * True when any group row has the same mGroupID as the given entity.
     */
    public boolean isExist(GroupDB groupDB) throws SQLException
    {
        RuntimeExceptionDao<GroupDB, Integer> groupDBDao = getGroupDBsDao();
        long v = groupDBDao.queryBuilder().where().eq("mGroupID", groupDB.getmGroupID()).countOf();
        return v == 0 ? false : true;
    }

    /**
     * Deletes every group row with this mGroupID; createGroupDB calls it before inserting.
     */
    public void deleteIfExist(GroupDB groupDB) throws SQLException{
        RuntimeExceptionDao<GroupDB, Integer> groupDBDao = getGroupDBsDao();
        Iterator<GroupDB> groupDBIterator = groupDBDao.queryBuilder().where().eq("mGroupID", groupDB.getmGroupID()).iterator();
        while (groupDBIterator.hasNext())
        {
            GroupDB row = groupDBIterator.next();
            groupDBDao.delete(row);
        }
    }

    /**
     * Deletes the group's media rows first and then the group rows with that ID. Both steps match
     * on the same integer group ID, once through groupID and once through mGroupID.
     */
    public void deleteGroupWithContent(int groupID) throws SQLException{

        RuntimeExceptionDao<GroupMediaDB, Integer> groupMediaDBsDao = getGroupMediaDBsDao();
        Iterator<GroupMediaDB> groupMediaDBIterator = groupMediaDBsDao.queryBuilder().where().eq("groupID", groupID).iterator();
        while (groupMediaDBIterator.hasNext()){
            GroupMediaDB groupMediaDB = groupMediaDBIterator.next();
            groupMediaDBsDao.delete(groupMediaDB);
        }

        RuntimeExceptionDao<GroupDB, Integer> groupDBsDao = getGroupDBsDao();
        Iterator<GroupDB>groupDBIterator = groupDBsDao.queryBuilder().where().eq("mGroupID", groupID).iterator();
        while (groupDBIterator.hasNext()){
            GroupDB groupDB = groupDBIterator.next();
            groupDBsDao.delete(groupDB);
        }
    }

    /**
     * Stamps the local date on the object before saving, so the stored row records when it was
     * last updated locally. The update matches on the entity's id.
     */
    public void updateGroup(GroupDB groupDB) {
        RuntimeExceptionDao<GroupDB, Integer> groupDBDao = getGroupDBsDao();
        groupDB.setGroupsLocalDate();
        groupDBDao.update(groupDB);
    }

    public void clearGroupsTable() throws SQLException {
    }


    /**
     * deleteIfExist removes only the matching rows whose creatorID is 0. A stored row with a
     * nonzero creator for the same media and group stays, and the new row is added next to it.
     */
    public void createGroupMediaDB(GroupMediaDB groupMediaDB) throws SQLException
    {
        RuntimeExceptionDao<GroupMediaDB, Integer> groupMediaDBsDao = getGroupMediaDBsDao();
        deleteIfExist(groupMediaDB);
        groupMediaDBsDao.create(groupMediaDB);
    }

    /**
     * Scans the group's media rows from newest sentDate down and returns the first one whose
     * creatorID is above 0. When there is none, it returns the four-letter string "null", not a
     * null reference, so callers must compare strings.
     */
    public String getLastSentDate(int groupId) throws SQLException
    {
        RuntimeExceptionDao<GroupMediaDB, Integer> groupMediaDBsDao = getGroupMediaDBsDao();
        Iterator<GroupMediaDB> groupMediaDBIterator = groupMediaDBsDao.queryBuilder().orderBy("sentDate", false).where().eq("groupID", groupId).iterator();
        while (groupMediaDBIterator.hasNext()){
            GroupMediaDB groupMediaDB = groupMediaDBIterator.next();
            if(groupMediaDB.getCreatorID() > 0){
                return groupMediaDB.getSentDate();
            }
        }
        return "null";
    }

    /**
     * A group media row is identified by the pair of mediaId and groupID; the same media may
     * appear in several groups.
     */
    public boolean isExist(GroupMediaDB groupMediaDB) throws SQLException
    {
        RuntimeExceptionDao<GroupMediaDB, Integer> groupMediaDBsDao = getGroupMediaDBsDao();
        long v = groupMediaDBsDao.queryBuilder().where().eq("mediaId", groupMediaDB.getMediaId()).and().eq("groupID", groupMediaDB.getGroupID()).countOf();
        return v == 0 ? false : true;
    }

    /**
     * Deletes only the matching rows whose creatorID is 0. Rows with a nonzero creator for the
     * same media and group are kept.
     */
    public void deleteIfExist(GroupMediaDB groupMediaDB) throws SQLException{
        RuntimeExceptionDao<GroupMediaDB, Integer> groupMediaDBsDao = getGroupMediaDBsDao();
        Iterator<GroupMediaDB> groupMediaDBIterator = groupMediaDBsDao.queryBuilder().where().eq("mediaId", groupMediaDB.getMediaId()).and().eq("groupID", groupMediaDB.getGroupID()).iterator();
        while (groupMediaDBIterator.hasNext())
        {
            GroupMediaDB row = groupMediaDBIterator.next();
            if(row.getCreatorID() == 0){
                groupMediaDBsDao.delete(row);
            }
        }
    }

    /**
     * Removes every row for this media and group, whatever its creatorID.
     */
    public void deleteGroupMedia(String videoID, int groupID) throws SQLException
    {
        RuntimeExceptionDao<GroupMediaDB, Integer> groupMediaDBsDao = getGroupMediaDBsDao();
        Iterator<GroupMediaDB> groupMediaDBIterator = groupMediaDBsDao.queryBuilder().where().eq("mediaId", videoID).and().eq("groupID", groupID).iterator();
        while (groupMediaDBIterator.hasNext())
        {
            GroupMediaDB row = groupMediaDBIterator.next();
            groupMediaDBsDao.delete(row);
        }
    }

    /**
     * Same deletion as deleteGroupMedia(String, int): all matching rows go, with no creatorID
     * check.
     */
    public void deleteIfExist(String mediaID, int groupID) throws SQLException
    {
        RuntimeExceptionDao<GroupMediaDB, Integer> groupMediaDBsDao = getGroupMediaDBsDao();
        Iterator<GroupMediaDB> groupMediaDBIterator = groupMediaDBsDao.queryBuilder().where().eq("mediaId", mediaID).and().eq("groupID", groupID).iterator();
        while (groupMediaDBIterator.hasNext())
        {
            GroupMediaDB row = groupMediaDBIterator.next();
            groupMediaDBsDao.delete(row);
        }
    }

    /**
     * Like the GroupMediaDB overload, this removes only rows whose creatorID is 0 for this media
     * and group.
     */
    public void deleteIfExist(Media media, int groupID) throws SQLException
    {
        RuntimeExceptionDao<GroupMediaDB, Integer> groupMediaDBsDao = getGroupMediaDBsDao();
        Iterator<GroupMediaDB> groupMediaDBIterator = groupMediaDBsDao.queryBuilder().where().eq("mediaId", media.getMediaID()).and().eq("groupID", groupID).iterator();
        while (groupMediaDBIterator.hasNext())
        {
            GroupMediaDB row = groupMediaDBIterator.next();
            if(row.getCreatorID() == 0){
                groupMediaDBsDao.delete(row);
            }
        }
    }

    /**
     * Removes every media row linked to the group, whatever its creator.
     */
    public void deleteGroupMedia(int groupId) throws SQLException{
        RuntimeExceptionDao<GroupMediaDB, Integer> groupMediaDBsDao = getGroupMediaDBsDao();
        Iterator<GroupMediaDB> groupMediaDBIterator = groupMediaDBsDao.queryBuilder().where().eq("groupID", groupId).iterator();
        while (groupMediaDBIterator.hasNext())
        {
            GroupMediaDB groupMediaDB = groupMediaDBIterator.next();
            groupMediaDBsDao.delete(groupMediaDB);
        }
    }

    /**
     * Saves changes to an existing row, matched on the entity's id field.
     */
    public void updateGroupMediaDB(GroupMediaDB groupMediaDB)
    {
        RuntimeExceptionDao<GroupMediaDB, Integer> groupMediaDBsDao = getGroupMediaDBsDao();
        groupMediaDBsDao.update(groupMediaDB);
    }

    /**
     * Picks up to three distinct media of a group for a preview, newest sentDate first. Unlike
     * getGroupMedia, rows with creatorID 0 are included here. The loop keeps reading after three
     * are picked but only records IDs. For example, rows A, A, B, C, D give A, B, C.
     */
    public ArrayList<Group.GroupVideo> getGroupVideosForCreateGroup(int groupID) throws SQLException
    {
        RuntimeExceptionDao<GroupMediaDB, Integer> groupMediaDBsDao = getGroupMediaDBsDao();
        Iterator<GroupMediaDB> groupMediaDBIterator = groupMediaDBsDao.queryBuilder().orderBy("sentDate", false).where().eq("groupID", groupID).iterator();
        ArrayList<Group.GroupVideo> groupMediaDBs = new ArrayList<>();
        HashMap<String, Integer> exists = new HashMap<>();
        int counter = 0;
        while (groupMediaDBIterator.hasNext())
        {
            GroupMediaDB groupMediaDB = groupMediaDBIterator.next();
            Group.GroupVideo g = new Group.GroupVideo(groupMediaDB.getMediaId(), groupMediaDB.getIsPicture(), groupMediaDB.getBaseDomain(), groupMediaDB.getSentDate(), groupMediaDB.getmType(), groupMediaDB.getExtThumbPath(), groupMediaDB.getExtLowPath(), groupMediaDB.getExtHighPath());

            if(exists.get(g.getVideoID()) == null && counter < 3)
            {
                groupMediaDBs.add(g);
                counter++;
            }
            // The ID is recorded after the check, so only the first, newest row of each media ID
            // can be picked.
            exists.put(g.getVideoID(), 0);
        }
        return groupMediaDBs;
    }

    /**
     * Returns the group's media newest first, keeping only rows with a nonzero creatorID and only
     * the first row seen for each mediaId.
     */
    public ArrayList<Media> getGroupMedia(int groupID) throws SQLException
    {
        RuntimeExceptionDao<GroupMediaDB, Integer> groupMediaDBsDao = getGroupMediaDBsDao();
        Iterator<GroupMediaDB>groupMediaDBIterator = groupMediaDBsDao.queryBuilder().orderBy("sentDate", false).where().eq("groupID", groupID).iterator();
        ArrayList<Media> medias = new ArrayList<>();
        HashMap<String, Integer> mediaIds = new HashMap<>();
        while (groupMediaDBIterator.hasNext())
        {
            GroupMediaDB groupMediaDB = groupMediaDBIterator.next();
            if(groupMediaDB.getCreatorID() != 0 && mediaIds.get(groupMediaDB.getMediaId()) == null)
            {
                mediaIds.put(groupMediaDB.getMediaId(), 0);
                Media media = Helper.getInstance().convertGroupMediaDbToMedia(groupMediaDB);
                medias.add(media);
            }
        }
        return medias;
    }

    /**
     * Returns the group's pictures with the same filter and de-duplication as getGroupMedia, plus
     * the index of the picture whose ID matches mediaID. The counter only grows for items that are
     * added, so skipped duplicates do not shift the index. For example, rows P1, P1, P2 give [P1,
     * P2], and P2 is at position 1.
     */
    public ReturnObject getGroupPictures(int groupID, String mediaID) throws SQLException
    {
        RuntimeExceptionDao<GroupMediaDB, Integer> groupMediaDBsDao = getGroupMediaDBsDao();
        Iterator<GroupMediaDB>groupMediaDBIterator = groupMediaDBsDao.queryBuilder().orderBy("sentDate", false).where().eq("groupID", groupID).and().eq("isPicture", true).iterator();
        ReturnObject returnObject = new ReturnObject();
        ArrayList<Media> medias = new ArrayList<>();
        HashMap<String, Integer> mediaIds = new HashMap<>();
        int counter = 0;
        while (groupMediaDBIterator.hasNext())
        {
            GroupMediaDB groupMediaDB = groupMediaDBIterator.next();
            if(groupMediaDB.getCreatorID() != 0 && mediaIds.get(groupMediaDB.getMediaId()) == null)
            {
                mediaIds.put(groupMediaDB.getMediaId(), 0);
                Media media = Helper.getInstance().convertGroupMediaDbToMedia(groupMediaDB);
                medias.add(media);
                if(media.getMediaID().equals(mediaID))
                {
                    returnObject.position = counter;
                }
                counter++;
            }
        }
        returnObject.pictures = medias;
        return returnObject;
    }

    /**
     * A contact row is identified by the pair of phoneNumber and groupID.
     */
    public boolean isExist(GroupContactsDB groupContactsDB) throws SQLException{
        RuntimeExceptionDao<GroupContactsDB, Integer> groupContactsDBsDao = getGroupContactsDBsDao();
        long v = groupContactsDBsDao.queryBuilder().where().eq("phoneNumber", groupContactsDB.getPhoneNumber()).and().eq("groupID", groupContactsDB.getGroupID()).countOf();
        return v == 0 ? false : true;
    }

    /**
     * Inserts when no row has this phone and group pair; otherwise it calls update. Update matches
     * on the entity's id, not on that pair, so the object needs the existing row's id for the
     * stored row to change.
     */
    public void createContactDB(GroupContactsDB groupContactsDB) throws SQLException
    {
        RuntimeExceptionDao<GroupContactsDB, Integer> groupContactsDBsDao = getGroupContactsDBsDao();
        if(!isExist(groupContactsDB))
        {
            groupContactsDBsDao.create(groupContactsDB);
        }else{
            groupContactsDBsDao.update(groupContactsDB);
        }

    }

    public void updateGroupContactDB(GroupContactsDB groupContactsDB)
    {
        RuntimeExceptionDao<GroupContactsDB, Integer> groupContactsDBsDao = getGroupContactsDBsDao();
        groupContactsDBsDao.update(groupContactsDB);
    }

    /**
     * Returns only the group's admins. The phone number is passed as both the first and second
     * constructor argument.
     */
    public ArrayList<Group.GroupAdmin> getGroupContacts(int groupID) throws SQLException
    {
        RuntimeExceptionDao<GroupContactsDB, Integer> groupContactsDBsDao = getGroupContactsDBsDao();
        Iterator<GroupContactsDB> groupContactsDBIterator = groupContactsDBsDao.queryBuilder().where().eq("groupID", groupID).iterator();
        ArrayList<Group.GroupAdmin> groupAdmins = new ArrayList<>();
        while (groupContactsDBIterator.hasNext())
        {
            GroupContactsDB groupContactsDB = groupContactsDBIterator.next();
            if(groupContactsDB.getIsAdmin())
            {
                Group.GroupAdmin groupAdmin = new Group.GroupAdmin(groupContactsDB.getPhoneNumber(), groupContactsDB.getPhoneNumber(), groupContactsDB.getUserName(), true);
                groupAdmins.add(groupAdmin);
            }
        }
        return groupAdmins;
    }


    /**
     * Inserts the record as given; no duplicate check is done here, and exist(String) can be used
     * to check a path first.
     */
    public void createFile(FileRecord fileRecord) {
        RuntimeExceptionDao<FileRecord, Integer> filesDao = getFilesDao();
        filesDao.create(fileRecord);
    }

    /**
     * Deletes the row matching the record's id field.
     */
    public void deleteFile(FileRecord fileRecord) {
        RuntimeExceptionDao<FileRecord, Integer> filesDao = getFilesDao();
        filesDao.delete(fileRecord);
    }

    /**
     * Saves changes to the row matching the record's id; updateRetryToZero uses this method.
     */
    public void updateFile(FileRecord fileRecord) {
        RuntimeExceptionDao<FileRecord, Integer> filesDao = getFilesDao();
        filesDao.update(fileRecord);
    }

    /**
     * Returns ORMLite's live iterator, which holds an open database cursor until it is read to the
     * end or closed.
     */
    public Iterator<FileRecord> getFiles(boolean ascending) throws SQLException {
        RuntimeExceptionDao<FileRecord, Integer> filesDao = getFilesDao();

        return filesDao.queryBuilder().orderBy("creationTime", ascending).iterator();
    }

    /**
     * Filters non-video records in SQL and then keeps only those whose isUploaded() is false
     * before converting them to Media.
     */
    public ArrayList<Media> getFilesImages(boolean ascending) throws SQLException {
        RuntimeExceptionDao<FileRecord, Integer> filesDao = getFilesDao();

        Iterator<FileRecord> fileRecordIterator = filesDao.queryBuilder().orderBy("creationTime", ascending).where().eq("is_video", false).iterator();
        ArrayList<Media> ret = new ArrayList<>();

        while (fileRecordIterator.hasNext()) {
            FileRecord fileRecord = fileRecordIterator.next();
            if (!fileRecord.isUploaded()) {
                Media media = Helper.getInstance().convertFileRecordToMedia(fileRecord);
                ret.add(media);
            }
        }
        return ret;
    }

    /**
     * Same as getFilesImages but for records of any type, skipping the ones whose isUploaded() is
     * true.
     */
    public ArrayList<Media> getFilesToMediaArr(boolean ascending) throws SQLException {
        RuntimeExceptionDao<FileRecord, Integer> filesDao = getFilesDao();

        Iterator<FileRecord> videoIterator = filesDao.queryBuilder().orderBy("creationTime", ascending).iterator();
        ArrayList<Media> ret = new ArrayList<>();

        while (videoIterator.hasNext()) {
            FileRecord fileRecord = videoIterator.next();
            if (!fileRecord.isUploaded()) {
                ret.add(Helper.getInstance().convertFileRecordToMedia(fileRecord));
            }
        }
        return ret;
    }

    /**
     * Counts records that still need uploading and are marked to show an upload notification.
     */
    public long getUploadFilesCount() throws SQLException {
        RuntimeExceptionDao<FileRecord, Integer> filesDao = getFilesDao();

        return filesDao.queryBuilder().where().eq("show_upload_notification", true).and().eq("was_uploaded", false).countOf();
    }

    /**
     * Counts records with both the is_upload and was_uploaded columns false.
     */
    public long getNeedUploadFilesCount() throws SQLException {
        RuntimeExceptionDao<FileRecord, Integer> filesDao = getFilesDao();

        return filesDao.queryBuilder().where().eq("is_upload", false).and().eq("was_uploaded", false).countOf();
    }

    /**
     * A path counts as known when it matches either the media_path or the picture_path column of
     * any record.
     */
    public boolean exist(String filePath) throws SQLException {
        RuntimeExceptionDao<FileRecord, Integer> filesDao = getFilesDao();

        long value = filesDao.queryBuilder().where().eq("media_path", filePath).or().eq("picture_path", filePath).countOf();
        if (value == 0)
            return false;

        return true;
    }

    /**
     * Returns the first record with this server id, or null when there is none.
     */
    public FileRecord getFileByServerID(String serverId) throws SQLException {
        RuntimeExceptionDao<FileRecord, Integer> filesDao = getFilesDao();

        return filesDao.queryBuilder().where().eq("server_id", serverId).queryForFirst();
    }

    /**
     * Returns the server ID of the oldest pending record when ascending is true, or the newest
     * when it is false. When every record has been uploaded, it returns the string "null".
     */
    public String getLastFileID(boolean ascending) throws SQLException {
        RuntimeExceptionDao<FileRecord, Integer> filesDao = getFilesDao();

        FileRecord fileRecord = filesDao.queryBuilder().orderBy("creationTime", ascending).limit(1).where().eq("was_uploaded", false).queryForFirst();
        if (fileRecord == null)
            return "null";
        else
            return fileRecord.getServerID();
    }

    /**
     * Resets each record with a retry count above 0 back to 0, and only rewrites those records.
     * Any exception ends the loop silently, so later records may keep their counts. Reading to the
     * end of the iterator also releases its cursor.
     */
    public void updateRetryToZero() {
        try {
            Iterator<FileRecord> files = getFiles(true);
            while (files.hasNext()) {
                FileRecord fileRecord = files.next();
                if (fileRecord.getRetryCount() > 0)
                {
                    fileRecord.setRetryCount(0);
                    updateFile(fileRecord);
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Gets the process-wide helper from OpenHelperManager, which counts each use; every call
     * should be matched by one onDestroy.
     */
    public static DatabaseHelper create(Context context) {
        return OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    /**
     * Releases one use of the shared helper through the static manager; the manager closes the
     * database once every use has been released.
     */
    public void onDestroy() {
        OpenHelperManager.releaseHelper();
    }


    /**
     * Replaces the whole favourites table with the given collection. Clearing and each insert are
     * separate statements with no enclosing transaction, so a failure partway leaves only the
     * contacts inserted so far. Only a SQLException from clearing is caught; insert failures
     * propagate.
     */
    public void syncFavoriteContacts(Collection<Contact> favorites) {
        RuntimeExceptionDao<Contact, Integer> favoriteContactsDao = getFavoriteContactsDao();
        try {
            TableUtils.clearTable(getConnectionSource(), Contact.class);
            Iterator<Contact> iterator = favorites.iterator();
            while (iterator.hasNext()) {
                Contact contact = iterator.next();
                favoriteContactsDao.create(contact);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns every stored favourite contact, in the order the database returns them.
     */
    public List<Contact> getFavoriteContacts() {
        RuntimeExceptionDao<Contact, Integer> favoriteContactsDao = getFavoriteContactsDao();
        return favoriteContactsDao.queryForAll();
    }


    /**
     * Deleting all rows before inserting keeps the table at one settings row at most.
     */
    public void createUserSettings(UserSettingsDB userSettingsDB)
    {
        RuntimeExceptionDao<UserSettingsDB, Integer> userSettingsDao = getUserSettingsDBDao();
        deleteUserSettings();
        userSettingsDao.create(userSettingsDB);
    }

    /**
     * Returns the first settings row and also caches it on the Helper singleton. When the table is
     * empty, it returns null and leaves the cached value unchanged.
     */
    public UserSettingsDB getUserSettings()
    {
        RuntimeExceptionDao<UserSettingsDB, Integer> userSettingsDao = getUserSettingsDBDao();
        Iterator<UserSettingsDB> userSettingsDBIterator = userSettingsDao.iterator();
        while (userSettingsDBIterator.hasNext())
        {
            UserSettingsDB userSettingsDB = userSettingsDBIterator.next();
            Helper.getInstance().userSettingsDB = userSettingsDB;
            return userSettingsDB;
        }
        return null;
    }

    /**
     * Deletes every settings row one by one; createUserSettings calls it so only the new row
     * remains.
     */
    public void deleteUserSettings()
    {
        RuntimeExceptionDao<UserSettingsDB, Integer> userSettingsDao = getUserSettingsDBDao();
        Iterator<UserSettingsDB> userSettingsDBIterator = userSettingsDao.iterator();
        while (userSettingsDBIterator.hasNext())
        {
            UserSettingsDB userSettingsDB = userSettingsDBIterator.next();
            userSettingsDao.delete(userSettingsDB);
        }
    }

}
