// Stands for Google Drive, Dropbox and OneDrive (their sign-in pages and the file-API calls the app makes), which
// can't be had here: one HTTP server on 127.0.0.1 over a folder made for the try, where <root>/gdrive, <root>/dropbox
// and <root>/onedrive are each service's drive and <root>/photo.png (if any) is the user's picture. Sign-in grants
// at once and redirects with a new token in the fragment, as the implicit grant does; the API calls answer in each
// service's shapes: list a folder (paged: pageSize items a page), account info, download, thumbnail, delete/trash.
// The app's settings point at it: dropbox_auth/_api/_content = url()+"/dropbox", gdrive_auth = url()+
// "/gdrive/oauth2/authorize", gdrive_api = url()+"/gdrive", onedrive_auth = url()+"/onedrive/oauth2/authorize",
// onedrive_api = url()+"/onedrive/v1.0", onedrive_live = url()+"/onedrive/v5.0".
package clouddrive;

import android.webkit.MimeTypeMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class CloudDriveServer {
    private static final String FOLDER = "application/vnd.google-apps.folder";
    private final HttpServer server;
    private final File root;
    private final String user;
    /** token -> expiry (ms); a token is "<service>.<uuid>" and holds for its service only. */
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Set<File> trashed = new HashSet<>();
    public int pageSize = 100;

    public CloudDriveServer(File root, String user) throws IOException {
        this.root = root;
        this.user = user;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8), "text/plain");
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getRawPath().split("/", 3);
        String service = parts.length > 1 ? parts[1] : "";
        String path = parts.length > 2 ? "/" + parts[2] : "/";
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        if (path.equals("/oauth2/authorize")) {
            signIn(ex, service, query);
            return;
        }
        if (service.equals("gdrive") && path.startsWith("/thumbnail/")) {
            thumbnail(ex, service, file(service, path.substring(11)), 220);
            return;
        }
        String token = query.get("access_token");
        String authorization = query.containsKey("authorization") ? query.get("authorization") : ex.getRequestHeaders().getFirst("Authorization");
        if (token == null && authorization != null) token = authorization.replaceFirst("^Bearer ", "");
        Long expiry = token == null ? null : tokens.get(token);
        if (expiry == null || expiry < System.currentTimeMillis() || !token.startsWith(service + ".")) {
            error(ex, service, 401, "invalid_access_token", "Invalid or expired access token");
            return;
        }
        switch (service) {
            case "dropbox":
                dropbox(ex, path, query, token);
                break;
            case "gdrive":
                gdrive(ex, path, query, token, expiry);
                break;
            case "onedrive":
                onedrive(ex, path, query, token);
                break;
            default:
                error(ex, service, 404, "not_found", "No such service");
        }
    }

    /** The authorize page: grants at once, redirecting to redirect_uri with the token in the fragment. */
    private void signIn(HttpExchange ex, String service, Map<String, String> query) throws IOException {
        String redirect = query.get("redirect_uri");
        if (redirect == null || !"token".equals(query.get("response_type"))) {
            send(ex, 400, "redirect_uri and response_type=token are needed".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        String token = service + "." + UUID.randomUUID();
        tokens.put(token, System.currentTimeMillis() + 3600 * 1000L);
        ex.getResponseHeaders().set("Location", redirect + "#access_token=" + token + "&token_type=bearer&expires_in=3600&uid=" + user);
        send(ex, 302, new byte[0], "text/html");
    }

    // ---- Dropbox (API v2): paths are "" for the root or "/a/b"; ids are "id:<code>"

    private void dropbox(HttpExchange ex, String path, Map<String, String> query, String token) throws IOException {
        JsonObject arg = query.containsKey("arg") ? new JsonParser().parse(query.get("arg")).getAsJsonObject()
                : ex.getRequestMethod().equals("POST") && path.startsWith("/2/files") ? body(ex) : new JsonObject();
        switch (path) {
            case "/2/users/get_current_account": {
                JsonObject account = new JsonObject();
                account.addProperty("account_id", "dbid:" + user);
                JsonObject name = new JsonObject();
                name.addProperty("display_name", user);
                account.add("name", name);
                account.addProperty("email", email());
                if (photo().exists()) account.addProperty("profile_photo_url", url() + "/dropbox/photo?authorization=Bearer%20" + token);
                json(ex, 200, account);
                return;
            }
            case "/photo":
                file(ex, photo());
                return;
            case "/2/files/list_folder/continue": {
                String[] cursor = new String(Base64.getUrlDecoder().decode(arg.get("cursor").getAsString()), StandardCharsets.UTF_8).split("\n", 2);
                dropboxList(ex, cursor[1], Integer.parseInt(cursor[0]));
                return;
            }
            case "/2/files/list_folder":
                dropboxList(ex, arg.get("path").getAsString(), 0);
                return;
        }
        File file = dropboxFile(arg.has("path") ? arg.get("path").getAsString() : "");
        if (!file.exists() || file.equals(drive("dropbox"))) {
            error(ex, "dropbox", 409, "path/not_found", "not found");
        } else if (path.equals("/2/files/download")) {
            file(ex, file);
        } else if (path.equals("/2/files/get_thumbnail")) {
            // Dropbox accepts only its fixed size names and returns JPEG unless a format is asked
            // for. Here any "wNhM" is accepted, N alone bounds both sides, the format argument is
            // ignored and the reply is always PNG. So "w640h480" fits the image within 640x640.
            Matcher size = Pattern.compile("w(\\d+)h(\\d+)").matcher(arg.has("size") ? arg.get("size").getAsString() : "w64h64");
            thumbnail(ex, "dropbox", file, size.find() ? Integer.parseInt(size.group(1)) : 64);
        } else if (path.equals("/2/files/delete")) {
            JsonObject entry = dropboxEntry(file);
            delete(file);
            json(ex, 200, entry);
        } else {
            error(ex, "dropbox", 404, "not_found", "Unknown API function");
        }
    }

    private File dropboxFile(String path) {
        return path.startsWith("id:") ? file("dropbox", path.substring(3)) : new File(drive("dropbox"), path);
    }

    private void dropboxList(HttpExchange ex, String path, int from) throws IOException {
        File dir = dropboxFile(path);
        if (!dir.isDirectory()) {
            error(ex, "dropbox", 409, "path/not_found", "not found");
            return;
        }
        List<File> children = children(dir);
        JsonArray entries = new JsonArray();
        for (int i = from; i < Math.min(from + pageSize, children.size()); i++) entries.add(dropboxEntry(children.get(i)));
        JsonObject result = new JsonObject();
        result.add("entries", entries);
        // Dropbox clients are expected to treat a cursor as opaque. Here it is the next offset and
        // the path, joined by a newline and Base64-encoded. With pageSize 100, the first page of
        // "/a" yields a cursor for "100\n/a", and list_folder/continue resumes from there.
        result.addProperty("cursor", Base64.getUrlEncoder().encodeToString(((from + pageSize) + "\n" + path).getBytes(StandardCharsets.UTF_8)));
        result.addProperty("has_more", from + pageSize < children.size());
        json(ex, 200, result);
    }

    private JsonObject dropboxEntry(File file) {
        JsonObject e = new JsonObject();
        e.addProperty(".tag", file.isDirectory() ? "folder" : "file");
        e.addProperty("name", file.getName());
        e.addProperty("path_display", "/" + relative("dropbox", file));
        e.addProperty("id", "id:" + id("dropbox", file));
        if (file.isFile()) {
            e.addProperty("client_modified", date(file.lastModified(), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
            e.addProperty("size", file.length());
        }
        return e;
    }

    // ---- Google Drive (API v3): ids; "root" is the drive; trashed files stay on disk out of the listings

    private void gdrive(HttpExchange ex, String path, Map<String, String> query, String token, long expiry) throws IOException {
        if (path.equals("/drive/v3/about")) {
            JsonObject user = new JsonObject();
            user.addProperty("emailAddress", email());
            user.addProperty("permissionId", userId());
            if (photo().exists()) user.addProperty("photoLink", url() + "/gdrive/photo?access_token=" + token);
            JsonObject about = new JsonObject();
            about.add("user", user);
            json(ex, 200, about);
        } else if (path.equals("/photo")) {
            file(ex, photo());
        } else if (path.equals("/oauth2/v3/tokeninfo")) {
            JsonObject info = new JsonObject();
            info.addProperty("expires_in", String.valueOf((expiry - System.currentTimeMillis()) / 1000));
            info.addProperty("email", email());
            json(ex, 200, info);
        } else if (path.equals("/drive/v3/files")) {
            // Only the "'<id>' in parents" term of q is read, plus the "trashed = false" check
            // below. Drive would also filter by every other term, such as mimeType or name
            // conditions, but this ignores them.
            Matcher parent = Pattern.compile("'([^']*)' in parents").matcher(query.getOrDefault("q", ""));
            String parentId = parent.find() ? parent.group(1) : "root";
            File dir = file("gdrive", parentId);
            if (!dir.isDirectory() || trashed.contains(dir)) {
                error(ex, "gdrive", 404, "notFound", "File not found: " + parentId + ".");
                return;
            }
            List<File> children = children(dir);
            if (query.getOrDefault("q", "").contains("trashed = false")) children.removeAll(trashed);
            // The request's pageSize is ignored and the server's pageSize field sets the page
            // length, whereas Drive honours the client's pageSize.
            int from = query.getOrDefault("pageToken", "").isEmpty() ? 0 : Integer.parseInt(query.get("pageToken"));
            JsonArray files = new JsonArray();
            for (int i = from; i < Math.min(from + pageSize, children.size()); i++) {
                File file = children.get(i);
                // Drive v3 returns only a few default fields unless the request names them in
                // fields. Here fields is ignored, and every entry always carries these properties,
                // with size only on files and thumbnailLink only on images.
                JsonObject f = new JsonObject();
                f.addProperty("id", id("gdrive", file));
                f.addProperty("name", file.getName());
                f.addProperty("mimeType", file.isDirectory() ? FOLDER : mimetype(file));
                f.addProperty("modifiedTime", date(file.lastModified(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
                if (file.isFile()) f.addProperty("size", String.valueOf(file.length()));
                if (mimetype(file).startsWith("image/")) f.addProperty("thumbnailLink", url() + "/gdrive/thumbnail/" + id("gdrive", file));
                files.add(f);
            }
            JsonObject result = new JsonObject();
            if (from + pageSize < children.size()) result.addProperty("nextPageToken", String.valueOf(from + pageSize));
            result.add("files", files);
            json(ex, 200, result);
        } else if (path.startsWith("/drive/v3/files/")) {
            File file = file("gdrive", path.substring(16));
            // Drive's files.get still returns a trashed file, marked trashed, but here a trashed
            // file answers 404. This also means it cannot be patched again.
            if (!file.exists() || trashed.contains(file)) {
                error(ex, "gdrive", 404, "notFound", "File not found: " + path.substring(16) + ".");
            } else if (ex.getRequestMethod().equals("PATCH")) {
                // Only trashed:true has an effect; trashed:false never removes a file from the
                // set, while Drive would restore it.
                if (body(ex).get("trashed").getAsBoolean()) trashed.add(file);
                JsonObject f = new JsonObject();
                f.addProperty("id", path.substring(16));
                f.addProperty("name", file.getName());
                f.addProperty("trashed", trashed.contains(file));
                json(ex, 200, f);
            } else if ("media".equals(query.get("alt"))) {
                file(ex, file);
            } else {
                // Drive answers a get without alt=media with the file's metadata; here that
                // request gets a 400.
                error(ex, "gdrive", 400, "badRequest", "Only alt=media is served");
            }
        } else {
            error(ex, "gdrive", 404, "notFound", "Not Found");
        }
    }

    // ---- OneDrive (API v1.0 under /v1.0, Live API v5.0 under /v5.0): items by id, "root" is the drive

    private void onedrive(HttpExchange ex, String path, Map<String, String> query, String token) throws IOException {
        if (path.equals("/v5.0/me")) {
            JsonObject me = new JsonObject();
            me.addProperty("id", userId());
            me.addProperty("name", user);
            JsonObject emails = new JsonObject();
            emails.addProperty("account", email());
            me.add("emails", emails);
            json(ex, 200, me);
            return;
        }
        if (path.equals("/v5.0/me/picture")) {
            file(ex, photo());
            return;
        }
        Matcher item = Pattern.compile("/v1\\.0/drive/(root|items/([^/]+))(/children|/content)?").matcher(path);
        File file = !item.matches() ? null : item.group(2) == null ? drive("onedrive") : file("onedrive", item.group(2));
        if (file == null || !file.exists()) {
            error(ex, "onedrive", 404, "itemNotFound", "Item does not exist");
        } else if ("/content".equals(item.group(3))) {
            file(ex, file);
        } else if ("/children".equals(item.group(3))) {
            List<File> children = children(file);
            // OneDrive's $skiptoken is opaque, but here it is a plain offset. The @odata.nextLink
            // built below carries it on, with the same $top.
            int from = Integer.parseInt(query.getOrDefault("$skiptoken", "0"));
            int top = Integer.parseInt(query.getOrDefault("$top", String.valueOf(pageSize)));
            JsonArray value = new JsonArray();
            for (int i = from; i < Math.min(from + top, children.size()); i++) {
                File child = children.get(i);
                JsonObject e = new JsonObject();
                e.addProperty("id", id("onedrive", child));
                e.addProperty("name", child.getName());
                // OneDrive reports a folder's size as the total of its contents; here every folder
                // shows 0.
                e.addProperty("size", child.isDirectory() ? 0 : child.length());
                e.addProperty("lastModifiedDateTime", date(child.lastModified(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
                JsonObject facet = new JsonObject();
                if (child.isDirectory()) {
                    e.add("folder", facet);
                } else {
                    facet.addProperty("mimeType", mimetype(child));
                    e.add("file", facet);
                    e.addProperty("@content.downloadUrl", url() + "/onedrive/v1.0/drive/items/" + id("onedrive", child) + "/content?access_token=" + token);
                }
                value.add(e);
            }
            JsonObject result = new JsonObject();
            result.add("value", value);
            if (from + top < children.size()) result.addProperty("@odata.nextLink", url() + "/onedrive" + path + "?$top=" + top + "&$skiptoken=" + (from + top));
            json(ex, 200, result);
        } else if (ex.getRequestMethod().equals("DELETE") && item.group(2) != null) {
            // OneDrive moves a deleted item to its recycle bin, but here the file or folder is
            // removed from disk at once, with everything under it.
            delete(file);
            send(ex, 204, new byte[0], "text/plain");
        } else {
            error(ex, "onedrive", 400, "invalidRequest", "Not served");
        }
    }

    // ---- the folder

    private File drive(String service) {
        return new File(root, service);
    }

    private File photo() {
        return new File(root, "photo.png");
    }

    private String userId() {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(user.getBytes(StandardCharsets.UTF_8));
    }

    private String email() {
        return user + "@example.com";
    }

    private String relative(String service, File file) {
        return drive(service).toURI().relativize(file.toURI()).getPath().replaceFirst("/$", "");
    }

    private String id(String service, File file) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(relative(service, file).getBytes(StandardCharsets.UTF_8));
    }

    /** The file of an id ("root" is the drive itself). */
    private File file(String service, String id) {
        if (id.equals("root")) return drive(service);
        return new File(drive(service), new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8));
    }

    /** A folder's entries in name order, without hidden files. */
    private static List<File> children(File dir) {
        File[] files = dir.listFiles(f -> !f.isHidden());
        List<File> list = new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
        list.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return list;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    private static String mimetype(File file) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName().replace(" ", "_"));
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
        return type == null ? "application/octet-stream" : type;
    }

    private static String date(long time, String format) {
        SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(time);
    }

    // ---- HTTP

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static JsonObject body(HttpExchange ex) {
        return new JsonParser().parse(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A PNG of the image scaled to fit size x size; 415 for what is no image. */
    private void thumbnail(HttpExchange ex, String service, File file, int size) throws IOException {
        BufferedImage image = file.isFile() ? ImageIO.read(file) : null;
        if (image == null) {
            error(ex, service, 415, "unsupported_image", "No thumbnail for this file");
            return;
        }
        double scale = Math.min(1, (double) size / Math.max(image.getWidth(), image.getHeight()));
        int w = Math.max(1, (int) (image.getWidth() * scale)), h = Math.max(1, (int) (image.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        thumb.getGraphics().drawImage(image.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "png", out);
        send(ex, 200, out.toByteArray(), "image/png");
    }

    private void file(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            send(ex, 404, new byte[0], "text/plain");
        } else {
            send(ex, 200, Files.readAllBytes(file.toPath()), mimetype(file));
        }
    }

    /** The service's error shape: Dropbox's error_summary with a tag, else error {code, message}. */
    private static void error(HttpExchange ex, String service, int status, String code, String message) throws IOException {
        JsonObject result = new JsonObject();
        JsonObject error = new JsonObject();
        if (service.equals("dropbox")) {
            result.addProperty("error_summary", code + "/");
            error.addProperty(".tag", code.split("/")[0]);
        } else {
            if (service.equals("gdrive")) error.addProperty("code", status);
            else error.addProperty("code", code);
            error.addProperty("message", message);
        }
        result.add("error", error);
        json(ex, status, result);
    }

    private static void json(HttpExchange ex, int status, JsonObject json) throws IOException {
        send(ex, status, json.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }
}
