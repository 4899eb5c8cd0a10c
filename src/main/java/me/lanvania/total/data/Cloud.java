package me.lanvania.total.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;

import me.lanvania.total.TotalApp;
import me.lanvania.total.data.source.Library;
import me.lanvania.total.helper.Util;
import me.lanvania.total.libs.Dropbox;
import me.lanvania.total.libs.GDrive;
import me.lanvania.total.libs.Onedrive;

@SuppressWarnings("unused")
public class Cloud {
    /**
     * Cached account list, filled lazily by getAccounts from preferences.
     */
    private static ArrayList<Account> accounts;

    public interface AddCallback {
        public void onSuccess(Account acc);

        public void onError(int code, String reason);

        public void onCancel();

        public void onLoading(boolean loading);
    }

    /**
     * Receives either an exception with null data, or null with the listing; browse decides which
     * case reports on which thread.
     */
    public interface BrowseCallback {
        public void onResult(Exception e, ArrayList<Library.Media> data);
    }

    public static class Account extends Library.Media {
        public String accessToken;
        public String expires;
        public String tokenType;
        public String refreshToken;
        public String idToken;
        public String email = "-";
        public boolean shared = true;
        public String provider = "-";

        public Account() {
        }

        /**
         * Builds an account from one line of the saved preference text, in the form serialize
         * writes.
         */
        public Account(String serialize) {
            deserialize(serialize);
        }

        /**
         * Sets only the token fields and marks the entry as a directory; provider and email stay
         * "-" and shared stays true until the caller fills them, and no title or location is set
         * here.
         */
        public Account(String _token, String _expires, String _type, String _refresh, String _id) {
            this.accessToken = _token;
            this.expires = _expires;
            this.tokenType = _type;
            this.refreshToken = _refresh;
            this.idToken = _id;
            this.dir = true;
        }

        public void deserialize(String serialize) {
            // Splits on the separator "jnck" into nine fields, in the order serialize writes them:
            // provider, email, shared flag, access token, expiry, token type, refresh token,
            // picture, id token. shared is true only for the exact text "1".
            String[] bits = serialize.split("jnck");
            this.provider = bits[0];
            this.email = bits[1];
            this.shared = bits[2].equals("1");
            this.accessToken = bits[3];
            this.expires = bits[4];
            this.tokenType = bits[5];
            this.refreshToken = bits[6];
            this.pictureArt = bits[7];
            this.idToken = bits[8];
            // Display fields are derived rather than stored, so they are rebuilt after every load.
            produceMedia();
        }

        public void produceMedia() {
            switch (provider) {
                case "gdrive":
                    this.title = email;
                    this.subtitle = "Google Drive";
                    this.location = "cloud://gdrive/" + email;
                    this.dir = true;
                    break;
                case "dropbox":
                    this.title = refreshToken;
                    this.subtitle = "Dropbox";
                    this.location = "cloud://dropbox/" + idToken;
                    this.dir = true;
                    break;
                case "onedrive":
                    this.title = email;
                    this.subtitle = "OneDrive";
                    this.location = "cloud://onedrive/" + idToken;
                    this.dir = true;
                    break;

            }
        }

        public String serialize() {
            // OneDrive's picture URL embeds the current access token, so it is rebuilt on every
            // save. The Live API host is the setting "onedrive_live".
            if (provider.equals("onedrive")) {
                pictureArt = Onedrive.live(TotalApp.i()) + "/me/picture?access_token=" + accessToken;
            }

            // Writes one line per account. No field may contain a newline or "jnck", since save
            // joins accounts with newlines and deserialize splits on "jnck".
            return provider + "jnck" + email + "jnck" + (shared ? "1" : "0") + "jnck" + accessToken + "jnck" + expires + "jnck" + tokenType + "jnck" + refreshToken + "jnck" + pictureArt + "jnck" + idToken;
        }

        @Override
        public String toString() {
            return serialize();
        }
    }

    /**
     * Adds to the cached list, announces "cloud_account_new" and then persists; an account already
     * present is added a second time.
     */
    public static void add(final Context context, Account acc) {
        getAccounts(context).add(acc);
        TotalApp.broadcastEvent("cloud_account_new");
        save(context);
    }

    public static ArrayList<Library.Media> browse(Context context, final String path) {
        ArrayList<Library.Media> list;
        if (path.equals("cloud://")) {
            list = new ArrayList<>(getAccounts(context));
        } else if (path.equals("cloud://shared")) {
            list = new ArrayList<>(getSharedAccounts(context));
        } else if (path.startsWith("cloud://gdrive")) {
            String[] _c = path.replace("cloud://gdrive/", "").split("/");
            Account acc = getGDriveAccount(context, _c[0]);
            if (acc == null) {
                list = new ArrayList<>();
            } else {
                String id = _c.length == 2 ? _c[1] : "root";
                try {
                    list = GDrive.browse(context, acc, id);
                } catch (Exception e) {
                    e.printStackTrace();
                    list = new ArrayList<>();
                }
            }
        } else if (path.startsWith("cloud://dropbox")) {
            String _p = path.replace("cloud://dropbox/", "");
            String id = _p.split("/")[0];
            Account acc = getDropboxAccount(context, id);
            if (acc == null) {
                list = new ArrayList<>();
            } else {
                String _path = _p.replace(id, "");
                try {
                    list = Dropbox.browse(context, acc, _path);
                } catch (Exception e) {
                    e.printStackTrace();
                    list = new ArrayList<>();
                }
            }
        } else if (path.startsWith("cloud://onedrive")) {
            String _p = path.replace("cloud://onedrive/", "");
            String[] _files = _p.split("/");
            String id = _files[0];
            Account acc = getOnedriveAccount(context, id);
            if (acc == null) {
                list = new ArrayList<>();
            } else {
                String _path = _files.length > 1 ? _p.substring(id.length()) : "/drive/root/children";
                try {
                    list = Onedrive.browse(context, acc, _path);
                } catch (Exception e) {
                    e.printStackTrace();
                    list = new ArrayList<>();
                }
            }
        } else {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Callback form. For the root, the shared view and a missing account, the callback runs at
     * once on the calling thread. For provider listings it runs from onPostExecute on the main
     * thread after the AsyncTask finishes. A path with no known scheme never calls back, and
     * callback may be null.
     */
    public static void browse(final Context context, final String path, final BrowseCallback callback) {
        if (path.equals("cloud://")) {
            if (callback != null) callback.onResult(null, new ArrayList<>(getAccounts(context)));
        } else if (path.equals("cloud://shared")) {
            if (callback != null)
                callback.onResult(null, new ArrayList<>(getSharedAccounts(context)));
        } else if (path.startsWith("cloud://gdrive")) {
            String[] _c = path.replace("cloud://gdrive/", "").split("/");
            final String name = _c[0];
            final Account acc = getGDriveAccount(context, name);
            if (acc == null) {
                if (callback != null)
                    callback.onResult(new Exception("Cloud account not found: " + name), null);
            } else {
                final String id = _c.length == 2 ? _c[1] : "root";
                // The raw AsyncTask returns either the list or the caught exception as one Object,
                // and onPostExecute tells them apart with instanceof.
                AsyncTask task = new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        Object result;
                        try {
                            result = GDrive.browse(context, acc, id);
                        } catch (Exception e) {
                            result = e;
                            e.printStackTrace();
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        if (result instanceof Exception) {
                            if (callback != null) callback.onResult(((Exception) result), null);
                        } else {
                            if (callback != null)
                                callback.onResult(null, ((ArrayList<Library.Media>) result));
                        }
                    }
                };

                task.execute();
            }
        } else if (path.startsWith("cloud://dropbox")) {
            String _p = path.replace("cloud://dropbox/", "");
            String id = _p.split("/")[0];
            final Account acc = getDropboxAccount(context, id);
            if (acc == null) {
                if (callback != null)
                    callback.onResult(new Exception("Cloud account not found: " + id), null);
            } else {
                final String _path = _p.replace(id, "");
                AsyncTask task = new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        Object result;
                        try {
                            result = Dropbox.browse(context, acc, _path);
                        } catch (Exception e) {
                            result = e;
                            e.printStackTrace();
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        if (result instanceof Exception) {
                            if (callback != null) callback.onResult(((Exception) result), null);
                        } else {
                            if (callback != null)
                                callback.onResult(null, ((ArrayList<Library.Media>) result));
                        }
                    }
                };

                task.execute();
            }
        } else if (path.startsWith("cloud://onedrive")) {
            String _p = path.replace("cloud://onedrive/", "");
            String[] _files = _p.split("/");
            String id = _files[0];
            final Account acc = getOnedriveAccount(context, id);
            if (acc == null) {
                if (callback != null)
                    callback.onResult(new Exception("Cloud account not found: " + id), null);
            } else {
                final String _path = _files.length > 1 ? _p.substring(id.length()) : "/drive/root/children";
                AsyncTask task = new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        Object result;
                        try {
                            result = Onedrive.browse(context, acc, _path);
                        } catch (Exception e) {
                            result = e;
                            e.printStackTrace();
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        if (result instanceof Exception) {
                            if (callback != null) callback.onResult(((Exception) result), null);
                        } else {
                            if (callback != null)
                                callback.onResult(null, ((ArrayList<Library.Media>) result));
                        }
                    }
                };

                task.execute();
            }
        }
    }

    /**
     * Loads once per process. Later calls return the same list object, so a caller that changes it
     * changes the cache. Empty preference text splits into one empty line, which the length check
     * skips.
     */
    public static ArrayList<Account> getAccounts(Context context) {
        if (Cloud.accounts != null) {
            return Cloud.accounts;
        } else {
            Cloud.accounts = new ArrayList<>();
            String[] bits = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("cloud_acc", "").split("\n");
            for (String bit : bits) {
                if (bit.length() > 0) {
                    Account acc = new Account(bit);
                    // A Google Drive account saved without a refresh token is passed to
                    // GDrive.validate with false before it is listed.
                    if (acc.provider.equals("gdrive") && TextUtils.isEmpty(acc.refreshToken)) {
                        GDrive.validate(context, acc, false);
                    }
                    Cloud.accounts.add(acc);
                }
            }

            return Cloud.accounts;
        }
    }

    /**
     * Returns the first Dropbox account whose idToken equals id, or null.
     */
    public static Account getDropboxAccount(Context context, String id) {
        ArrayList<Account> accounts = getAccounts(context);
        for (Account acc : accounts) {
            if (acc.provider.equals("dropbox") && acc.idToken.equals(id)) {
                return acc;
            }
        }

        return null;
    }

    /**
     * Google Drive accounts are matched by email, the same key their location uses.
     */
    public static Account getGDriveAccount(Context context, String name) {
        ArrayList<Account> accounts = getAccounts(context);
        for (Account acc : accounts) {
            if (acc.provider.equals("gdrive") && acc.email.equals(name)) {
                return acc;
            }
        }

        return null;
    }

    public static Account getOnedriveAccount(Context context, String id) {
        ArrayList<Account> accounts = getAccounts(context);
        for (Account acc : accounts) {
            if (acc.provider.equals("onedrive") && acc.idToken.equals(id)) {
                return acc;
            }
        }

        return null;
    }

    /**
     * Filters into a new list, but the accounts in it are the same objects as in the cache, so
     * changing them changes the cache.
     */
    public static ArrayList<Account> getSharedAccounts(Context context) {
        ArrayList<Account> accounts = getAccounts(context);

        ArrayList<Account> shared = new ArrayList<>();
        for (Account acc : accounts) {
            if (acc.shared) {
                shared.add(acc);
            }
        }

        return shared;
    }

    /**
     * Removes the first entry equal to acc, announces "cloud_account_remove" and persists, even
     * when nothing was removed.
     */
    public static void remove(Context context, Account acc) {
        getAccounts(context).remove(acc);
        TotalApp.broadcastEvent("cloud_account_remove");
        save(context);
    }

    /**
     * apply writes in the background; the cache already holds the change, so readers in this
     * process see it at once.
     */
    public static void save(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String serialize = Util.join(getAccounts(context), "\n");

        sp.edit().putString("cloud_acc", serialize).apply();
    }

    /**
     * Changes the flag on the given object, so the saved list only reflects it if acc is one of
     * the cached accounts.
     */
    public static void shared(Context context, Account acc, Boolean shared) {
        acc.shared = shared;
        save(context);
    }

    /**
     * Runs synchronously and throws instead of returning a status. The cloud root, the shared
     * view, a Google Drive or OneDrive root and an unknown account are all refused with an
     * exception. A path with no known scheme does nothing.
     */
    public static void trash(final Context context, final String path) throws Exception {
        if (path.equals("cloud://")) {
            throw new Exception("Error path");
        } else if (path.equals("cloud://shared")) {
            throw new Exception("Error path");
        } else if (path.startsWith("cloud://gdrive")) {
            String[] _c = path.replace("cloud://gdrive/", "").split("/");
            String name = _c[0];
            Account acc = getGDriveAccount(context, name);
            if (acc == null) {
                throw new Exception("Account not found");
            } else {
                String id = _c.length == 2 ? _c[1] : "root";
                // The parse matches browse, so a path that names only the account resolves to
                // "root" and is refused here.
                if (id.equals("root")) {
                    throw new Exception("Error path");
                } else {
                    GDrive.trash(context, acc, id);
                }
            }
        } else if (path.startsWith("cloud://dropbox")) {
            String _p = path.replace("cloud://dropbox/", "");
            String id = _p.split("/")[0];
            Account acc = getDropboxAccount(context, id);
            if (acc == null) {
                throw new Exception("Account not found");
            } else {
                String _path = _p.replace(id, "");
                Dropbox.trash(context, acc, _path);
            }
        } else if (path.startsWith("cloud://onedrive")) {
            String _p = path.replace("cloud://onedrive/", "");
            String[] _files = _p.split("/");
            String id = _files[0];
            Account acc = getOnedriveAccount(context, id);
            if (acc == null) {
                throw new Exception("Account not found");
            } else {
                String _path = _files.length > 1 ? _p.substring(id.length()) : "/drive/root/children";
                // The default path, used when only the account is named, stands for the drive root
                // and is refused.
                if (_path.equals("/drive/root/children")) {
                    throw new Exception("Error path");
                } else {
                    Onedrive.trash(context, acc, _path);
                }
            }
        }
    }
}
