/*
 * Drives the photocall feed through its real views against the server started once for the class.
 * A first account uploads a photo. A second account then posts its own photo from the gallery,
 * likes and comments on the first account's photo, and deletes its own. After each action, waitFor
 * polls until the feed's item count or a row's text shows the server's answer. Row indexes depend
 * on order: once the feed is refreshed, the signed-in user's newer photo is row 0 and the other
 * account's is row 1.
 */
package com.e510.chill;

import static com.e510.chill.AppTestSupport.waitFor;
import static com.e510.chill.GalleryTest.fragment;
import static com.e510.chill.GalleryTest.items;
import static com.e510.chill.GalleryTest.row;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.fragment.chillers.GalleryPhotoCommentsFragment;
import com.e510.chill.view.fragment.photocall.PhotocallFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PhotocallSwingerTest {

    /**
     * Starts the server once, before the test creates accounts and uploads through it.
     */
    @BeforeClass
    public static void startServer() {
        AppTestSupport.startServer();
    }

    @Test
    public void feedPostLikeCommentAndDeleteMine() throws Exception {
        // The photo uploaded under this first account is the single item the feed check below
        // waits for.
        GalleryTest.chiller("pc-other@example.com", "pcother");
        GalleryTest.upload(GalleryTest.image("theirs"), 1);
        GalleryTest.chiller("pc-me@example.com", "pcme");
        MainActivity main = GalleryTest.main();
        // Both image-read permissions are granted up front so picking from the gallery is not held
        // at a permission prompt.
        Shadows.shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        PhotocallFragment photocall = fragment(main, PhotocallFragment.class);
        RecyclerView feed = photocall.getRecyclerView();
        waitFor("the public feed", () -> items(feed) == 1);

        photocall.getAddPhotoButton().performClick();
        GalleryTest.sheet(main.getString(R.string.choose_from_gallery));
        GalleryTest.pick(main, GalleryTest.image("mine"), true);
        // Accepts either the validation text among the screen's texts or any showing dialog, since
        // the notice can appear either way.
        waitFor("validation notice", () -> AppTestSupport.texts(main).contains(main.getString(R.string.alert_new_photocall_validation))
                || org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // Forces a reload so the feed fetches the new photo; the wait below expects two items with
        // the signed-in user's title in row 0.
        refresh(photocall.getSwipeRefreshLayout());
        waitFor("my photo on top", () -> items(feed) == 2 && "pcme".equals(((TextView) row(feed, 0).findViewById(R.id.titleTextView)).getText().toString()));

        // Row 1 is the other account's photo, because the user's own photo is on top; the count
        // turning "1" shows the server stored the like.
        row(feed, 1).findViewById(R.id.likeImageView).performClick();
        waitFor("liked", () -> "1".equals(((TextView) row(feed, 1).findViewById(R.id.likeTextView)).getText().toString()));

        // Lets pending work finish so the click reaches a settled row.
        GalleryTest.settle();
        row(feed, 1).findViewById(R.id.commentsRelativeLayout).performClick();
        GalleryPhotoCommentsFragment comments = fragment(main, GalleryPhotoCommentsFragment.class);
        ((EditText) comments.getView().findViewById(R.id.text_to_send)).setText("Great party");
        comments.getView().findViewById(R.id.send_button).performClick();
        waitFor("comment shown", () -> items(comments.getView().findViewById(R.id.recyclerView)) == 1);
        main.performBackPressed();
        // Going back destroys the comments fragment's view, so a null view marks the return before
        // feed rows are touched again.
        waitFor("back on the feed", () -> comments.getView() == null);

        // Row 0 is the user's own photo, whose more menu offers delete; afterwards one item
        // remains and it must be the other account's.
        row(feed, 0).findViewById(R.id.more_menu).performClick();
        GalleryTest.sheet(main.getString(R.string.delete_photo));
        waitFor("mine deleted", () -> items(feed) == 1);
        assertEquals("pcother", ((TextView) row(feed, 0).findViewById(R.id.titleTextView)).getText().toString());
    }

    /** A pull on the list, as the user refreshes it. */
    private static void refresh(SwipeRefreshLayout layout) throws Exception {
        // Reads SwipeRefreshLayout's private listener by reflection and calls onRefresh, the
        // callback a swipe ends in; a renamed field makes getDeclaredField throw
        // NoSuchFieldException.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }
}
