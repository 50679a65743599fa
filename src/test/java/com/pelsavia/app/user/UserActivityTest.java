/*
 * Checks another user's profile screen, UserActivity, with two users signed in on the test server
 * one after the other, so everything is seen by the second. The first test puts one broadcast on
 * the server and reaches the profile by tapping that item's action in the main feed. The second
 * builds the profile intent directly, with "userid" as a long and "username", for a user who has
 * no broadcasts.
 */
package com.pelsavia.app.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavia.R;
import com.pelsavia.api.requests.GetFeedFollowingRequest;
import com.pelsavia.app.main.activities.MainActivity;
import com.pelsavia.app.media.SignedInTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J12: another user's profile (UserActivity), opened from the feed. */
public class UserActivityTest extends SignedInTest {

    @Test
    public void profileShowsTheUserAndFollows() throws Exception {
        // Kept because the profile shows this phone number as the user name.
        String owner = signIn();
        broadcast();
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView feed = main.findViewById(R.id.my_media_grid);
        // The only broadcast on the server is the owner's, so the first feed child is the owner's
        // item.
        waitFor(() -> feed.getChildCount() > 0);
        feed.getChildAt(0).findViewById(R.id.layoutFeedAction).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());

        UserActivity user = Robolectric.buildActivity(UserActivity.class, profile).setup().get();
        assertEquals(owner, ((TextView) user.findViewById(R.id.txtUserName)).getText().toString());
        ImageView picture = user.findViewById(R.id.imgUserProfilePic);
        GridView broadcasts = user.findViewById(R.id.userBroadcastsGrid);
        // The broadcast list and the profile picture arrive in the background, so both are polled
        // before the count is checked.
        waitFor(() -> broadcasts.getAdapter() != null && picture.getDrawable() != null);
        assertEquals(1, broadcasts.getAdapter().getCount());

        Button follow = user.findViewById(R.id.btnFollowUser);
        // The label changes on the click itself, but the follow request runs in the background, so
        // the test polls the following feed until it holds one entry; get is there because run
        // throws checked exceptions.
        follow.performClick();
        assertEquals("Following", follow.getText().toString());
        waitFor(() -> get(() -> run(new GetFeedFollowingRequest(mApp, null))).size() == 1);
    }

    @Test
    public void userWithoutBroadcastsShowsSo() throws Exception {
        String other = signIn();
        signIn();
        Intent profile = new Intent(mApp, UserActivity.class).putExtra("userid", (long) sServer.getUserId(other))
                .putExtra("username", other);
        UserActivity user = Robolectric.buildActivity(UserActivity.class, profile).setup().get();
        waitFor(() -> user.findViewById(R.id.txtNoBroadcasts).getVisibility() == View.VISIBLE);
    }
}
