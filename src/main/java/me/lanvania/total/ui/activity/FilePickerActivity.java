package me.lanvania.total.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.lanvania.total.MainActivity;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.fragment.IndexFragment;

public class FilePickerActivity extends MainActivity {

    /**
     * Adds nothing to the menu for any fragment.
     */
    @Override
    public void onFragmentMenu(String origin, Menu menu) {

    }

    /**
     * Resolves a source to the path the caller receives and passes it to progress. The call
     * returns at once when a download starts, so progress runs later or not at all. Progress may
     * be null, in which case the path is dropped.
     */
    private void prepareFile(final Datasource source, final DownloadProgress progress) {
        // Only callers that asked for content, or for local data only, get a downloaded copy; any
        // other launch receives the source URL as it is.
        if (Intent.ACTION_GET_CONTENT.equals(getIntent().getAction()) || getIntent().hasExtra(Intent.EXTRA_LOCAL_ONLY)) {
            // Sources that already use the file or content scheme need no download.
            if (!source.getUrl().startsWith("file://") && !source.getUrl().startsWith("content://")) {
                Uri uri = Uri.parse(source.getUrl());
                final String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + new File(String.valueOf(uri.getLastPathSegment())).getName();
                File file = new File(path);
                final ProgressDialog dialog = new ProgressDialog(this);
                dialog.setIndeterminate(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Cancelable, so the back key fires the cancel listener set below.
                dialog.setCancelable(true);
                dialog.setTitle("Downloading..");
                // The source's options are its request headers, as the player sends them too.
                Builders.Any.B request = Ion.with(this).load(source.getUrl());
                for (Map.Entry<String, String> header : source.getOptions().entrySet())
                    request.setHeader(header.getKey(), header.getValue());
                // withResponse keeps the HTTP status, which the callback checks after the
                // transfer.
                final Future<Response<File>> future = request
                        .progressDialog(dialog)
                        .write(file)
                        .withResponse()
                        .setCallback(new FutureCallback<Response<File>>() {
                            @Override
                            public void onCompleted(Exception e, Response<File> response) {
                                // The dialog is dismissed on every outcome. On error, an HTTP
                                // error status included, only a toast is shown and progress is
                                // never called, so the picker stays open.
                                dialog.dismiss();
                                // A status of 400 or higher becomes an exception that carries the
                                // status message, so it takes the same path as a network error.
                                if (e == null && response.getHeaders().code() >= 400)
                                    e = new Exception(response.getHeaders().message());
                                if (e != null) {
                                    toast(e.getMessage());
                                } else {
                                    if (progress != null) {
                                        // e is always null here. The path is null if the response
                                        // has no result file, and the handler then finishes
                                        // without a usable path.
                                        progress.done(e, response.getResult() == null ? null : "file://" + path);
                                    }
                                }
                            }
                        });
                // The dialog's Cancel button stops the download through the same future.
                dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        future.cancel();
                    }
                });
                // Dismissing with the back key also cancels the download.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        future.cancel();
                    }
                });
                // Shown only after both cancel handlers are attached.
                dialog.show();
            } else {
                if (progress != null) {
                    // A local source is returned as its own URL.
                    progress.done(null, source.getUrl());
                }
            }
        } else {
            if (progress != null) {
                progress.done(null, source.getUrl());
            }
        }
    }

    /**
     * Saves the location and removes any stored title, so the next launch reopens it through the
     * untitled overload.
     */
    @Override
    public Fragment open(String url) {
        getSharedPref().edit().putString("last_picker", url).apply();
        getSharedPref().edit().remove("last_picker_title").apply();
        return super.open(url);
    }

    /**
     * Saves the location with its title; setupActivity chooses this overload because the title key
     * exists.
     */
    @Override
    public Fragment open(String url, String title) {
        getSharedPref().edit().putString("last_picker", url).apply();
        getSharedPref().edit().putString("last_picker_title", title).apply();
        return super.open(url, title);
    }

    @Override
    public void startMedia() {
    }

    /**
     * The result Intent carries only the URI here, with no MIME type, because this overload has
     * headers but no type.
     */
    @Override
    public void startMedia(final String url, Map<String, String> headers) {
        prepareFile(new Datasource(url, headers), new DownloadProgress() {
            @Override
            public void done(Exception e, String path) {
                if (e != null) {
                    toast(e.getMessage());
                    finish();
                }
                if (TextUtils.isEmpty(path)) {
                    finish();
                }
                // If building or posting the result throws, the caller gets RESULT_CANCELED
                // instead.
                try {
                    Intent data = new Intent();
                    data.setData(Uri.parse(path));
                    setResult(Activity.RESULT_OK, data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    setResult(Activity.RESULT_CANCELED);
                }
                finish();
            }
        });
    }

    /**
     * The result carries the source's MIME type beside its URI.
     */
    @Override
    public void startMedia(final Datasource source) {
        prepareFile(source, new DownloadProgress() {
            @Override
            public void done(Exception e, String path) {
                if (e != null) {
                    toast(e.getMessage());
                    finish();
                }
                if (TextUtils.isEmpty(path)) {
                    finish();
                }
                try {
                    Intent data = new Intent();
                    data.setDataAndType(Uri.parse(path), source.getMimetype());
                    setResult(Activity.RESULT_OK, data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    setResult(Activity.RESULT_CANCELED);
                }
                finish();
            }
        });
    }

    interface DownloadProgress {
        void done(Exception e, String path);
    }

    /**
     * index must be a valid position in sources; the callback reads the same element again to get
     * its MIME type.
     */
    @Override
    public void startMedia(final List<Datasource> sources, final int index) {
        prepareFile(sources.get(index), new DownloadProgress() {
            @Override
            public void done(Exception e, String path) {
                if (e != null) {
                    toast(e.getMessage());
                    finish();
                }
                if (TextUtils.isEmpty(path)) {
                    finish();
                }
                try {
                    Intent data = new Intent();
                    data.setDataAndType(Uri.parse(path), sources.get(index).getMimetype());
                    setResult(Activity.RESULT_OK, data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    setResult(Activity.RESULT_CANCELED);
                }
                finish();
            }
        });
    }

    /**
     * Picking a file returns its URI and the source's MIME type.
     */
    @Override
    public void openFile(final Datasource source) {
        prepareFile(source, new DownloadProgress() {
            @Override
            public void done(Exception e, String path) {
                if (e != null) {
                    toast(e.getMessage());
                    finish();
                }
                if (TextUtils.isEmpty(path)) {
                    finish();
                }
                try {
                    Intent data = new Intent();
                    data.setDataAndType(Uri.parse(path), source.getMimetype());
                    setResult(Activity.RESULT_OK, data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    setResult(Activity.RESULT_CANCELED);
                }
                finish();
            }
        });
    }

    @Override
    public void openImage(ArrayList<String> images, int position) {
        final String[] v = images.get(position).split("\n");
        prepareFile(new Datasource(v[0]), new DownloadProgress() {
            @Override
            public void done(Exception e, String path) {
                if (e != null) {
                    toast(e.getMessage());
                    finish();
                }
                if (TextUtils.isEmpty(path)) {
                    finish();
                }
                try {
                    Intent data=new Intent();
                    data.setDataAndType(Uri.parse(path),v[2]);
                    setResult(Activity.RESULT_OK,data);
                }catch (Exception ex){
                    ex.printStackTrace();
                    setResult(Activity.RESULT_CANCELED);
                }
                finish();
            }
        });
    }

    @Override
    protected void setupActivity(Bundle savedInstanceState) {

        // Preferences are loaded first; the saved location is read from them at the end of setup.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        initContentView();

        // apply js patch
        if (app.getSetting("js", "0").equals("1")) {
            app.initJS("activity.patch.js");
        }

        // Extras are read before initData and initLayout run.
        extras = getIntent().getExtras();

        initData();
        initLayout();

        indexFragment = new IndexFragment(this);

        // The index fragment is installed first, and the saved location is then opened from it.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, indexFragment).commit();
        currentFragment = indexFragment;
        // A saved title selects the two-argument open. If nothing was ever saved, open gets an
        // empty string.
        if (getSharedPref().contains("last_picker_title")) {
            open(getSharedPref().getString("last_picker", ""), getSharedPref().getString("last_picker_title", ""));
        } else {
            open(getSharedPref().getString("last_picker", ""));
        }
    }
}
