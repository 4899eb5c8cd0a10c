/*
 * Builds the home tab as a vertical list of section widgets: a folder-button grid always on top,
 * then device, recent, favorite, cloud and library sections in the order and visibility stored in
 * the "index-settings" preference. reload clears the list, rebuilds it from that string and
 * records the string in shownSections, so onResume rebuilds only when the stored value has
 * changed. Every section except the folder grid is created lazily once and then reused, being
 * detached from any old parent before it is added again. Each reload also schedules an ad slot
 * five seconds later; the slot is inserted hidden and shown only when an ad arrives, and the
 * "fb_first" setting picks which network is tried first, with the other tried only if that first
 * one fails. While the fragment is resumed, a broadcast receiver refreshes the device section when
 * the device list changes.
 */
package me.lanvania.total.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.transitionseverywhere.TransitionManager;

import java.util.ArrayList;

import me.lanvania.total.TotalApp;
import me.lanvania.total.data.source.Library;
import me.lanvania.total.helper.Util;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.activity.UtilityActivity;
import me.lanvania.total.ui.widget.CloudWidget;
import me.lanvania.total.ui.widget.DeviceWidget;
import me.lanvania.total.ui.widget.FavoriteWidget;
import me.lanvania.total.ui.widget.FolderWidget;
import me.lanvania.total.ui.widget.LibraryWidget;
import me.lanvania.total.ui.widget.RecentWidget;

public class IndexHomeExtFragment extends TabPageFragment {
    /**
     * Package-private so the anonymous receiver below can reach it; stays null until a "device"
     * entry has been shown.
     */
    DeviceWidget deviceWidget;
    private RecentWidget recentWidget;
    private LibraryWidget libraryWidget;
    private FolderWidget folderWidget;
    private FavoriteWidget favoriteWidget;
    private CloudWidget cloudWidget;
    private View root;
    LinearLayout list;
    RelativeLayout adContainer;

    private ArrayList<Object> datas = new ArrayList<>();
    private Library library;
    /**
     * The preference string the current list was built from; null until the first reload, which
     * keeps onResume from rebuilding before the view exists.
     */
    private String shownSections;
    /**
     * Last Facebook ad scroll view that loaded, kept so a later ad slot can show it at once while
     * fresh ads are requested.
     */
    NativeAdScrollView fbScrollView;


    /**
     * Needs root to be inflated first, so it is called only from onCreateView; it finds the
     * container that reload fills.
     */
    private void initLayout() {
        setHasOptionsMenu(true);
        list = (LinearLayout) root.findViewById(R.id.root_linear);
if(libraryWidget == null) {

}
        reload();
    }

    /**
     * Registered in onResume and released in onPause, so device changes are only applied while
     * this page is in the foreground.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "upnp_devices_changed":
                    // The device widget exists only once a device entry has been built, so a
                    // broadcast arriving before that is ignored.
                    if (deviceWidget != null) deviceWidget.reload();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The lint suppression covers the non-default constructor; the no-argument one below is what
     * the framework uses when it recreates the fragment.
     */
    @SuppressLint("ValidFragment")
    public IndexHomeExtFragment(UtilityActivity mainActivity) {
        super(mainActivity);
    }

    public IndexHomeExtFragment() {
    }

    @Override
    protected void applyToolbarPadding() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        root = inflater.inflate(R.layout.fragment_index_home, container, false);

        initLayout();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("upnp_devices_changed");
        // Registration here is paired with receiverStop in onPause, so the receiver is never left
        // registered while paused.
        TotalApp.receiver(receiver, filter);
        // Sections reordered or hidden in the settings show on return.
        if (shownSections != null && !shownSections.equals(preference().getString("index-settings", "device,1;recent,1;favorite,1;cloud,1;library,1"))) {
            reload();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TotalApp.receiverStop(receiver);
    }

    /**
     * Built and configured only on first use and cached afterwards, so the title, icon and "more"
     * link to the device page are set once and reload only re-adds the same instance.
     */
    private DeviceWidget getDeviceWidget() {
        if (deviceWidget == null) {
            deviceWidget = new DeviceWidget(getMainActivity());
            deviceWidget.setFragment(this);
            deviceWidget.asListHorizontal();
            deviceWidget.getTitleText().setText(R.string.DEVICES);
            deviceWidget.getInfoText().setText(R.string.more);
            deviceWidget.getInfoText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getMainActivity().open("data://device");
                }
            });
            deviceWidget.getIconView().setImageResource(R.drawable.ic_device_hub_white_48dp);
        }
        return deviceWidget;
    }

    /**
     * Same lazy pattern as the device section; its "more" link opens the cloud page.
     */
    private CloudWidget getCloudWidget() {
        if (cloudWidget == null) {
            cloudWidget = new CloudWidget(getMainActivity());
            cloudWidget.setFragment(this);
            cloudWidget.asListHorizontal();
            cloudWidget.getTitleText().setText(R.string.CLOUD);
            cloudWidget.getInfoText().setText(R.string.more);
            cloudWidget.getInfoText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getMainActivity().open("data://cloud");
                }
            });
            cloudWidget.getIconView().setImageResource(R.drawable.ic_cloud_white_24dp);
        }
        return cloudWidget;
    }

    /**
     * Public, unlike the other getters, but creates the widget the same way if it is still null,
     * with a large horizontal list and a "more" link to the history page.
     */
    public RecentWidget getRecentWidget() {
        if (recentWidget == null) {
            recentWidget = new RecentWidget(getMainActivity());
            recentWidget.setFragment(this);
            recentWidget.asListHorizontalLarge();
            recentWidget.getTitleText().setText(R.string.RECENT);
            recentWidget.getInfoText().setText(R.string.more);
            recentWidget.getInfoText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getMainActivity().open("data://history");
                }
            });
            recentWidget.getIconView().setImageResource(R.drawable.ic_history_white_48dp);
        }
        return recentWidget;
    }

    /**
     * Lazily built favorite section using the large horizontal layout; "more" opens the favorite
     * page.
     */
    private FavoriteWidget getFavoriteWidget() {
        if (favoriteWidget == null) {
            favoriteWidget = new FavoriteWidget(getMainActivity());
            favoriteWidget.setFragment(this);
            favoriteWidget.asListHorizontalLarge();
            favoriteWidget.getTitleText().setText(R.string.FAVORITE);
            favoriteWidget.getInfoText().setText(R.string.more);
            favoriteWidget.getInfoText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getMainActivity().open("data://favorite");
                }
            });
            favoriteWidget.getIconView().setImageResource(R.drawable.favorite);
        }
        return favoriteWidget;
    }

    /**
     * Lazily built library section shown as a large grid; its column count is set later in
     * applyDataview.
     */
    private LibraryWidget getLibraryWidget() {
        if (libraryWidget == null) {
            libraryWidget = new LibraryWidget(getMainActivity());
            libraryWidget.setFragment(this);
            libraryWidget.asGridLarge();
            libraryWidget.getTitleText().setText(R.string.LIBRARY);
            libraryWidget.getInfoText().setText(R.string.more);
            libraryWidget.getInfoText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getMainActivity().open("data://local");
                }
            });
            libraryWidget.getIconView().setImageResource(R.drawable.ic_folder_open_white_24dp);
        }
        return libraryWidget;
    }

    /**
     * Unlike the other getters this one builds a new widget on every call, so each reload gets a
     * fresh folder grid and replaces the field. Its title panel is hidden and its panel background
     * removed so it shows as a bare row of buttons.
     */
    private FolderWidget getFolderWidget() {
        folderWidget = new FolderWidget(getMainActivity());
        folderWidget.setFragment(this);
        folderWidget.asGridButton();
        folderWidget.getTitlePanel().setVisibility(View.GONE);
        folderWidget.findViewById(R.id.widget_panel).setBackground(null);
        return folderWidget;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The page's floating action button is given a play icon and opens the input panel.
        showActionButton(R.drawable.ic_play_arrow_white_48dp);
        getActionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainActivity().showInputPanel();
            }
        });
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.index, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }


    /**
     * Column counts depend on orientation: the library follows the grid settings from
     * getGridLandscape or getGridPortrait, while the folder grid is fixed at 8 columns in
     * landscape and 4 in portrait. Either widget may still be null when this runs, hence the
     * checks.
     */
    @Override
    public void applyDataview() {
        super.applyDataview();

if(getMainActivity().isLandscape()) {
    if(libraryWidget != null) libraryWidget.setColumn(getGridLandscape());
    if(folderWidget != null) folderWidget.setColumn(8);
}
else {
    if(libraryWidget != null) libraryWidget.setColumn(getGridPortrait());
    if(folderWidget != null) folderWidget.setColumn(4);
}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                getMainActivity().open("data://index/setting");
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the whole list from the settings string, which holds entries of the form name,flag
     * separated by semicolons. For example, "device,1;recent,0;library,1" yields the folder grid,
     * then devices, then library. An entry is shown only when it splits into exactly two parts and
     * the flag is "1"; unknown names fall to the default branch. A name listed twice reuses the
     * same widget, which is detached and re-added, so it ends up once, at its last position.
     */
    private void reload() {
        list.removeAllViews();
        String setting = preference().getString("index-settings", "device,1;recent,1;favorite,1;cloud,1;library,1");
        // Recorded before building so onResume compares against exactly what was used here.
        shownSections = setting;
        String[] widgets = setting.split(";");
        int k = 0;
        final FolderWidget directoryWidget = getFolderWidget();
        list.addView(directoryWidget);
        // Layout params are read after addView, because adding to the LinearLayout gives the child
        // LinearLayout params, which makes the cast valid.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) directoryWidget.getLayoutParams();
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        directoryWidget.reload();
        for (String w : widgets) {
            k++;
            String[] kv = w.split(",");
            if (kv.length == 2 && kv[1].equals("1")) {
                switch (kv[0]) {
                    case "recent":
                        RecentWidget recentWidget = getRecentWidget();
                        // A view can have only one parent, and addView throws
                        // IllegalStateException otherwise, so a cached widget is removed from its
                        // old parent first.
                        if (recentWidget.getParent() != null)
                            ((ViewGroup) recentWidget.getParent()).removeView(recentWidget);
                        list.addView(recentWidget);
                        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) recentWidget.getLayoutParams();
                        lp1.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        lp1.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        recentWidget.reload();
                        break;
                    case "device":
                        DeviceWidget deviceWidget = getDeviceWidget();
                        if (deviceWidget.getParent() != null)
                            ((ViewGroup) deviceWidget.getParent()).removeView(deviceWidget);
                        list.addView(deviceWidget);
                        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) deviceWidget.getLayoutParams();
                        lp2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        lp2.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        deviceWidget.reload();

                        break;
                    case "favorite":
                        FavoriteWidget favoriteWidget = getFavoriteWidget();
                        if (favoriteWidget.getParent() != null)
                            ((ViewGroup) favoriteWidget.getParent()).removeView(favoriteWidget);
                        list.addView(favoriteWidget);
                        LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) favoriteWidget.getLayoutParams();
                        lp3.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        lp3.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        favoriteWidget.reload();
                        break;
                    case "library":
                        LibraryWidget libraryWidget = getLibraryWidget();
                        if (libraryWidget.getParent() != null)
                            ((ViewGroup) libraryWidget.getParent()).removeView(libraryWidget);
                        list.addView(libraryWidget);
                        LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) libraryWidget.getLayoutParams();
                        lp4.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        lp4.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        libraryWidget.reload();
                        break;
                    case "cloud":
                        CloudWidget cloudWidget = getCloudWidget();
                        if (cloudWidget.getParent() != null)
                            ((ViewGroup) cloudWidget.getParent()).removeView(cloudWidget);
                        list.addView(cloudWidget);
                        LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) cloudWidget.getLayoutParams();
                        lp5.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        lp5.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        cloudWidget.reload();
                        break;
                    default:
                        break;
                }
            }
        }

        // Runs after the widgets are added so the library and folder grids pick up the current
        // column counts.
        applyDataview();
// The ad slot is added five seconds later; because reload starts with removeAllViews, any slot
// from an earlier reload is already gone.
delay(adLoader, 5000L);
    }

    /**
     * Skips everything when the fragment no longer has an activity, since the delayed run can fire
     * after it is detached.
     */
    Runnable adLoader = new Runnable() {
        @Override
        public void run() {
            if(getMainActivity() == null) return;
            String ex = getMainActivity().getApp().getSetting("force_home_ad", "1");
            String nad = getMainActivity().getApp().getNativeadnetX();
            if(nad.equals("***")) {

            }
            else {
                // A new container is created per run and stored in adContainer; the ad callbacks
                // hold on to this instance, not the field.
                adContainer = new RelativeLayout(getMainActivity());
                // after the fourth entry, or at the end when fewer widgets are shown
                list.addView(adContainer, Math.min(4, list.getChildCount()));
                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) adContainer.getLayoutParams();
                lp1.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                lp1.width = LinearLayout.LayoutParams.MATCH_PARENT;
                // The bottom margin and the top and bottom padding are 10 dp each, converted to
                // pixels for the current screen density.
                lp1.bottomMargin = (int) Util.DpToPixel(getMainActivity(), 10.0F);
                adContainer.setBackgroundResource(R.color.primaryBackground);
                int padding = (int) Util.DpToPixel(getMainActivity(), 10.0F);
                adContainer.setPadding(0, padding, 0, padding);
                // Kept hidden until one of the loaders fills it, so a failed request leaves no
                // empty gap in the list.
                adContainer.setVisibility(View.GONE);
                loadAdWidget(adContainer);
            }
        }
    };

    /**
     * "1" for fb_first tries Facebook first; any other value, including the default "0", tries
     * Google Mobile Ads first.
     */
    final void loadAdWidget(final RelativeLayout layout) {
        String tag = getMainActivity().getApp().getSetting("fb_first", "0");
        if(tag.equals("1")) loadFbNative(layout);
        else loadAdmobNative(layout);
    }

   /**
    * The ad unit id is read from shared preferences and falls back to the default string when none
    * is stored.
    */
   final void loadAdmobNative(final RelativeLayout layout) {
        String units = getMainActivity().getSharedPref().getString("admob_native_large_id", "ca-app-pub-0000000000000000/0000000000");
        final NativeExpressAdView view = new NativeExpressAdView(getMainActivity().getApplication());
        view.setAdUnitId(units);
        // Requests a full-width ad 310 dp tall.
        view.setAdSize(new AdSize(AdSize.FULL_WIDTH, 310));
        AdRequest request = new AdRequest.Builder()
                .build();
        view.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // The callback may arrive after the fragment is detached, so it stops there when
                // no activity is left.
                if(getMainActivity() == null) return;
                String tag = getMainActivity().getApp().getSetting("fb_first", "0");
                // Falls back to Facebook only when Google was the first choice; when Facebook was
                // first it already failed, so nothing more is tried.
                if(!tag.equals("1")) loadFbNative(layout);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (getMainActivity() == null) return;
                // Clears anything already in the slot, such as a cached Facebook view, before
                // adding this ad.
                layout.removeAllViews();
                layout.addView(view);
                // The transition is started before the visibility change so that the slot
                // appearing is animated.
                TransitionManager.beginDelayedTransition(layout);
                layout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams ) view.getLayoutParams();
                // -1 is RelativeLayout.TRUE, which turns the centering rule on.
                lp.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
                lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        view.loadAd(request);
    }

    /**
     * When a Facebook view from an earlier load is cached, it is shown at once and new ads are
     * still requested; a successful load then replaces it.
     */
    final void loadFbNative(final RelativeLayout layout) {
        if(fbScrollView != null) {
            if(fbScrollView.getParent()!=null) ((ViewGroup) fbScrollView.getParent()).removeView(fbScrollView);
            layout.removeAllViews();
            layout.addView(fbScrollView);
            layout.setVisibility(View.VISIBLE);
        }
        // Asks the manager for up to five ads, which the scroll view pages through.
        final NativeAdsManager manager = new NativeAdsManager(getMainActivity(), "YOUR_FB_PLACEMENT_ID", 5);
        manager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdError(AdError adError) {
                if(getMainActivity() == null) return;
                String tag = getMainActivity().getApp().getSetting("fb_first", "0");
// Falls back to Google only when Facebook was the first choice, which mirrors the Google failure
// handler and avoids requests bouncing back and forth.
if(tag.equals("1")) loadAdmobNative(layout);
            }

            @Override
            public void onAdsLoaded() {
                if(getMainActivity() == null) return;
                // A new scroll view replaces the cached one, so the next ad slot reuses this
                // latest set of ads.
                fbScrollView = new NativeAdScrollView(getMainActivity(), manager, NativeAdView.Type.HEIGHT_300);

                    layout.removeAllViews();
                    layout.addView(fbScrollView);
                    TransitionManager.beginDelayedTransition(layout);
                    layout.setVisibility(View.VISIBLE);

            }
        });
        // MediaCacheFlag.ALL prefetches all ad media before onAdsLoaded is called.
        manager.loadAds(NativeAd.MediaCacheFlag.ALL);
    }
}
