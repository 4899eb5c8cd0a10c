/*
 * Tests the home screen's favourite edit panel. fill() types into the name and URL fields of the
 * latest dialog; the tests then confirm, edit or cancel the panel and read back the stored
 * favourites. Adding stores a new entry under its URL. Editing replaces the stored source with a
 * new one that keeps the original's options, and cancelling stores nothing.
 */
package me.lanvania.total.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import me.lanvania.total.MainActivity;
import me.lanvania.total.data.Favorite;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.pro.R;

@RunWith(RobolectricTestRunner.class)
public class UtilityActivityFavoritePanelTest {

    private static MaterialDialog fill(String name, String url) {
        MaterialDialog panel = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A null argument leaves that field as the panel prefilled it.
        if (name != null) {
            ((EditText) panel.findViewById(R.id.favorite_edit_panel_name_text)).setText(name);
        }
        if (url != null) {
            ((EditText) panel.findViewById(R.id.favorite_edit_panel_input_text)).setText(url);
        }
        return panel;
    }

    @Test
    public void addsANewFavouriteAndEditsOneKeepingItsOptions() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during setup before the panel is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Favorite favorite = Favorite.getInstance(activity);

        // An empty string opens the panel in add mode, with the Add Favorite title asserted below.
        activity.showFavoriteEditPanel("");
        MaterialDialog panel = fill("Night news", "http://127.0.0.1:9/news.m3u8");
        assertEquals(activity.getString(R.string.Add_Favorite), panel.getTitleView().getText().toString());
        panel.getActionButton(DialogAction.POSITIVE).performClick();
        Datasource added = favorite.get("http://127.0.0.1:9/news.m3u8");
        assertEquals("Night news", added.getTitle());

        // Options are given one per line as key=value pairs.
        Datasource withOptions = Datasource.build("http://127.0.0.1:9/radio.mp3", "http-user-agent=Radio\nhttp-referrer=http://127.0.0.1/");
        withOptions.setTitle("Radio");
        favorite.add(withOptions);
        activity.showFavoriteEditPanel(withOptions);
        panel = fill("Radio one", null);
        // Editing prefills the URL field with the source's URL, so only the name is changed here.
        assertEquals("http://127.0.0.1:9/radio.mp3",
                ((EditText) panel.findViewById(R.id.favorite_edit_panel_input_text)).getText().toString());
        panel.getActionButton(DialogAction.POSITIVE).performClick();

        // Saving an edit puts a new source in place of the one passed in, while the favourite
        // added earlier stays stored.
        assertFalse(favorite.getSources().contains(withOptions));
        Datasource edited = favorite.get("http://127.0.0.1:9/radio.mp3");
        assertEquals("Radio one", edited.getTitle());
        assertEquals("Radio", edited.getOptions().get("user-agent"));
        assertEquals("http://127.0.0.1/", edited.getOptions().get("http-referrer"));
        assertTrue(favorite.getSources().contains(added));
    }

    @Test
    public void cancelStoresNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The name after the comma on the #EXTINF line prefills the name field, and the next line
        // is the URL.
        activity.showFavoriteEditPanel("#EXTINF:-1,Kept out\nhttp://127.0.0.1:9/out.mp4");
        MaterialDialog panel = fill(null, null);
        assertEquals("Kept out", ((EditText) panel.findViewById(R.id.favorite_edit_panel_name_text)).getText().toString());
        // Cancel closes the panel without saving, so no favourite exists under that URL.
        panel.getActionButton(DialogAction.NEGATIVE).performClick();

        assertNull(Favorite.getInstance(activity).get("http://127.0.0.1:9/out.mp4"));
    }
}
