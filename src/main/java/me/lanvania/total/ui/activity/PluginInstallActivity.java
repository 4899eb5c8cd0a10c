/*
 * Downloads a plugin archive from the URI in the launching intent into a cache file. It unpacks
 * that archive into a second cache folder only to read package.json, then shows the title,
 * description, version, icon and banner for the user to confirm. On confirm, a background task
 * unpacks the same cache file into the app's plugin folder under the declared package name and
 * rejects names that resolve outside that folder. The random hash links the cache file and its
 * "_temp" folder so clear() can remove both. clear() runs on each failure while unpacking or
 * parsing, and after an install attempt.
 */
package me.lanvania.total.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

import me.lanvania.total.TotalApp;
import me.lanvania.total.helper.Util;
import me.lanvania.total.libs.js.JSEngine;
import me.lanvania.total.pro.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginInstallActivity extends ActionBarActivity {
    /**
     * Filled from package.json in the download callback, each defaulting to "" when its key is
     * absent; pluginPackage becomes the name of the install folder.
     */
    String hash, pluginTitle, pluginDescription, pluginPackage, pluginVersion, pluginIcon, pluginBanner, pluginDeveloper, pluginWebsite, pluginEmail;
    JSONObject pluginJson;
    JSONArray pluginEvents;
    /**
     * tempFile is set in onCreate and holds the downloaded archive, while filesDir stays null
     * until a download succeeds, which is why clear() checks it for null.
     */
    File filesDir, tempFile;
    /**
     * Set when the progress dialog is cancelled; the download callback reads it so a late result
     * does not touch the dialog, show toasts or fill views of a screen that has already finished.
     */
    boolean cancelled;
    TextView description, title, version;
    ImageView icon, banner;
    private Button cancel, ok;

    /**
     * Removes the downloaded archive and the preview folder it was unpacked into; it works before
     * the preview folder exists because filesDir is checked for null first.
     */
    final void clear() {
        if (tempFile.exists()) tempFile.delete();
        if (filesDir != null && filesDir.exists()) Util.delete(filesDir);
    }

    /**
     * Accepts only a target strictly below base: both paths are canonicalized so ".." and links
     * resolve first, and the appended separator stops a sibling such as "plugins2" from matching
     * "plugins". base itself also fails, since its canonical path lacks the trailing separator,
     * and any IOException counts as outside.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    // Reads the whole file as UTF-8 text.
    private static String readText(File file) throws IOException {
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            // The buffer is sized from the file length, and readFully throws EOFException if the
            // stream yields fewer bytes than that.
            byte[] data = new byte[(int) file.length()];
            in.readFully(data);
            return new String(data, "UTF-8");
        } finally {
            in.close();
        }
    }

    private JSEngine jsEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_plugin_install);

        Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                e.printStackTrace();
                finish();
                // Then on to the default handler, as if none were set here (not to an earlier screen's).
                thread.getThreadGroup().uncaughtException(thread, e);
            }
        });

        icon = (ImageView) findViewById(R.id.icon);
        title = (TextView) findViewById(R.id.title);
        version = (TextView) findViewById(R.id.version);
        banner = (ImageView) findViewById(R.id.banner);
        description = (TextView) findViewById(R.id.description);
        cancel = (Button) findViewById(R.id.cancel);
        ok = (Button) findViewById(R.id.ok);

        // One random id per screen names both cache entries, e.g. cacheDir/<uuid> for the archive
        // and cacheDir/<uuid>_temp for the preview folder, so two installs do not share files and
        // clear() knows exactly what to remove.
        hash = UUID.randomUUID().toString();

        tempFile = new File(getCacheDir().getAbsolutePath() + "/" + hash);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The install does file work off the UI thread, so every toast, clear() and
                // finish() is posted back through runOnUiThread.
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] objects) {
                        String pluginPath = TotalApp.getPluginPath(PluginInstallActivity.this) + "/";
                        File pluginDir = new File(pluginPath + pluginPackage);

                        try {
                            // Example: a package of "../other" canonicalizes outside pluginPath
                            // and aborts with the same message as a missing package.json; an empty
                            // package name also fails because it resolves to pluginPath itself.
                            if (!isInsideFolder(new File(pluginPath), pluginDir))
                                throw new IOException("Invalid plugin file");
                            // An earlier install of the same package is removed first so its old
                            // files do not stay mixed with the new ones.
                            if (pluginDir.exists())
                                Util.delete(pluginDir);
                            else
                                pluginDir.mkdir();

                            // The archive on disk is unpacked again rather than copying filesDir,
                            // so the preview folder serves only to read package.json.
                            Util.unzip(tempFile, pluginDir);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PluginInstallActivity.this, "Success installing plugin " + pluginTitle, Toast.LENGTH_LONG).show();
                                }
                            });

                        } catch (final IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PluginInstallActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                            e.printStackTrace();
                        } finally {
                            // Runs on success and on IOException alike, so the cache copies are
                            // removed and the screen closes whichever way the install ends.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    clear();
                                    finish();
                                }
                            });
                        }
                        return null;

                    }
                }.execute();
            }
        });
        // The data string is passed to Ion unchanged as the URI to load.
        String pluginFile = getIntent().getDataString();
        if (pluginFile == null) {
            Toast.makeText(PluginInstallActivity.this, "File not found", Toast.LENGTH_LONG).show();
            finish();
        } else {

            // Indeterminate and cancelable, so pressing back triggers the cancel listener below
            // instead of waiting for the download.
            final ProgressDialog dialog = ProgressDialog.show(this, "Get Files", "Loading...", true);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    cancelled = true;
                    finish();
                }
            });

            // Ion streams the URI straight into tempFile; the callback then dismisses the dialog,
            // shows toasts and fills the views.
            Ion.with(this)
                    .load(pluginFile)
                    .write(tempFile)
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File result) {
                            if (!cancelled) {
                                dialog.dismiss();
                                if (e != null) {
                                    e.printStackTrace();
                                    Toast.makeText(PluginInstallActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                    finish();
                                } else {
                                    // The preview folder shares the archive's hash plus "_temp",
                                    // so clear() can find it later.
                                    filesDir = new File(getCacheDir().getAbsolutePath() + "/" + hash + "_temp");
                                    filesDir.mkdir();
                                    try {
                                        Util.unzip(result, filesDir);
                                    } catch (IOException e1) {
                                        Toast.makeText(PluginInstallActivity.this, e1.getMessage(), Toast.LENGTH_LONG).show();
                                        e1.printStackTrace();
                                        clear();
                                        finish();
                                        return;
                                    }
                                    // package.json must sit at the root of the archive; without it
                                    // the file is rejected and both cache copies are deleted.
                                    File json = new File(filesDir.getAbsolutePath() + "/package.json");
                                    if (!json.exists()) {
                                        Toast.makeText(PluginInstallActivity.this, "Invalid plugin file", Toast.LENGTH_LONG).show();
                                        clear();
                                        finish();
                                    } else {
                                        try {
                                            pluginJson = new JSONObject(readText(json));
                                            // Every key is optional, and a missing key leaves an
                                            // empty string rather than failing the parse.
                                            pluginTitle = pluginJson.has("title") ? pluginJson.getString("title") : "";
                                            pluginIcon = pluginJson.has("icon") ? pluginJson.getString("icon") : "";
                                            pluginVersion = pluginJson.has("version") ? pluginJson.getString("version") : "";
                                            pluginBanner = pluginJson.has("banner") ? pluginJson.getString("banner") : "";
                                            pluginDescription = pluginJson.has("description") ? pluginJson.getString("description") : "";
                                            pluginPackage = pluginJson.has("package") ? pluginJson.getString("package") : "";
                                            pluginDeveloper = pluginJson.has("developer") ? pluginJson.getString("developer") : "";
                                            pluginWebsite = pluginJson.has("website") ? pluginJson.getString("website") : "";
                                            pluginEmail = pluginJson.has("email") ? pluginJson.getString("email") : "";
                                            // A missing events key gives an empty array, so
                                            // pluginEvents is never null after a successful parse.
                                            pluginEvents = pluginJson.has("events") ? pluginJson.getJSONArray("events") : new JSONArray();
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                            Toast.makeText(PluginInstallActivity.this, "Error parsing package file", Toast.LENGTH_LONG).show();
                                            clear();
                                            finish();
                                            return;
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                            Toast.makeText(PluginInstallActivity.this, "Error parsing package file", Toast.LENGTH_LONG).show();
                                            clear();
                                            finish();
                                            return;
                                        }
                                        dialog.dismiss();
                                        title.setText(pluginTitle);
                                        description.setText(pluginDescription);
                                        version.setText(pluginVersion);
                                        // The icon and banner are loaded from whatever location
                                        // the manifest gives, through Ion.
                                        Ion.with(PluginInstallActivity.this).load(pluginIcon).intoImageView(icon);
                                        Ion.with(PluginInstallActivity.this).load(pluginBanner).intoImageView(banner);
                                    }
                                }
                            }
                        }
                    });
        }

    }
}
