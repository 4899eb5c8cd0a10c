package me.lanvania.total.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;

import com.appbrain.AdRecyclerAdapter;
import com.appbrain.AppBrain;
import com.avocarrot.androidsdk.AdError;
import com.avocarrot.androidsdk.AvocarrotInstreamListener;
import com.avocarrot.androidsdk.AvocarrotInstreamRecyclerView;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.List;

import me.lanvania.total.helper.ItemTouchHelperAdapter;
import me.lanvania.total.helper.OnStartDragListener;
import me.lanvania.total.helper.SimpleItemTouchHelperCallback;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.activity.UtilityActivity;

/**
 * A RecyclerView that shows data through either a grid or a list adapter, optionally wrapped in a
 * native-ad adapter. The adapter field always holds the unwrapped grid or list adapter, while
 * getAdapter() may return the ad wrapper. Code that needs data indexes must map through the
 * wrapper.
 */
public class DataView extends RecyclerView {
    /**
     * View-type codes returned by the OnTypeListener. Both adapters treat CATEGORY specially, and
     * only the grid adapter handles the two custom-view types. Any other code binds as a plain
     * item.
     */
    public static final int DATA_TYPE_ITEM = 0;
    public static final int DATA_TYPE_CATEGORY = 1;
    public static final int DATA_TYPE_CUSTOM_VIEW = 2;
    public static final int DATA_TYPE_CUSTOM_VIEW_WIDE = 3;
    public static final int DATA_TYPE_EMPTY_PANEL = 4;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;
    /**
     * Shared by reference with callers: setData stores the given list, getData returns it, and
     * drag and dismiss in the adapters change it in place.
     */
    List<Object> data = new ArrayList<>();
    DataView$OnItemClickListener onItemClickListener;
    DataView$OnItemLongClickListener onItemLongClickListener;
    DataView$OnDataListener onDataInfoListener;
    DataView$OnDataListener onDataSubtitleListener;
    DataView$OnDataListener onDataTitleListener;
    DataView$OnDataListener onDataIconResListener;
    DataView$OnDataListener onDataIconListener;
    DataView$OnDataListener onDataIconWorkerListener;
    DataView$OnTypeListener onTypeListener;
    DataView$OnDragListener onDragListener;
    DataView$OnMenuListener onMenuListener;
    DataView$OnCustomViewListener onCustomViewListener;
    DataView$OnPacketListener onPacketListener;
    private DataView$OnSelectedChanged onSelectedChanged;
    int gridLayout = R.layout.dataview_grid_item;
    int linearLayout = R.layout.dataview_linear_item;
    /**
     * Grid span count used by asGrid. It defaults to 3 and is reused when setGridLayout rebuilds
     * the grid.
     */
    private int column = 3;
    private String adnet;
    private boolean adActive;
    private boolean isGrid;
    boolean selectMode;
    /**
     * Holds selected item objects, not positions, matched with equals. select only adds objects
     * that are present in data.
     */
    ArrayList<Object> selectedItems = new ArrayList<>();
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

    private void init() {

    }

    /**
     * Reuses the network already chosen, otherwise the one the hosting activity reports. The
     * context must be a UtilityActivity.
     */
    public void applyAd() {
        if (adnet == null) adnet = ((UtilityActivity) getContext()).getNativeadnet();
        applyAd(adnet);
    }

    /**
     * Records the network and marks ads active even before any adapter exists, so asGrid and
     * asLinear call back here once they build one. The adapter field is wrapped and the wrapper is
     * installed, while the field itself stays unwrapped.
     */
    public void applyAd(String adnet) {
        this.adnet = adnet;
        adActive = true;
        if (adapter == null) return;
        UtilityActivity utilityActivity = (UtilityActivity) getContext();
        utilityActivity.hideBottomPanel();

        boolean landscape = utilityActivity.isLandscape();
        boolean grid = adapter instanceof DataView$GridAdapter;

        // With the "***" network, a list of 3 to 14 items switches to AdMob when getNativeadnetX()
        // is not "***" and the force_ad_small_list preference (default true) allows it. Only the
        // local name changes, and this.adnet keeps "***".
        if (adnet.equals("***") && !utilityActivity.getNativeadnetX().equals("***") && data.size() > 2 && data.size() < 15 && utilityActivity.getSharedPref().getBoolean("force_ad_small_list", true)) {
            adnet = "admob";
            if (utilityActivity.getSharedPref().getBoolean("reset_ad_after_force", true)) {
                utilityActivity.resetAd();
            }
        }
        // AdMob in a grid with more than 15 items falls through to the MoPub default branch.
        if (adnet.equals("admob") && grid && this.data.size() > 15) {
            adnet = "mopub";
        }
        switch (adnet) {
            case "***":
                // Installs the bare adapter with no ad wrapper.
                setAdapter(adapter);
                break;
            case "appbrain":
                // Each layout gets its own ad item layout. The IDs map the ad's icon, label and
                // subtitle into it.
                if (adapter instanceof DataView$ListAdapter) {
                    setAdapter(AppBrain.getAds().wrapRecyclerAdapter(getContext(), adapter, R.layout.dataview_ad_linear_item_2, R.id.icon_res, R.id.label, R.id.subtitle));
                } else if (adapter instanceof DataView$GridAdapter) {
                    setAdapter(AppBrain.getAds().wrapRecyclerAdapter(getContext(), adapter, R.layout.dataview_ad_grid_item_2, R.id.icon_res, R.id.label, R.id.subtitle));
                }
                break;
            case "avo":
                AvocarrotInstreamRecyclerView avocarrotAdapter = new AvocarrotInstreamRecyclerView(adapter, (Activity) getContext(), "YOUR_AVOCARROT_API_KEY"
                        , "YOUR_AVOCARROT_PLACEMENT_KEY");
                avocarrotAdapter.setLogger(false, "ALL");
                // List frequency. The grid branch below replaces both the layout and the
                // frequency.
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
                if (this.adapter instanceof DataView$GridAdapter) {
                    avocarrotAdapter.setLayout(R.layout.dataview_ad_grid_item_2, R.id.container, R.id.label, R.id.subtitle, R.id.icon, R.id.icon_res, R.id.button);
                    avocarrotAdapter.setFrequency(2, 15);
                }
                setAdapter(avocarrotAdapter);
                break;
            case "admob":

                AdmobRecylerAdapter admobAdapter = new AdmobRecylerAdapter(adapter, (Activity) getContext());
                admobAdapter.setAdUnitId(utilityActivity.getSharedPref().getString("admob_native_small_id", "YOUR_ADMOB_NATIVE_SMALL_ID"));
                admobAdapter.setLargeAdUnitId(utilityActivity.getSharedPref().getString("admob_native_large_id", "YOUR_ADMOB_NATIVE_LARGE_ID"));
                admobAdapter.setHeight(80);
                admobAdapter.setLargeHeight(310);
                admobAdapter.setScreenInfo(landscape, grid);
                // Interval strings are comma separated. Fewer than 15 items give data.size() then
                // -1, so 8 items give "8,-1". Landscape grids of 15 or more set no interval here.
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
                            admobAdapter.setInterval("0,31,60");
                        }
                    }
                }
                setAdapter(admobAdapter);
                admobAdapter.refresh();
                break;

            // Any other network name lands here, including "mopub" from the grid rule above.
            default:
                MoPubNativeAdPositioning.MoPubClientPositioning clientPositioning;
                MoPubNativeAdPositioning.MoPubServerPositioning serverPositioning;
                int layout = R.layout.dataview_ad_grid_item;
                MoPubRecyclerAdapter moPubRecyclerAdapter;
                MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer;

                // Lists use client positioning: the first ad goes at the mopub_native_linear_start
                // preference (default 0), then one ad repeats every 40 positions.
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
                    // Grids take ad positions from the server. They use the second grid ad layout
                    // when getGridadmode() is non-zero.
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


                moPubRecyclerAdapter.registerAdRenderer(moPubStaticNativeAdRenderer);
                setAdapter(moPubRecyclerAdapter);
                if (this.adapter instanceof DataView$ListAdapter) {
                }
                moPubRecyclerAdapter.loadAds("YOUR_MOPUB_AD_UNIT_ID");
                // This notifies the inner adapter, not the MoPub wrapper.
                this.notifyDataSetChanged();

                break;

        }
    }

    /**
     * The adapter field must implement ItemTouchHelperAdapter, which both DataView adapters do.
     * Call this after asGrid or asLinear, because the callback keeps whichever adapter is current
     * now. Drags start only through mDragStartListener, which the adapters fire on touch-down
     * outside select mode.
     */
    public void asDragable(DataView$OnDragListener onDragListener) {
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
     * Builds a fresh grid adapter on every call. If ads are active, it is wrapped before the
     * layout manager is set.
     */
    public void asGrid(int col) {
        column = col;

        adapter = new DataView$GridAdapter(this);
        isGrid = true;

        if (adActive) applyAd();
        else setAdapter(adapter);

        layoutManager = new CustomGridLayoutManager(getContext(), col);
        setLayoutManager(layoutManager);
        ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                boolean landscape = ((UtilityActivity) getContext()).isLandscape();
                boolean grid = DataView.this.adapter instanceof DataView$GridAdapter;
                int maxCol;
                // AppBrain reports a negative item position for its ad slots, and those take a
                // single cell.
                if (getAdapter() instanceof AdRecyclerAdapter && ((AdRecyclerAdapter) getAdapter()).getItemPosition(position) < 0) {
                    maxCol = 1;
                } else {
                    // Admob ads and wide item types take the whole row
                    if (getAdapter() instanceof AdmobRecylerAdapter) {
                        if (getAdapter().getItemViewType(position) == AdmobRecylerAdapter.type) {
                            return ((GridLayoutManager) layoutManager).getSpanCount();
                        }
                        int type = getAdapter().getItemViewType(position);
                        if (type == DATA_TYPE_CATEGORY || type == DATA_TYPE_CUSTOM_VIEW_WIDE) {
                            return ((GridLayoutManager) layoutManager).getSpanCount();
                        }
                    }
                    // MoPub positions are mapped to data indexes before asking the adapter field
                    // for the type. For example, with an ad at position 0, wrapper position 1 is
                    // data item 0.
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
     * Same order as asGrid, using the list adapter and no span lookup.
     */
    public void asLinear() {
        isGrid = false;
        adapter = new DataView$ListAdapter(this);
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
     * Takes a data index, not an adapter position. An out-of-range index throws.
     */
    public void deselect(int position) {
        deselect(data.get(position));
    }

    /**
     * Does nothing unless the item is selected. The listener gets the item and false.
     */
    public void deselect(Object item) {
        if (selectedItems.contains(item)) {
            selectedItems.remove((Object) item);
            if (onSelectedChanged != null) {
                onSelectedChanged.onChange(item, false);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The listener receives the whole selection list rather than one item, and that list is
     * already empty.
     */
    public void deselectAll() {
        selectedItems.clear();
        if (onSelectedChanged != null) {
            onSelectedChanged.onChange(selectedItems, false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Leaving select mode also clears the selection, so the rebind hides every check mark.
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
     * Returns null instead of throwing for an out-of-range position.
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

    public DataView$OnCustomViewListener getOnCustomViewListener() {
        return onCustomViewListener;
    }

    public DataView$OnDataListener getOnDataIconListener() {
        return onDataIconListener;
    }

    public DataView$OnDataListener getOnDataIconResListener() {
        return onDataIconResListener;
    }

    public DataView$OnDataListener getOnDataIconWorkerListener() {
        return onDataIconWorkerListener;
    }

    public DataView$OnDataListener getOnDataInfoListener() {
        return onDataInfoListener;
    }

    public DataView$OnDataListener getOnDataSubtitleListener() {
        return onDataSubtitleListener;
    }

    public DataView$OnDataListener getOnDataTitleListener() {
        return onDataTitleListener;
    }

    public DataView$OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public DataView$OnItemLongClickListener getOnItemLongClickListener() {
        return onItemLongClickListener;
    }

    public DataView$OnMenuListener getOnMenuListener() {
        return onMenuListener;
    }

    public DataView$OnPacketListener getOnPacketListener() {
        return onPacketListener;
    }

    public DataView$OnSelectedChanged getOnSelectedChanged() {
        return onSelectedChanged;
    }

    public DataView$OnTypeListener getOnTypeListener() {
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
     * True only when the grid adapter is in use with exactly colCount columns.
     */
    public boolean isGrid(int colCount) {
        if (adapter instanceof DataView$GridAdapter) {
            if (column == colCount) return true;
            else return false;
        } else return false;
    }

    public boolean isLinear() {
        if (adapter instanceof DataView$ListAdapter) return true;
        else return false;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Throws for an out-of-range position, unlike getItem.
     */
    public boolean isSelected(int position) {
        Object item = data.get(position);
        return selectedItems.contains(item);
    }



    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Only MoPub wrappers are refreshed. The unit ID follows whichever of grid or list was last
     * set.
     */
    public void refreshAd() {
        if (getAdapter() instanceof MoPubRecyclerAdapter) {
            ((MoPubRecyclerAdapter) getAdapter()).refreshAds(isGrid?"YOUR_MOPUB_GRID_AD_UNIT_ID":"YOUR_MOPUB_LINEAR_AD_UNIT_ID");
        }
    }

    /**
     * Enters select mode even when the item is already selected.
     */
    public void select(int position) {
        selectMode = true;
        Object item = data.get(position);
        select(item);
    }

    /**
     * Ignores items not in data and items already selected. Listeners and rebinds fire only on a
     * real change.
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
     * Replaces the selection with every item in data, in data order. The listener gets the whole
     * list and true.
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
     * Stores the caller's list as is, then reapplies ads. The data size decides the small-list
     * AdMob switch and the intervals.
     */
    public void setData(List<Object> data) {
        this.data = data;
        adapter.notifyDataSetChanged();
        if (adActive) applyAd();
    }
    /**
     * Never reapplies ads. It notifies getAdapter(), which is the wrapper when one is installed.
     */
    public void setData(List<Object> data, boolean b) {
        this.data = data;
        getAdapter().notifyDataSetChanged();
    }

    public void setDragStartListener(OnStartDragListener dragStartListener) {
        mDragStartListener = dragStartListener;
    }

    /**
     * Rebuilds the grid with the current column count so new holders inflate the new layout.
     */
    public void setGridLayout(int gridLayout) {
        this.gridLayout = gridLayout;
        asGrid(column);
    }

    /**
     * Setting the list layout also switches the view to list mode.
     */
    public void setLinearLayout(int linearLayout) {
        this.linearLayout = linearLayout;
        asLinear();
    }

    public void setOnCustomViewListener(DataView$OnCustomViewListener onCustomViewListener) {
        this.onCustomViewListener = onCustomViewListener;
    }

    public void setOnDataIconListener(DataView$OnDataListener onDataIconListener) {
        this.onDataIconListener = onDataIconListener;
    }

    public void setOnDataIconResListener(DataView$OnDataListener onDataIconResListener) {
        this.onDataIconResListener = onDataIconResListener;
    }

    public void setOnDataIconWorkerListener(DataView$OnDataListener onDataIconWorkerListener) {
        this.onDataIconWorkerListener = onDataIconWorkerListener;
    }

    public void setOnDataInfoListener(DataView$OnDataListener onDataInfoListener) {
        this.onDataInfoListener = onDataInfoListener;
    }

    public void setOnDataSubtitleListener(DataView$OnDataListener onDataSubtitleListener) {
        this.onDataSubtitleListener = onDataSubtitleListener;
    }

    public void setOnDataTitleListener(DataView$OnDataListener onDataTitleListener) {
        this.onDataTitleListener = onDataTitleListener;
    }

    public void setOnItemClickListener(DataView$OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(DataView$OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void setOnMenuListener(DataView$OnMenuListener onMenuListener) {
        this.onMenuListener = onMenuListener;
    }

    public void setOnPacketListener(DataView$OnPacketListener onPacketListener) {
        this.onPacketListener = onPacketListener;
    }

    public void setOnSelectedChanged(DataView$OnSelectedChanged onSelectedChanged) {
        this.onSelectedChanged = onSelectedChanged;
    }

    public void setOnTypeListener(DataView$OnTypeListener onTypeListener) {
        this.onTypeListener = onTypeListener;
    }

    /**
     * Only sets the flag and rebinds; the selection is left as it is.
     */
    public void startSelectMode() {
        selectMode = true;
        adapter.notifyDataSetChanged();
    }
}
