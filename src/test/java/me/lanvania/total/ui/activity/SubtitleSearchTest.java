/*
 * Tests the subtitle search flow against a local search server. The player's menu opens the search
 * form, the form opens a results screen listing matches, and the picked subtitle is downloaded and
 * shown over the playing media. Each test calls start() first, which gives the app a fresh player
 * and points the server host property at the local server; tearDown undoes both and closes the
 * home screen. Activities started by another one are built by hand from the captured intent, and
 * their results are relayed back along the chain of callers.
 */
package me.lanvania.total.ui.activity;

import static me.lanvania.total.TotalAppStartTest.awaitStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nortetra.easyform.EasyTextInputLayout;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import me.lanvania.total.MainActivity;
import me.lanvania.total.TotalApp;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.pro.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import subtitlesearch.SubtitleSearchServer;

@RunWith(RobolectricTestRunner.class)
public class SubtitleSearchTest {
    TotalApp app;
    SubtitleSearchServer server;
    ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property keeps later tests from sending searches to a server that is
        // already stopped.
        System.clearProperty("appbrain.server_host");
        close(main);
    }

    /**
     * Starts the app as a new process would: the player is the new app's, not one that an earlier test's
     * screens made for their app.
     */
    public static TotalApp startFresh() throws InterruptedException {
        TotalApp app = awaitStart();
        // Calling player() right after setPlayer(null) creates the replacement at once, before any
        // screen asks for it.
        TotalApp.setPlayer(null);
        app.player();
        return app;
    }

    /** Closes the home screen and its player, as leaving the app does. */
    public static void close(ActivityController<MainActivity> main) {
        if (main != null) main.pause().stop().destroy();
    }

    /** Waits, idling the main looper, for what the app does on its worker, player and network threads. */
    public static <T> T await(Supplier<T> what) throws InterruptedException {
        T value = null;
        // The supplier returns null to mean "not yet". The loop polls for up to ten seconds,
        // idling 100 ms of looper time and sleeping 20 ms of real time per pass, and any non-null
        // value ends it.
        for (long end = System.currentTimeMillis() + 10000; (value = what.get()) == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // A timeout fails here instead of handing null to the caller.
        assertNotNull(value);
        return value;
    }

    /** The next screen of that type that the activity starts (for a result or not). */
    static Intent started(Activity from, Class<? extends Activity> type) throws InterruptedException {
        return await(() -> {
            // Intents for other activity types are consumed while searching, so a later call sees
            // only what was started after this one.
            for (ShadowActivity.IntentForResult next; (next = shadowOf(from).getNextStartedActivityForResult()) != null; )
                if (type.getName().equals(next.intent.getComponent().getClassName())) return next.intent;
            return null;
        });
    }

    void start() throws Exception {
        app = startFresh();
        server = new SubtitleSearchServer();
        // Points the app's searches at the local server's URL; tearDown clears it again.
        System.setProperty("appbrain.server_host", server.getUrl());
    }

    File srt(String name, String text) throws Exception {
        File file = new File(app.getCacheDir(), name);
        // Writes a single cue shown from 1.5 s to 4 s.
        Files.write(file.toPath(), ("1\n00:00:01,500 --> 00:00:04,000\n" + text + "\n").getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void aSearchFromThePlayerListsTheFoundSubtitlesAndThePickedOneShowsInThePlayingMedia() throws Exception {
        start();
        // Three entries: the same title in English and in French, and another title in English.
        server.add(srt("Big.Buck.Bunny.eng.srt", "Hello"), "Big Buck Bunny", "1254207", "", "eng", "English", "UTF-8");
        server.add(srt("Big.Buck.Bunny.fre.srt", "Bonjour"), "Big Buck Bunny", "1254207", "", "fre", "French", "UTF-8");
        server.add(srt("Sintel.eng.srt", "Hi"), "Sintel", "1727587", "", "eng", "English", "UTF-8");
        String url = "http://127.0.0.1/bbb.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The sub-language option "eng" prefills the form's language field, as asserted below.
        Datasource movie = new Datasource(url, Map.of("sub-language", "eng"));
        movie.setTitle("Big Buck Bunny");
        app.play(movie);
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        await(() -> app.isPlaying() ? true : null);

        main.get().getPlayerView().getToolbar().getMenu().performIdentifierAction(R.id.action_subtitle_search, 0);
        Intent form = started(main.get(), OpenSubtitlesActivity.class);
        OpenSubtitlesActivity search = Robolectric.buildActivity(OpenSubtitlesActivity.class, form).create().get();
        // The calling activity is set by hand, because the form was built apart from the activity
        // that asked for it.
        shadowOf(search).setCallingActivity(new ComponentName(main.get(), MainActivity.class));
        assertEquals("Big Buck Bunny", ((EasyTextInputLayout) search.findViewById(R.id.query)).getEditText().getText().toString());
        assertEquals("eng", search.language.getEditText().getText().toString());
        search.findViewById(R.id.submit).performClick();

        Intent found = started(search, OpenSubtitlesResultActivity.class);
        OpenSubtitlesResultActivity results = Robolectric.buildActivity(OpenSubtitlesResultActivity.class, found).setup().get();
        ListView list = (ListView) ((ViewGroup) results.findViewById(android.R.id.content)).getChildAt(0);
        // Only the English Big Buck Bunny entry matches both title and language, which leaves one
        // row.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        // Result codes and intents are relayed by hand, from results to form and from form to home
        // screen, because each activity was built separately.
        shadowOf(search).receiveResult(found, shadowOf(results).getResultCode(), shadowOf(results).getResultIntent());
        shadowOf(main.get()).receiveResult(form, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());

        app.play();
        TextView shown = (TextView) main.get().findViewById(R.id.subtitle_text);
        // Seeking to 2000 ms on every pass keeps playback inside the 1.5 to 4 s cue until the text
        // reads "Hello".
        await(() -> {
            app.seek(2000);
            return shown.getText().toString().equals("Hello") ? true : null;
        });
        // The stored path is the server's download URL for the English file, which confirms that
        // the picked row was the one loaded.
        assertEquals(server.getUrl() + "/download/0/Big.Buck.Bunny.eng.srt", app.getSubtitlePath());
    }

    @Test
    public void theImdbIdAndFileHashFieldsFindTheirMoviesSubtitles() throws Exception {
        start();
        server.add(srt("Big.Buck.Bunny.eng.srt", "Hello"), "Big Buck Bunny", "1254207", "", "eng", "English", "UTF-8");
        server.add(srt("Sintel.eng.srt", "Hi"), "Sintel", "1727587", "8e245d9679d31e12", "eng", "English", "UTF-8");
        OpenSubtitlesActivity search = Robolectric.buildActivity(OpenSubtitlesActivity.class, new Intent(app, OpenSubtitlesActivity.class)).setup().get();
        // Row 0 searches by IMDb id with the "tt" prefix, and row 1 by file hash alone; each must
        // return exactly the one matching file.
        String[][] fields = {{"tt1254207", ""}, {"", "8e245d9679d31e12"}};
        String[] names = {"Big.Buck.Bunny.eng.srt", "Sintel.eng.srt"};
        // Each pass sets the unused field to "", so only one criterion is sent per search.
        for (int i = 0; i < 2; i++) {
            ((EasyTextInputLayout) search.findViewById(R.id.imdbid)).getEditText().setText(fields[i][0]);
            ((EasyTextInputLayout) search.findViewById(R.id.filehash)).getEditText().setText(fields[i][1]);
            search.findViewById(R.id.submit).performClick();
            OpenSubtitlesResultActivity results = Robolectric.buildActivity(OpenSubtitlesResultActivity.class,
                    started(search, OpenSubtitlesResultActivity.class)).setup().get();
            ListView list = (ListView) ((ViewGroup) results.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(1, list.getAdapter().getCount());
            assertEquals(names[i], ((Map<?, ?>) list.getAdapter().getItem(0)).get("SubFileName"));
        }
    }

    @Test
    public void anEmptySearchFindsNothingAndAnUnreachableServerOffersARetry() throws Exception {
        start();
        server.add(srt("Sintel.eng.srt", "Hi"), "Sintel", "1727587", "", "eng", "English", "UTF-8");
        OpenSubtitlesActivity search = Robolectric.buildActivity(OpenSubtitlesActivity.class, new Intent(app, OpenSubtitlesActivity.class)).setup().get();
        // Submitting the empty form still opens the results screen, which reports "No items" in a
        // toast.
        search.findViewById(R.id.submit).performClick();
        Intent found = started(search, OpenSubtitlesResultActivity.class);
        Robolectric.buildActivity(OpenSubtitlesResultActivity.class, found).setup();
        assertEquals("No items", ShadowToast.getTextOfLatestToast());

        // With the server stopped, the next search fails, and the test waits for the error dialog
        // to appear.
        server.stop();
        ((TextView) search.findViewById(R.id.submit)).performClick();
        // The dialog is matched by its title, because another dialog may be the latest one while
        // waiting.
        Dialog retry = await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString().equals("Error dialog title") ? ShadowDialog.getLatestDialog() : null);
        assertEquals(true, retry.isShowing());
    }
}
