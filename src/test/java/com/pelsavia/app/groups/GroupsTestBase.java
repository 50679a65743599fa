package com.pelsavia.app.groups;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.j256.ormlite.table.TableUtils;
import com.pelsavia.ServerTest;
import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;
import com.pelsavia.api.models.Media;
import com.pelsavia.api.requests.LoginResult;
import com.pelsavia.app.groups.Helpers.GroupMediaContentList;
import com.pelsavia.app.groups.Helpers.MyGroupsContentList;
import com.pelsavia.app.media.MyMediaContentList;
import com.pelsavia.database.Contact;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.database.GroupDB;
import com.pelsavia.database.GroupMediaDB;
import com.pelsavia.database.UserSettingsDB;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * A freshly started app (empty group tables, no cached lists) whose user is logged in to the
 * server, with a phone book the tests fill.
 */
public abstract class GroupsTestBase extends ServerTest {

    private static int sPhone = 100000;

    /** The device's phone book, the ContactsContract provider: Phone rows of number and display name. */
    public static class PhoneBook extends ContentProvider {
        static final List<String[]> sRows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : sRows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = projection[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? row[0] : row[1];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    protected String mPhone;

    @Before
    public void setUpApp() throws Exception {
        PhoneBook.sRows.clear();
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
        forget(MyGroupsContentList.class, "myGroupsContentList");
        forget(GroupMediaContentList.class, "myMediaContentList");
        forget(MyMediaContentList.class, "myMediaContentList");
        DatabaseHelper db = DatabaseHelper.create(mApp);
        for (Class<?> table : new Class<?>[] {GroupDB.class, GroupMediaDB.class, Contact.class}) {
            TableUtils.clearTable(db.getConnectionSource(), table);
        }
        db.onDestroy();
        mPhone = newPhone();
        int id = sServer.addUser(mPhone, false);
        assertEquals(LoginResult.OK, login(mPhone, id));
        db = DatabaseHelper.create(mApp);
        db.createUserSettings(new UserSettingsDB(id, mPhone, 0, false, false));
        db.onDestroy();
    }

    private static void forget(Class<?> singleton, String field) throws Exception {
        Field instance = singleton.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A number no other test uses. */
    protected static String newPhone() {
        return "97207" + sPhone++;
    }

    /** A contact of the phone book, "Friend", who uses the app; their number. */
    protected static String appUserInPhoneBook() {
        String friend = newPhone();
        sServer.addUser(friend, false);
        PhoneBook.sRows.add(new String[] {friend, "Friend"});
        return friend;
    }

    /** An action of the server as the logged-in user: key, value, key, value... */
    protected JSONObject call(String action, String... params) {
        UrlGenerator url = new UrlGenerator(mApp, action, params[0], params[1]);
        for (int i = 2; i < params.length; i += 2) {
            url.append(params[i], params[i + 1]);
        }
        return ApiConnect.getInstance().httpGet(mApp, url);
    }

    /** A picture or video of the logged-in user, as the server lists it. */
    protected Media newMedia(boolean picture) throws Exception {
        String id = call("createVideo", "isPicture", String.valueOf(picture)).getJSONObject("data").getString("videoID");
        JSONArray mine = call("getMyVideosById", "id", "0").getJSONArray("data");
        for (int i = 0; i < mine.length(); i++) {
            if (mine.getJSONObject(i).getString("videoID").equals(id)) {
                return new Media(mine.getJSONObject(i));
            }
        }
        throw new AssertionError("media " + id + " not listed");
    }

    /** Makes a group of the logged-in user with these members; returns its id. */
    protected int newGroup(String title, String... members) throws Exception {
        return call("createGroup", "groupTitle", title, "phoneNumbers", String.join(",", members)).getJSONObject("data").getInt("groupID");
    }

    protected void send(int groupId, Media media) {
        call("setVideosGroups", "videoIDs", media.getMediaID(), "groupIDs", String.valueOf(groupId));
    }

    /** The group's media on the server, newest first. */
    protected JSONArray groupMedia(int groupId) {
        return call("getGroupVideosBySentDate", "groupID", String.valueOf(groupId), "sentDate", "null").optJSONObject("data").optJSONArray("groupVideos");
    }

    /** True once no AsyncTask of the app runs or waits. */
    protected static boolean settled() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty();
    }

    /** The list's header rows (a PullToRefreshListView has one), which come before its adapter's rows. */
    protected static int headers(AbsListView list) {
        return list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
    }

    /** The rows of the list's adapter, header rows not counted; -1 while it has no adapter. */
    protected static int count(AbsListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - headers(list);
    }

    /** Row i of the list's adapter, scrolled into view. */
    protected static View row(AbsListView list, int position) {
        int at = headers(list) + position;
        list.setSelection(at);
        try {
            waitFor(() -> at >= list.getFirstVisiblePosition() && at <= list.getLastVisiblePosition());
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return list.getChildAt(at - list.getFirstVisiblePosition());
    }
}
