/*
 * Shows the UPnP media servers found on the network as a card grid. reload() asks UpnpHelper for
 * server devices on the fragment's worker thread and drops the entry whose UDN matches this app's
 * stored upnp_id. It then swaps the list into data on the UI thread, animates and refreshes the
 * adapter, and hides the widget when nothing is left. The getItem* overrides read the title,
 * subtitle and pictureArt straight from each UpnpItem.
 */
package me.lanvania.total.ui.widget;

import android.content.Context;
import android.widget.ImageView;

import com.transitionseverywhere.TransitionManager;

import java.util.ArrayList;

import me.lanvania.total.data.source.Library;
import me.lanvania.total.libs.upnp.UpnpHelper;
import me.lanvania.total.libs.upnp.UpnpHelper.UpnpDeviceItem;
import me.lanvania.total.libs.upnp.UpnpHelper.UpnpItem;

public class DeviceWidget extends CardGridWidget {
    private int favoriteLen = 8;
    /**
     * Replaced as a whole on the UI thread by reload(); the adapter reads it through getCount and
     * getItem.
     */
    ArrayList<UpnpItem> data = new ArrayList<>();

    public DeviceWidget(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return data == null ? 0 :data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public String getItemIcon(Object item, ImageView iv) {
        return ((UpnpItem) item).pictureArt;
    }

    @Override
    public String getItemSubtitle(Object item) {
        return ((UpnpItem) item).subtitle;
    }

    @Override
    public String getItemTitle(Object item) {
        return ((UpnpItem) item).title;
    }

    @Override
    public void reload() {

        getFragment().worker(new Runnable() {
            @Override
            public void run() {

                // The list is built on the worker thread and handed to the adapter on the UI
                // thread.
                final ArrayList<UpnpItem> list = UpnpHelper.getServerDevices(getFragment().getMainActivity().getApp().getUpnpProvider());

                // Leave out this app's own media server
                String udn = getFragment().preference("upnp_id");
                UpnpDeviceItem toDelete = null;
                // Every item is cast to UpnpDeviceItem, so the list must hold only device items;
                // if several match, the last one found is the one removed.
                for (UpnpItem item : list) {
                    if (((UpnpDeviceItem)item).upnpDevice.getIdentity().getUdn().toString().equals("uuid:" + udn)) {
                        toDelete = (UpnpDeviceItem) item;
                    }
                }
                // Removal waits until after the loop, because removing inside the for-each would
                // throw ConcurrentModificationException.
                if (toDelete != null) {
                    list.remove(toDelete);
                }

                getFragment().uiThread(new Runnable() {
                    @Override
                    public void run() {

                        data = list;
                        // The transition begins before the adapter change so that the resulting
                        // layout shift is animated.
                        TransitionManager.beginDelayedTransition(DeviceWidget.this);
                        getDataAdapter().notifyDataSetChanged();

                        if(data.size()>0)
                            setVisibility(VISIBLE);
                        else
                            setVisibility(GONE);
                    }
                });

            }
        });
    }

    @Override
    public void onItemClick(Object item) {

        Library.Media media = (Library.Media)item;
        getFragment().getMainActivity().showFullscreenAdGo(null);
        getFragment().getMainActivity().open(media.location,media.title);

    }
}
