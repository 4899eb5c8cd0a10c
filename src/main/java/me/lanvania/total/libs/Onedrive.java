/*
 * Signs in to OneDrive, lists folders and deletes items, each request carrying the account's
 * access token as a Bearer header. Add hands the authorize URL and the Live "/me" record to
 * GDrive.signIn, and this file's reader fills the account from that record. browse walks a
 * folder's pages and builds each item's tag from the account's idToken and the item path, so
 * sign-in has to run before browsing. browse and trash block until the answer, so they belong off
 * the main thread.
 */
package me.lanvania.total.libs;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import me.lanvania.total.data.Cloud;
import me.lanvania.total.data.source.Library;
import me.lanvania.total.helper.Util;
import me.lanvania.total.pro.R;

/**
 * OneDrive through its REST API (v1.0) and the Live API for the account. The hosts are the
 * settings "onedrive_auth", "onedrive_api" and "onedrive_live" with Microsoft's as defaults. Paths
 * are API paths such as "/drive/root/children" or "/drive/items/{id}/children"; sign-in is the
 * implicit grant, as in Dropbox.Add.
 */
public class Onedrive {

    private static String api(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("onedrive_api", "https://api.onedrive.com/v1.0");
    }

    public static String live(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("onedrive_live", "https://apis.live.net/v5.0");
    }

    /**
     * The client id is sent as written, and the redirect URI encoded here has to match the
     * redirect prefix passed to GDrive.signIn.
     */
    public static void Add(final Activity context, final Cloud.AddCallback callback) {
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString("onedrive_auth", "https://login.live.com/oauth20_authorize.srf") + "?";
        url += "redirect_uri=https%3A%2F%2Fauth.example%2Fonedrive&";
        url += "response_type=token&";
        url += "scope=" + Util.URLEncode("onedrive.readwrite wl.signin wl.emails") + "&";
        url += "client_id=" + "YOUR_ONEDRIVE_CLIENT_ID";

        String me = live(context) + "/me";
        GDrive.signIn(context, url, "https://auth.example/onedrive", "onedrive", me, callback, new GDrive.AccountReader() {
            @Override
            public void read(Cloud.Account account, JsonObject user) {
                // idToken is the Live user id, and browse builds each tag from it.
                account.idToken = user.get("id").getAsString();
                JsonObject emails = user.has("emails") ? user.get("emails").getAsJsonObject() : new JsonObject();
                // When there is no "emails.account" entry, the display name stands in for the
                // email.
                account.email = emails.has("account") ? emails.get("account").getAsString() : user.get("name").getAsString();
            }
        });
    }

    /**
     * Blocks until every page is fetched (following "@odata.nextLink"); folders come first, then
     * files, which play from their pre-authenticated download URL.
     */
    public static ArrayList<Library.Media> browse(Context context, Cloud.Account account, String path) throws Exception {
        ArrayList<Library.Media> dirs = new ArrayList<>();
        ArrayList<Library.Media> files = new ArrayList<>();
        SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        dformat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The first request is the host plus path. Each later page uses the full "@odata.nextLink"
        // URL exactly as the server returns it.
        String next = api(context) + path;
        while (next != null) {
            JsonObject element = Ion.with(context)
                    .load(next)
                    .addHeader("Authorization", "Bearer " + account.accessToken)
                    .asJsonObject()
                    .get();
            // An error body becomes an exception that carries the server's message. Items from
            // earlier pages are then dropped.
            if (element.has("error")) {
                throw new Exception(element.get("error").getAsJsonObject().get("message").getAsString());
            }

            JsonArray array = element.get("value").getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                JsonObject e = array.get(i).getAsJsonObject();
                // The tag and the fallback content URL both build on this item path.
                String item = "/drive/items/" + e.get("id").getAsString();
                Library.Media media = new Library.Media();
                media.title = e.get("name").getAsString();
                // Only a "folder" facet makes an entry a directory. Anything else is treated as a
                // file.
                media.dir = e.has("folder");
                media.tag = "cloud://onedrive/" + account.idToken + item;
                if (e.has("lastModifiedDateTime")) {
                    try {media.date = dformat.parse(e.get("lastModifiedDateTime").getAsString()).getTime();}
                    catch (ParseException err) {err.printStackTrace();}
                }
                if (media.dir) {
                    media.location = media.tag + "/children";
                    media.icon = R.drawable.ic_folder_open_white_24dp;
                    dirs.add(media);
                } else {
                    if (e.has("size")) media.size = e.get("size").getAsLong();
                    if (e.has("file") && e.get("file").getAsJsonObject().has("mimeType")) {
                        media.mimetype = e.get("file").getAsJsonObject().get("mimeType").getAsString();
                    }
                    // The pre-authenticated download URL is used when the server supplies it.
                    // Otherwise the token goes into the query so the file plays without request
                    // headers.
                    media.location = e.has("@content.downloadUrl") ? e.get("@content.downloadUrl").getAsString()
                            : api(context) + item + "/content?access_token=" + Util.URLEncode(account.accessToken);
                    media.icon = GDrive.icon(media.mimetype);
                    files.add(media);
                }
            }
            next = element.has("@odata.nextLink") ? element.get("@odata.nextLink").getAsString() : null;
        }

        // The folders list has the files appended to it, so folders come first and each group
        // keeps server order.
        dirs.addAll(files);
        return dirs;
    }

    /**
     * Deletes the item at path (e.g. "/drive/items/{id}"); blocks until the answer.
     */
    public static void trash(Context context, Cloud.Account account, String path) throws Exception {
        Response<String> response = Ion.with(context)
                .load("DELETE", api(context) + path)
                .addHeader("Authorization", "Bearer " + account.accessToken)
                .asString()
                .withResponse()
                .get();
        // Transport failures are rethrown as they come.
        if (response.getException() != null) {
            throw response.getException();
        }
        // Any HTTP status of 300 or above counts as a failure: a 204 returns normally, while a 404
        // throws "Process failed: 404".
        if (response.getHeaders().code() >= 300) {
            throw new Exception("Process failed: " + response.getHeaders().code());
        }
    }
}
