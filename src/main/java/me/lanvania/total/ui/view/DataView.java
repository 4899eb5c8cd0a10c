/*
 * Shows a list of arbitrary objects as a grid or as a vertical list. Each row's text, icons, view
 * type and menu come either from Packet objects or from listeners the caller supplies. asGrid or
 * asLinear builds the inner GridAdapter or ListAdapter, which reads the shared data list,
 * selectedItems and every listener through the owning DataView on each call. When ads are on,
 * applyAd wraps that inner adapter in an ad network adapter and installs the wrapper instead.
 * Positions reported by the RecyclerView are then mapped back to data indexes before rows are
 * sized, moved or removed. One of asGrid or asLinear must run before any method that notifies the
 * adapter, since the adapter field starts out null.
 */
package me.lanvania.total.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appbrain.AdRecyclerAdapter;
import com.appbrain.AppBrain;
import com.avocarrot.androidsdk.AdError;
import com.avocarrot.androidsdk.AvocarrotInstreamListener;
import com.avocarrot.androidsdk.AvocarrotInstreamRecyclerView;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.lanvania.total.helper.ItemTouchHelperAdapter;
import me.lanvania.total.helper.OnStartDragListener;
import me.lanvania.total.helper.SimpleItemTouchHelperCallback;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.activity.UtilityActivity;

public class DataView extends RecyclerView {
    /**
     * View type codes that OnTypeListener returns. Both adapters switch on them to choose a
     * layout, and the grid span lookup gives CATEGORY and CUSTOM_VIEW_WIDE rows the full row
     * width. EMPTY_PANEL, and any other value, has no case of its own in either adapter and falls
     * to the default item layout.
     */
    public static final int DATA_TYPE_ITEM = 0;
    public static final int DATA_TYPE_CATEGORY = 1;
    public static final int DATA_TYPE_CUSTOM_VIEW = 2;
    public static final int DATA_TYPE_CUSTOM_VIEW_WIDE = 3;
    public static final int DATA_TYPE_EMPTY_PANEL = 4;
    /**
     * Replaced by each asGrid or asLinear call. The grid span lookup casts it to GridLayoutManager
     * to read the span count.
     */
    RecyclerView.LayoutManager layoutManager;
    /**
     * The inner GridAdapter or ListAdapter. It stays the inner one even when getAdapter() returns
     * an ad wrapper, so notify calls made through this field reach the wrapped adapter, not the
     * wrapper. It is null until asGrid or asLinear runs.
     */
    RecyclerView.Adapter adapter;
    /**
     * Both adapters read this list. setData stores the caller's list reference as is, so drags and
     * swipe dismissals below swap and remove entries in the caller's own list.
     */
    List<Object> data = new ArrayList<>();
    /**
     * Click and long-click callbacks get the item from the row's tag and its index from
     * data.indexOf. If the same item occurs twice, both rows report the first match's index.
     */
    OnItemClickListener onItemClickListener;
    OnItemLongClickListener onItemLongClickListener;
    OnDataListener onDataInfoListener;
    /**
     * The subtitle and info providers are read only by ListAdapter. The grid rows show just a
     * title, an icon, a badge and a menu button.
     */
    OnDataListener onDataSubtitleListener;
    OnDataListener onDataTitleListener;
    OnDataListener onDataIconResListener;
    OnDataListener onDataIconListener;
    /**
     * Runs inside AsyncTask.doInBackground, so it is called off the main thread. Its result is
     * applied only if the row still carries the same item when the task finishes.
     */
    OnDataListener onDataIconWorkerListener;
    /**
     * When null, both adapters report view type 0 (DATA_TYPE_ITEM) for every row.
     */
    OnTypeListener onTypeListener;
    /**
     * Receives data indexes, not adapter positions, after each swap made by onItemMove.
     */
    OnDragListener onDragListener;
    OnMenuListener onMenuListener;
    /**
     * GridAdapter calls this without a null check for both custom view types. It has to be set
     * before the type listener returns either of them in grid mode.
     */
    OnCustomViewListener onCustomViewListener;
    /**
     * When set, it takes over from the separate per-field listeners for every row whose item is
     * not already a Packet.
     */
    OnPacketListener onPacketListener;
    private OnSelectedChanged onSelectedChanged;
    /**
     * Layouts inflated for default rows. The grid holder looks up label, icon, icon_res and menu
     * in them. The list holder looks up title, subtitle, info, icon, icon_res and menu.
     */
    int gridLayout = R.layout.dataview_grid_item;
    int linearLayout = R.layout.dataview_linear_item;
    /**
     * Kept so setGridLayout can rebuild the grid with the same number of columns. isGrid(int)
     * compares against it.
     */
    private int column = 3;
    /**
     * Cached after the first applyAd() so later rebuilds reuse it. applyAd(String) may switch its
     * local copy to admob or mopub, but this field keeps the key that was passed in.
     */
    private String adnet;
    /**
     * Set only by applyAd and never cleared in this class. While it is true, asGrid, asLinear and
     * setData all call applyAd again so the new adapter or data gets a fresh ad wrapper.
     */
    private boolean adActive;
    /**
     * Chooses between the grid and linear ad unit ids in refreshAd.
     */
    private boolean isGrid;
    /**
     * While true, tapping the icon (list) or icon_res (grid) toggles selection, and touches on the
     * drag handle do not start a drag.
     */
    boolean selectMode;
    /**
     * Holds item objects rather than positions, so a selection follows its item through
     * reordering. Membership is tested with contains, which compares with equals.
     */
    ArrayList<Object> selectedItems = new ArrayList<>();
    /**
     * Non-null only after asDragable. Rows bound earlier get no drag touch handler until they are
     * bound again.
     */
    OnStartDragListener mDragStartListener;
    ItemTouchHelper mItemTouchHelper;
    private boolean inmobiAd;


    public DataView(Context context) {
        super(context);
        init();
    }

    public DataView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DataView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors and does nothing. The layout manager and adapter are set up
     * only by asGrid or asLinear.
     */
    private void init() {

    }

    /**
     * Asks the hosting UtilityActivity for the network key only on first use; afterwards it reuses
     * the cached field. The context must be a UtilityActivity, or the cast throws
     * ClassCastException.
     */
    public void applyAd() {
        if (adnet == null) adnet = ((UtilityActivity) getContext()).getNativeadnet();
        applyAd(adnet);
    }

    /**
     * Records the network and turns ads on, then installs a wrapper for that network around the
     * current inner adapter. The key picks a switch branch, though the two rules just below may
     * change it first.
     */
    public void applyAd(String adnet) {
        this.adnet = adnet;
        adActive = true;
        // With no inner adapter yet, only the key and flag are stored. asGrid or asLinear calls
        // back in once an adapter exists.
        if (adapter == null) return;
        UtilityActivity utilityActivity = (UtilityActivity) getContext();
        utilityActivity.hideBottomPanel();

        // The landscape and grid flags steer the admob placement strings chosen further down.
        boolean landscape = utilityActivity.isLandscape();
        boolean grid = adapter instanceof GridAdapter;

        // A list of 3 to 14 items is moved to admob when the activity's other network key differs
        // from this one and the force_ad_small_list preference (default true) allows it. For
        // example, 10 items qualifies, while 2 or 15 do not. Only the local variable changes.
        if (adnet.equals("***") && !utilityActivity.getNativeadnetX().equals("***") && data.size() > 2 && data.size() < 15 && utilityActivity.getSharedPref().getBoolean("force_ad_small_list", true)) {
            adnet = "admob";
            if (utilityActivity.getSharedPref().getBoolean("reset_ad_after_force", true)) {
                utilityActivity.resetAd();
            }
        }
        // A grid of more than 15 items is moved from admob to the MoPub default branch. For
        // example, 16 items falls through to the default case, while 15 stays on admob.
        if (adnet.equals("admob") && grid && this.data.size() > 15) {
            adnet = "mopub";
        }
        switch (adnet) {
            // This key installs the bare inner adapter with no ad wrapper.
            case "***":
                setAdapter(adapter);
                break;
            case "appbrain":
                // AppBrain wraps the inner adapter with an ad layout that matches the row style.
                // The three view ids bind the ad's icon, label and subtitle inside that layout.
                if (adapter instanceof ListAdapter) {
                    setAdapter(AppBrain.getAds().wrapRecyclerAdapter(getContext(), adapter, R.layout.dataview_ad_linear_item_2, R.id.icon_res, R.id.label, R.id.subtitle));
                } else if (adapter instanceof GridAdapter) {
                    setAdapter(AppBrain.getAds().wrapRecyclerAdapter(getContext(), adapter, R.layout.dataview_ad_grid_item_2, R.id.icon_res, R.id.label, R.id.subtitle));
                }
                break;
            case "avo":
                // Avocarrot in-stream wrapper around the inner adapter. The frequency is set to
                // (1, 40) here and replaced with (2, 15) for grids, which also get the grid ad
                // layout and its view ids.
                AvocarrotInstreamRecyclerView avocarrotAdapter = new AvocarrotInstreamRecyclerView(adapter, (Activity) getContext(), "YOUR_AVOCARROT_API_KEY"
                        , "YOUR_AVOCARROT_PLACEMENT_KEY");
                avocarrotAdapter.setLogger(false, "ALL");
                avocarrotAdapter.setFrequency(1, 40);
                avocarrotAdapter.setListener(new AvocarrotInstreamListener() {
                    @Override
                    public void onAdError(AdError err) {


                        if (err == null) {
                            applyAd("appbrain");
                        }
                        super.onAdError(err);

                    }
                });
                if (this.adapter instanceof GridAdapter) {
                    avocarrotAdapter.setLayout(R.layout.dataview_ad_grid_item_2, R.id.container, R.id.label, R.id.subtitle, R.id.icon, R.id.icon_res, R.id.button);
                    avocarrotAdapter.setFrequency(2, 15);
                }
                setAdapter(avocarrotAdapter);
                break;
            case "admob":

                // The admob wrapper takes small and large ad unit ids from shared preferences,
                // fixed heights of 80 and 310, the screen flags, and a comma-separated interval
                // string.
                AdmobRecylerAdapter admobAdapter = new AdmobRecylerAdapter(adapter, (Activity) getContext(), this);
                admobAdapter.setAdUnitId(utilityActivity.getSharedPref().getString("admob_native_small_id", "YOUR_ADMOB_NATIVE_SMALL_ID"));
                admobAdapter.setLargeAdUnitId(utilityActivity.getSharedPref().getString("admob_native_large_id", "YOUR_ADMOB_NATIVE_LARGE_ID"));
                admobAdapter.setHeight(80);
                admobAdapter.setLargeHeight(310);
                admobAdapter.setScreenInfo(landscape, grid);
                // Lists under 15 items build the interval from the item count, so 8 items gives
                // "8,-1". Longer lists use fixed strings that differ by orientation. A landscape
                // grid of 15 or more items gets no setInterval call here.
                if (landscape) {
                    if (!grid) {
                        if (this.data.size() < 15) {
                            admobAdapter.setInterval(data.size() + ",-1");
                        } else {
                            admobAdapter.setInterval("10,50,80");
                        }
                    } else {
                        if (this.data.size() < 15) {
                            admobAdapter.setInterval(data.size() + ",-1");
                        }
                    }
                } else {
                    if (!grid) {
                        if (this.data.size() < 15) {
                            admobAdapter.setInterval(data.size() + ",-1");
                        } else {
                            admobAdapter.setInterval("15,50,70");
                        }
                    } else {
                        if (this.data.size() < 15) {
                            admobAdapter.setInterval(data.size() + ",-1");
                        } else {
                            // A portrait grid of 15 or more items uses this fixed placement
                            // string.
                            admobAdapter.setInterval("0,31,60");
                        }
                    }
                }
                setAdapter(admobAdapter);
                // The wrapper is attached to the view first and only then told to refresh.
                admobAdapter.refresh();
                break;

            // Every other key lands here, including a key switched from admob above. Lists use
            // client-side positions: the first ad goes at the mopub_native_linear_start preference
            // (default 0), then one repeats every 40 rows. Grids take their positions from the
            // server.
            default:
                MoPubNativeAdPositioning.MoPubClientPositioning clientPositioning;
                MoPubNativeAdPositioning.MoPubServerPositioning serverPositioning;
                int layout = R.layout.dataview_ad_grid_item;
                MoPubRecyclerAdapter moPubRecyclerAdapter;
                MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer;

                if (!grid) {
                    clientPositioning = MoPubNativeAdPositioning.clientPositioning();
                    int first = utilityActivity.getSharedPref().getInt("mopub_native_linear_start", 0);
                    clientPositioning.addFixedPosition(first);
                    clientPositioning.enableRepeatingPositions(40);
                    moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(
                            new ViewBinder.Builder(R.layout.dataview_ad_linear_item_2)
                                    .titleId(R.id.label)
                                    .textId(R.id.subtitle)
                                    .mainImageId(R.id.icon)
                                    .iconImageId(R.id.icon_res)
                                    .callToActionId(R.id.button)
                                    .privacyInformationIconImageId(R.id.privacy_image)
                                    .build());
                    moPubRecyclerAdapter = new MoPubRecyclerAdapter((Activity) getContext(), adapter, clientPositioning);
                } else {
                    // Grids use the second grid ad layout when the activity's grid ad mode is
                    // non-zero. Otherwise they keep the first one chosen above.
                    if (utilityActivity.getGridadmode() != 0) {
                        layout = R.layout.dataview_ad_grid_item_2;
                    }

                    serverPositioning = MoPubNativeAdPositioning.serverPositioning();

                    moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(
                            new ViewBinder.Builder(layout)
                                    .titleId(R.id.label)
                                    .textId(R.id.subtitle)
                                    .mainImageId(R.id.icon)
                                    .iconImageId(R.id.icon_res)
                                    .callToActionId(R.id.button)
                                    .privacyInformationIconImageId(R.id.privacy_image)
                                    .build());
                    moPubRecyclerAdapter = new MoPubRecyclerAdapter((Activity) getContext(), adapter, serverPositioning);
                }


                // The renderer maps the ad's title, text, main image, icon, call-to-action and
                // privacy icon onto the ids in the chosen ad layout.
                moPubRecyclerAdapter.registerAdRenderer(moPubStaticNativeAdRenderer);
                setAdapter(moPubRecyclerAdapter);
                if (this.adapter instanceof ListAdapter) {
                }
                moPubRecyclerAdapter.loadAds("YOUR_MOPUB_AD_UNIT_ID");
                // Goes through DataView.notifyDataSetChanged, so the inner adapter is notified
                // rather than the MoPub wrapper.
                this.notifyDataSetChanged();

                break;

        }
    }

    /**
     * Casts the current inner adapter to ItemTouchHelperAdapter, so asGrid or asLinear must come
     * first. The touch helper works through that adapter's onItemMove and onItemDismiss below. The
     * drag-start listener it installs forwards to startDrag, and bind-time touch handlers call it
     * on ACTION_DOWN.
     */
    public void asDragable(OnDragListener onDragListener) {
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback((ItemTouchHelperAdapter) adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(this);
        setDragStartListener(new OnStartDragListener() {
            @Override
            public void onStartDrag(ViewHolder holder) {
                mItemTouchHelper.startDrag(holder);
            }
        });
        this.onDragListener = onDragListener;
    }

    /**
     * Rebuilds grid mode from scratch: a new GridAdapter, an optional ad wrapper, a new layout
     * manager with col spans, and a span lookup. Call it again after asLinear to switch back.
     */
    public void asGrid(int col) {
        column = col;

        adapter = new GridAdapter(this);
        isGrid = true;

        // With ads on, applyAd wraps the new adapter. Otherwise the bare adapter is installed.
        if (adActive) applyAd();
        else setAdapter(adapter);

        layoutManager = new CustomGridLayoutManager(getContext(), col);
        setLayoutManager(layoutManager);
        ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                boolean landscape = ((UtilityActivity) getContext()).isLandscape();
                boolean grid = DataView.this.adapter instanceof GridAdapter;
                int maxCol;
                // AppBrain reports a negative item position for its own ad rows.
                if (getAdapter() instanceof AdRecyclerAdapter && ((AdRecyclerAdapter) getAdapter()).getItemPosition(position) < 0) {
                    maxCol = 1;
                } else {
                    // Admob ads and wide item types take the whole row
                    if (getAdapter() instanceof AdmobRecylerAdapter) {
                        if (getAdapter().getItemViewType(position) == AdmobRecylerAdapter.type) {
                            return ((GridLayoutManager) layoutManager).getSpanCount();
                        }
                        // Under the admob wrapper the type is read from the wrapper at the adapter
                        // position, so category and wide rows are caught before any mapping.
                        int type = getAdapter().getItemViewType(position);
                        if (type == DATA_TYPE_CATEGORY || type == DATA_TYPE_CUSTOM_VIEW_WIDE) {
                            return ((GridLayoutManager) layoutManager).getSpanCount();
                        }
                    }
                    // MoPub positions count its ad rows, so they are mapped back to the original
                    // data index before the inner adapter is asked for the row's type.
                    int pos = getAdapter() instanceof MoPubRecyclerAdapter
                            ? ((MoPubRecyclerAdapter) getAdapter()).getOriginalPosition(position) : position;
                    int type = adapter.getItemViewType(pos);
                    if (type == DATA_TYPE_CATEGORY || type == DATA_TYPE_CUSTOM_VIEW_WIDE) {
                        maxCol = ((GridLayoutManager) layoutManager).getSpanCount();
                    } else {
                        maxCol = 1;
                    }
                }
                return maxCol;

            }
        });
        invalidate();
    }

    /**
     * List counterpart of asGrid. It builds a new ListAdapter, wraps it if ads are on, and uses a
     * single-column layout manager with no span lookup.
     */
    public void asLinear() {
        isGrid = false;
        adapter = new ListAdapter(this);
        if (adActive) applyAd();
        else setAdapter(adapter);
        layoutManager = new CustomLinearLayoutManager(getContext());
        setLayoutManager(layoutManager);

        invalidate();
    }

    public int dataSize() {
        return data.size();
    }

    /**
     * The position here is a data index, not an adapter position that may count ad rows.
     */
    public void deselect(int position) {
        deselect(data.get(position));
    }

    /**
     * Reports and notifies only when the item was actually selected, so a second deselect of the
     * same item does nothing.
     */
    public void deselect(Object item) {
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
            if (onSelectedChanged != null) {
                onSelectedChanged.onChange(item, false);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Passes the now-empty selection list itself as the item argument. OnSelectedChanged receivers
     * therefore get either a single item or this list.
     */
    public void deselectAll() {
        selectedItems.clear();
        if (onSelectedChanged != null) {
            onSelectedChanged.onChange(selectedItems, false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears the flag before deselectAll rebinds, so rows drop their selection behaviour in that
     * same pass.
     */
    public void endSelectMode() {
        selectMode = false;
        deselectAll();
    }

    public int getColumn() {
        return column;
    }

    public List<Object> getData() {
        return data;
    }

    public OnStartDragListener getDragStartListener() {
        return mDragStartListener;
    }


    public int getGridLayout() {
        return gridLayout;
    }
    /**
     * Returns null for any out-of-range position, including -1. getItemViewType passes this value
     * on to the type listener.
     */
    public Object getItem(int position) {

        Object item;
        if (position < 0 || position >= data.size()) return null;
        item = data.get(position);
        return item;
    }

    public int getLinearLayout() {
        return linearLayout;
    }

    public OnCustomViewListener getOnCustomViewListener() {
        return onCustomViewListener;
    }

    public OnDataListener getOnDataIconListener() {
        return onDataIconListener;
    }

    public OnDataListener getOnDataIconResListener() {
        return onDataIconResListener;
    }

    public OnDataListener getOnDataIconWorkerListener() {
        return onDataIconWorkerListener;
    }

    public OnDataListener getOnDataInfoListener() {
        return onDataInfoListener;
    }

    public OnDataListener getOnDataSubtitleListener() {
        return onDataSubtitleListener;
    }

    public OnDataListener getOnDataTitleListener() {
        return onDataTitleListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public OnItemLongClickListener getOnItemLongClickListener() {
        return onItemLongClickListener;
    }

    public OnMenuListener getOnMenuListener() {
        return onMenuListener;
    }

    public OnPacketListener getOnPacketListener() {
        return onPacketListener;
    }

    public OnSelectedChanged getOnSelectedChanged() {
        return onSelectedChanged;
    }

    public OnTypeListener getOnTypeListener() {
        return onTypeListener;
    }

    public ArrayList<Object> getSelectedItems() {
        return selectedItems;
    }

    public int indexOf(Object item) {
        return data.indexOf(item);
    }

    public boolean isAdActive() {
        return adActive;
    }

    /**
     * True only for a grid built with exactly colCount columns. For example, after asGrid(3),
     * isGrid(3) is true and isGrid(4) is false.
     */
    public boolean isGrid(int colCount) {
        if (adapter instanceof GridAdapter) {
            if (column == colCount) return true;
            else return false;
        } else return false;
    }

    public boolean isLinear() {
        if (adapter instanceof ListAdapter) return true;
        else return false;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Unlike getItem, an out-of-range position here throws from List.get.
     */
    public boolean isSelected(int position) {
        Object item = data.get(position);
        return selectedItems.contains(item);
    }



    /**
     * Notifies the inner adapter rather than whatever getAdapter() returns. It throws
     * NullPointerException before asGrid or asLinear has run.
     */
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Maps an adapter position, which may count ad rows, back to an index into data using the
     * installed wrapper's own mapping. Without a wrapper the position comes back unchanged.
     * Callers treat a negative result as a row that is not a data item.
     */
    private int dataIndex(int position) {
        Adapter wrapper = getAdapter();
        if (wrapper instanceof MoPubRecyclerAdapter) return ((MoPubRecyclerAdapter) wrapper).getOriginalPosition(position);
        if (wrapper instanceof AdRecyclerAdapter) return ((AdRecyclerAdapter) wrapper).getItemPosition(position);
        if (wrapper instanceof AdmobRecylerAdapter) return ((AdmobRecylerAdapter) wrapper).getOriginalPosition(position);
        return position;
    }

    /**
     * Only a MoPub wrapper is refreshed. The ad unit is chosen by grid or linear mode, and other
     * wrappers are left untouched.
     */
    public void refreshAd() {
        if (getAdapter() instanceof MoPubRecyclerAdapter) {
            ((MoPubRecyclerAdapter) getAdapter()).refreshAds(isGrid?"YOUR_MOPUB_GRID_AD_UNIT_ID":"YOUR_MOPUB_LINEAR_AD_UNIT_ID");
        }
    }

    /**
     * Also turns on select mode, unlike select(Object). The position is a data index.
     */
    public void select(int position) {
        selectMode = true;
        Object item = data.get(position);
        select(item);
    }

    /**
     * Ignores items that are not in data or are already selected. This keeps selectedItems free of
     * duplicates when items are added only through here and selectAll.
     */
    public void select(Object item) {
        if (data.contains(item)) {
            if (!selectedItems.contains(item)) {
                selectedItems.add(item);
                if (onSelectedChanged != null) {
                    onSelectedChanged.onChange(item, true);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Clears first so no item is listed twice. Listeners are told once, with the whole list, not
     * once per item.
     */
    public void selectAll() {
        selectedItems.clear();
        for (Object item : data) {
            selectedItems.add(item);
        }
        if (onSelectedChanged != null) {
            onSelectedChanged.onChange(selectedItems, true);
        }
        adapter.notifyDataSetChanged();
    }

    public int selectedSize() {
        return selectedItems.size();
    }

    /**
     * Notifies the inner adapter, then with ads on calls applyAd again. That builds a new wrapper
     * for the new list, because the admob intervals and the small-list switch depend on
     * data.size().
     */
    public void setData(List<Object> data) {
        this.data = data;
        adapter.notifyDataSetChanged();
        if (adActive) applyAd();
    }
    /**
     * Installs the list without rewrapping for ads and notifies whatever adapter is installed,
     * wrapper included. The boolean is not read.
     */
    public void setData(List<Object> data, boolean b) {
        this.data = data;
        getAdapter().notifyDataSetChanged();
    }

    public void setDragStartListener(OnStartDragListener dragStartListener) {
        mDragStartListener = dragStartListener;
    }

    /**
     * Rebuilds with the current column count, so calling it on a list-mode view switches the view
     * to grid mode.
     */
    public void setGridLayout(int gridLayout) {
        this.gridLayout = gridLayout;
        asGrid(column);
    }

    /**
     * Rebuilds through asLinear, so calling it on a grid-mode view switches the view to list mode.
     */
    public void setLinearLayout(int linearLayout) {
        this.linearLayout = linearLayout;
        asLinear();
    }

    public void setOnCustomViewListener(OnCustomViewListener onCustomViewListener) {
        this.onCustomViewListener = onCustomViewListener;
    }

    public void setOnDataIconListener(OnDataListener onDataIconListener) {
        this.onDataIconListener = onDataIconListener;
    }

    public void setOnDataIconResListener(OnDataListener onDataIconResListener) {
        this.onDataIconResListener = onDataIconResListener;
    }

    public void setOnDataIconWorkerListener(OnDataListener onDataIconWorkerListener) {
        this.onDataIconWorkerListener = onDataIconWorkerListener;
    }

    public void setOnDataInfoListener(OnDataListener onDataInfoListener) {
        this.onDataInfoListener = onDataInfoListener;
    }

    public void setOnDataSubtitleListener(OnDataListener onDataSubtitleListener) {
        this.onDataSubtitleListener = onDataSubtitleListener;
    }

    public void setOnDataTitleListener(OnDataListener onDataTitleListener) {
        this.onDataTitleListener = onDataTitleListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void setOnMenuListener(OnMenuListener onMenuListener) {
        this.onMenuListener = onMenuListener;
    }

    public void setOnPacketListener(OnPacketListener onPacketListener) {
        this.onPacketListener = onPacketListener;
    }

    public void setOnSelectedChanged(OnSelectedChanged onSelectedChanged) {
        this.onSelectedChanged = onSelectedChanged;
    }

    public void setOnTypeListener(OnTypeListener onTypeListener) {
        this.onTypeListener = onTypeListener;
    }

    /**
     * Rebinds every row so the select-mode tap and drag rules and any check marks take effect at
     * once.
     */
    public void startSelectMode() {
        selectMode = true;
        adapter.notifyDataSetChanged();
    }

    /**
     * Inner grid adapter. It holds no data of its own and reads data, selection, listeners and
     * layout ids from the owning DataView on every call.
     */
    public static class GridAdapter extends RecyclerView.Adapter<GridAdapter.DataViewHolder> implements ItemTouchHelperAdapter {
        final DataView dataView;

        public GridAdapter(DataView dataView) {
            this.dataView = dataView;
        }

        /**
         * Chooses by the icon's runtime type. Null, unknown types and empty strings show the
         * placeholder drawable. A File is shown by URI only if it exists. A non-empty String is
         * loaded by Picasso, with the placeholder on error. An Integer is a drawable resource id,
         * and a Bitmap is set directly.
         */
        final void applyIcon(GridAdapter.DataViewHolder dataViewHolder, Object icon) {

            if (icon == null)
                dataViewHolder.icon.setImageResource(R.drawable.favorite_grid_item_background);
            else if (icon instanceof File) {
                File _icon = (File) icon;
                if (_icon.exists())
                    dataViewHolder.icon.setImageURI(Uri.fromFile(_icon));
                else
                    dataViewHolder.icon.setImageURI(null);
            } else if (icon instanceof String && icon.toString().length() > 0) {
                String _icon = icon.toString();
                Picasso.with(dataView.getContext()).

                        load(_icon).error(R.drawable.favorite_grid_item_background).into(dataViewHolder.icon);
            } else if (icon instanceof Integer) {
                dataViewHolder.icon.setImageResource((Integer) icon);
            } else if (icon instanceof Bitmap) {
                dataViewHolder.icon.setImageBitmap((Bitmap) icon);
                Picasso.Builder b = new Picasso.Builder(dataView.getContext());
            } else
                dataViewHolder.icon.setImageResource(R.drawable.favorite_grid_item_background);
        }

        /**
         * Binds a grid row from a Packet. The selection check mark takes precedence over
         * packet.iconRes. An Integer iconRes of -1 hides the badge, and a String iconRes is loaded
         * as an image.
         */
        private void buildPacket(Packet packet, final Object item, final GridAdapter.DataViewHolder holder) {
            if (packet.icon instanceof String && packet.icon.toString().startsWith("/")) {
                packet.icon = "file://" + packet.icon;
            }
            applyIcon(holder, packet.icon);
            holder.title.setText(packet.title);
            if (packet.hasMenu)
                holder.menu.setVisibility(View.VISIBLE);
            else
                holder.menu.setVisibility(View.GONE);
            if (dataView.selectedItems.contains(item)) {
                holder.iconRes.setImageResource(R.drawable.ic_check_circle_white_48dp);
                holder.iconRes.setVisibility(View.VISIBLE);
            } else if (packet.iconRes instanceof Integer && ((Integer) packet.iconRes) != -1) {
                holder.iconRes.setImageResource((Integer) packet.iconRes);
                holder.iconRes.setVisibility(View.VISIBLE);
            } else if (packet.iconRes instanceof String) {
                Picasso.with(dataView.getContext()).load(packet.iconRes.toString()).into(holder.iconRes);
                holder.iconRes.setVisibility(View.VISIBLE);
            } else {
                holder.iconRes.setVisibility(View.GONE);
            }
            // The row tag is what the click handlers and the async icon check use to find the
            // item.
            holder.view.setTag(item);
            // Returning false lets the touch reach the click handlers too. A drag starts only on
            // ACTION_DOWN outside select mode.
            if (dataView.mDragStartListener != null) {
                holder.iconRes.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (!dataView.selectMode && MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                            dataView.mDragStartListener.onStartDrag(holder);
                        }
                        return false;
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return (dataView.getData().size());
        }

        @Override
        public int getItemViewType(int position) {
            // Asks the type listener with the item at that position, or null when the position is
            // out of range.
            if (dataView.onTypeListener != null) {
                return dataView.onTypeListener.onType(dataView.getItem(position));
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(final GridAdapter.DataViewHolder holder, int position) {
            // The position here is the inner adapter position, which equals the data index.
            final Object item = dataView.data.get(position);
            final ImageView icon = holder.icon;
            int type = getItemViewType(position);
            switch (type) {
                case DataView.DATA_TYPE_CUSTOM_VIEW:
                case DataView.DATA_TYPE_CUSTOM_VIEW_WIDE:
                    // This cast holds because onCreateViewHolder builds a CustomViewHolder for
                    // these same two view types.
                    final GridAdapter.CustomViewHolder customViewHolder = (GridAdapter.CustomViewHolder) holder;
                    final RelativeLayout relativeLayout = customViewHolder.relativeLayout;
                    relativeLayout.setTag(item);
                    dataView.onCustomViewListener.onView(item, relativeLayout);
                    break;
                case DataView.DATA_TYPE_CATEGORY:
                    if (dataView.onPacketListener != null) {
                        // The packet listener gets the row's icon view. Only the packet's title is
                        // used for a category row.
                        Packet packet = dataView.onPacketListener.onPacket(item, holder.icon);
                        ((GridAdapter.CategoryViewHolder) holder).setTitle(packet.title);
                    } else {
                        // Without a title listener the title is "". A listener returning null
                        // leaves the recycled row's earlier text in place.
                        Object title = "";
                        if (dataView.onDataTitleListener != null)
                            title = dataView.onDataTitleListener.onData(item, holder.title);

                        if (title != null)
                            ((GridAdapter.CategoryViewHolder) holder).setTitle(title.toString());
                    }


                    holder.view.setTag(item);
                    // A category at the very first position gets zero margins. Both FrameLayout
                    // and RecyclerView params are handled, since the params class depends on the
                    // parent.
                    if (position == 0) {
                        if (holder.view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.view.getLayoutParams();
                            lp.setMargins(0, 0, 0, 0);
                            holder.view.setLayoutParams(lp);
                        } else if (holder.view.getLayoutParams() instanceof RecyclerView.LayoutParams) {
                            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.view.getLayoutParams();
                            lp.setMargins(0, 0, 0, 0);
                            holder.view.setLayoutParams(lp);
                        }
                    }
                    break;
                default:

                    // Order of precedence: an item that is itself a Packet, then the packet
                    // listener, then the separate per-field listeners.
                    if (item instanceof Packet) {
                        buildPacket((Packet) item, item, holder);
                    } else if (dataView.onPacketListener != null) {
                        Packet packet = dataView.onPacketListener.onPacket(item, holder.icon);
                        buildPacket(packet, item, holder);
                    } else {
                        if (dataView.onDataIconListener != null) {

                            // The synchronous icon is applied first. A worker result, if any,
                            // replaces it later.
                            Object _icon = dataView.onDataIconListener.onData(item, icon);
                            if (_icon instanceof String && _icon.toString().startsWith("/"))
                                _icon = "file://" + _icon;
                            applyIcon(holder, _icon);
                        }
                        if (dataView.onDataIconWorkerListener != null) {
                            // Computes the icon off the main thread. It applies the result on the
                            // main thread only if the row still carries the same item object
                            // (compared with ==), because a recycled holder may have been bound to
                            // another item meanwhile.
                            new AsyncTask() {
                                @Override
                                protected Object doInBackground(Object[] params) {
                                    Object icon = dataView.onDataIconWorkerListener.onData(item, holder.icon);
                                    if (icon instanceof String && icon.toString().startsWith("/")) {
                                        icon = "file://" + icon;
                                    }
                                    return icon;
                                }

                                @Override
                                protected void onPostExecute(Object o) {
                                    if (holder.view.getTag() == item) applyIcon(holder, o);
                                    super.onPostExecute(o);
                                }
                            }.execute();
                        }
                        // The title listener must return non-null here, since its result goes
                        // through toString.
                        holder.title.setText(dataView.onDataTitleListener != null ? dataView.onDataTitleListener.onData(item, holder.title).toString() : "");
                        Object iconRes = 0;
                        if (dataView.onDataIconResListener != null)
                            iconRes = dataView.onDataIconResListener.onData(item, holder.iconRes);
                        // The check mark wins over the listener value. A non-null value is parsed
                        // from its string form as an integer drawable id, and null hides the
                        // badge.
                        if (dataView.selectedItems.contains(item)) {
                            holder.iconRes.setImageResource(R.drawable.ic_check_circle_white_48dp);
                            holder.iconRes.setVisibility(View.VISIBLE);
                        } else if (iconRes != null) {
                            holder.iconRes.setImageResource(Integer.parseInt(iconRes.toString()));
                            holder.iconRes.setVisibility(View.VISIBLE);
                        } else {
                            holder.iconRes.setVisibility(View.GONE);
                        }
                        holder.view.setTag(item);
                        // In grid rows, icon_res is both the drag handle and the selection toggle.
                        if (dataView.mDragStartListener != null) {
                            holder.iconRes.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (!dataView.selectMode && MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                                        dataView.mDragStartListener.onStartDrag(holder);
                                    }
                                    return false;
                                }
                            });
                        }
                        // The menu listener is asked per bind with the item and its position.
                        // Without a listener the menu button is hidden.
                        if (dataView.onMenuListener != null) {
                            if (dataView.onMenuListener.hasMenu(item, position))
                                holder.menu.setVisibility(View.VISIBLE);
                            else holder.menu.setVisibility(View.GONE);
                        } else holder.menu.setVisibility(View.GONE);
                    }
                    break;
            }

            if (!(dataView.adapter instanceof AdRecyclerAdapter)) holder.showWrappedView();
        }

        @Override
        public DataViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            GridAdapter.DataViewHolder dataViewHolder = null;
            View v;
            switch (viewType) {
                case DataView.DATA_TYPE_CUSTOM_VIEW:
                case DataView.DATA_TYPE_CUSTOM_VIEW_WIDE:
                    v = LayoutInflater.from(dataView.getContext())
                            .inflate(R.layout.dataview_custom, parent, false);
                    dataViewHolder = new GridAdapter.CustomViewHolder(this, v);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dataView.onItemClickListener != null) {
                                // The index is looked up at click time. It is -1 if the item has
                                // since left the list.
                                dataView.onItemClickListener.onItemClick(v, v.getTag(), dataView.data.indexOf(v.getTag()));
                            }
                        }
                    });


                    v.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (dataView.onItemLongClickListener != null) {
                                return dataView.onItemLongClickListener.onItemLongClick(v, v.getTag(), dataView.data.indexOf(v.getTag()));
                            }
                            return false;
                        }
                    });

                    break;
                case DataView.DATA_TYPE_CATEGORY:
                    v = LayoutInflater.from(dataView.getContext())
                            .inflate(R.layout.dataview_category_item, parent, false);
                    dataViewHolder = new GridAdapter.CategoryViewHolder(this, v);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dataView.onItemClickListener != null) {
                                dataView.onItemClickListener.onItemClick(v, v.getTag(), dataView.data.indexOf(v.getTag()));
                            }
                        }
                    });
                    v.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (dataView.onItemLongClickListener != null) {
                                return dataView.onItemLongClickListener.onItemLongClick(v, v.getTag(), dataView.data.indexOf(v.getTag()));
                            }
                            return false;
                        }
                    });
                    break;
                default:
                    // Default rows use the configurable grid layout, which setGridLayout can
                    // change.
                    v = LayoutInflater.from(dataView.getContext())
                            .inflate(dataView.gridLayout, parent, false);
                    dataViewHolder = new GridAdapter.DataViewHolder(this, v);
                    // the item view carries the tag for the icon and menu clicks
                    final View itemView = v;

                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dataView.onItemClickListener != null) {
                                dataView.onItemClickListener.onItemClick(v, v.getTag(), dataView.data.indexOf(v.getTag()));
                            }
                        }
                    });


                    v.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (dataView.onItemLongClickListener != null) {
                                return dataView.onItemLongClickListener.onItemLongClick(v, v.getTag(), dataView.data.indexOf(v.getTag()));
                            }
                            return false;
                        }
                    });
                    // Outside select mode a tap on icon_res does nothing here. In select mode it
                    // toggles the row's item through select or deselect, which notify and report
                    // the change.
                    dataViewHolder.iconRes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dataView.selectMode) {
                                final Object item = itemView.getTag();
                                if (dataView.selectedItems.contains(item)) {
                                    dataView.deselect(item);
                                } else {
                                    dataView.select(item);
                                }
                            }
                        }
                    });
                    // Passes the item from the enclosing row's tag, not from the menu button's,
                    // along with its data index.
                    dataViewHolder.menu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dataView.onMenuListener != null) {
                                dataView.onMenuListener.onItemClick(v, itemView.getTag(), dataView.data.indexOf(itemView.getTag()));
                            }
                        }
                    });
                    break;

            }
            return dataViewHolder;
        }

        @Override
        public void onItemDismiss(int position) {
            // Maps the swiped adapter position to a data index. A negative index marks an ad row
            // and leaves data untouched.
            int index = dataView.dataIndex(position);
            if (index < 0) return;
            dataView.data.remove(index);
            // The Admob wrapper does not observe this adapter, so its own row is announced.
            if (dataView.getAdapter() instanceof AdmobRecylerAdapter) dataView.getAdapter().notifyItemRemoved(position);
            else notifyItemRemoved(index);
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {


            if (dataView.getAdapter() instanceof MoPubRecyclerAdapter) {
                MoPubRecyclerAdapter moPubRecyclerAdapter = (MoPubRecyclerAdapter) dataView.getAdapter();

                // For MoPub both ends go through getOriginalPosition, and the drag listener gets
                // the same mapped values.
                Collections.swap(dataView.data, moPubRecyclerAdapter.getOriginalPosition(fromPosition), moPubRecyclerAdapter.getOriginalPosition(toPosition));
                moPubRecyclerAdapter.notifyItemMoved(fromPosition, toPosition);
                if (dataView.onDragListener != null) {
                    dataView.onDragListener.onDrag(moPubRecyclerAdapter.getOriginalPosition(fromPosition), moPubRecyclerAdapter.getOriginalPosition(toPosition));
                }
            } else if (dataView.getAdapter() instanceof AdRecyclerAdapter) {
                AdRecyclerAdapter adRecyclerAdapter = (AdRecyclerAdapter) dataView.getAdapter();
                int f = adRecyclerAdapter.getItemPosition(fromPosition);
                int s = adRecyclerAdapter.getItemPosition(toPosition);
                // A -1 mapping marks an AppBrain ad row. Nothing is swapped, but the move is still
                // reported as handled.
                if (f == -1 || s == -1) {
                    return true;
                }
                Collections.swap(dataView.data, f, s);
                adRecyclerAdapter.notifyItemMoved(fromPosition, toPosition);
                if (dataView.onDragListener != null) {
                    dataView.onDragListener.onDrag(f, s);
                }
            } else if (dataView.getAdapter() instanceof AdmobRecylerAdapter) {
                AdmobRecylerAdapter adRecyclerAdapter = (AdmobRecylerAdapter) dataView.getAdapter();
                int f = adRecyclerAdapter.getOriginalPosition(fromPosition);
                int s = adRecyclerAdapter.getOriginalPosition(toPosition);
                // Same rule for the admob wrapper: a -1 end skips the swap and returns true.
                if (f == -1 || s == -1) {

                    return true;
                }
                Collections.swap(dataView.data, f, s);

                adRecyclerAdapter.notifyItemMoved(fromPosition, toPosition);
                if (dataView.onDragListener != null) {
                    dataView.onDragListener.onDrag(f, s);
                }
            } else {
                // With no wrapper, adapter positions are data indexes, so they are used directly.
                Collections.swap(dataView.data, fromPosition, toPosition);
                notifyItemMoved(fromPosition, toPosition);
                if (dataView.onDragListener != null) {
                    dataView.onDragListener.onDrag(fromPosition, toPosition);
                }
            }
            return true;
        }

        /**
         * Binds its title through setTitle. Here title is R.id.title from the category layout,
         * while the inherited title field looks up R.id.label.
         */
        public static class CategoryViewHolder extends GridAdapter.DataViewHolder {
            final GridAdapter adapter;
            final TextView title;

            public CategoryViewHolder(GridAdapter adapter, View view) {
                super(adapter, view);
                this.adapter = adapter;
                title = (TextView) view.findViewById(R.id.title);
            }

            public void setTitle(String title) {
                this.title.setText(title);
            }
        }

        /**
         * The dataview_custom root must be a RelativeLayout, or this cast throws. The custom view
         * listener fills it on every bind.
         */
        public static class CustomViewHolder extends GridAdapter.DataViewHolder {
            final GridAdapter adapter;
            final RelativeLayout relativeLayout;

            public CustomViewHolder(GridAdapter adapter, View view) {
                super(adapter, view);
                this.adapter = adapter;
                relativeLayout = (RelativeLayout) view;
            }
        }

        /**
         * Extends AppBrain's AdViewHolder so the AppBrain wrapper can host these holders. The
         * views are looked up once per inflated row.
         */
        public static class DataViewHolder extends AdRecyclerAdapter.AdViewHolder {
            final GridAdapter adapter;
          final   View view;
          final   ImageView icon;
          final   ImageView iconRes;
          final   ImageButton menu;
          final   TextView title;

            public DataViewHolder(GridAdapter adapter, View view) {
                super(view);
                this.adapter = adapter;
                this.view = view;
                this.title = (TextView) view.findViewById(R.id.label);
                this.icon = (ImageView) view.findViewById(R.id.icon);
                this.iconRes = (ImageView) view.findViewById(R.id.icon_res);
                this.menu = (ImageButton) view.findViewById(R.id.menu);
            }
        }
    }

    /**
     * List counterpart of GridAdapter. It also binds subtitle and info text and the packet's info
     * colour, uses icon instead of icon_res as the drag handle and selection toggle, and gives
     * both custom view types the default list layout.
     */
    public static class ListAdapter extends RecyclerView.Adapter<ListAdapter.DataViewHolder> implements ItemTouchHelperAdapter {
        final DataView dataView;

        public ListAdapter(DataView dataView) {
            this.dataView = dataView;
        }

        /**
         * Same precedence as the grid version. It also sets subtitle and info, and applies
         * infoColor unless it is -1, which is Packet's default and leaves the colour as it was.
         */
        private void buildPacket(Packet packet, final Object item, final ListAdapter.DataViewHolder holder) {
            if (packet.icon instanceof String && packet.icon.toString().startsWith("/")) {
                packet.icon = "file://" + packet.icon;
            }
            applyIcon(holder, packet.icon);
            holder.title.setText(packet.title);
            holder.subtitle.setText(packet.subtitle);
            holder.info.setText(packet.info);
            if (packet.hasMenu)
                holder.menu.setVisibility(View.VISIBLE);
            else
                holder.menu.setVisibility(View.GONE);
            if (dataView.selectedItems.contains(item)) {
                holder.iconRes.setImageResource(R.drawable.ic_check_circle_white_48dp);
                holder.iconRes.setVisibility(View.VISIBLE);
            } else if (packet.iconRes instanceof Integer && ((Integer) packet.iconRes) != -1) {
                holder.iconRes.setImageResource((Integer) packet.iconRes);
                holder.iconRes.setVisibility(View.VISIBLE);
            } else if (packet.iconRes instanceof String) {
                Picasso.with(dataView.getContext()).load(packet.iconRes.toString()).into(holder.iconRes);
                holder.iconRes.setVisibility(View.VISIBLE);
            } else {
                holder.iconRes.setVisibility(View.GONE);
            }
            if (packet.infoColor != -1) {
                holder.info.setTextColor(packet.infoColor);
            }
            holder.view.setTag(item);
            if (dataView.mDragStartListener != null) {
                holder.iconRes.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (!dataView.selectMode && MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                            dataView.mDragStartListener.onStartDrag(holder);
                        }
                        return false;
                    }
                });
            }
        }

        /**
         * Same type-based choice as the grid applyIcon. Exceptions from the File branch are caught
         * and only printed, so the row keeps its previous image.
         */
        public void applyIcon(ListAdapter.DataViewHolder dataViewHolder, Object icon) {
            if (icon == null)
                dataViewHolder.icon.setImageResource(R.drawable.favorite_grid_item_background);
            else if (icon instanceof File) {
                try {
                    File _icon = (File) icon;
                    if (_icon.exists())
                        dataViewHolder.icon.setImageURI(Uri.fromFile(_icon));
                    else
                        dataViewHolder.icon.setImageURI(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (icon instanceof String && icon.toString().length() > 0) {
                String _icon = icon.toString();
                Picasso.with(dataView.getContext()).

                        load(_icon).error(R.drawable.favorite_grid_item_background).into(dataViewHolder.icon);
            } else if (icon instanceof Integer) {
                dataViewHolder.icon.setImageResource((Integer) icon);
            } else if (icon instanceof Bitmap) {
                dataViewHolder.icon.setImageBitmap((Bitmap) icon);

            } else
                dataViewHolder.icon.setImageResource(R.drawable.favorite_grid_item_background);
        }

        @Override
        public int getItemCount() {
            return (dataView.getData().size());
        }

        @Override
        public int getItemViewType(int position) {
            if (dataView.onTypeListener != null) {
                return dataView.onTypeListener.onType(dataView.getItem(position));
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(final ListAdapter.DataViewHolder holder, int position) {
            // The position is the inner adapter position, which equals the data index.
            final Object item = dataView.data.get(position);
            int type = getItemViewType(position);
            switch (type) {

                case DataView.DATA_TYPE_CATEGORY:
                    // Only the packet title is used for category rows. The title field is the
                    // CategoryViewHolder's own R.id.title view.
                    if (dataView.onPacketListener != null) {
                        Packet packet = dataView.onPacketListener.onPacket(item, holder.icon);
                        ((ListAdapter.CategoryViewHolder) holder).title.setText(packet.title);
                    } else {
                        Object title = "";
                        if (dataView.onDataTitleListener != null)
                            title = dataView.onDataTitleListener.onData(item, holder.title);

                        if (title != null)
                            ((ListAdapter.CategoryViewHolder) holder).title.setText(title.toString());
                    }


                    holder.view.setTag(item);
                    // Same first-row margin reset as the grid category case.
                    if (position == 0) {
                        if (holder.view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.view.getLayoutParams();
                            lp.setMargins(0, 0, 0, 0);
                            holder.view.setLayoutParams(lp);
                        } else if (holder.view.getLayoutParams() instanceof RecyclerView.LayoutParams) {
                            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.view.getLayoutParams();
                            lp.setMargins(0, 0, 0, 0);
                            holder.view.setLayoutParams(lp);
                        }
                    }
                    break;
                default:

                    if (item instanceof Packet) {
                        buildPacket((Packet) item, item, holder);
                    } else if (dataView.onPacketListener != null) {
                        Packet packet = dataView.onPacketListener.onPacket(item, holder.icon);
                        buildPacket(packet, item, holder);
                    } else {

                        // The title, subtitle and info listeners must each return non-null when
                        // set, since every result goes through toString.
                        holder.title.setText(dataView.onDataTitleListener != null ? dataView.onDataTitleListener.onData(item, holder.title).toString() : "");
                        holder.subtitle.setText(dataView.onDataSubtitleListener != null ? dataView.onDataSubtitleListener.onData(item, holder.subtitle).toString() : "");
                        holder.info.setText(dataView.onDataInfoListener != null ? dataView.onDataInfoListener.onData(item, holder.info).toString() : "");
                        if (dataView.onDataIconListener != null) {
                            Object icon = dataView.onDataIconListener.onData(item, holder.icon);
                            if (icon instanceof String && icon.toString().startsWith("/"))
                                icon = "file://" + icon;
                            applyIcon(holder, icon);
                        }
                        if (dataView.onDataIconWorkerListener != null) {
                            // Same rebind guard as the grid worker: the icon is applied only if
                            // the row still carries the identical item object.
                            new AsyncTask() {
                                @Override
                                protected Object doInBackground(Object[] params) {
                                    Object icon = dataView.onDataIconWorkerListener.onData(item, holder.icon);
                                    if (icon instanceof String && icon.toString().startsWith("/")) {
                                        icon = "file://" + icon;
                                    }
                                    return icon;
                                }

                                @Override
                                protected void onPostExecute(Object o) {
                                    super.onPostExecute(o);
                                    if (holder.view.getTag() == item) applyIcon(holder, o);
                                }
                            }.execute();
                        }
                        // Starts as null, so with no icon-res listener and no selection the badge
                        // is hidden.
                        Object iconRes = null;
                        if (dataView.onDataIconResListener != null)
                            iconRes = dataView.onDataIconResListener.onData(item, holder.iconRes);
                        if (dataView.selectedItems.contains(item)) {
                            holder.iconRes.setImageResource(R.drawable.ic_check_circle_white_48dp);
                            holder.iconRes.setVisibility(View.VISIBLE);
                        } else if (iconRes != null) {
                            holder.iconRes.setImageResource(Integer.parseInt(iconRes.toString()));
                            holder.iconRes.setVisibility(View.VISIBLE);
                        } else {
                            holder.iconRes.setVisibility(View.GONE);
                        }
                        holder.view.setTag(item);
                        if (dataView.mDragStartListener != null) {
                            // In list rows the main icon, not icon_res, is the drag handle, which
                            // matches the icon tap that toggles selection.
                            holder.icon.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (!dataView.selectMode && MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                                        dataView.mDragStartListener.onStartDrag(holder);
                                    }
                                    return false;
                                }
                            });
                        }
                        // Same menu visibility rule as the grid rows.
                        if (dataView.onMenuListener != null) {
                            if (dataView.onMenuListener.hasMenu(item, position))
                                holder.menu.setVisibility(View.VISIBLE);
                            else holder.menu.setVisibility(View.GONE);
                        } else holder.menu.setVisibility(View.GONE);
                    }
                    break;
            }
            if (!(dataView.adapter instanceof AdRecyclerAdapter)) holder.showWrappedView();
        }

        @Override
        public DataViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            ListAdapter.DataViewHolder dataViewHolder = null;
            View v;
            // Only category rows get their own layout. Every other type, including the custom view
            // types, uses the configurable list layout.
            switch (viewType) {
                case DataView.DATA_TYPE_CATEGORY:
                    v = LayoutInflater.from(dataView.getContext())
                            .inflate(R.layout.dataview_category_item, parent, false);
                    dataViewHolder = new ListAdapter.CategoryViewHolder(this, v);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dataView.onItemClickListener != null) {
                                dataView.onItemClickListener.onItemClick(v, v.getTag(), dataView.data.indexOf(v.getTag()));
                            }
                        }
                    });
                    v.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (dataView.onItemLongClickListener != null) {
                                return dataView.onItemLongClickListener.onItemLongClick(v, v.getTag(), dataView.data.indexOf(v.getTag()));
                            }
                            return false;
                        }
                    });
                    break;
                default:
                    v = LayoutInflater.from(dataView.getContext())
                            .inflate(dataView.linearLayout, parent, false);
                    dataViewHolder = new ListAdapter.DataViewHolder(this, v);
                    // the item view carries the tag for the icon and menu clicks
                    final View itemView = v;

                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dataView.onItemClickListener != null) {
                                dataView.onItemClickListener.onItemClick(v, v.getTag(), dataView.data.indexOf(v.getTag()));
                            }
                        }
                    });


                    v.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (dataView.onItemLongClickListener != null) {
                                return dataView.onItemLongClickListener.onItemLongClick(v, v.getTag(), dataView.data.indexOf(v.getTag()));
                            }
                            return false;
                        }
                    });
                    // In select mode, tapping the row's main icon toggles the item tagged on the
                    // row.
                    dataViewHolder.icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dataView.selectMode) {
                                final Object item = itemView.getTag();
                                if (dataView.selectedItems.contains(item)) {
                                    dataView.deselect(item);
                                } else {
                                    dataView.select(item);
                                }
                            }
                        }
                    });
                    // Passes the item from the row's tag, not from the menu button's, with its
                    // data index.
                    dataViewHolder.menu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dataView.onMenuListener != null) {
                                dataView.onMenuListener.onItemClick(v, itemView.getTag(), dataView.data.indexOf(itemView.getTag()));
                            }
                        }
                    });
                    break;

            }
            return dataViewHolder;
        }

        @Override
        public void onItemDismiss(int position) {
            // Same mapping as the grid version. Ad rows map to a negative index and are not
            // removed.
            int index = dataView.dataIndex(position);
            if (index < 0) return;
            dataView.data.remove(index);
            // The Admob wrapper does not observe this adapter, so its own row is announced.
            if (dataView.getAdapter() instanceof AdmobRecylerAdapter) dataView.getAdapter().notifyItemRemoved(position);
            else notifyItemRemoved(index);
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {


            if (dataView.getAdapter() instanceof MoPubRecyclerAdapter) {
                MoPubRecyclerAdapter moPubRecyclerAdapter = (MoPubRecyclerAdapter) dataView.getAdapter();

                Collections.swap(dataView.data, moPubRecyclerAdapter.getOriginalPosition(fromPosition), moPubRecyclerAdapter.getOriginalPosition(toPosition));
                moPubRecyclerAdapter.notifyItemMoved(fromPosition, toPosition);
                if (dataView.onDragListener != null) {
                    dataView.onDragListener.onDrag(moPubRecyclerAdapter.getOriginalPosition(fromPosition), moPubRecyclerAdapter.getOriginalPosition(toPosition));
                }
            } else if (dataView.getAdapter() instanceof AdRecyclerAdapter) {
                AdRecyclerAdapter adRecyclerAdapter = (AdRecyclerAdapter) dataView.getAdapter();
                int f = adRecyclerAdapter.getItemPosition(fromPosition);
                int s = adRecyclerAdapter.getItemPosition(toPosition);
                if (f == -1 || s == -1) {
                    return true;
                }
                Collections.swap(dataView.data, f, s);
                adRecyclerAdapter.notifyItemMoved(fromPosition, toPosition);
                if (dataView.onDragListener != null) {
                    dataView.onDragListener.onDrag(f, s);
                }
            } else if (dataView.getAdapter() instanceof AdmobRecylerAdapter) {
                AdmobRecylerAdapter adRecyclerAdapter = (AdmobRecylerAdapter) dataView.getAdapter();
                int f = adRecyclerAdapter.getOriginalPosition(fromPosition);
                int s = adRecyclerAdapter.getOriginalPosition(toPosition);
                if (f == -1 || s == -1) {

                    return true;
                }
                Collections.swap(dataView.data, f, s);

                adRecyclerAdapter.notifyItemMoved(fromPosition, toPosition);
                if (dataView.onDragListener != null) {
                    dataView.onDragListener.onDrag(f, s);
                }
            } else {
                Collections.swap(dataView.data, fromPosition, toPosition);
                notifyItemMoved(fromPosition, toPosition);
                if (dataView.onDragListener != null) {
                    dataView.onDragListener.onDrag(fromPosition, toPosition);
                }
            }
            return true;
        }

        /**
         * Its title field hides the inherited one. Both look up R.id.title, so they point to the
         * same widget.
         */
        public static class CategoryViewHolder extends ListAdapter.DataViewHolder {
            final ListAdapter adapter;
            final TextView title;

            public CategoryViewHolder(ListAdapter adapter, View view) {
                super(adapter, view);
                this.adapter = adapter;
                title = (TextView) view.findViewById(R.id.title);
            }
        }

        /**
         * Unlike the grid holder, it also holds subtitle and info views, and its title comes from
         * R.id.title.
         */
        public static class DataViewHolder extends AdRecyclerAdapter.AdViewHolder {
            final View view;
            final ImageView icon;
            final ImageView iconRes;
            final TextView title;
            final TextView subtitle;
            final TextView info;
            final ImageButton menu;
            public DataViewHolder(ListAdapter adapter, View view) {
                super(view);
                this.adapter = adapter;
                this.view = view;
                this.icon = (ImageView) view.findViewById(R.id.icon);
                this.iconRes = (ImageView) view.findViewById(R.id.icon_res);
                this.title = (TextView) view.findViewById(R.id.title);
                this.subtitle = (TextView) view.findViewById(R.id.subtitle);
                this.info = (TextView) view.findViewById(R.id.info);
                this.menu = (ImageButton) view.findViewById(R.id.menu);
            }
            final ListAdapter adapter;
        }
    }

    /**
     * GridAdapter calls onView to fill the row's RelativeLayout and does not use the returned
     * view.
     */
    public interface OnCustomViewListener {

        public View onView(Object item, RelativeLayout relativeLayout);
    }

    /**
     * The returned object's meaning depends on the slot. Title, subtitle and info are shown
     * through toString. Icon slots accept anything applyIcon handles. The icon-res slot must give
     * a string that parses as an int.
     */
    public interface OnDataListener {
       public Object onData(Object item, View v);
    }

    /**
     * Receives data indexes after the swap. Its return value is not read in this class.
     */
    public interface OnDragListener {

          public boolean onDrag(int fromPosition, int toPosition);
    }

    /**
     * The position is the item's index in data from indexOf, or -1 if it is no longer present.
     */
    public interface OnItemClickListener {
       public void onItemClick(View v,Object item,int position);
    }

    public interface OnItemLongClickListener {
        public  boolean onItemLongClick(View v,Object item,int position);
    }

    /**
     * hasMenu is asked on every bind to show or hide the menu button. onItemClick runs when that
     * button is tapped.
     */
    public interface OnMenuListener {

        public boolean hasMenu(Object item, int position);
        public void onItemClick(View v,Object item,int position);
    }

    /**
     * Must return non-null for default rows, since buildPacket reads the packet's fields. Category
     * rows read only its title.
     */
    public interface OnPacketListener {
        Packet onPacket(Object item, ImageView icon);
    }

    /**
     * The item is a single object from select and deselect, and the selectedItems list itself from
     * selectAll and deselectAll.
     */
    public interface OnSelectedChanged {
        public void onChange(Object item, boolean selected);
    }

    /**
     * The item may be null when the position falls outside data, because getItem returns null
     * there.
     */
    public interface OnTypeListener {
     public int onType(Object item);
    }

    /**
     * A ready-made row description that buildPacket binds directly. The icon takes any type
     * applyIcon handles, iconRes an Integer id (-1 hides it) or an image string, and infoColor of
     * -1 leaves the colour unchanged. The data field is not read by either adapter.
     */
    public static class Packet {
        public Object data;
        public Object icon;
        public Object iconRes = null;
        public int infoColor = -1;
        public String info;
        public String subtitle;
        public String title;
        public boolean hasMenu;
    }
}
