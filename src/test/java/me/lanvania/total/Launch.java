/*
 * Finds the launcher activity through the package manager and starts it with Robolectric. Before
 * that, an optional media URL is registered with the shadow media player, either with the duration
 * ffprobe reads or with an exception. The main looper is then advanced five simulated seconds and
 * the result is dumped to standard output: the texts of shown views, those of any dialog still
 * showing, and the current media. Finally the decor view is drawn into a bitmap and written to a
 * PNG file.
 */
package me.lanvania.total;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start (README): Robolectric is the host. It creates TotalApp from the manifest, starts the
 * launcher activity, optionally with -Dlaunch.url=... as the "url" extra that TotalApp.play sends,
 * runs it for a few seconds, prints the texts the window and its dialogs show and writes the
 * window to target/launch.png. The host's decoder part: the duration of a media URL is read with
 * ffprobe, as a device's decoder would read it; one that ffprobe can't read fails to open.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class Launch {

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // With flags 0 this returns the activity that answers a MAIN/LAUNCHER intent; setPackage
        // keeps launchers of other installed packages out of the match.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // Makes the intent explicit, so buildActivity receives the same component and extras a
        // launcher tap would deliver.
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        String url = System.getProperty("launch.url", "");
        if (!url.isEmpty()) {
            main.putExtra("url", url);
            // Probing happens before the activity is built because the media info has to be
            // registered before the app opens this data source.
            long duration = probe(url);
            if (duration > 0) {
                // The second MediaInfo argument is a 200 ms preparation delay. An ffprobe result
                // of 12.48 s arrives here as 12480 and is cast to int.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo((int) duration, 200));
            } else {
                // A duration of 0 covers both an unreadable URL and one ffprobe reports as empty;
                // either way, opening it throws, which sends the app down its failure path.
                ShadowMediaPlayer.addException(DataSource.toDataSource(url), new java.io.IOException("can't play " + url));
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        // idleFor runs the tasks due within the next 5 s of the looper's simulated clock, not
        // wall-clock time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        System.out.println("== " + type.getName() + " (" + RuntimeEnvironment.getApplication().getClass().getName() + ")");
        View window = activity.getWindow().getDecorView();
        print(window);
        // getShownDialogs keeps dialogs that were dismissed later, so isShowing filters them out.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView());
            }
        }
        TotalApp app = (TotalApp) activity.getApplication();
        if (app.getCurrentMedia() != null) {
            System.out.println("== media " + app.getCurrentMedia().getUrl() + (app.isPlaying() ? " playing at " : " stopped at ")
                    + app.getCurrentPosition() + " of " + app.getDuration() + " ms");
        }
        // The size comes from the decor view's layout under the w360dp-h740dp qualifiers;
        // createBitmap rejects a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== target/launch.png " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The duration in ms that ffprobe reads, or 0 when it reads none. */
    private static long probe(String url) {
        try {
            // "-v error" silences the banner, and csv=p=0 prints only the number, such as
            // "12.480000".
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", url).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line = reader.readLine();
                // Waiting before exitValue matters because exitValue throws while the process is
                // still running.
                process.waitFor();
                // For example, "12.480000" gives 12480.0 and then 12480 ms. A nonzero exit or no
                // output at all gives 0.
                return process.exitValue() == 0 && line != null ? (long) (Double.parseDouble(line.trim()) * 1000) : 0;
            }
        } catch (Exception e) {
            // A missing ffprobe binary (start throws) and non-numeric output both end here.
            return 0;
        }
    }
}
