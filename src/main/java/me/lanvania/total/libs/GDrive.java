package me.lanvania.total.libs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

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
 * Google Drive through its REST API (v3). The hosts are the settings "gdrive_auth" and "gdrive_api"
 * with Google's as defaults. Sign-in is the implicit grant in a WebView, as in Dropbox.Add: the
 * token comes back in the redirect URL's fragment.
 */
public class GDrive {
    private static final String FOLDER = "application/vnd.google-apps.folder";

    static String api(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("gdrive_api", "https://www.googleapis.com");
    }

    public static void Add(final Activity context, final Cloud.AddCallback callback) {
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString("gdrive_auth", "https://accounts.google.com/o/oauth2/v2/auth") + "?";
        url += "redirect_uri=https%3A%2F%2Fauth.example%2Fgdrive&";
        url += "response_type=token&";
        url += "scope=" + Util.URLEncode("https://www.googleapis.com/auth/drive email") + "&";
        url += "client_id=" + "YOUR_GDRIVE_CLIENT_ID";

        signIn(context, url, "https://auth.example/gdrive", "gdrive", api(context) + "/drive/v3/about?fields=user", callback, new AccountReader() {
            @Override
            public void read(Cloud.Account account, JsonObject result) {
                JsonObject user = result.get("user").getAsJsonObject();
                account.email = user.get("emailAddress").getAsString();
                account.idToken = user.get("permissionId").getAsString();
                if (user.has("photoLink")) account.pictureArt = user.get("photoLink").getAsString();
            }
        });
    }

    /**
     * The absolute expiry time in ms of a token that lives expiresIn seconds, or "" when unknown.
     */
    private static String expires(String expiresIn) {
        return expiresIn == null ? "" : String.valueOf(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
    }

    /**
     * Fills the account's name, id and picture from the provider's user record.
     */
    interface AccountReader {
        void read(Cloud.Account account, JsonObject user);
    }

    /**
     * Shows the provider's authorize page in a dialog. When it redirects to redirect, the dialog
     * closes, onLoading(true) is reported, and an account of provider is made from the token in the
     * redirect URL's fragment. The user record at userUrl (asked with the token) fills it, and
     * onSuccess hands it on; a failed request reports onError(4046, message). Backing out reports
     * onCancel. Used by Onedrive too.
     */
    static void signIn(final Activity context, String url, final String redirect, final String provider, final String userUrl,
                       final Cloud.AddCallback callback, final AccountReader reader) {
        // Reporting a text editor lets the soft keyboard open for the login form.
        WebView wv = new WebView(context) {
            @Override
            public boolean onCheckIsTextEditor() {
                return true;
            }
        };
        wv.setFocusable(true);
        wv.getSettings().setJavaScriptEnabled(true);

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(wv)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (callback != null) callback.onCancel();
                    }
                })
                .show();

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(redirect)) return false;
                dialog.dismiss();
                if (callback != null) callback.onLoading(true);

                Uri u = Uri.parse(url.replaceFirst("#", url.contains("?") ? "&" : "?"));
                final Cloud.Account account = new Cloud.Account();
                account.provider = provider;
                account.accessToken = u.getQueryParameter("access_token");
                account.tokenType = u.getQueryParameter("token_type");
                account.expires = expires(u.getQueryParameter("expires_in"));
                account.refreshToken = "";

                Ion.with(context)
                        .load(userUrl)
                        .addHeader("Authorization", "Bearer " + account.accessToken)
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                if (e == null && result.has("error")) {
                                    e = new Exception(result.get("error").getAsJsonObject().get("message").getAsString());
                                }
                                if (e != null) {
                                    if (callback != null) callback.onError(4046, e.getMessage());
                                    return;
                                }
                                reader.read(account, result);
                                account.produceMedia();
                                if (callback != null) callback.onSuccess(account);
                            }
                        });
                return true;
            }
        });
        wv.loadUrl(url);
    }

    /**
     * Checks the account's access token with the token-info endpoint and keeps its expiry (and the
     * email it names); with save, the accounts are stored again afterwards. Runs in the background.
     */
    public static void validate(final Context context, final Cloud.Account account, final boolean save) {
        Ion.with(context)
                .load(api(context) + "/oauth2/v3/tokeninfo")
                .addQuery("access_token", account.accessToken)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null || result == null || !result.has("expires_in")) {
                            return;
                        }
                        account.expires = expires(result.get("expires_in").getAsString());
                        if (result.has("email")) account.email = result.get("email").getAsString();
                        account.produceMedia();
                        if (save) Cloud.save(context);
                    }
                });
    }

    /**
     * Blocks until every page of the folder is fetched; folders come first, then files.
     */
    public static ArrayList<Library.Media> browse(Context context, Cloud.Account account, String folderId) throws Exception {
        ArrayList<Library.Media> dirs = new ArrayList<>();
        ArrayList<Library.Media> files = new ArrayList<>();
        SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        dformat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String pageToken = "";
        do {
            JsonObject element = Ion.with(context)
                    .load(api(context) + "/drive/v3/files")
                    .addHeader("Authorization", "Bearer " + account.accessToken)
                    .addQuery("q", "'" + folderId + "' in parents and trashed = false")
                    .addQuery("fields", "nextPageToken,files(id,name,mimeType,size,modifiedTime,thumbnailLink)")
                    .addQuery("pageToken", pageToken)
                    .asJsonObject()
                    .get();
            if (element.has("error")) {
                throw new Exception(element.get("error").getAsJsonObject().get("message").getAsString());
            }

            JsonArray array = element.get("files").getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                JsonObject e = array.get(i).getAsJsonObject();
                String id = e.get("id").getAsString();
                Library.Media media = new Library.Media();
                media.title = e.get("name").getAsString();
                media.mimetype = e.get("mimeType").getAsString();
                media.dir = media.mimetype.equals(FOLDER);
                media.tag = "cloud://gdrive/" + account.email + "/" + id;
                if (e.has("modifiedTime")) {
                    try {media.date = dformat.parse(e.get("modifiedTime").getAsString()).getTime();}
                    catch (ParseException err) {err.printStackTrace();}
                }
                if (media.dir) {
                    media.location = media.tag.toString();
                    media.icon = R.drawable.ic_folder_open_white_24dp;
                    dirs.add(media);
                } else {
                    if (e.has("size")) media.size = e.get("size").getAsLong();
                    if (e.has("thumbnailLink")) media.pictureArt = e.get("thumbnailLink").getAsString();
                    // The token goes into the URL so the file plays without request headers.
                    media.location = api(context) + "/drive/v3/files/" + id + "?alt=media&access_token=" + Util.URLEncode(account.accessToken);
                    media.icon = icon(media.mimetype);
                    files.add(media);
                }
            }
            pageToken = element.has("nextPageToken") ? element.get("nextPageToken").getAsString() : null;
        } while (pageToken != null);

        dirs.addAll(files);
        return dirs;
    }

    static int icon(String mimetype) {
        if (mimetype.startsWith("audio") || mimetype.startsWith("video")) return R.drawable.ic_play_arrow_white_24dp;
        if (mimetype.startsWith("image")) return R.drawable.ic_photo_camera_white_24dp;
        return R.drawable.ic_insert_drive_file_white_24dp;
    }

    /**
     * Moves the file or folder to the trash; blocks until the answer.
     */
    public static void trash(Context context, Cloud.Account account, String id) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("trashed", true);
        JsonObject element = Ion.with(context)
                .load("PATCH", api(context) + "/drive/v3/files/" + id)
                .addHeader("Authorization", "Bearer " + account.accessToken)
                .setJsonObjectBody(body)
                .asJsonObject()
                .get();
        if (element == null) {
            throw new Exception("Process failed");
        }
        if (element.has("error")) {
            throw new Exception(element.get("error").getAsJsonObject().get("message").getAsString());
        }
    }
}
