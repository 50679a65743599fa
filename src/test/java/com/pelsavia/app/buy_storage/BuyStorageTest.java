/*
 * Drives the storage purchase screens against the test server. The plain screen must show both
 * plan prices and a 0% usage wheel. A monthly buy must then end at a failure toast, launch nothing
 * and leave the user's level at 0. With no user signed in, the terms link and a cancelled purchase
 * result must still work. BuyStorageOrangeActivity refuses to buy until its agree box is checked,
 * and after that the server raises the user's level to 1.
 */
package com.pelsavia.app.buy_storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;

import com.pelsavia.R;
import com.pelsavia.SignedInTest;
import com.pelsavia.app.ui_framework.views.ProgressWheel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** J19: buying storage through Google Play (the billing stand-in answers unpaid) or through Orange. */
public class BuyStorageTest extends SignedInTest {

    /** The text the usage wheel draws. */
    private static String wheelText(Activity screen) {
        // ProgressWheel keeps its drawn text in the private mText field, so it is read by
        // reflection; a missing field fails the test as an AssertionError.
        try {
            Field text = ProgressWheel.class.getDeclaredField("mText");
            text.setAccessible(true);
            return (String) text.get(screen.findViewById(R.id.progressBar));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void usageAndPlansShownButUnpaidBuyCompletesNothing() throws Exception {
        signIn(false);
        BuyStorageActivity screen = Robolectric.buildActivity(BuyStorageActivity.class).setup().get();
        Button monthly = screen.findViewById(R.id.buy_monthly);
        Button yearly = screen.findViewById(R.id.buy_yearly);
        // Prices arrive asynchronously, so waitFor polls until both buttons show the loaded price
        // text.
        waitFor(() -> monthly.getText().toString().equals("$0.99") && yearly.getText().toString().equals("$0.99"));
        waitFor(() -> wheelText(screen).equals("0%"));
        assertTrue(monthly.isEnabled() && yearly.isEnabled());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        monthly.performClick();
        // The click ends at the toast carrying response code 3. No purchase intent or activity is
        // started, so the server level stays 0.
        assertEquals("Failed with response code : 3", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getLastIntentSenderRequest());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(0, sServer.getUserLevel(mUserId));
    }

    @Test
    public void termsWithoutUserAndPurchaseResultWithoutData() throws Exception {
        // Opened from a shared media list before anyone signed in.
        BuyStorageActivity screen = Robolectric.buildActivity(BuyStorageActivity.class).setup().get();
        screen.findViewById(R.id.terms_of_use_link).performClick();
        assertEquals("http://storage.example/legal.php", shadowOf(screen).getNextStartedActivity().getDataString());

        // A cancelled result with null data must be handled without starting another activity.
        shadowOf(screen).callOnActivityResult(BuyStorageActivity.REQUEST_BUY, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void orangeBuyNeedsTheAgreeBox() throws Exception {
        signIn(true);
        BuyStorageOrangeActivity screen = Robolectric.buildActivity(BuyStorageOrangeActivity.class).setup().get();
        screen.findViewById(R.id.buy_button).performClick();
        // With the box unchecked, the click only toasts the terms-of-use message.
        assertEquals(screen.getString(R.string.toast_terms_of_use), ShadowToast.getTextOfLatestToast());

        ((CheckBox) screen.findViewById(R.id.agree_checkbox)).setChecked(true);
        screen.findViewById(R.id.buy_button).performClick();
        // The level changes on the server after an asynchronous request, hence the wait.
        waitFor(() -> sServer.getUserLevel(mUserId) == 1);
    }
}
