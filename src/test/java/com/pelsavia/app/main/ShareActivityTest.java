/*
 * Checks that content shared into the app through ShareActivity is uploaded and passed on to
 * SendToActivity. The share helper builds a SEND or SEND_MULTIPLE intent, starts ShareActivity
 * under Robolectric, waits until it starts SendToActivity, and returns the Media array from that
 * intent's EXTRA_MEDIA. The first test then compares that array with the server's media list,
 * opens My Media as a list, runs MediaUploadService once and polls the media host for each item's
 * file. The second test checks that a file in the app's own files directory and a provider id with
 * no row each produce an empty array.
 */
package com.pelsavia.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelsavia.R;
import com.pelsavia.api.models.Media;
import com.pelsavia.api.requests.GetMyMediaRequest;
import com.pelsavia.app.main.activities.SendToActivity;
import com.pelsavia.app.main.activities.ShareActivity;
import com.pelsavia.app.media.SignedInTest;
import com.pelsavia.upload.MediaUploadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J14: pictures and videos shared into the app (ShareActivity) are uploaded and offered to send to groups. */
public class ShareActivityTest extends SignedInTest {

    /** Shares the streams with the app; the media SendToActivity opens with. */
    private Media[] share(String action, String type, Uri... streams) throws InterruptedException {
        Intent send = new Intent(action).setType(type);
        // A single stream goes in as one Uri and several go in as an ArrayList, because the
        // receiving side reads EXTRA_STREAM in a different form for each case. One stream is sent
        // as a single Uri even when the action is SEND_MULTIPLE.
        if (streams.length == 1) {
            send.putExtra(Intent.EXTRA_STREAM, streams[0]);
        } else {
            send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(streams)));
        }
        ShadowActivity share = shadowOf(Robolectric.buildActivity(ShareActivity.class, send).setup().get());
        // ShareActivity starts SendToActivity only after its work finishes, so the helper peeks
        // without consuming until the intent appears and then takes it on the next line.
        waitFor(() -> share.peekNextStartedActivity() != null);
        Intent sendTo = share.getNextStartedActivity();
        assertEquals(SendToActivity.class.getName(), sendTo.getComponent().getClassName());
        // The array can be empty when nothing shared was accepted, as the second test expects.
        return (Media[]) sendTo.getSerializableExtra(SendToActivity.EXTRA_MEDIA);
    }

    @Test
    public void sharedPictureAndVideoAreUploadedAndSentOn() throws Exception {
        signIn();
        Media[] shared = share(Intent.ACTION_SEND_MULTIPLE, "*/*",
                addToGallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "party.jpg", "image/jpeg"),
                addToGallery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "party.mp4", "video/mp4"));
        assertEquals(2, shared.length);
        List<Media> onServer = run(new GetMyMediaRequest(mApp, 0, null));
        assertEquals(2, onServer.size());
        // My Media as a list draws them before the queue has made their thumbnails
        RuntimeEnvironment.setQualifiers("+h2000dp");
        ListView list = ((PullToRefreshListView) openMainAsList().findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
        // The count includes the usage header, so more than two means both items are listed, and
        // the equal child count means every row has been laid out.
        waitFor(() -> list.getCount() > 2 && list.getChildCount() == list.getCount());
        // the queue uploads the picture and the video's thumbnail though no capture made the app's folders
        Robolectric.buildService(MediaUploadService.class).create().startCommand(0, 1);
        for (Media media : shared) {
            assertNotNull(media.getMediaID());
            // The path depends on the item type: a picture is checked as pictures/<id>.jpg and a
            // video by its thumbnail, thumb/<id>.jpg.
            URL file = new URL("http://mediahost.example/" + (media.isPicture() ? "pictures/" : "thumb/") + media.getMediaID() + ".jpg");
            waitFor(() -> {
                try (InputStream in = file.openStream()) {
                    // Reading one byte shows that the file is served. Any IOException, such as a
                    // missing file, returns false so that waitFor keeps polling until the upload
                    // lands.
                    return in.read() >= 0;
                } catch (IOException e) {
                    return false;
                }
            });
        }
    }

    @Test
    public void fileOfTheAppItselfIsNotShared() throws Exception {
        signIn();
        // Written under getFilesDir, so the shared file comes from the app's own private storage.
        String own = picture(new File(mApp.getFilesDir(), "own.jpg"));
        assertEquals(0, share(Intent.ACTION_SEND, "image/jpeg", Uri.fromFile(new File(own))).length);
        // nor an item its provider has no row for
        assertEquals(0, share(Intent.ACTION_SEND, "image/jpeg", ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999999)).length);
    }
}
