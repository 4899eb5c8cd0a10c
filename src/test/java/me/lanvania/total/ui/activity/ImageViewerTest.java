/*
 * Tests the image viewer opened from a folder listing. The folder holds two images, a video and a
 * text file. A tap on b.png must start the viewer with three media entries, positioned on b.png.
 * The viewer is recreated before its pages are checked. A double tap then zooms and a second
 * double tap unzooms. Swiping to the video's page lets its play button start playback inside the
 * viewer, and back then closes the player while the viewer stays open.
 */
package me.lanvania.total.ui.activity;

import static me.lanvania.total.ui.fragment.BrowsingScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import java.io.File;
import java.nio.file.Files;
import me.lanvania.total.MainActivity;
import me.lanvania.total.data.source.Library;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.fragment.ImagePagerFragment;
import me.lanvania.total.ui.fragment.LocalFragment;
import me.lanvania.total.ui.view.TouchImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    /**
     * Returns the view of the pager fragment whose title matches, skipping fragments that have no
     * view. If none matches it fails with the title as the message.
     */
    static View page(ImageViewActivity viewer, String title) {
        for (Fragment f : viewer.getSupportFragmentManager().getFragments()) {
            if (f instanceof ImagePagerFragment && f.getView() != null && ((ImagePagerFragment) f).getTitle().equals(title)) {
                return f.getView();
            }
        }
        throw new AssertionError(title);
    }

    /**
     * Sends a down and an up at point (50, 50), 40 ms apart, both timed from at. Two calls 100 ms
     * apart therefore make a double tap.
     */
    static void tap(View view, long at) {
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 40, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    @Test
    public void anImageOfAFolderOpensTheViewerOnItsPageWhosePagesSwipeZoomAndPlay() throws Exception {
        File dir = Files.createTempDirectory("pictures").toFile();
        for (String name : new String[]{"a.png", "b.png", "c.mp4", "notes.txt"}) new File(dir, name).createNewFile();
        MainActivity a = home();
        LocalFragment folder = (LocalFragment) a.open("file://" + dir, "Pictures");
        waitFor(() -> folder.getDataCount() == 4);
        int b = 0;
        while (!((Library.Media) folder.getData(b)).title.equals("b.png")) b++;
        row(list(folder), b).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(3, open.getStringArrayListExtra("images").size());

        ActivityController<ImageViewActivity> controller = Robolectric.buildActivity(ImageViewActivity.class, open).setup();
        controller.recreate(); // e.g. turned: the pages come back from their saved state
        ImageViewActivity viewer = controller.get();
        idle();
        ImageViewActivity.ImagePager pager = (ImageViewActivity.ImagePager) viewer.findViewById(R.id.pager);
        // The pager must open at the position the listing sent in the intent.
        assertEquals(open.getIntExtra("position", -1), pager.getCurrentItem());
        assertEquals("b.png", viewer.getSupportActionBar().getTitle());
        // The play button is hidden on an image page.
        assertEquals(View.GONE, page(viewer, "b.png").findViewById(R.id.toggle_play_button).getVisibility());

        TouchImageView image = (TouchImageView) page(viewer, "b.png").findViewById(R.id.imageView);
        long now = SystemClock.uptimeMillis();
        // Taps at 0 and 100 ms form a double tap that zooms the image and sets the pager's inZoom.
        // The pair at 1000 and 1100 ms is far from the first, so it counts as a new double tap,
        // which unzooms.
        tap(image, now);
        tap(image, now + 100);
        assertTrue(image.isZoomed());
        assertTrue(pager.inZoom);
        tap(image, now + 1000);
        tap(image, now + 1100);
        assertFalse(pager.inZoom);

        pager.setCurrentItem(pager.getCurrentItem() + 1);
        idle();
        assertEquals("c.mp4", viewer.getSupportActionBar().getTitle());
        page(viewer, "c.mp4").findViewById(R.id.toggle_play_button).performClick();
        waitFor(() -> viewer.getPlayerView() != null);
        assertEquals("file://" + dir + "/c.mp4", viewer.getApp().getCurrentMedia().getUrl());
        // Back closes only the player view, and the viewer stays on the video's page.
        viewer.onBackPressed();
        assertEquals(null, viewer.getPlayerView());
        assertFalse(viewer.isFinishing());
        assertNotNull(page(viewer, "c.mp4"));
    }
}
