/*
 * Tests Playback, the store of saved play positions, which answers through callbacks on top of the
 * Sabres object store. awaitRecord polls findOne until an answer satisfies a condition, because
 * the tests do not treat a save or removal as finished when its call returns. findByListener reads
 * the same record through the OnResultListener form. One case saves a position with a subtitle,
 * updates it after initialising Sabres again, counts the records and removes them. The other saves
 * a list of positions with an id, title and timestamp and reads it back.
 */
package me.lanvania.total.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sabres.GetCallback;
import com.sabres.Sabres;
import com.sabres.SabresQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaybackPositionTest {
    static final String URL = "http://127.0.0.1/film.mp4";

    /** The record findOne answers once it matches, after the store's earlier work is done. */
    static Playback awaitRecord(String what, java.util.function.Predicate<Playback> matches) throws Exception {
        final Playback[] found = new Playback[1];
        DataStoreWait.until(what, () -> {
            final boolean[] answered = {false};
            // Every poll issues a new findOne and waits for that answer, so a stale or
            // non-matching result simply leads to another query until the outer 10 s limit runs
            // out.
            Playback.findOne(URL, (GetCallback<Playback>) (playback, e) -> {
                found[0] = playback;
                answered[0] = true;
            });
            try {
                // The inner wait can throw InterruptedException, which a BooleanSupplier may not
                // declare, so it is rethrown unchecked.
                DataStoreWait.until("store answered", () -> answered[0]);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return matches.test(found[0]);
        });
        return found[0];
    }

    /** What findOne hands to PlayerView's OnResultListener. */
    static Playback findByListener() throws Exception {
        final List<Playback> found = new ArrayList<>();
        Playback.findOne(URL, new Playback.OnResultListener() {
            public void handle(Playback p) {
                found.add(p);
            }

            // timeout does nothing, so a lookup that times out leaves found empty and the wait
            // below fails.
            public void timeout() {
            }
        });
        DataStoreWait.until("listener answered", () -> !found.isEmpty());
        return found.get(0);
    }

    @Test
    public void positionIsSavedFoundAndRemoved() throws Exception {
        Playback.createOrUpdate(URL, 61000, "/sdcard/film.srt");
        Playback saved = awaitRecord("position saved", p -> p != null);
        assertEquals(61000, saved.getPosition());
        assertEquals("/sdcard/film.srt", saved.getSubtitle());

        // The same URL keeps one record, also after the store is opened again.
        Sabres.initialize(RuntimeEnvironment.getApplication());
        Playback.createOrUpdate(URL, 90000, "");
        awaitRecord("position updated", p -> p != null && p.getPosition() == 90000);
        // The counter starts at -1 so that zero records found can be told apart from no answer
        // yet.
        final int[] records = {-1};
        SabresQuery.getQuery(Playback.class).whereEqualTo("url", URL).findInBackground((list, e) -> records[0] = list.size());
        DataStoreWait.until("records counted", () -> records[0] >= 0);
        assertEquals(1, records[0]);

        Playback.removeAll(URL);
        assertNull(awaitRecord("positions removed", p -> p == null));
    }

    @Test
    public void positionListIsFoundByItsListener() throws Exception {
        Playback playback = new Playback();
        playback.id = "7";
        playback.title = "Film";
        playback.timestamp = 1700000000000L;
        playback.positions = new ArrayList<>(Arrays.asList(120000, 300000));
        Playback.save(URL, playback, null);
        awaitRecord("positions saved", p -> p != null);

        Playback back = findByListener();
        assertEquals("Film", back.title);
        assertEquals(URL, back.url);
        assertEquals(1700000000000L, back.timestamp);
        // List equality compares element by element, so the positions must come back in the same
        // order, 120000 then 300000.
        assertEquals(Arrays.<Object>asList(120000, 300000), back.positions);

        Playback.removeAll(URL);
        awaitRecord("positions removed", p -> p == null);
        // Once the record is removed, the listener is handed null instead of timing out.
        assertNull(findByListener());
    }
}
