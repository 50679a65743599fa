package com.pelsavia.app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.forgottensystems.multiimagechooserV2.MultiImageChooserActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelsavia.R;
import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;
import com.pelsavia.api.models.Media;
import com.pelsavia.api.requests.GetMyMediaRequest;
import com.pelsavia.app.main.activities.MainActivity;
import com.pelsavia.app.media.full_screen.VideoFullScreenDialog;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.database.FileRecord;
import com.pelsavia.database.MediaDB;
import com.pelsavia.upload.MediaUploadService;
import com.pelsavia.upload.PictureHelper;
import com.pelsavia.utils.Helper;
import com.pelsavia.utils.Util;
import com.pelsavia.utils.media_chooser_camra.MediaChooserActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/** J13: my media as a list (MyMediaFragment), shown when the grid setting is off. */
public class MyMediaTest extends SignedInTest {

    private MainActivity mMain;
    private ListView mList;

    @Before
    public void tallScreen() {
        RuntimeEnvironment.setQualifiers("+h2000dp");
    }

    /** The signed-in user's list setting, then the main screen. */
    private void openMyMedia() {
        mMain = openMainAsList();
        mList = ((PullToRefreshListView) mMain.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
    }

    /** A media item of the signed-in user made on the server (as an upload from another device would); its id. */
    private int newMedia(boolean picture) throws Exception {
        UrlGenerator create = new UrlGenerator(mApp, "createVideo", "isPicture", String.valueOf(picture));
        create.append("length", "12");
        JSONObject reply = ApiConnect.getInstance().httpGet(mApp, create);
        return Integer.parseInt(reply.getJSONObject("data").getString("videoID"));
    }

    /** The signed-in user's media item on the server that matches, or null. */
    private Media onServer(Predicate<Media> which) throws Exception {
        for (Media media : run(new GetMyMediaRequest(mApp, 0, null))) {
            if (which.test(media)) {
                return media;
            }
        }
        return null;
    }

    /** The list's rows (the usage header, then one per media item), all laid out. */
    private int rows() {
        return mList.getChildCount() == mList.getCount() ? mList.getCount() - mList.getHeaderViewsCount() : -1;
    }

    /** The list row at this adapter position (row 0 is the usage header). */
    private View row(int position) {
        return mList.getChildAt(mList.getHeaderViewsCount() + position - mList.getFirstVisiblePosition());
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void myMediaListRefreshesEditsAndDeletes() throws Exception {
        signIn();
        openMyMedia();
        // Nothing yet: the first load, and the one 3 s later, find no media.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        settle();
        assertEquals(1, rows());
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.empty_list_text).getVisibility());

        newMedia(false);
        newMedia(false);
        newMedia(true);
        pullDown(mMain.findViewById(R.id.pull_to_refresh_listview));
        waitFor(() -> rows() == 4);
        assertEquals("2 videos", text(row(0), R.id.videosTv));
        assertEquals("1 pictures", text(row(0), R.id.picturesTv));

        row(1).findViewById(R.id.left_panel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_video_edit_title).performClick();
        Dialog title = ShadowDialog.getLatestDialog();
        ((EditText) title.findViewById(R.id.edit_video_title_title)).setText("Beach & sun");
        title.findViewById(R.id.edit_video_title_save).performClick();
        assertEquals("Beach & sun", text(row(1), R.id.descriptionTv));
        waitFor(() -> get(() -> onServer(media -> "Beach & sun".equals(media.getTitle()))) != null);
        int edited = onServer(media -> "Beach & sun".equals(media.getTitle())).getId();

        row(1).findViewById(R.id.left_panel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_video_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows() == 3 && get(() -> onServer(media -> media.getId() == edited)) == null);
    }

    @Test
    public void rowsPlayShareSendAndViewPictures() throws Exception {
        signIn();
        String pending = picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "pending.jpg"));
        PictureHelper.uploadLocal(mApp, pending);
        openMyMedia();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        settle();
        int video = newMedia(false);
        newMedia(true);
        // A refresh brings the two, and the pending picture stays listed once, in front.
        pullDown(mMain.findViewById(R.id.pull_to_refresh_listview));
        waitFor(() -> rows() == 4);
        View videoRow = row(3);
        // No thumbnail was uploaded: the placeholder shows.
        waitFor(() -> ((ImageView) videoRow.findViewById(R.id.thumbIv)).getDrawable() != null);

        videoRow.findViewById(R.id.playIv).performClick();
        waitFor(() -> plays("http://mediahost.example/videos/" + video + ".mp4"));
        // Full screen: Robolectric makes no surfaces, so the dialog's is created here and the player plays into it.
        videoRow.findViewById(R.id.video_fullscreen).performClick();
        VideoFullScreenDialog fullScreen = (VideoFullScreenDialog) ShadowDialog.getLatestDialog();
        fullScreen.surfaceCreated(((SurfaceView) fullScreen.findViewById(R.id.video_surface)).getHolder());
        fullScreen.onBackPressed();

        ShadowActivity main = shadowOf(mMain);
        videoRow.findViewById(R.id.share).performClick();
        Intent share = main.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?vid=" + video));
        videoRow.findViewById(R.id.sendTo).performClick();
        Intent sendTo = main.getNextStartedActivity();
        assertEquals(String.valueOf(video), ((Media[]) sendTo.getSerializableExtra("extra_media"))[0].getMediaID());

        row(2).findViewById(R.id.picture_container).findViewById(R.id.thumbIv).performClick();
        ViewPager pictures = ShadowDialog.getLatestDialog().findViewById(R.id.view_pager);
        assertEquals(2, pictures.getAdapter().getCount());
        assertEquals(1, pictures.getCurrentItem());
    }

    @Test
    public void myMediaIsMadeAgainWhenThePhoneTurns() throws Exception {
        signIn();
        newMedia(false);
        openMainAsList();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The system makes the turned screen's fragments again by their no-argument constructors.
        main.recreate();
        mMain = main.get();
        mList = ((PullToRefreshListView) mMain.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        settle();
        assertEquals(2, rows());
    }

    @Test
    public void galleryPicturesAreUploadedAndListed() throws Exception {
        signIn();
        // A video on the server: the first load lists it, and each refresh asks for media newer than it.
        newMedia(false);
        addToGallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "beach.jpg", "image/jpeg");
        addToGallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "dunes.jpg", "image/jpeg");
        openMyMedia();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        settle();

        mMain.findViewById(R.id.upload_button).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(mMain).getNextStartedActivityForResult();
        MultiImageChooserActivity chooser = Robolectric.buildActivity(MultiImageChooserActivity.class, choose.intent).setup().get();
        ViewGroup chooserView = (ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) chooserView.getChildAt(0)).setItemChecked(0, true);
        ((ListView) chooserView.getChildAt(0)).setItemChecked(1, true);
        chooserView.getChildAt(1).performClick();
        shadowOf(mMain).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        // The pictures are queued and the upload service started for local files; it runs here.
        Intent[] upload = new Intent[1];
        waitFor(() -> (upload[0] = shadowOf(mApp).getNextStartedService()) != null
                && upload[0].getBooleanExtra(MediaUploadService.UPLOAD_LOCAL, false));
        Robolectric.buildService(MediaUploadService.class, upload[0]).create().startCommand(0, 1);
        waitFor(() -> rows() == 4);
        // The refreshes that follow the upload (two at once 2 s after it, the last 6 s after it) list and store each item once.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        settle();
        assertEquals(4, rows());
        DatabaseHelper db = DatabaseHelper.create(mApp);
        List<MediaDB> stored = db.getMediaDBsDao().queryForAll();
        db.onDestroy();
        assertEquals(3, stored.stream().map(MediaDB::getMediaId).distinct().count());
        assertEquals(3, stored.size());

        // Sharing a picture: the tap returns at once, and the chooser opens once the picture is downloaded.
        ShadowActivity main = shadowOf(mMain);
        while (main.getNextStartedActivity() != null);
        row(1).findViewById(R.id.share).performClick();
        assertNull(main.getNextStartedActivity());
        assertEquals(Intent.ACTION_CHOOSER, onlyNextStarted(mMain).getAction());
        // So is it from the picture's full screen.
        row(1).findViewById(R.id.picture_container).findViewById(R.id.thumbIv).performClick();
        Dialog fullScreen = ShadowDialog.getLatestDialog();
        waitFor(() -> fullScreen.findViewById(R.id.share) != null);
        fullScreen.findViewById(R.id.share).performClick();
        assertNull(main.getNextStartedActivity());
        assertEquals(Intent.ACTION_CHOOSER, onlyNextStarted(mMain).getAction());
    }

    @Test
    public void datesShowInTheDevicesSummerTime() {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            // the server's 12:00 UTC is 14:00 in Berlin's summer
            assertTrue(Util.getDateString("2026-07-01T12:00:00", mApp).endsWith(" 14:00"));
            // a picture not uploaded yet reads back its own time, in a zone that keeps summer time now
            if (!TimeZone.getDefault().inDaylightTime(new Date())) {
                TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
            }
            FileRecord local = new FileRecord("/sdcard/Pictures/local.jpg", null, false);
            Date shown = Util.getDateUTC(Helper.getInstance().convertFileRecordToMedia(local).getDateCreated());
            assertEquals(local.getCreationTime().getTime() / 1000, shown.getTime() / 1000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void mediaChooserShowsLocalMediaByTheirThumbnails() throws Exception {
        signIn();
        String thumb = picture(new File(mApp.getExternalCacheDir(), "thumb.jpg"));
        MyMediaContentList.getInstance().mMediaList.add(new Media(mApp, "2024-05-01T10:00:00", null,
                "/sdcard/Movies/clip.mp4", thumb, 12, 0, 0, null, null, null));
        // and a picture on the server, whose thumbnail is not uploaded; its load goes through the
        // ImageLoader that My Media's list set up
        int remote = newMedia(true);
        MyMediaContentList.getInstance().mMediaList.add(onServer(media -> media.getId() == remote));
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(mApp).build());
        MediaChooserActivity chooser = Robolectric.buildActivity(MediaChooserActivity.class,
                new Intent(mApp, MediaChooserActivity.class).putExtra(MediaChooserActivity.MAX_IMAGES_KEY, 1)).setup().get();
        GridView grid = chooser.findViewById(R.id.gridview);
        waitFor(() -> grid.getChildCount() == 2);
        Drawable shown = ((ImageView) grid.getChildAt(0).findViewById(R.id.image)).getDrawable();
        // The thumbnail's 64x48 picture, not the chooser's blank 200x200 square.
        assertEquals(64, ((BitmapDrawable) shown).getBitmap().getWidth());
        // A cell shown for the server picture and at once reused for the local one keeps the local thumbnail.
        View reused = grid.getAdapter().getView(0, grid.getAdapter().getView(1, null, grid), grid);
        long until = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > until);
        shown = ((ImageView) reused.findViewById(R.id.image)).getDrawable();
        assertEquals(64, ((BitmapDrawable) shown).getBitmap().getWidth());

        // One pick allowed: the second is refused.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        chooser.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
        assertEquals(1, ((List<?>) shadowOf(chooser).getResultIntent().getSerializableExtra("MULTIPLEFILENAMES")).size());
    }
}
