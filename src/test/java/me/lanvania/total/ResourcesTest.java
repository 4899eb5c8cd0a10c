/*
 * Checks that resource ids of the app package and the pro package agree, with one id pinned to a
 * fixed number, and that ids resolve to the expected string and resource type at run time.
 */
package me.lanvania.total;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void firstCommitNumbersArePinnedInTheResourceApk() {
        assertEquals(2131230783, me.lanvania.total.pro.R.string.ADS);
        // Equal ids let code in either package refer to the same resources.
        assertEquals(R.string.ADS, me.lanvania.total.pro.R.string.ADS);
        assertEquals(R.xml.pref_headers, me.lanvania.total.pro.R.xml.pref_headers);
        assertEquals(R.id.virtualizer_seekbar, me.lanvania.total.pro.R.id.virtualizer_seekbar);
        assertEquals(R.integer.google_play_services_version, me.lanvania.total.pro.R.integer.google_play_services_version);
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("ADS", res.getString(2131230783));
        assertEquals("Are you sure to delete?", res.getString(R.string.Are_you_sure_to_delete));
        assertEquals("xml", res.getResourceTypeName(R.xml.player_preference));
    }
}
