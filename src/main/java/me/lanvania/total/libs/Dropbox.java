/*
 * Connects Dropbox accounts and reads Dropbox folders through its HTTP API, using Ion for the
 * requests. Add shows the OAuth authorize page in a WebView dialog and takes the access token from
 * the redirect. It then hands the token to getAccount, which fills the account asynchronously and
 * reports through the callback. browse and trash instead block the calling thread on Ion's get()
 * and throw on an error body. browse pages through list_folder and passes each page to buildFiles,
 * which turns entries into Library.Media. The API and content hosts are read from preferences on
 * every call.
 */
package me.lanvania.total.libs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import me.lanvania.total.data.Cloud;
import me.lanvania.total.data.source.Library;
import me.lanvania.total.pro.R;

public class Dropbox
{
    // The hosts are the settings "dropbox_auth", "dropbox_api" and "dropbox_content", with
    // Dropbox's own as defaults.
    private static String api(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("dropbox_api", "https://api.dropboxapi.com");
    }

    private static String content(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("dropbox_content", "https://content.dropboxapi.com");
    }

    /**
     * Uses response_type=token, so the token arrives in the redirect's fragment rather than
     * through a code exchange. force_reapprove shows the approval screen each time. The callback
     * may be null, and every use of it is guarded.
     */
    public static void Add(Activity context, final Cloud.AddCallback callback)
    {
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString("dropbox_auth", "https://www.dropbox.com") + "/oauth2/authorize?";
        url += "redirect_uri=https%3A%2F%2Fauth.example%2Fdropbox&";
        url += "response_type=token&";
        url += "force_reapprove=true&";
        url += "client_id=" + "YOUR_DROPBOX_CLIENT_ID";

        // The WebView reports itself as a text editor so the login fields inside the dialog can
        // receive keyboard input.
        WebView wv = new WebView(context)
        {
            @Override
            public boolean onCheckIsTextEditor()
            {
                return true;
            }
        };

        wv.setFocusable(true);
        wv.getSettings().setAppCacheEnabled(true);
        wv.getSettings().setJavaScriptEnabled(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(wv);

        // Only a user cancel reaches this listener; the dismiss() after a successful redirect does
        // not call onCancel.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                if(callback != null) {callback.onCancel(); }
    }
        });

        // The dialog is shown before the client is attached; it is final because the client must
        // dismiss it once the redirect arrives.
        final AlertDialog dialog = builder.show();

        wv.setWebViewClient(new WebViewClient()
        {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
            {
                super.onReceivedHttpError(view, request, errorResponse);

                // Only failures of the page itself are reported, with an empty message; failed
                // sub-resources such as images are ignored.
                if(callback != null && request.isForMainFrame()) {callback.onError(errorResponse.getStatusCode(), ""); }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                if (url.startsWith("https://auth.example/dropbox"))
                {
                    // The token comes back in the fragment; turn it into a query so Uri can read it
                    Uri u = Uri.parse(url.replace("/dropbox#", "/dropbox?"));
                    String token = u.getQueryParameter("access_token");
                    String uid = u.getQueryParameter("uid");

                    // The order is dismiss, then onLoading(true), then the asynchronous getAccount
                    // call. Returning true stops the WebView from loading the redirect target.
                    dialog.dismiss();
                    if(callback != null) {callback.onLoading(true); }

                    final Cloud.Account account = new Cloud.Account();
                    account.provider = "dropbox";
                    account.accessToken = token;

                    getAccount(context, account, callback);
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        wv.loadUrl(url);
    }

    /**
     * Returns every entry of the folder at root, with all folders ahead of all files. Each group
     * keeps the order the server sent. Any page whose body has "error" throws with its
     * error_summary, and entries already collected are discarded.
     */
    public static ArrayList<Library.Media> browse(final Context context, final Cloud.Account ca, String root) throws Exception
    {
        final ArrayList<Library.Media> dirs = new ArrayList<>();
        ArrayList<Library.Media> files = new ArrayList<>();
        JsonObject body = new JsonObject();
        JsonObject element;

        body.addProperty("path", root);
        body.addProperty("include_media_info", true);

        element = Ion.with(context)
                .load("POST", api(context) + "/2/files/list_folder")
                .addHeader("Authorization", "Bearer " + ca.accessToken)
                .addHeader("Content-Type", "application/json")
                .setJsonObjectBody(body)
                .asJsonObject()
                .get();

        if(element.has("error"))
        {
            throw new Exception(element.get("error_summary").getAsString());
        }

        buildFiles(context, ca, element.get("entries").getAsJsonArray(), dirs, files);

        // Follows the cursor through list_folder/continue until has_more is false or missing, so
        // large folders are read in full.
        while (element.has("has_more") && element.get("has_more").getAsBoolean())
        {
            body = new JsonObject();
            body.addProperty("cursor", element.get("cursor").getAsString());

            element = Ion.with(context)
                    .load("POST", api(context) + "/2/files/list_folder/continue")
                    .addHeader("Authorization", "Bearer " + ca.accessToken)
                    .addHeader("Content-Type", "application/json")
                    .setJsonObjectBody(body)
                    .asJsonObject()
                    .get();

            if(element.has("error"))
            {
                throw new Exception(element.get("error_summary").getAsString());
            }

            buildFiles(context, ca, element.get("entries").getAsJsonArray(), dirs, files);
        }

        // The dirs list doubles as the result, with files appended after the folders.
        dirs.addAll(files);

        return dirs;
    }

    /**
     * Appends each entry to dirs or files. The same jo is reused for every file; addProperty
     * replaces its three keys each time, so no values carry over between files.
     */
    private static void buildFiles(Context context, final Cloud.Account ca, JsonArray array, ArrayList<Library.Media> dirs, ArrayList<Library.Media> files)
    {
        Library.Media media;
        JsonObject jo;
        // Parses Dropbox's UTC timestamps. If an entry fails to parse, the error is printed and
        // media.date keeps its default.
        DateFormat dformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dformat.setTimeZone(TimeZone.getTimeZone("UTC"));

        jo = new JsonObject();

        for(int i = 0; i < array.size(); i++)
        {
            JsonObject e = array.get(i).getAsJsonObject();

            media = new Library.Media();
            media.title = e.get("name").getAsString();
            media.subtitle = e.get("path_display").getAsString();
            media.tag = e.get("id").getAsString();
            // Only the tag "folder" counts as a directory; any other tag is handled as a file.
            media.dir = e.get(".tag").getAsString().equals("folder");
            if(e.get("client_modified") != null)
            {
                try {media.date = dformat.parse(e.get("client_modified").getAsString()).getTime();}
                catch (ParseException err) {err.printStackTrace();}
            }

            if(!media.dir)
            {
                if(e.has("size"))
                {
                    media.size = e.get("size").getAsLong();
                }

                String ext = MimeTypeMap.getFileExtensionFromUrl("file://" + media.subtitle.replace(" ", "_"));
                media.mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

                try
                {
                    // Both the bearer token and the JSON argument are URL-encoded into the query
                    // string. This lets the thumbnail and download links work as plain URLs,
                    // without headers.
                    String authorization = URLEncoder.encode("Bearer " + ca.accessToken, "UTF-8");

                    // media.tag still holds the Dropbox id here, so the thumbnail and download
                    // arguments must be built before the tag is rewritten below.
                    jo.addProperty("path", media.tag.toString());
                    jo.addProperty("format", "png");
                    jo.addProperty("size", "w128h128");
                    media.pictureArt = content(context) + "/2/files/get_thumbnail?authorization=" + authorization + "&arg=" + URLEncoder.encode(jo.toString(), "UTF-8");

                    media.location = content(context) + "/2/files/download?authorization=" + authorization + "&arg=" + URLEncoder.encode("{\"path\": \"" + media.tag.toString() + "\"}", "UTF-8");
                    media.tag = "cloud://dropbox/" + ca.idToken + media.subtitle;
                }
                catch (UnsupportedEncodingException err) {err.printStackTrace();}
                if(media.mimetype == null) {media.mimetype = "*/*";}

                if(media.mimetype.startsWith("audio") || media.mimetype.startsWith("video")) {media.icon = R.drawable.ic_play_arrow_white_24dp;}
                else if(media.mimetype.startsWith("image")) {media.icon = R.drawable.ic_photo_camera_white_24dp;}
                else {media.icon = R.drawable.ic_insert_drive_file_white_24dp;}

                files.add(media);
            }
            else
            {
                // Folders get the same cloud URI for tag and location, built from the account id
                // and display path.
                media.tag = media.location = "cloud://dropbox/" + ca.idToken + media.subtitle;
                media.icon = R.drawable.ic_folder_open_white_24dp;
                dirs.add(media);
            }
        }
    }

    /**
     * Asynchronous; the callback gets either onError with code 4046 and the exception message or error summary, or
     * onSuccess with the filled account.
     */
    public static void getAccount(Context context, final Cloud.Account account, final Cloud.AddCallback callback)
    {
        Ion
                .with(context)
                .load("POST", api(context) + "/2/users/get_current_account")
                .addHeader("Authorization", "Bearer " + account.accessToken)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>()
                {
                    @Override
                    public void onCompleted(Exception e, JsonObject result)
                    {
                        if(e != null)
                        {
                            if(callback != null) {callback.onError(4046, e.getMessage());}
                        }
                        else if(result == null || !result.has("account_id"))
                        {
                            if(callback != null) {callback.onError(4046, result != null && result.has("error_summary") ? result.get("error_summary").getAsString() : "");}
                        }
                        else
                        {
                            // The presence of account_id is the sole success test. The display
                            // name is stored in refreshToken, and the profile photo is optional.
                            account.idToken = result.get("account_id").getAsString();
                            account.email = result.get("email").getAsString();
                            account.refreshToken = result.get("name").getAsJsonObject().get("display_name").getAsString();
                            if(result.has("profile_photo_url"))
                            {
                                account.pictureArt = result.get("profile_photo_url").getAsString();
                            }

                            // produceMedia runs before onSuccess, so the callback receives the
                            // account already prepared.
                            account.produceMedia();

                            if(callback != null) {callback.onSuccess(account); }
                        }
                    }
                });
    }

    /**
     * Deletes the entry at root and blocks until the server answers. It returns normally only when
     * a response arrives without an "error" key; a null response or an error body throws.
     */
    public static void trash(Context context, final Cloud.Account account, String root) throws Exception
    {
        JsonObject body;
        JsonObject element;

        body = new JsonObject();
        body.addProperty("path", root);

        element = Ion.with(context)
                .load("POST", api(context) + "/2/files/delete")
                .addHeader("Authorization", "Bearer " + account.accessToken)
                .addHeader("Content-Type", "application/json")
                .setJsonObjectBody(body)
                .asJsonObject()
                .get();

        if(element == null)
        {
            throw new Exception("Process failed");
        }
        if(element.has("error"))
        {
            throw new Exception(element.get("error_summary").getAsString());
        }
    }
}
