package me.lanvania.total.libs.upnp;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import me.lanvania.total.TotalApp;
import me.lanvania.total.data.source.Library;
import me.lanvania.total.helper.Util;
import me.lanvania.total.pro.R;
import me.lanvania.total.service.IRenderer;
import me.lanvania.total.service.UpnpRenderer;
import me.lanvania.total.ui.activity.UtilityActivity;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.model.types.UDN;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject.Property;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

public class UpnpHelper {


    /**
     * Entry point for path-based browsing; every outcome, including an absent UPnP stack or an
     * unknown device, is reported through the callback rather than by throwing.
     */
    public static void browse(Context context, String location, BrowseCallback callback) {


        TotalApp app = (TotalApp) (context.getApplicationContext());
        // Without a running UPnP service nothing can be browsed, so the callback gets an empty
        // list with no error, not a failure.
        if (app.getUpnpProvider() == null || app.getUpnpProvider().upnpService == null) {
            if (callback != null)
                callback.onResult(null, new ArrayList<UpnpItem>());
            return;
        }
        //browse
        if (location.equals("device://")) {

            ArrayList<UpnpItem> items = UpnpHelper.getServerDevices(app.getUpnpProvider());
            if (callback != null)
                callback.onResult(null, items);
        } else {
            //find device
            UpnpDeviceItem device = findServerDevices(app.getUpnpProvider(), location);
            if (device == null) {
                if (callback != null)
                    callback.onResult(null, new ArrayList<UpnpItem>());

            } else {
                Uri uri = Uri.parse(location);

                if (uri.getPath() == null || uri.getPath().length() == 0) {
                    browse(device, callback);
                } else {

                    browse(device, location.substring(device.location.length() + 1), callback);
                }

            }

        }
    }

    /**
     * Lists the direct children of a container that was returned by an earlier browse, reusing
     * that container's id and its device.
     */
    public static void browse(final UpnpContainerItem item, final BrowseCallback callback) {

        final UpnpDeviceItem device = item.device;

        // Looks up the ContentDirectory service on the device, which is the UPnP service that
        // answers Browse actions.
        Service cds = device.upnpDevice.findService(new UDAServiceType("ContentDirectory"));


        // The control point runs the action asynchronously, so the result arrives later through
        // received or failure, not when execute returns.
        device.upnpService.getControlPoint().execute(
                new Browse(cds, item.upnpContainer.getId(), BrowseFlag.DIRECT_CHILDREN) {
                    @Override
                    public void received(ActionInvocation actionInvocation,
                                         final DIDLContent content) {


                        ArrayList<UpnpItem> output = new ArrayList<>();

                        // Children get locations built under the container's own location, so the
                        // path keeps growing one id per level.
                        buildItems(device, item.location, content, output);

                        if (callback != null)
                            callback.onResult(null, output);
                    }

                    @Override
                    public void updateStatus(Status status) {
                    }

                    @Override
                    public void failure(ActionInvocation invocation,
                                        UpnpResponse operation,
                                        String defaultMsg) {
                        // On failure the output is null and the exception carries jUPnP's default
                        // message, so callers must check the exception before using the list.
                        if (callback != null)
                            callback.onResult(new Exception(defaultMsg), null);
                    }
                }
        );
    }

    /**
     * Browses a given object id on a device; child locations are built from the device location,
     * not from any deeper path.
     */
    public static void browse(final UpnpDeviceItem item, String parentId
            , final BrowseCallback callback) {
        Service cds = item.upnpDevice.findService(new UDAServiceType("ContentDirectory"));

        item.upnpService.getControlPoint().execute(
                new Browse(cds, parentId, BrowseFlag.DIRECT_CHILDREN) {
                    @Override
                    public void received(ActionInvocation actionInvocation,
                                         final DIDLContent content) {


                        ArrayList<UpnpItem> output = new ArrayList<>();

                        buildItems(item, item.location, content, output);

                        if (callback != null)
                            callback.onResult(null, output);
                    }

                    @Override
                    public void updateStatus(Status status) {
                    }

                    @Override
                    public void failure(ActionInvocation invocation,
                                        UpnpResponse operation,
                                        String defaultMsg) {
                        if (callback != null)
                            callback.onResult(new Exception(defaultMsg), null);
                    }
                }
        );
    }

    /**
     * Browses the device's root, using the ContentDirectory object id "0", which is reserved for
     * the root container.
     */
    public static void browse(final UpnpDeviceItem device, final BrowseCallback callback) {

        Service cds = device.upnpDevice.findService(new UDAServiceType("ContentDirectory"));
        device.upnpService.getControlPoint().execute(
                new Browse(cds, "0", BrowseFlag.DIRECT_CHILDREN) {

                    @Override
                    public void received(ActionInvocation actionInvocation,
                                         final DIDLContent content) {


                        ArrayList<UpnpItem> output = new ArrayList<>();

                        buildItems(device, device.location, content, output);

                        if (callback != null)
                            callback.onResult(null, output);
                    }

                    @Override
                    public void updateStatus(Status status) {
                    }

                    @Override
                    public void failure(ActionInvocation invocation,
                                        UpnpResponse operation,
                                        String defaultMsg) {
                        if (callback != null)
                            callback.onResult(new Exception(defaultMsg), null);
                    }
                }
        );
    }


    /**
     * Appends containers first and then items, so folders always precede files in the output; each
     * entry is bound to the given device.
     */
    static void buildItems(UpnpDeviceItem device, String parentLocation, DIDLContent content, ArrayList<UpnpItem> output) {

        for (final Container container : content.getContainers()) {

            UpnpContainerItem upnpContainer = new UpnpContainerItem();

            upnpContainer.title = container.getTitle();
            // The container id is shown as the subtitle and also forms the last segment of its
            // location.
            upnpContainer.subtitle = container.getId();

            upnpContainer.location = parentLocation + "/" + container.getId();
            upnpContainer.upnpContainer = container;

            upnpContainer.dir = true;

            upnpContainer.device = device;
            upnpContainer.icon = R.drawable.ic_folder_open_white_24dp;


            // Only a property named "date" is read; a parse failure is logged and leaves date
            // unset instead of dropping the container.
            for (Property p : container.getProperties()) {


                if (p == null)
                    continue;
                if (p.getDescriptorName().equals("date")) {
                    String date = p.getValue().toString();
                    if (!TextUtils.isEmpty(date))
                        try {
                            upnpContainer.date = Util.parseDate(date).getTime();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
            }

            // Album art wins over an icon; if the property is flagged present but its first value
            // is null, an empty string is stored.
            if (container.hasProperty(Property.UPNP.ALBUM_ART_URI.class)) {
                upnpContainer.pictureArt = container.getFirstProperty(Property.UPNP.ALBUM_ART_URI.class) != null ? container.getFirstProperty(Property.UPNP.ALBUM_ART_URI.class).toString() : "";
            } else if (container.hasProperty(Property.UPNP.ICON.class)) {
                upnpContainer.pictureArt = container.getFirstProperty(Property.UPNP.ICON.class) != null ? container.getFirstProperty(Property.UPNP.ICON.class).toString() : "";
            }

            output.add(upnpContainer);
        }

        for (final Item item : content.getItems()) {

            UpnpItem upnpItem = new UpnpItem();


            upnpItem.title = item.getTitle();

            upnpItem.upnpItem = item;

            // The first resource's value is the media URL, used as both the playback location and
            // the starting subtitle.
            upnpItem.location = upnpItem.subtitle = item.getFirstResource().getValue();

            upnpItem.device = device;

            // The MIME type comes from the first resource's protocol info and decides the icon
            // below.
            upnpItem.mimetype = item.getFirstResource().getProtocolInfo().getContentFormatMimeType().toString();

            if (item.hasProperty(Property.UPNP.ALBUM_ART_URI.class)) {
                upnpItem.pictureArt = item.getFirstProperty(Property.UPNP.ALBUM_ART_URI.class) != null ? item.getFirstProperty(Property.UPNP.ALBUM_ART_URI.class).toString() : "";
            } else if (item.hasProperty(Property.UPNP.ICON.class)) {
                upnpItem.pictureArt = item.getFirstProperty(Property.UPNP.ICON.class) != null ? item.getFirstProperty(Property.UPNP.ICON.class).toString() : "";
            }


            // Any exception while building the subtitle is swallowed, so the item is still added
            // with whatever subtitle was reached.
            try {
                if (item.hasProperty(Property.UPNP.ARTIST.class)) {
                    upnpItem.artist = item.getFirstProperty(Property.UPNP.ARTIST.class) != null ? item.getFirstProperty(Property.UPNP.ARTIST.class).toString() : "";
                }

                if (item.hasProperty(Property.UPNP.ALBUM.class)) {
                    upnpItem.album = item.getFirstProperty(Property.UPNP.ALBUM.class) != null ? item.getFirstProperty(Property.UPNP.ALBUM.class).toString() : "";
                }
                // Later steps overwrite the subtitle, so the priority is long description, then
                // album, then artist with a trailing space, then the URL.
                if (upnpItem.artist.length() > 0)
                    upnpItem.subtitle = upnpItem.artist + " ";
                if (!TextUtils.isEmpty(upnpItem.album))
                    upnpItem.subtitle = upnpItem.album;
                if (item.hasProperty(Property.UPNP.LONG_DESCRIPTION.class)) {
                    upnpItem.subtitle = item.getFirstProperty(Property.UPNP.LONG_DESCRIPTION.class) != null ? item.getFirstProperty(Property.UPNP.LONG_DESCRIPTION.class).toString() : "";
                }
            } catch (Exception e) {

            }

            // Example: "video/mp4" or an "application/x-mpegurl" playlist gets the play icon,
            // "audio/mpeg" the audio icon, and anything else a generic file icon.
            if (upnpItem.mimetype.startsWith("video") || upnpItem.mimetype.equals("application/x-mpegurl"))
                upnpItem.icon = R.drawable.play;
            else if (upnpItem.mimetype.startsWith("audio"))
                upnpItem.icon = R.drawable.ic_audiotrack_white_24dp;
            else
                upnpItem.icon = R.drawable.ic_insert_drive_file_white_24dp;

            output.add(upnpItem);
        }


    }

    public static UpnpDeviceItem findServerDevices(UpnpProvider upnpProvider, String id) {

        for (UpnpItem device : getServerDevices(upnpProvider)) {
            if (id.startsWith(device.location))
                return (UpnpDeviceItem) device;
        }
        return null;
    }

    /**
     * Builds renderer wrappers for every registered MediaRenderer; returns an empty list when the
     * UPnP stack is not running.
     */
    public static ArrayList<IRenderer> getRenderers(Context context) {

        ArrayList<IRenderer> items = new ArrayList<>();


        TotalApp app = (TotalApp) (context.getApplicationContext());
        if (app.getUpnpProvider() == null || app.getUpnpProvider().upnpService == null) {
            return items;
        }
        UpnpProvider provider = app.getUpnpProvider();


        // Iterates over a copy of the provider's device list, so changes to that list during the
        // loop do not affect it.
        for (UpnpProvider.BrowseRegistryListener.DeviceData data : new ArrayList<>(provider.getDevices())) {

            UpnpDeviceItem item = new UpnpDeviceItem();

            Device device = provider.upnpService.getRegistry().getDevice(UDN.valueOf(data.uuid), true);

            if (device == null)
                continue;
            // Keeps only standard UPnP MediaRenderer devices; uuids the registry no longer knows
            // are skipped.
            if (!device.getType().getNamespace().equals("schemas-upnp-org") ||
                    !device.getType().getType().equals("MediaRenderer"))
                continue;


            item.title = device.getDetails().getFriendlyName();

            item.subtitle = data.uuid;

            // This location is the prefix format that findServerDevices and browse(Context, ...)
            // match against.
            item.location = "device://" + data.uuid;

            // Only remote devices get artwork; the first icon's URI is resolved against the remote
            // device's base URL, and local devices keep the default pictureArt.
            if (device.hasIcons() && device instanceof RemoteDevice)
                item.pictureArt = ((RemoteDevice) device).normalizeURI(device.getIcons()[0].getUri()).toString();

            item.dir = true;

            item.upnpDevice = device;
            item.upnpService = provider.upnpService;

            // Each device item is wrapped in a UpnpRenderer bound to the application.
            items.add(new UpnpRenderer(app, item));
        }


        return items;
    }

    /**
     * Same lookup as getRenderers but for MediaServer devices, returning the raw device items that
     * browse paths resolve against.
     */
    public static ArrayList<UpnpItem> getServerDevices(UpnpProvider upnpProvider) {

        ArrayList<UpnpItem> items = new ArrayList<>();
        if (upnpProvider == null || upnpProvider.upnpService == null)
            return items;


        for (UpnpProvider.BrowseRegistryListener.DeviceData data : new ArrayList<>(upnpProvider.getDevices())) {

            UpnpDeviceItem item = new UpnpDeviceItem();

            Device device = upnpProvider.upnpService.getRegistry().getDevice(UDN.valueOf(data.uuid), true);

            if (device == null)
                continue;
            if (!device.getType().getNamespace().equals("schemas-upnp-org") ||
                    !device.getType().getType().equals("MediaServer"))
                continue;


            item.title = device.getDetails().getFriendlyName();

            item.subtitle = data.uuid;

            item.location = "device://" + data.uuid;

            if (device.hasIcons() && device instanceof RemoteDevice)
                item.pictureArt = ((RemoteDevice) device).normalizeURI(device.getIcons()[0].getUri()).toString();

            item.dir = true;

            item.upnpDevice = device;
            item.upnpService = upnpProvider.upnpService;

            items.add(item);
        }


        return items;
    }

    /**
     * A LocalDevice is one hosted by this process's own UPnP stack rather than discovered on the
     * network.
     */
    public static boolean isLocal(UpnpDeviceItem device) {
        return device.upnpDevice instanceof LocalDevice;
    }


    /**
     * Shows a dialog of MediaRenderer devices; if the UPnP stack is not running it returns without
     * showing anything or calling the callback.
     */
    public static void showRendererDialog(final UtilityActivity activity, final RendererCallback callback) {

        TotalApp app = (TotalApp) (activity.getApplicationContext());
        if (app.getUpnpProvider() == null || app.getUpnpProvider().upnpService == null) {
            return;
        }
        final UpnpProvider upnpProvider = app.getUpnpProvider();
        final ArrayList<UpnpDeviceItem> items = new ArrayList<>();


        for (UpnpProvider.BrowseRegistryListener.DeviceData data : upnpProvider.getDevices()) {

            UpnpDeviceItem item = new UpnpDeviceItem();

            Device device = upnpProvider.upnpService.getRegistry().getDevice(UDN.valueOf(data.uuid), true);

            if (device == null)
                continue;
            if (!device.getType().getNamespace().equals("schemas-upnp-org") ||
                    !device.getType().getType().equals("MediaRenderer"))
                continue;


            item.title = device.getDetails().getFriendlyName();

            item.subtitle = data.uuid;

            item.location = "device://" + data.uuid;

            if (device.hasIcons() && device instanceof RemoteDevice)
                item.pictureArt = ((RemoteDevice) device).normalizeURI(device.getIcons()[0].getUri()).toString();


            item.dir = true;

            item.upnpDevice = device;
            item.upnpService = upnpProvider.upnpService;

            items.add(item);
        }


        // getCount and getItem are overridden to read the captured list, since nothing is added to
        // the adapter's own storage.
        ArrayAdapter<UpnpDeviceItem> adapterDevices = new ArrayAdapter<UpnpDeviceItem>(activity, R.layout.index_device_item) {
            @Override
            public int getCount() {

                return items.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;

                if (v == null) {
                    v = View.inflate(getContext(), R.layout.dialog_renderer_item, null);

                }
                ImageView icon = (ImageView) v.findViewById(R.id.icon);
                TextView title = (TextView) v.findViewById(R.id.title);

                UpnpDeviceItem p = getItem(position);
                // The device is stored as the row's tag because onSelection reads the chosen
                // device back from the clicked view.
                v.setTag(p);
                title.setText(p.title);
                // Renderers hosted by this app show the launcher icon; remote ones load their icon
                // URL with Ion when one is set.
                if (UpnpHelper.isLocal(p)) {
                    icon.setImageResource(R.drawable.ic_launcher);
                } else {
                    if (p.pictureArt.length() > 0) {
                        Ion.with(activity)
                                .load(p.pictureArt)
                                .intoImageView(icon);

                    }
                }

                return v;
            }

            @Override
            public UpnpDeviceItem getItem(int position) {
                return items.get(position);
            }
        };

        new MaterialDialog.Builder(activity)
                .title("Choose media renderer")
                .adapter(adapterDevices, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // The callback is only ever given a null exception here, and the dialog is
                        // dismissed after it returns.
                        if (callback != null)
                            callback.onResult(null, (UpnpDeviceItem) view.getTag());
                        dialog.dismiss();

                    }
                })
                .build()
                .show();
    }

    /**
     * callback browse upnp
     */
    public interface BrowseCallback {
        /**
         * Exactly one of the two arguments is meaningful: on success ex is null, on a failed
         * Browse output is null.
         */
        void onResult(Exception ex, ArrayList<UpnpItem> output);
    }

    /**
     * callback select renderer
     */
    public interface RendererCallback {
        void onResult(Exception ex, UpnpDeviceItem item);
    }

    /**
     * A browse row; upnpItem is set only for playable items, and device is the server that
     * returned the row.
     */
    public static class UpnpItem extends Library.Media {
        /**
         * upnp item
         */
        public Item upnpItem;

        /**
         * bagli device
         */
        public UpnpDeviceItem device;

    }

    /**
     * A browse row for a folder; upnpContainer supplies the object id used to browse its children.
     */
    public static class UpnpContainerItem extends UpnpItem {
        public Container upnpContainer;

    }

    /**
     * A row for a whole device; upnpDevice and upnpService are what the browse overloads use to
     * reach its ContentDirectory service.
     */
    public static class UpnpDeviceItem extends UpnpItem {
        /**
         * kontrol cihazi
         */

        public Device upnpDevice;

        /**
         * upnp servis
         */
        public AndroidUpnpService upnpService;


    }
}
