/*
 * Stateless static helpers used across the app; nothing is cached between calls. File helpers
 * stream through one shared pipe loop and close what they open. Text helpers read UTF-8, format
 * durations and UPnP dates, hash, encode and classify media links. Dialog helpers build Material
 * dialogs without showing them, routing each button through run. View helpers animate, measure and
 * post notifications.
 */
package me.lanvania.total.helper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.pro.R;

/**
 * Static helpers shared by the whole app: files, text and time, network, dialogs and views.
 */
public class Util {
    /**
     * isMediaLink compares these with the lower-cased text after the last dot of a URI path, so
     * each entry must be lower case and have no dot.
     */
    private static final List<String> MEDIA_EXTENSIONS = Arrays.asList("3gp", "aac", "asf", "avi", "flac", "flv",
            "m2ts", "m3u8", "m4a", "m4v", "mkv", "mov", "mp3", "mp4", "mpd", "mpeg", "mpg", "oga", "ogg", "ogv",
            "opus", "ts", "vob", "wav", "webm", "wma", "wmv");
    /**
     * Lower-case URI schemes that isMediaLink accepts without looking at the path.
     */
    private static final List<String> STREAM_SCHEMES = Arrays.asList("rtmp", "rtmpe", "rtmps", "rtsp", "mms",
            "mmsh", "acestream", "sop");

    /**
     * A callback that takes whatever its caller hands on.
     */
    public interface Lambda {
        /**
         * The arguments are untyped, so caller and callee must agree on their count, order and
         * types.
         */
        void done(Object... objects);
    }

    // Files

    public static void copy(File src, File dst) throws IOException {
        // Only the input is closed here; save opens and closes the output. An existing dst is
        // overwritten.
        InputStream in = new FileInputStream(src);
        try {
            save(in, dst);
        } finally {
            in.close();
        }
    }

    /** Writes what is left of the stream into the file, leaving the stream open. */
    private static void save(InputStream in, File file) throws IOException {
        // FileOutputStream truncates an existing file. unzip relies on in staying open here, so it
        // can move on to the next entry.
        OutputStream out = new FileOutputStream(file);
        try {
            pipe(in, out);
        } finally {
            out.close();
        }
    }

    private static void pipe(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read reports end of stream. Neither stream is closed here.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void delete(File file) {
        // listFiles returns null for a plain file or a folder that can't be listed, and that ends
        // the recursion. Children are deleted first because a folder must be empty before it can
        // be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }

    /**
     * The file's text as UTF-8, or null when it can't be read.
     */
    public static String read(File file) {
        try {
            // readStream closes the stream. A missing file or any read error gives null, not an
            // exception.
            return readStream(new FileInputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The asset's text as UTF-8, or null when it can't be read.
     */
    public static String readAsset(Context context, String name) {
        try {
            return readStream(context.getAssets().open(name));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The stream's text as UTF-8; the stream is closed.
     */
    public static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pipe(in, out);
            // All bytes are gathered before decoding, so a multi-byte character split across two
            // buffer chunks still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Unpacks every entry of the zip under dir, making the folders it needs.
     */
    public static void unzip(File zip, File dir) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry;
            // Canonical paths resolve ".." and symlinks. An entry named "../x" unpacked under /d/p
            // becomes /d/x, fails the prefix test and stops the unzip with an IOException; files
            // already written stay.
            String root = dir.getCanonicalPath();
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                String path = file.getCanonicalPath();
                // Adding the separator keeps a sibling such as /d/p2 from passing as inside /d/p.
                if (!path.equals(root) && !path.startsWith(root + File.separator)) {
                    throw new IOException("Zip entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    //noinspection ResultOfMethodCallIgnored
                    file.mkdirs();
                } else {
                    //noinspection ResultOfMethodCallIgnored
                    file.getParentFile().mkdirs();
                    // Writes only the current entry's bytes, because ZipInputStream reports end of
                    // stream at the end of each entry.
                    save(in, file);
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * Replaces the file's content with the text as UTF-8.
     */
    public static void write(File file, String text) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            // The file is truncated when opened, then gets the whole text in one write.
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * Saves the bitmap as a PNG at path, making its folder when missing.
     */
    public static void write(Context context, String path, Bitmap bitmap) throws IOException {
        File file = new File(path);
        //noinspection ResultOfMethodCallIgnored
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality value of 100 has no effect. The stream is closed in
            // every case.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    // Text and time

    public static int compareString(String a, String b) {
        // Nulls equal each other and sort before any string; other strings compare ignoring case.
        if (a == null) return b == null ? 0 : -1;
        if (b == null) return 1;
        return a.compareToIgnoreCase(b);
    }

    /**
     * Always with hours, e.g. 3723000 gives "01:02:03".
     */
    public static String convertMilisecondsToHhMmSs(long milliseconds) {
        // Hours don't wrap at a day: 90000000 gives "25:00:00". Any remainder below a second is
        // dropped.
        long seconds = milliseconds / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * Milliseconds of "hh:mm:ss" (or "mm:ss"; seconds may have a fraction), e.g. "00:01:23.5" gives
     * 83500.
     */
    public static long parseTime(String time) {
        double seconds = 0;
        // Each part multiplies the running total by 60 before adding itself. So "1:23.5" gives
        // 83.5 seconds, and a single bare part is read as seconds. A non-numeric part throws
        // NumberFormatException.
        for (String part : time.trim().split(":")) {
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return Math.round(seconds * 1000);
    }

    /**
     * The day of a time in milliseconds as "yyyy-MM-dd", the form of a UPnP dc:date.
     */
    public static String getDate(long time) {
        // SimpleDateFormat uses the device's default time zone, so a time near midnight can land
        // on different days on different devices.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    /**
     * Reads a UPnP dc:date, "yyyy-MM-dd" with or without a "THH:mm:ss" time.
     */
    public static Date parseDate(String date) throws ParseException {
        try {
            // The longer pattern is tried first because the short one would accept the leading
            // date and silently drop the time. A date-only text fails the long pattern and falls
            // through to the short one.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(date);
        } catch (ParseException e) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
        }
    }

    public static String join(Collection<?> items, String separator) {
        return TextUtils.join(separator, items);
    }

    public static String md5(String text) {
        try {
            // Each digest byte becomes two lower-case hex digits, with negative bytes read as
            // unsigned, giving 32 characters. MD5 and UTF-8 are required on every Java platform,
            // so the catch only wraps a case that shouldn't occur.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A number from min to max, both included.
     */
    public static int random(int min, int max) {
        // Widening max to long before adding 1 keeps max = Integer.MAX_VALUE from overflowing. A
        // min greater than max throws IllegalArgumentException.
        return (int) ThreadLocalRandom.current().nextLong(min, (long) max + 1);
    }

    /**
     * Subtitle text for Html.fromHtml: ASS line breaks become &lt;br /&gt; and ASS override blocks
     * such as {\an8} go.
     */
    public static String textFilter(String text) {
        // The literal escapes \N and \n both become breaks, then any brace block that starts with
        // a backslash is removed. For example, "{\an8}Hi\Nyou" gives "Hi<br />you".
        return text.replace("\\N", "<br />").replace("\\n", "<br />").replaceAll("\\{\\\\[^}]*\\}", "").trim();
    }

    public static String URLEncode(String text) {
        try {
            // This is form encoding, so a space becomes "+", not "%20".
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True for a streaming scheme (rtmp, rtsp, mms, acestream, sop) or a path whose extension is a
     * video, audio or stream playlist format.
     */
    public static boolean isMediaLink(String url) {
        if (TextUtils.isEmpty(url)) return false;
        Uri uri = Uri.parse(url.toLowerCase(Locale.US));
        if (uri.getScheme() != null && STREAM_SCHEMES.contains(uri.getScheme())) return true;
        String path = uri.getPath() == null ? "" : uri.getPath();
        int dot = path.lastIndexOf('.');
        // Only the last dot counts, so "/a.b/c" yields "b/c", which matches nothing.
        return dot != -1 && MEDIA_EXTENSIONS.contains(path.substring(dot + 1));
    }

    /**
     * The analytics name of a source: its scheme and host, e.g. "http://h" for "http://h/a.mp4",
     * or "file" for a bare path.
     */
    public static String getMediaScreenName(Datasource source) {
        Uri uri = Uri.parse(source.getUrl() == null ? "" : source.getUrl());
        // A null URL is parsed as "", which also has no scheme and so reads as "file".
        if (uri.getScheme() == null) return "file";
        // A URI without a host, such as "rtsp:stream", keeps only its scheme.
        return uri.getHost() == null ? uri.getScheme() : uri.getScheme() + "://" + uri.getHost();
    }

    // Network

    public static boolean isWifiActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or missing Wi-Fi network info counts as not connected.
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /**
     * This device's address on the Wi-Fi network. The setting "wifi_ip", when set, takes its place.
     */
    public static String getWifiIP(Context context) {
        String ip = PreferenceManager.getDefaultSharedPreferences(context).getString("wifi_ip", "");
        if (!TextUtils.isEmpty(ip)) return ip;
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int a = wifi.getConnectionInfo().getIpAddress();
        return String.format(Locale.US, "%d.%d.%d.%d", a & 0xff, a >> 8 & 0xff, a >> 16 & 0xff, a >> 24 & 0xff);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra package details. Only the not-found exception means the
            // app is absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // Dialogs: built, not shown

    public static MaterialDialog createErrorDialog(Context context, int message) {
        return createErrorDialog(context, context.getString(message));
    }

    public static MaterialDialog createErrorDialog(Context context, String message) {
        return createErrorDialog(context, context.getString(R.string.error_dialog_title), message);
    }

    public static MaterialDialog createErrorDialog(Context context, String title, String message) {
        return new MaterialDialog.Builder(context).title(title).content(message).positiveText(R.string.OK).build();
    }

    /**
     * OK runs the runnable, when there is one; Cancel only closes.
     */
    public static MaterialDialog createConfirmationDialog(Context context, String title, String message, final Runnable ok) {
        return new MaterialDialog.Builder(context).title(title).content(message)
                .positiveText(R.string.OK).negativeText(R.string.cancel)
                .onPositive(run(ok)).build();
    }

    public static MaterialDialog createRetryDialog(Context context, String title, String message, Runnable retry) {
        // There is no cancel action, so run(null) makes Cancel a no-op.
        return createRetryDialog(context, title, message, retry, null);
    }

    public static MaterialDialog createRetryDialog(Context context, String title, String message, Runnable retry, Runnable cancel) {
        return new MaterialDialog.Builder(context).title(title).content(message)
                .positiveText(R.string.retry).negativeText(R.string.cancel)
                .onPositive(run(retry)).onNegative(run(cancel)).build();
    }

    public static MaterialDialog createListDialog(Context context, String title, ListAdapter adapter, MaterialDialog.ListCallback callback) {
        // This dialog has no buttons; the callback receives the tapped row.
        return new MaterialDialog.Builder(context).title(title).adapter(adapter, callback).build();
    }

    /**
     * Shows the view under the title; OK runs the runnable.
     */
    public static MaterialDialog createFormDialog(Context context, int title, View view, Runnable ok) {
        // customView's second argument wraps the view in a scroll view, so a tall form stays
        // reachable.
        return new MaterialDialog.Builder(context).title(title).customView(view, true)
                .positiveText(R.string.OK).negativeText(R.string.cancel)
                .onPositive(run(ok)).build();
    }

    /**
     * A null runnable gives a callback that does nothing, so every builder can pass its optional
     * actions straight through.
     */
    private static MaterialDialog.SingleButtonCallback run(final Runnable runnable) {
        return new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (runnable != null) runnable.run();
            }
        };
    }

    // Views

    public static void copyLink(Context context, String link) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "link" is only the clip's label; the copied text is the link itself.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", link));
        Toast.makeText(context, "Link copied", Toast.LENGTH_SHORT).show();
    }

    public static IconicsDrawable getIcon(Context context, IIcon icon, int sizeDp, int colorRes) {
        return new IconicsDrawable(context, icon).sizeDp(sizeDp).colorRes(colorRes);
    }

    public static float DpToPixel(Context context, float dp) {
        // Multiplies by the screen density, so 16 dp at density 2.0 gives 32 px. The result isn't
        // rounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The bitmap's average colour.
     */
    public static int getDominantColor(Bitmap bitmap) {
        // Filtered scaling down to one pixel blends all pixels into that one, which gives the
        // average.
        Bitmap pixel = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
        int color = pixel.getPixel(0, 0);
        // createScaledBitmap can return the same bitmap when it is already 1x1. Only a new copy is
        // recycled, so the caller's bitmap stays usable.
        if (pixel != bitmap) pixel.recycle();
        return color;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimension by name, and gives 0 when the id isn't found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The room that content drawn under a translucent status bar (API 19 and up) leaves for it.
     */
    public static int getStatusPaddingHeight(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? getStatusBarHeight(context) : 0;
    }

    public static void fadeIn(Context context, View view, int duration) {
        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        animation.setDuration(duration);
        // The view is made visible before the animation starts, so a hidden or gone view fades in
        // instead of staying unseen.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    /**
     * The view turns invisible once the animation ends.
     */
    public static void fadeOut(Context context, final View view, int duration) {
        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE rather than GONE, so the view keeps its space and the layout doesn't
                // jump.
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    public static void animFadeOut(View view) {
        // Uses the view's own context and a fixed 500 ms.
        fadeOut(view.getContext(), view, 500);
    }

    public static boolean isImageViewEmpty(ImageView view) {
        Drawable drawable = view.getDrawable();
        // A BitmapDrawable with no bitmap also counts as empty; any other drawable counts as
        // filled.
        return drawable == null || (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() == null);
    }

    /**
     * Posts a notification that opens uri as mime when tapped.
     */
    public static void notification(Context context, String title, String text, String uri, String mime) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(uri), mime);
        // A random request code makes it unlikely that two notifications share one pending intent.
        // FLAG_IMMUTABLE keeps the intent from being changed by whoever fires it.
        PendingIntent pending = PendingIntent.getActivity(context, random(1, Integer.MAX_VALUE), intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pending)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id comes from the uri's hash, so a second notification for the same uri replaces the
        // first.
        manager.notify(uri.hashCode(), builder.build());
    }
}
