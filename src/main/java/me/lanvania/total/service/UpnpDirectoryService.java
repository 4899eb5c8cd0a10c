/*
 * Serves a UPnP ContentDirectory over the device's media and renders every answer as DIDL-Lite. A
 * fixed tree of top-level containers is built once, while most browse requests list a Library
 * path, the favorites, the playlists or the play history on demand. All instances share static
 * state: the context set through setContext, the id-to-object map filled by the create methods,
 * the titles remembered for directory ids, and the top-level containers. setContext must run
 * before the first browse, which calls init lazily; refresh then picks from preferences which
 * containers appear under the root. search reduces known criteria strings to a container id and
 * passes it to browse.
 */
package me.lanvania.total.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

import me.lanvania.total.TotalApp;
import me.lanvania.total.data.Favorite;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.data.source.Library;
import me.lanvania.total.data.source.Library.Media;
import me.lanvania.total.data.source.Playlist;
import me.lanvania.total.helper.MediaStoreHelper;
import me.lanvania.total.helper.Util;

import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.ContentDirectoryErrorCode;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.DIDLObject.Class;
import org.jupnp.support.model.PersonWithRole;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.WriteStatus;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.MusicTrack;
import org.jupnp.support.model.item.PlaylistItem;
import org.jupnp.support.model.item.VideoItem;
import org.json.JSONObject;
import org.jupnp.util.MimeType;

public class UpnpDirectoryService extends AbstractContentDirectoryService {

    public final static String ROOT_ID = "0";

    public final static String VIDEO_ID = "video://";
    public final static String IMAGE_ID = "image://";
    public final static String AUDIO_ID = "music://";

    public final static String STORAGE_ID = "file://";
    public final static String CLOUD_ID = "cloud://";
    public final static String FAVORITE_ID = "/favorite";
    public final static String PLAYLIST_ID = "/playlist";
    public final static String RECENT_ID = "/recent";

    /**
     * Registry from object id to the container or item built for it; every create method and init
     * add to it, get reads it and clear empties it.
     */
    private final static HashMap<String, DIDLObject> maps = new HashMap<>();
    /**
     * Directory location to display title, filled by loadLibs when it lists a directory so a later
     * browse of that location can title its container.
     */
    private final static HashMap<String, String> titles = new HashMap<>();
    /**
     * UPnP class given to storage entries that are not built as video, audio or image items.
     */
    private final static Class FILE_CLASS = new Class("object.item.fileItem");
    /**
     * Shared by every instance and read by init, loadLibs and browse, so it must be set through
     * setContext before any browse arrives.
     */
    private static Context context = null;

    /**
     * Top-level containers, created once by init; refresh decides which of them the root currently
     * lists.
     */
    private static Container root = null;
    private static Container videos = null;
    private static Container musics = null;
    private static Container images = null;
    private static Container storage = null;
    private static Container cloud = null;
    private static Container favorites = null;
    private static Container playlists = null;
    private static Container recents = null;
    /**
     * Set only after init has built the containers and run refresh, so browse builds the tree on
     * its first call.
     */
    private static boolean inited = false;

    /**
     * Parent id "-1" is the ContentDirectory convention for the root, which has no parent; the
     * child count starts at 0 and createContainer raises it for each top-level container.
     */
    static protected Container createRoot() {
        Container container = new Container();
        container.setClazz(new Class("object.container"));
        container.setId(ROOT_ID);
        container.setParentID("-1");
        container.setTitle("Total Media Server root directory");
        container.setCreator("Lanvania");
        container.setRestricted(true);
        container.setSearchable(true);
        container.setWriteStatus(WriteStatus.NOT_WRITABLE);
        container.setChildCount(0);
        return container;
    }

    /**
     * Builds a detached read-only container, unlike createContainer, which also links it to a
     * parent and registers it in maps; the playlist listing in browse uses this form for
     * per-request entries.
     */
    static protected Container buildContainer(String id, String parent, String title) {
        Container container = new Container();
        container.setClazz(new Class("object.container"));
        container.setId(id);
        container.setParentID(parent);
        container.setTitle(title);
        container.setRestricted(true);
        container.setSearchable(true);
        container.setWriteStatus(WriteStatus.NOT_WRITABLE);
        container.setChildCount(0);
        return container;
    }

    /**
     * Links the new container under its parent, raises the parent's child count by one and
     * registers it in maps, so a later get(id) finds it; reusing an id replaces the earlier map
     * entry.
     */
    static protected Container createContainer(String id, Container parent, String title) {
        Container container = buildContainer(id, parent.getId(), title);
        parent.addContainer(container);
        parent.setChildCount(parent.getChildCount() + 1);
        maps.put(id, container);
        return container;
    }

    /**
     * Uses only the media title; the location and other fields of the Media are not read here.
     */
    static protected Container createContainer(String id, Container parent, Media data) {
        return UpnpDirectoryService.createContainer(id, parent, data.title);
    }

    /**
     * Items are built as PlaylistItem with no resource attached; callers add the resource and
     * artwork themselves.
     */
    static public Item buildItem(String id, String parent, String title) {
        final PlaylistItem item = new PlaylistItem();
        item.setId(id);
        item.setParentID(parent);
        item.setTitle(title);
        item.setRestricted(true);
        item.setWriteStatus(WriteStatus.NOT_WRITABLE);
        return item;
    }

    /**
     * Same linking and registration as createContainer, but for a plain item.
     */
    static protected Item createItem(String id, Container parent, String title) {
        Item item = buildItem(id, parent.getId(), title);
        parent.addItem(item);
        parent.setChildCount(parent.getChildCount() + 1);
        maps.put(id, item);
        return item;
    }

    /**
     * Builds a VideoItem, links it under the parent, raises the parent's child count and registers
     * it in maps under the given id.
     */
    static protected Item createVideoItem(Context context, String id, Container parent, Media data) {
        // The mimetype is split at its first '/', so "video/mp4" gives type "video" and subtype
        // "mp4"; a mimetype without '/' makes substring throw. The resource URL is the media
        // location made reachable over Wi-Fi.
        final Res res = new Res(new MimeType(
                data.mimetype.substring(0, data.mimetype.indexOf('/')),
                data.mimetype.substring(data.mimetype.indexOf('/') + 1)),
                data.size, MediaServer.getWifiUrl(context, data.location));
        // Duration is in milliseconds and becomes unpadded h:m:s; for 3725000 ms the hours are
        // 3725000 / 3600000 = 1, the minutes 125000 / 60000 = 2 and the seconds 5000 / 1000 = 5,
        // giving "1:2:5".
        res.setDuration(data.duration / 3600000 + ":" + ((data.duration % 3600000) / 60000) + ":" + ((data.duration % 60000) / 1000));
        res.setResolution(data.resolution);
        final VideoItem item = new VideoItem(id, parent, data.title, data.artist, res);

        // The parent id is set again from the container's own id after construction.
        item.setParentID(parent.getId());

        // Artwork is added only for a non-empty pictureArt; the same network URL serves as both
        // album art and icon.
        if(data.pictureArt != null && data.pictureArt.length() > 0) {
            item.addProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(URI.create(MediaServer.getWifiUrl(context, data.pictureArt))));
            item.addProperty(new DIDLObject.Property.UPNP.ICON(URI.create(MediaServer.getWifiUrl(context, data.pictureArt))));
        }

        // A date of 0 or less is treated as unknown and no date property is written.
        if(data.date > 0)
            item.addProperty(new DIDLObject.Property.DC.DATE(Util.getDate(data.date)));

        parent.addItem(item);
        parent.setChildCount(parent.getChildCount() + 1);
        maps.put(id, item);
        return item;
    }

    /**
     * Builds a MusicTrack the same way as createVideoItem; it carries the album and names the
     * artist as Performer, but has no resolution.
     */
    static protected Item createAudioItem(Context context, String id, Container parent, Media data) {
        final Res res = new Res(new MimeType(
                data.mimetype.substring(0, data.mimetype.indexOf('/')),
                data.mimetype.substring(data.mimetype.indexOf('/') + 1)),
                data.size, MediaServer.getWifiUrl(context, data.location));
        // Same millisecond to h:m:s conversion as for video items.
        res.setDuration(data.duration / 3600000 + ":" + ((data.duration % 3600000) / 60000) + ":" + ((data.duration % 60000) / 1000));
        final MusicTrack item = new MusicTrack(id, parent, data.title, data.artist, data.album, new PersonWithRole(data.artist, "Performer"), res);
        item.setParentID(parent.getId());

        if(data.pictureArt != null && data.pictureArt.length() > 0) {
            item.addProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(URI.create(MediaServer.getWifiUrl(context, data.pictureArt))));
            item.addProperty(new DIDLObject.Property.UPNP.ICON(URI.create(MediaServer.getWifiUrl(context, data.pictureArt))));
        }

        if(data.date > 0)
            item.addProperty(new DIDLObject.Property.DC.DATE(Util.getDate(data.date)));

        // The genre comes from the static context, not the context parameter, and is looked up by
        // the media's id. It is added without a null check.
        String genre = MediaStoreHelper.getMusicGenre(UpnpDirectoryService.context, data.id);
        item.addProperty(new DIDLObject.Property.UPNP.GENRE(genre));

        parent.addItem(item);
        parent.setChildCount(parent.getChildCount() + 1);
        maps.put(id, item);
        return item;
    }

    /**
     * Image items get no duration, and the creator is set to an empty string.
     */
    static protected Item createImageItem(Context context, String id, Container parent, Media data) {
        final Res res = new Res(new MimeType(
                data.mimetype.substring(0, data.mimetype.indexOf('/')),
                data.mimetype.substring(data.mimetype.indexOf('/') + 1)),
                data.size, MediaServer.getWifiUrl(context, data.location));

        final ImageItem item = new ImageItem(id, parent, data.title, "", res);
        item.setParentID(parent.getId());

        if(data.pictureArt != null && data.pictureArt.length() > 0) {
            item.addProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(URI.create(MediaServer.getWifiUrl(context, data.pictureArt))));
            item.addProperty(new DIDLObject.Property.UPNP.ICON(URI.create(MediaServer.getWifiUrl(context, data.pictureArt))));
        }

        if(data.date > 0)
            item.addProperty(new DIDLObject.Property.DC.DATE(Util.getDate(data.date)));

        parent.addItem(item);
        parent.setChildCount(parent.getChildCount() + 1);
        maps.put(id, item);
        return item;
    }

    /**
     * For storage entries whose mimetype is not video, audio or image: a generic item of
     * FILE_CLASS carrying one resource.
     */
    static protected Item createStorageItem(Context context, String id, Container parent, Media data) {
        final Res res = new Res(new MimeType(
                data.mimetype.substring(0, data.mimetype.indexOf('/')),
                data.mimetype.substring(data.mimetype.indexOf('/') + 1)),
                data.size, MediaServer.getWifiUrl(context, data.location));

        // The plain Item constructor takes no resource, so the resource is appended to its list
        // below.
        final Item item = new Item(id, parent, data.title, "", FILE_CLASS);
        item.setParentID(parent.getId());
        item.getResources().add(res);

        if(data.pictureArt != null && data.pictureArt.length() > 0) {
            item.addProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(URI.create(MediaServer.getWifiUrl(context, data.pictureArt))));
            item.addProperty(new DIDLObject.Property.UPNP.ICON(URI.create(MediaServer.getWifiUrl(context, data.pictureArt))));
        }

        if(data.date > 0)
            item.addProperty(new DIDLObject.Property.DC.DATE(Util.getDate(data.date)));

        parent.addItem(item);
        parent.setChildCount(parent.getChildCount() + 1);
        maps.put(id, item);
        return item;
    }

    /**
     * Builds the root and its eight top-level containers in that order, each linked under the root
     * and registered in maps, then applies the preference filter.
     */
    public static void init() {
        root = createRoot();
        maps.put(ROOT_ID, root);

        videos = createContainer(VIDEO_ID, root, "Video");
        musics = createContainer(AUDIO_ID, root, "Music");
        images = createContainer(IMAGE_ID, root, "Image");
        favorites = createContainer(FAVORITE_ID, root, "Favorite");
        // The cloud container's id is the cloud prefix followed by "shared", not the bare prefix.
        cloud = createContainer(CLOUD_ID + "shared", root, "Cloud");
        playlists = createContainer(PLAYLIST_ID, root, "Playlist");
        recents = createContainer(RECENT_ID, root, "Recent");
        storage = createContainer(STORAGE_ID, root, "Storage");

        // Reads the static context, so setContext must have been called first.
        refresh(context);
        inited = true;
    }

    /**
     * Re-applies the preference switches to the root's list: clearing first keeps repeated calls
     * from adding a container twice, and each switch defaults to true, so a missing preference
     * shows its container. It does nothing before init has created the root.
     */
    public static void refresh(Context context) {
        if(UpnpDirectoryService.root != null) {
            // Only the root's list changes; the containers stay in maps and keep their contents
            // when hidden.
            UpnpDirectoryService.root.getContainers().clear();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            if (pref.getBoolean("server_allow_video",   true)) UpnpDirectoryService.root.addContainer(videos);
            if (pref.getBoolean("server_allow_music",   true)) UpnpDirectoryService.root.addContainer(musics);
            if (pref.getBoolean("server_allow_image",   true)) UpnpDirectoryService.root.addContainer(images);
            if (pref.getBoolean("server_allow_favorites", true)) UpnpDirectoryService.root.addContainer(favorites);
            if (pref.getBoolean("server_allow_clouds",  true)) UpnpDirectoryService.root.addContainer(cloud);
            if (pref.getBoolean("server_allow_playlists", true)) UpnpDirectoryService.root.addContainer(playlists);
            if (pref.getBoolean("server_allow_histories", true)) UpnpDirectoryService.root.addContainer(recents);
            if (pref.getBoolean("server_allow_files",   true)) UpnpDirectoryService.root.addContainer(storage);
        }
    }

    /**
     * Returns null for any id not registered by init or the create methods.
     */
    public static DIDLObject get(String id) {
        return maps.get(id);
    }

    /**
     * Empties only the id registry; the static containers and the inited flag are left as they
     * are.
     */
    public static void clear() {
        maps.clear();
    }

    private static void loadLibrary(String path, Container container) {
        final Library lib = new Library(context, path);
        lib.reload();

        ArrayList<Media> files = lib.getItems();
        for(Media file : files) {
            // The kind of item is chosen by the scheme prefix of the path being walked; a path
            // with any other prefix adds nothing.
            if(path.startsWith(UpnpDirectoryService.VIDEO_ID)) {
                if(file.dir) {
                    // Recurses into the directory's own location, so a directory's children are
                    // loaded before its later siblings.
                    final Container item = UpnpDirectoryService.createContainer(file.location.replace(UpnpDirectoryService.VIDEO_ID, "/video/"), container, file);
                    loadLibrary(file.location, item);
                }else{
                    String id = file.location.replace(UpnpDirectoryService.STORAGE_ID, "/file/");
                    UpnpDirectoryService.createVideoItem(context, id, container, file);
                }
            }else if(path.startsWith(UpnpDirectoryService.AUDIO_ID)) {
                if(file.dir) {
                    final Container item = UpnpDirectoryService.createContainer(file.location.replace(UpnpDirectoryService.AUDIO_ID, "/music/"), container, file);
                    loadLibrary(file.location, item);
                }else{
                    String id = file.location.replace(UpnpDirectoryService.STORAGE_ID, "/file/");
                    UpnpDirectoryService.createAudioItem(context, id, container, file);
                }
            }else if(path.startsWith(UpnpDirectoryService.IMAGE_ID)) {
                if(file.dir) {
                    final Container item = UpnpDirectoryService.createContainer(file.location.replace(UpnpDirectoryService.IMAGE_ID, "/image/"), container, file);
                    loadLibrary(file.location, item);
                }else{
                    String id = file.location.replace(UpnpDirectoryService.STORAGE_ID, "/file/");
                    UpnpDirectoryService.createImageItem(context, id, container, file);
                }
            }
        }
    }

    /**
     * Resolves a browse id to a Library path, checks storage paths against the configured root,
     * lists that path one page at a time and builds DIDL containers for directories and typed
     * items for files. An empty result is used for "nothing to show".
     */
    private DIDLContent loadLibs(String curr, long a, long b) {
        // Map numeric container ids to library paths
        String parent = curr;
        // The numeric ids come from search: "1" is the music root, "4" to "7" are its all, genres,
        // artists and albums listings, "2" is video and "3" is image. Any other id is used as the
        // Library path unchanged.
        if(curr.equals("1"))
            parent = UpnpDirectoryService.AUDIO_ID;
        else if(curr.equals("4"))
            parent = UpnpDirectoryService.AUDIO_ID + "all";
        else if(curr.equals("5"))
            parent = UpnpDirectoryService.AUDIO_ID + "genres";
        else if(curr.equals("6"))
            parent = UpnpDirectoryService.AUDIO_ID + "artists";
        else if(curr.equals("7"))
            parent = UpnpDirectoryService.AUDIO_ID + "albums";
        else if(curr.equals("2"))
            parent = UpnpDirectoryService.VIDEO_ID;
        else if(curr.equals("3"))
            parent = UpnpDirectoryService.IMAGE_ID;
        else if(curr.equals(UpnpDirectoryService.STORAGE_ID)) {
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            final String local = pref.getString("server_local_root", "/storage");
            parent = UpnpDirectoryService.STORAGE_ID + local;
        }
        // Any storage path, including the directory ids returned by earlier listings, must lie
        // under the configured root; for any other path the result is an empty listing.
        if(parent.startsWith(UpnpDirectoryService.STORAGE_ID)) {
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            final String local = pref.getString("server_local_root", "/storage");
            if(!isWithinRoot(parent.substring(UpnpDirectoryService.STORAGE_ID.length()), local))
                return new DIDLContent();
        }
        // The Library is created here and reloaded only after the scratch container below has been
        // set up.
        final Library lib = new Library(context, parent);
        final Container container = new Container();

        container.setClazz(new Class("object.container"));
        // The title comes from the titles map, filled when this id was listed as a directory; an
        // id never listed that way has no entry here.
        container.setTitle(titles.get(curr));
        container.setId(curr);
        // This container is a scratch parent: the create methods link items to it and register
        // them in maps, but it is not itself added to the returned content.
        container.setParentID(curr);
        container.setRestricted(true);
        container.setSearchable(true);
        container.setWriteStatus(WriteStatus.NOT_WRITABLE);
        container.setChildCount(0);

        // Reload is required before getItems, which otherwise would not reflect the path's current
        // contents.
        lib.reload();
        DIDLContent content = new DIDLContent();
        ArrayList<Media> files = lib.getItems();
        // a is the first entry (StartingIndex) and b how many to return (RequestedCount, 0 for
        // all), so with 10 entries, first 2 and count 3, entries 2 to 4 are returned.
        files = page(files, a, b);
        // Only the requested page is turned into DIDL objects, so a large folder costs only one
        // page of work.
        for(Media file : files) {
            // Directories use their location as id, so a client browsing that id comes back
            // through browse's default branch into loadLibs with the location as curr.
            if(file.dir) {
                Container item = new Container();
                item.setClazz(new Class("object.container"));
                item.setId(file.location);
                item.setParentID(curr);
                item.setTitle(file.title);
                item.setRestricted(true);
                item.setSearchable(false);
                item.setWriteStatus(WriteStatus.NOT_WRITABLE);
                item.setChildCount(0);
                content.addContainer(item);
                // Remembered so that when this location is browsed, its container gets this title.
                titles.put(file.location, file.title);
            }else{
                // For library paths the item kind follows the path's scheme; for storage and cloud
                // paths it follows each file's mimetype.
                if(parent.startsWith(UpnpDirectoryService.VIDEO_ID)) {
                    // Library items use the "/file/" id form, while storage and cloud items below
                    // keep the raw location as id.
                    String id = file.location.replace(UpnpDirectoryService.STORAGE_ID, "/file/");
                    content.addItem(UpnpDirectoryService.createVideoItem(context, id, container, file));
                }else if(parent.startsWith(UpnpDirectoryService.AUDIO_ID)) {
                    String id = file.location.replace(UpnpDirectoryService.STORAGE_ID, "/file/");
                    content.addItem(UpnpDirectoryService.createAudioItem(context, id, container, file));
                }else if(parent.startsWith(UpnpDirectoryService.IMAGE_ID)) {
                    String id = file.location.replace(UpnpDirectoryService.STORAGE_ID, "/file/");
                    content.addItem(UpnpDirectoryService.createImageItem(context, id, container, file));
                }else if(parent.startsWith(UpnpDirectoryService.STORAGE_ID)) {
                    // A null mimetype is routed to the generic storage item; the remaining cases
                    // match on the mimetype's leading word.
                    String id = file.location.replace(UpnpDirectoryService.STORAGE_ID, "/file/");
                    if(file.mimetype == null)
                        content.addItem(UpnpDirectoryService.createStorageItem(context, file.location, container, file));
                    else if(file.mimetype.startsWith("video"))
                        content.addItem(UpnpDirectoryService.createVideoItem(context, file.location, container, file));
                    else if(file.mimetype.startsWith("audio"))
                        content.addItem(UpnpDirectoryService.createAudioItem(context, file.location, container, file));
                    else if(file.mimetype.startsWith("image"))
                        content.addItem(UpnpDirectoryService.createImageItem(context, file.location, container, file));
                    else
                        content.addItem(UpnpDirectoryService.createStorageItem(context, file.location, container, file));
                }else if(parent.startsWith(UpnpDirectoryService.CLOUD_ID)) {
                    // In the cloud branch the mimetype is read without a null check.
                    if(file.mimetype.startsWith("video"))
                        content.addItem(UpnpDirectoryService.createVideoItem(context, file.location, container, file));
                    else if(file.mimetype.startsWith("audio"))
                        content.addItem(UpnpDirectoryService.createAudioItem(context, file.location, container, file));
                    else if(file.mimetype.startsWith("image"))
                        content.addItem(UpnpDirectoryService.createImageItem(context, file.location, container, file));
                    else
                        content.addItem(UpnpDirectoryService.createStorageItem(context, file.location, container, file));
                }
            }
        }

        // Holds only the listed page, with containers and items in the Library's order.
        return content;
    }

    /**
     * The entries a browse asks for: from StartingIndex on, RequestedCount of them, or all the
     * rest when the count is 0.
     */
    private static <T> ArrayList<T> page(ArrayList<T> list, long first, long count) {
        // first is clamped to the list size before the int cast, so a start past the end yields an
        // empty page: with 10 entries and first 12, from is 10. The end is clamped the same way:
        // first 8 and count 5 give entries 8 and 9.
        int from = (int) Math.min(first, list.size());
        return new ArrayList<>(list.subList(from, count == 0 ? list.size() : (int) Math.min(list.size(), from + count)));
    }

    /**
     * Accepts a path only if it equals the root or lies below it and has no ".." segment. With
     * root "/storage/", base becomes "/storage": "/storage/emulated/0" passes, while "/storagex"
     * and "/storage/../data" fail.
     */
    private static boolean isWithinRoot(String path, String root) {
        for(String segment : path.split("/")) {
            if(segment.equals(".."))
                return false;
        }
        // Dropping one trailing slash lets "/storage" and "/storage/" behave the same, and
        // appending "/" in the check below keeps a sibling such as "/storagex" from matching by
        // prefix.
        String base = root.endsWith("/") ? root.substring(0, root.length() - 1) : root;
        return path.equals(base) || path.startsWith(base + "/");
    }


    /**
     * Hands the string-typed request to the base class, which converts it and dispatches to the
     * typed browse below; search also goes through this path.
     */
    @Override
    public org.jupnp.support.model.BrowseResult browse(String objectID, String browseFlag, String filter, UnsignedIntegerFourBytes firstResult, UnsignedIntegerFourBytes maxResults, String orderby) throws ContentDirectoryException {
        return super.browse(objectID, browseFlag, filter, firstResult, maxResults, orderby);
    }

    /**
     * Answers Browse requests by the id's form: the root, the three fixed lists, the search-only
     * numeric ids, single playlists, or a library or storage path. The browse flag, filter and
     * sort criteria are not read, so every call returns a direct-children listing.
     */
    @Override
    public BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter, long firstResult, long maxResults, SortCriterion[] orderby) throws ContentDirectoryException {
        // Builds the static tree on first use; getContext must already return the context or init
        // fails.
        if(!UpnpDirectoryService.inited) init();

        ((TotalApp) getContext().getApplicationContext()).setScreenName("upnp: " + objectID);
        BrowseResult ret;
        try {
            switch (objectID) {
                // Lists every container refresh left under the root, without paging; count and
                // total both equal that number.
                case ROOT_ID:
                    final DIDLContent content = new DIDLContent();
                    for(Container container : root.getContainers())
                        content.addContainer(container);

                    final DIDLParser parser = new DIDLParser();
                    final String result = parser.generate(content);

                    // BrowseResult takes the DIDL string, the number returned and the total
                    // matches, here the same value.
                    return new BrowseResult(result, content.getCount(), content.getCount());
                // Lists one page of favorites as items, each with one resource whose type is
                // guessed from its URL.
                case FAVORITE_ID:
                    final ArrayList<Datasource> favs = Favorite.getInstance(context).getSources();
                    ArrayList<Datasource> filters = favs;
                    // The favorites list is paged the same way as loadLibs.
                    filters = page(favs, firstResult, maxResults);
                    final DIDLContent favContent = new DIDLContent();
                    int i = 0;
                    // i counts entries on this page only, so item ids are 0-based positions within
                    // the page and restart with every page.
                    for (Datasource url : filters) {
                        i++;
                        // The type defaults to video/mpeg and is changed only when the URL
                        // contains ".mp3", ".wav" or ".m3u8", checked in that order.
                        MimeType type = MimeType.valueOf("video/mpeg");
                        String location = url.getUrl();
                        if(location.contains(".mp3"))
                            type = MimeType.valueOf("audio/mp3");
                        else if(location.contains(".wav"))
                            type = MimeType.valueOf("audio/wav");
                        else if(location.contains(".m3u8"))
                            type = MimeType.valueOf("application/x-mpegurl");

                        // Local paths, file URLs and content URIs are rewritten into network URLs
                        // the renderer can fetch; remote URLs are passed through unchanged.
                        if(location.startsWith("/") || location.startsWith("file://") || location.startsWith("content://")) {
                            location = MediaServer.getWifiUrl(context, location);
                        }
                        // The size is given as Long.MAX_VALUE for every entry, since no size is
                        // looked up here.
                        final Res res = new Res(type,
                                Long.MAX_VALUE,
                                location);
                        // Index 2 on the page gets id "/favorite/2" with "/favorite" as parent.
                        final Item item = buildItem(FAVORITE_ID + "/" + (i-1), FAVORITE_ID, url.getTitle());
                        item.addResource(res);

                        // The thumbnail is looked up from the source's original URL and then made
                        // network-reachable like the media itself.
                        String thumbplate = me.lanvania.total.data.System.getThumbnail(context, url.getUrl());
                        thumbplate = MediaServer.getWifiUrl(context, thumbplate);
                        item.addProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(URI.create(thumbplate)));
                        item.addProperty(new DIDLObject.Property.UPNP.ICON(URI.create(thumbplate)));
                        favContent.addItem(item);
                    }

                    final DIDLParser favParser = new DIDLParser();
                    final String favResult = favParser.generate(favContent);

                    // Both count and total are the page size, so the total reported is that of
                    // this page.
                    return new BrowseResult(favResult, i, i);
                // Lists one page of the playlists found on the device as containers; each id
                // appends the playlist's URL to "/playlist/", which the default branch later
                // resolves.
                case PLAYLIST_ID:
                    Playlist allPlaylist = Playlist.scanMedia(context);
                    ArrayList<Datasource> sources = allPlaylist.getSources();
                    ArrayList<Datasource> filterPlaylist = sources;
                    filterPlaylist = page(sources, firstResult, maxResults);
                    final DIDLContent playlists = new DIDLContent();
                    int ii = 0;
                    for (Datasource source : filterPlaylist) {
                        // Containers are built detached with buildContainer, so they are not
                        // registered in maps.
                        final Container item = buildContainer(PLAYLIST_ID + "/" + source.getUrl(), PLAYLIST_ID, source.getTitle());
                        playlists.addContainer(item);
                        ii++;
                    }

                    final DIDLParser playlistParser = new DIDLParser();
                    final String playListResult = playlistParser.generate(playlists);

                    // Count and total are both the number of playlists on this page.
                    return new BrowseResult(playListResult, ii, ii);
                // Lists one page of play history; each entry's "data" field is parsed into a
                // Datasource and becomes an item typed and linked like a favorite.
                case RECENT_ID:
                    me.lanvania.total.data.System.loadHistory(context);
                    final ArrayList<JSONObject> histories = me.lanvania.total.data.System.getHistory();
                    ArrayList<JSONObject> filterHistories = histories;
                    filterHistories = page(histories, firstResult, maxResults);
                    final DIDLContent historyContent = new DIDLContent();
                    int iii = 0;
                    for (JSONObject json : filterHistories) {
                        iii++;
                        // A history entry without "data" makes getString throw, which the catch
                        // below turns into a CANNOT_PROCESS error for the whole request.
                        final Datasource item = new Datasource(json.getString("data"));

                        MimeType type = MimeType.valueOf("video/mpeg");
                        String location = item.getUrl();
                        if(location.contains(".mp3"))
                            type = MimeType.valueOf("audio/mp3");
                        else if(location.contains(".wav"))
                            type = MimeType.valueOf("audio/wav");
                        else if(location.contains(".m3u8"))
                            type = MimeType.valueOf("application/x-mpegurl");

                        if(location.startsWith("/") || location.startsWith("file://") || location.startsWith("content://")) {
                            location = MediaServer.getWifiUrl(context, location);
                        }
                        final Res res = new Res(type,
                                Long.MAX_VALUE,
                                location);

                        // History ids are 1-based within the page, and the title falls back to the
                        // URL when the entry has no "name".
                        final Item item2 = buildItem(RECENT_ID + "/" + iii, RECENT_ID, json.has("name") ? json.getString("name") : item.getUrl());
                        item2.addResource(res);

                        String thumbplate = me.lanvania.total.data.System.getThumbnail(context, item.getUrl());
                        thumbplate = MediaServer.getWifiUrl(context, thumbplate);
                        item2.addProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(URI.create(thumbplate)));
                        item2.addProperty(new DIDLObject.Property.UPNP.ICON(URI.create(thumbplate)));
                        historyContent.addItem(item2);
                    }

                    final DIDLParser historyParser = new DIDLParser();
                    final String historyResult = historyParser.generate(historyContent);

                    // Count and total are both the number of entries on this page.
                    return new BrowseResult(historyResult, iii, iii);
                // These ids are the ones search produces; an empty listing is answered with an
                // empty result string and zero counts.
                case "1":
                case "4":
                case "5":
                case "6":
                case "7":
                    DIDLContent temp = loadLibs(objectID, firstResult, maxResults);
                    // Returns before the parser runs, so an empty listing yields an empty string
                    // rather than an empty DIDL document.
                    if(temp.getCount() == 0)
                        return new BrowseResult("", 0L, 0L);

                    final DIDLParser secondParser = new DIDLParser();
                    final String secondResult = secondParser.generate(temp);

                    return new BrowseResult(secondResult, temp.getCount(), temp.getCount());
                // Ids that start with the playlist prefix are single playlists; every other id is
                // treated as a library or storage path.
                default:
                    if(objectID.startsWith(PLAYLIST_ID)) {
                        boolean known = false;
                        // The id must equal "/playlist/" plus the URL of a playlist found on the
                        // device, so only listed playlists can be opened.
                        for(Datasource source : Playlist.scanMedia(context).getSources()) {
                            if((PLAYLIST_ID + "/" + source.getUrl()).equals(objectID)) {
                                known = true;
                                break;
                            }
                        }
                        // An unknown playlist id gets the same empty answer as an empty listing.
                        if(!known)
                            return new BrowseResult("", 0L, 0L);
                        String uriPath = objectID.replace(PLAYLIST_ID + "/", "");
                        Playlist playlist = Playlist.fromFile(context, STORAGE_ID + uriPath);
                        DIDLContent playlistContent = new DIDLContent();
                        ArrayList<Datasource> medias = playlist.getSources();
                        // The playlist's entries are paged like the other lists.
                        medias = page(medias, firstResult, maxResults);
                        int iiii = 0;
                        for(Datasource m : medias) {
                            iiii++;
                            MimeType type = MimeType.valueOf("video/mpeg");
                            String location = m.getUrl();
                            if(location.contains(".mp3"))
                                type = MimeType.valueOf("audio/mp3");
                            else if(location.contains(".wav"))
                                type = MimeType.valueOf("audio/wav");
                            else if(location.contains(".m3u8"))
                                type = MimeType.valueOf("application/x-mpegurl");

                            if(location.startsWith("/") || location.startsWith("file://") || location.startsWith("content://")) {
                                location = MediaServer.getWifiUrl(context, location);
                            }
                            final Res res = new Res(type,
                                    Long.MAX_VALUE,
                                    location);
                            // Entry ids are "/playlist/" plus a 1-based index within the page,
                            // with the browsed playlist id as parent, so the same id can recur
                            // across playlists.
                            final Item item = buildItem(PLAYLIST_ID + "/" + iiii, objectID, m.getTitle());
                            item.addResource(res);

                            String thumbplate = me.lanvania.total.data.System.getThumbnail(context, m.getUrl());
                            thumbplate = MediaServer.getWifiUrl(context, thumbplate);
                            item.addProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(URI.create(thumbplate)));
                            item.addProperty(new DIDLObject.Property.UPNP.ICON(URI.create(thumbplate)));
                            playlistContent.addItem(item);
                        }

                        final DIDLParser itemsParser = new DIDLParser();
                        final String itemsResult = itemsParser.generate(playlistContent);

                        // Count and total are both the number of entries on this page.
                        return new BrowseResult(itemsResult, iiii, iiii);
                    }

                    // Covers the bare video, image and storage ids as well as directory locations
                    // handed out by earlier listings.
                    DIDLContent pathLists = loadLibs(objectID, firstResult, maxResults);
                    if(pathLists.getCount() == 0)
                        return new BrowseResult("", 0L, 0L);

                    final DIDLParser thirdParser = new DIDLParser();
                    final String thirdResult = thirdParser.generate(pathLists);
                    ret = new BrowseResult(thirdResult, pathLists.getCount(), pathLists.getCount());
            }

        } catch (Exception ex) {
            // Any failure in a branch, including runtime exceptions and JSON errors, reaches the
            // client as CANNOT_PROCESS carrying the exception's text.
            throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, ex.toString());
        }

        return ret;
    }

    /**
     * Does not run a general search: a fixed set of criteria strings is mapped to a container id,
     * which is then browsed. Any other criteria keep the given container id.
     */
    @Override
    public BrowseResult search(String containerId, String searchCriteria, String filter, UnsignedIntegerFourBytes firstResult, UnsignedIntegerFourBytes maxResults, String orderBy) throws ContentDirectoryException {
        String id = containerId;
        // A null criteria string, or either "audio items" criteria, selects "4", the listing of
        // all music.
        if(searchCriteria == null || searchCriteria.equalsIgnoreCase("upnp:class derivedfrom \"object.item.audioItem\" and @refID exists false") || searchCriteria.equalsIgnoreCase("(upnp:class derivedfrom \"object.item.audioItem\")"))
            id = "4";

        // A null criteria string is replaced by an empty string so the case-insensitive
        // comparisons below can run.
        if(searchCriteria == null)
            searchCriteria = "";

        // Checks run in order and a later match overrides an earlier one; the albums, artists and
        // genres class queries map to "7", "6" and "5".
        if(searchCriteria.equalsIgnoreCase("(upnp:class = \"object.container.album.musicAlbum\")"))
            id = "7";

        if(searchCriteria.equalsIgnoreCase("(upnp:class = \"object.container.person.musicArtist\")"))
            id = "6";

        if(searchCriteria.equalsIgnoreCase("(upnp:class = \"object.container.genre.musicGenre\")"))
            id = "5";

        // An album query narrowed to one artist is matched by prefix, case-sensitively, and also
        // returns the full album listing.
        if(searchCriteria.startsWith("(upnp:class = \"object.container.album.musicAlbum\") and (upnp:artist = \""))
            id = "7";

        // Playlist, video and image queries map to the playlist list and the video and image "all"
        // paths; the last two resolve in loadLibs.
        if(searchCriteria.equalsIgnoreCase("upnp:class derivedfrom \"object.container.playlistContainer\" and @refID exists false"))
            id = UpnpDirectoryService.PLAYLIST_ID;

        if(searchCriteria.equalsIgnoreCase("upnp:class derivedfrom \"object.item.videoItem\" and @refID exists false"))
            id = UpnpDirectoryService.VIDEO_ID + "all";

        if(searchCriteria.equalsIgnoreCase("upnp:class derivedfrom \"object.item.imageItem\" and @refID exists false"))
            id = UpnpDirectoryService.IMAGE_ID + "all";

        // Sent through the string-typed browse with DIRECT_CHILDREN; paging values are passed on
        // unchanged and the sort order is dropped.
        return browse(id, BrowseFlag.DIRECT_CHILDREN.name(), filter, firstResult, maxResults, null);
    }

    /**
     * Sets the context shared by every instance and static method; it must be called before the
     * first browse.
     */
    public static void setContext(Context context) {
        UpnpDirectoryService.context = context;
    }

    /**
     * Static despite being called from instance code; it returns null until setContext has run.
     */
    public static Context getContext() {
        return UpnpDirectoryService.context;
    }
}
