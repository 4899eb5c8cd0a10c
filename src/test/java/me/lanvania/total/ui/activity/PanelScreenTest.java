/*
 * Checks that a view intent for a data address opens the panel activity with the favourites
 * fragment as its only screen, so a single back press finishes the activity.
 */
package me.lanvania.total.ui.activity;

import static me.lanvania.total.ui.fragment.BrowsingScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import me.lanvania.total.TotalApp;
import me.lanvania.total.ui.fragment.MediaFavoriteFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PanelScreenTest {

    @Test
    public void aDataAddressOpensThatOneScreenAlone() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("data://favorite"));
        // The package manager must resolve this address to the panel activity, so the manifest's
        // routing is checked before the activity is built.
        assertEquals(PanelActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        TotalApp.setPlayer(null);
        PanelActivity panel = Robolectric.buildActivity(PanelActivity.class, intent).setup().get();
        idle();
        assertTrue(shown(panel) instanceof MediaFavoriteFragment);
        // With no back stack entries, onBackPressed has nothing to pop and finishes the activity.
        assertEquals(0, panel.getSupportFragmentManager().getBackStackEntryCount());
        panel.onBackPressed();
        assertTrue(panel.isFinishing());
    }
}
