/*
 * Shows a data fragment's rows in a RecyclerView, as a list or a grid. It can wrap its own row
 * adapter in an ad adapter, keep a selection of the fragment's items, and run pull-to-refresh
 * through a loading-panel row. asLinear or asGrid builds the inner ListAdapter or GridAdapter and
 * keeps it in adapter. When ads are active, applyAd installs a wrapper instead, so getAdapter()
 * can differ from adapter: position checks go through getAdapter(), while selection and row-type
 * lookups go through adapter. The scroll, touch and app-bar listeners share onTopScroll; the touch
 * listener drives startLoading, progressLoading and stopLoading, which resize the panel and
 * finally ask the fragment to refresh. setFragment must come before the methods that read fragment
 * without a null check.
 */
package me.lanvania.total.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appbrain.AdRecyclerAdapter;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.List;

import me.lanvania.total.helper.ItemTouchHelperAdapter;
import me.lanvania.total.helper.OnStartDragListener;
import me.lanvania.total.helper.SimpleItemTouchHelperCallback;
import me.lanvania.total.helper.Util;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.activity.UtilityActivity;
import me.lanvania.total.ui.fragment.DataFragment;

public class FragmentDataView extends RecyclerView {

	/**
	 * Carries one row's display values; iconRes starts null and infoColor white, so only the
	 * fields a caller sets differ from those defaults.
	 */
	public static class Packet {
		public int objectType;
		public Object data;
		public Object icon;
		public Object iconRes = null;
		public int infoColor = Color.WHITE;
		public String subtitle;
		public String title;
		public String info;
		public boolean hasMenu;
	}

	/**
	 * Declares access to the loading-panel holder, the row whose view the pull-to-refresh methods
	 * below resize and relabel.
	 */
	public static interface IAdapter {
		public ListAdapter.LoadingViewHolder getLoadingPanel();
	}

	/**
	 * Row view types. The scroll and app-bar listeners look for DATA_TYPE_DUMMY_HEADER at position
	 * 0 and DATA_TYPE_LOAD_PANEL at position 1. SpanSizeLookup gives one cell only to
	 * DATA_TYPE_ITEM and DATA_TYPE_CUSTOM_VIEW and a full row to every other type.
	 */
	public static final int DATA_TYPE_ITEM = 0;
	public static final int DATA_TYPE_CATEGORY = 1;
	public static final int DATA_TYPE_CUSTOM_VIEW = 2;
	public static final int DATA_TYPE_CUSTOM_VIEW_WIDE = 3;
	public static final int DATA_TYPE_EMPTY_PANEL = 4;
	public static final int DATA_TYPE_DUMMY_HEADER = 5;
	public static final int DATA_TYPE_EMPTY_AD = 6;
	public static final int DATA_TYPE_LOAD_PANEL = 7;

	/**
	 * Set by applyAd(String), even on its early return, and never cleared here; once it is set,
	 * asGrid, asLinear and setData install the ad wrapper again.
	 */
	private boolean adActive;
	/**
	 * Network key for applyAd's switch; null until the first applyAd, after which applyAd() reuses
	 * it instead of asking the app again.
	 */
	private String adnet;
	private String emptyText;
	/**
	 * Chooses the layout-manager cast in getFirstVisibleItemPosition; isGrid() tests the adapter's
	 * type instead.
	 */
	private boolean isGrid;
	/**
	 * setGridLayout and setLinearLayout store these ids and then rebuild the adapter, so a new id
	 * takes effect only through a new adapter.
	 */
	private int gridLayout = R.layout.dataview_grid_item;
	private int linearLayout = R.layout.dataview_linear_item;
	/**
	 * Span count for the grid; the default of 3 is what setGridLayout uses if asGrid was never
	 * called.
	 */
	private int column = 3;
	DataFragment fragment;
	/**
	 * Height given to the dummy header's R.id.dummy view. While it is above zero, the app-bar
	 * listener accepts any first position up to 3 as the top.
	 */
	int firstItemPadding = 0;
	private boolean inmobiAd;
	private OnStartDragListener mDragStartListener;
	ItemTouchHelper mItemTouchHelper;
	/**
	 * The inner ListAdapter or GridAdapter. When an ad wrapper is installed, this is the adapter
	 * it wraps, not the one getAdapter() returns.
	 */
	RecyclerView.Adapter adapter = null;
	/**
	 * Kept so that scrollToPosition, getFirstVisibleItemPosition, setScrollable and SpanSizeLookup
	 * can reach the manager built by asLinear or asGrid.
	 */
	RecyclerView.LayoutManager layoutManager;
	/**
	 * True while the loading panel shows its spinner; stopLoading and refreshing set and clear it.
	 */
	private boolean refreshing_;
	private boolean selectMode;
	/**
	 * Returned as is by getSelectedItems. select prevents duplicates, and selectAll and
	 * deselectAll pass this list itself to onSelectedChanged.
	 */
	private ArrayList<Object> selectedItems = new ArrayList<>();
	/**
	 * Marks a scroll started by scrollToPosition, so that the next onScrolled call does not take
	 * its dy of 0 as a sign the list rests at the top.
	 */
	boolean scrollRequest;
	/**
	 * The touch listener starts a pull only while this is true. The offset listener and the scroll
	 * listener recompute it, and the end of a pull clears it.
	 */
	boolean onTopScroll = true;

	/**
	 * Each constructor ends in init(), which does nothing here, so the view has no adapter or
	 * layout manager until asLinear or asGrid.
	 */
	public FragmentDataView(Context context) {
		super(context);
		init();
	}

	public FragmentDataView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FragmentDataView(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Asks the hosting UtilityActivity's app for the network only on the first call, so the
	 * context must be a UtilityActivity.
	 */
	public void applyAd() {
		if (adnet == null) {
			this.adnet = ((UtilityActivity) getContext()).getApp().getNativeadnet();
		}
		applyAd(adnet);
	}

	/**
	 * With no inner adapter, no fragment or no data, this installs the inner adapter unwrapped and
	 * returns. Otherwise it hides the activity's bottom panel and wraps the adapter for the chosen
	 * network.
	 */
	public void applyAd(String adnet) {
		this.adnet = adnet;
		adActive = true;
		if(adapter == null || this.fragment == null || this.fragment.getDataCount() == 0) {
			setAdapter(adapter);
			return;
		}
		final UtilityActivity context = (UtilityActivity) this.getContext();
		context.hideBottomPanel();
		final boolean islandscape = context.isLandscape();
		final boolean isgrid = adapter instanceof GridAdapter;
		switch (this.adnet) {
		case "admob": {
			// The Admob wrapper gets the inner adapter, the activity and this view; the ad unit
			// ids come from shared preferences, with the given strings as fallbacks.
			AdmobRecylerAdapter admobAdapter = new AdmobRecylerAdapter(adapter, (Activity) getContext(), this);
			String admob_native_small_id = context.getSharedPref().getString("admob_native_small_id", "YOUR_ADMOB_NATIVE_SMALL_UNIT_ID");
			String admob_native_large_id = context.getSharedPref().getString("admob_native_large_id", "YOUR_ADMOB_NATIVE_LARGE_UNIT_ID");
			admobAdapter.setAdUnitId(admob_native_small_id);
			admobAdapter.setLargeAdUnitId(admob_native_large_id);
			admobAdapter.setHeight(80);
			admobAdapter.setLargeHeight(310);
			admobAdapter.setScreenInfo(islandscape, isgrid);
			admobAdapter.setMopubUnitId("YOUR_MOPUB_UNIT_ID");
			// The interval string is built from the data count. Four rows in any layout give
			// "6,-1"; a grid of 20 rows gives "22,22,-1" in either orientation; 6 or more linear
			// rows, or 35 or more grid rows, get a fixed string.
			if (isgrid && this.fragment.smallGrid()) {
				admobAdapter.setInterval((this.fragment.getDataCount() + 2) + ",-1");
			} else {
				if (islandscape) {
					if (!isgrid) {
						if (this.fragment.getDataCount() < 6)
							admobAdapter.setInterval((this.fragment.getDataCount() + 2) + ",-1");
						else
							admobAdapter.setInterval("8,70,100");
					} else {
						if (this.fragment.getDataCount() < 6)
							admobAdapter.setInterval((this.fragment.getDataCount() + 2) + ",-1");
						else if (this.fragment.getDataCount() < 35)
							admobAdapter.setInterval((this.fragment.getDataCount() + 2) + "," + (this.fragment.getDataCount() + 1 + 1) + ",-1");
						else
							admobAdapter.setInterval("8,60,90");
					}
				} else {
					if (!isgrid) {
						if (this.fragment.getDataCount() < 6)
							admobAdapter.setInterval((this.fragment.getDataCount() + 2) + ",-1");
						else
							admobAdapter.setInterval("8,70,90");
					} else {
						if (this.fragment.getDataCount() < 6)
							admobAdapter.setInterval((this.fragment.getDataCount() + 2) + ",-1");
						else if (this.fragment.getDataCount() < 35)
							admobAdapter.setInterval((this.fragment.getDataCount() + 2) + "," + (this.fragment.getDataCount() + 2) + ",-1");
						else
							admobAdapter.setInterval("8,50,90");
					}
				}
			}
			setAdapter(admobAdapter);
			admobAdapter.refresh();
		}
			break;
		// Java picks default only when no case matches, so "admob", "***" and "appbrain" reach
		// their own cases even though default is written first.
		default: {
			MoPubRecyclerAdapter moPubRecyclerAdapter;
			MoPubStaticNativeAdRenderer adapterRenderer;
			if (!isgrid) {
				// Linear lists use client positioning: the first ad slot comes from the
				// "mopub_native_linear_start" preference (0 if it is unset), and later slots
				// repeat every 40 rows.
				MoPubNativeAdPositioning.MoPubClientPositioning positioning = MoPubNativeAdPositioning.clientPositioning();
				positioning.addFixedPosition(context.getSharedPref().getInt("mopub_native_linear_start", 0));
				positioning.enableRepeatingPositions(40);
				// Binds the ad's title, text, main image, icon, call-to-action and privacy icon to
				// the view ids of the ad row layout; the grid branch binds the same ids.
				adapterRenderer = new MoPubStaticNativeAdRenderer(new ViewBinder.Builder( R.layout.dataview_ad_linear_item_2 ).titleId(R.id.label).textId (R.id.subtitle).mainImageId(R.id.icon).iconImageId (R.id.icon_res).callToActionId (R.id.button).privacyInformationIconImageId(R.id.privacy_image).build());
				moPubRecyclerAdapter = new MoPubRecyclerAdapter((Activity) getContext(), adapter, positioning);
			} else {
				MoPubNativeAdPositioning.MoPubServerPositioning positioning = MoPubNativeAdPositioning.serverPositioning();
				// Grid positions come from the ad server, and getGridadmode() picks between the
				// two grid ad layouts, 0 giving dataview_ad_grid_item.
				adapterRenderer = new MoPubStaticNativeAdRenderer(new ViewBinder.Builder( context.getApp().getGridadmode() == 0 ? R.layout.dataview_ad_grid_item : R.layout.dataview_ad_grid_item_2 ).titleId(R.id.label).textId (R.id.subtitle).mainImageId(R.id.icon).iconImageId (R.id.icon_res).callToActionId (R.id.button).privacyInformationIconImageId(R.id.privacy_image).build());
				moPubRecyclerAdapter = new MoPubRecyclerAdapter((Activity) getContext(), adapter, positioning);
			}

			// The renderer is registered before loadAds, as MoPubRecyclerAdapter needs a renderer
			// to show the ads it loads.
			moPubRecyclerAdapter.registerAdRenderer(adapterRenderer);
			setAdapter(moPubRecyclerAdapter);

			RequestParameters requestParameters = new RequestParameters.Builder()
					.build();

			if( adapter instanceof ListAdapter ) {
			}
			moPubRecyclerAdapter.loadAds("YOUR_MOPUB_NATIVE_UNIT_ID", requestParameters);
			// This is the view's own notifyDataSetChanged, which notifies the MoPub wrapper just
			// installed.
			notifyDataSetChanged();
			break;
		}
		case "***": {
			setAdapter(adapter);
			break;
		}
		// Leaves whatever adapter is installed in place.
		case "appbrain": {
			break;
		}
		}
		}

	/**
	 * Must follow asLinear or asGrid, because the callback is bound to the adapter present now,
	 * and the cast fails unless that adapter is an ItemTouchHelperAdapter. The listener passes a
	 * drag request from a row on to the helper.
	 */
	public void asDragable() {
		SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback((ItemTouchHelperAdapter) adapter);
		mItemTouchHelper = new ItemTouchHelper(callback);
		mItemTouchHelper.attachToRecyclerView(this);
		this.setDragStartListener(new OnStartDragListener() {
			@Override
			public void onStartDrag(ViewHolder viewHolder) {
				mItemTouchHelper.startDrag(viewHolder);
			}
		});
	}

	
	/**
	 * Builds a new GridAdapter on each call. The adapter is installed before the layout manager,
	 * and the span lookup is set after layoutManager is assigned, because the lookup reads both at
	 * layout time.
	 */
	public void asGrid(int column) {
		this.column = column;
		adapter = new GridAdapter(this);
		isGrid = true;
		if (adActive) {
			applyAd();
		} else {
			setAdapter(adapter);
		}
		layoutManager = new CustomGridLayoutManager(getContext(), column);
		setLayoutManager(layoutManager);
		((GridLayoutManager) layoutManager).setSpanSizeLookup(new SpanSizeLookup(this));
		invalidate();
	}

	/**
	 * Builds a new ListAdapter on each call and installs it, or its ad wrapper, before the linear
	 * manager.
	 */
	public void asLinear() {
		isGrid = false;
		adapter = new ListAdapter(this);
		if (adActive) {
			applyAd();
		} else {
			setAdapter(adapter);
		}
		layoutManager = new CustomLinearLayoutManager(getContext());
		setLayoutManager(layoutManager);
		invalidate();
	}

	/**
	 * The rows are reset to the fragment's data (an Admob wrapper is kept with its ad slots
	 * refreshed). list (old rows) and list1 (new rows) are not compared: a notice of each removed
	 * or inserted row would repeat, after the reset's layout, a change already shown.
	 */
	public synchronized void changeData(final List<Object> list, final List<Object> list1) {
		// Setting the adapter again, even the same Admob wrapper, makes RecyclerView drop its
		// current row views and bind them afresh. Any other wrapper, such as MoPub's, is replaced
		// here by the inner adapter.
		if(getAdapter() instanceof AdmobRecylerAdapter) {
			((AdmobRecylerAdapter) getAdapter()).refresh();
			setAdapter(getAdapter());
		}else {
			setAdapter(adapter);
		}
		// setAdapter keeps the row count of the last layout: a change announced before the next
		// layout (a drag's move) would be laid out against those old rows. Announcing the whole set
		// changed makes that layout start from the adapter's rows.
		getAdapter().notifyDataSetChanged();
	}

	/**
	 * Returns 0 while no fragment is set, for example after destroy.
	 */
	public int dataSize() {
		return fragment==null?0:fragment.getDataCount();
	}

	/**
	 * contains and remove compare with equals, so an equal item is removed. Only the inner adapter
	 * is notified.
	 */
	public void deselect(Object item) {
		if(selectedItems.contains(item)) {
			selectedItems.remove(item);
			fragment.onSelectedChanged(item, false);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The list is cleared before onSelectedChanged, so the fragment receives the empty list, not a
	 * single item. Select mode stays as it was.
	 */
	public void deselectAll() {
		selectedItems.clear();
		fragment.onSelectedChanged(selectedItems, false);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only an Admob wrapper has its destroy called. After this, fragment is null, so only methods
	 * that check it for null may still run.
	 */
	public void destroy() {
		if(getAdapter() instanceof AdmobRecylerAdapter) {
			((AdmobRecylerAdapter)getAdapter()).destroy();
		}
		fragment = null;
	}

	/**
	 * Leaves select mode first, so that the rows rebound by deselectAll already see selectMode as
	 * false.
	 */
	public void endSelectMode() {
		selectMode = false;
		deselectAll();
	}

	public int getColumn() {
		return column;
	}

	public OnStartDragListener getDragStartListener() {
		return mDragStartListener;
	}

	public String getEmptyText() {
		return emptyText;
	}

	public int getFirstItemPadding() {
		return firstItemPadding;
	}

	/**
	 * Gives 0 before any layout manager exists, and RecyclerView.NO_POSITION (-1) when no row is
	 * fully visible. The position counts ad rows, because the manager lays out getAdapter().
	 */
	public int getFirstVisibleItemPosition() {
		return layoutManager == null ? 0 : isGrid ? ((GridLayoutManager) this.layoutManager).findFirstCompletelyVisibleItemPosition() : ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
	}

	public DataFragment getFragment() {
		return fragment;
	}

	public int getGridLayout() {
		return gridLayout;
	}

	public int getLinearLayout() {
		return linearLayout;
	}

	/**
	 * Returns the inner row adapter, never the ad wrapper.
	 */
	public Adapter getOriginalAdapter() {
		return adapter;
	}

	/**
	 * Returns the live list, so a caller's changes alter the selection without notifying the
	 * fragment.
	 */
	public ArrayList<Object> getSelectedItems() {
		return selectedItems;
	}

	private void init() {
	}

	public boolean isAdActive() {
		return this.adActive;
	}

	/**
	 * Tests the inner adapter's type, not the isGrid field.
	 */
	public boolean isGrid() {
		return adapter instanceof GridAdapter;
	}

	/**
	 * True only for a grid built with this column count, for example isGrid(3) after asGrid(3).
	 */
	public boolean isGrid(int column) {
		return isGrid() && this.column == column;
	}

	public boolean isLinear() {
		return adapter instanceof ListAdapter;
	}

	public boolean isRefreshing() {
		return refreshing_;
	}

	public boolean isSelectMode() {
		return selectMode;
	}

	/**
	 * Notifies whatever adapter is installed, wrapper included, after refreshing an Admob wrapper;
	 * with no adapter it does nothing.
	 */
	public void notifyDataSetChanged() {
		if(getAdapter() != null) {
			if(getAdapter() instanceof AdmobRecylerAdapter) {
				((AdmobRecylerAdapter)getAdapter()).refresh();
			}
			getAdapter().notifyDataSetChanged();

		}
	}

	/**
	 * Rebinds every row after the fragment's data changed in place (DataUtilityFragment's sort).
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * dy is how far the finger has moved down since the pull began, and the panel grows by a third
	 * of it. The threshold is twice the panel's bottom padding plus the label height, or one
	 * padding in landscape. With padding 16 and a label of 40 in portrait, the threshold is 72, so
	 * a 240 px pull gives 80 and shows the release prompt with an up arrow. Needs a set fragment.
	 */
	public void progressLoading(float dy) {
		View convertView = null;
		ImageView icon = null;
		TextView label = null;
		if (adapter instanceof ListAdapter) {
			ListAdapter listadapter = (ListAdapter) adapter;
			if (listadapter.getLoadingPanel() == null)return;
			convertView = listadapter.getLoadingPanel().view;
			icon = listadapter.getLoadingPanel().icon;
			label = listadapter.getLoadingPanel().label;
		} else if (adapter instanceof GridAdapter) {
			GridAdapter listadapter = (GridAdapter) adapter;
			if (listadapter.getLoadingPanel() == null)return;
			convertView = listadapter.getLoadingPanel().view;
			icon = listadapter.getLoadingPanel().icon;
			label = listadapter.getLoadingPanel().label;
		}else return;
		float height = dy / 3;
		int limitedHeight = convertView.getPaddingBottom() + label.getHeight() + convertView.getPaddingBottom();
		if(fragment.getMainActivity().isLandscape())limitedHeight = convertView.getPaddingBottom() + label.getHeight();

		// Inside this class, LayoutParams means RecyclerView.LayoutParams, so the panel's view
		// must be a row of this list.
		ViewGroup.LayoutParams lp = (LayoutParams) convertView.getLayoutParams();
		lp.height = (int) height;
		convertView.setLayoutParams(lp);
		if (height > limitedHeight) {
			label.setText(R.string.release_to_refresh);
			icon.setImageDrawable(Util.getIcon(getContext(), GoogleMaterial.Icon.gmd_arrow_upward, 15, R.color.textColorSecondary));
		} else {
			label.setText(R.string.pull_down_to_refresh);
			icon.setImageDrawable(Util.getIcon(getContext(), GoogleMaterial.Icon.gmd_arrow_downward, 15, R.color.textColorSecondary));
		}

	}
	/**
	 * Offset 0 means the app bar is fully expanded. The list then counts as at the top if its
	 * first fully visible position is 0; 1 if row 0 is the dummy header; 2 if row 1 is the load
	 * panel; 3 if row 2 has a view type above 1000; or any of these while firstItemPadding is
	 * above zero.
	 */
	AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
		@Override
		public void onOffsetChanged(AppBarLayout p1, int offset) {
			onTopScroll = offset == 0;
			if( onTopScroll ) {
				int firstPostion = getFirstVisibleItemPosition();
				if( firstPostion > 3 ) {
					onTopScroll = false;
				}else if( firstItemPadding > 0 ) {

				}else if( firstPostion == 3 ) {
					if( !(getAdapter().getItemViewType(2) > 1000) )
						onTopScroll = false;
				}else if( firstPostion == 2 ) {
					if( !(getAdapter().getItemViewType(1) == DATA_TYPE_LOAD_PANEL) )
						onTopScroll = false;
				}else if( firstPostion == 1 ) {
					if( !(getAdapter().getItemViewType(0) == DATA_TYPE_DUMMY_HEADER) )
						onTopScroll = false;
				}else if( firstPostion == 0 ) {

				}else
					onTopScroll = false;

			}
		}
	};
	/**
	 * Does nothing without a fragment and its AppBarLayout. Each call adds one more scroll
	 * listener and replaces the touch listener.
	 */
	public void refreashable() {
		if (fragment == null || fragment.getAppBarLayout() == null) return;
		this.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// RecyclerView also calls onScrolled with dy 0 after a layout pass, so such a call
				// counts as rest at the top, unless it follows scrollToPosition.
				onTopScroll = dy == 0 && !scrollRequest;
				if(scrollRequest)scrollRequest = false;
				if(!onTopScroll){
					// A scroll can still end at the top: first fully visible row 0, or row 2
					// behind a dummy header and a load panel.
					int i = getFirstVisibleItemPosition();

					if(i == 0)onTopScroll = true;
					if(i == 2 && getAdapter().getItemViewType(0) == DATA_TYPE_DUMMY_HEADER && getAdapter().getItemViewType(1) == DATA_TYPE_LOAD_PANEL) onTopScroll = true;
				}
			}
		});
		// Handles pull-to-refresh. The first move arms it, a later downward move sets the baseline
		// and resets the panel, and further moves resize it. An upward move disarms it and returns
		// false, so the list scrolls normally. Moves return true while a pull runs, so the list
		// does not scroll under the finger.
		setOnTouchListener(new View.OnTouchListener() {
			boolean top;
			public float initY;
			float x = -1;
			float y = -1;
			float dy;
			boolean active;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					top = getFirstVisibleItemPosition() == 0 ;
					x = event.getRawX();
					y = -1;
					break;
				case MotionEvent.ACTION_MOVE:
					if (!onTopScroll) return false;
					if (!active) {
						active = true;
						initY = event.getRawY();
					} else if (y == -1 && event.getRawY() - initY > 0) {
						y = event.getRawY();
						startLoading();
					} else if (y == -1 && event.getRawY() - initY < 0) {
						active = false;
						y = -1;
						return false;
					} else {
						// A negative dy means the finger went back above the baseline. stopLoading
						// then collapses the panel, since a negative half-distance never passes
						// the threshold.
						dy = event.getRawY() - y;
						if (dy >= 0) {
							progressLoading(dy);
						} else {
							stopLoading(dy);
							y = -1;
							active = false;
							return false;
						}
					}
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Lifting or cancelling during a pull hands the last distance to stopLoading.
					// onTopScroll is cleared, so a new pull waits until a scroll or app-bar event
					// finds the top again.
					if (onTopScroll && active && y != -1) {
						stopLoading(dy);
						y = -1;
						active = false;
						onTopScroll = false;
						return true;
					}
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Holds the latest show request, so that the list branch's delayed retry applies the newest
	 * request rather than the one it was posted with.
	 */
	boolean lastRefreshingRequest;
	/**
	 * Shows the loading state only when a fragment is set and has no data, and hides it in every
	 * case. Until the panel holder exists, each call posts one retry: after 100 ms with the latest
	 * request for a list, after 1000 ms with this call's own value for a grid.
	 */
	public void refreshing(final boolean show) {
		lastRefreshingRequest = show;
		View convertView = null;
		ImageView icon = null;
		TextView label = null;
		ProgressBar progress = null;
		if (adapter instanceof ListAdapter) {
			ListAdapter listadapter = (ListAdapter) adapter;
			if (listadapter.getLoadingPanel() == null) {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshing(lastRefreshingRequest);
					}
				},100);
				return;
			}
			convertView = listadapter.getLoadingPanel().view;
			icon = listadapter.getLoadingPanel().icon;
			label = listadapter.getLoadingPanel().label;
			progress = listadapter.getLoadingPanel().progress;
		} else if (adapter instanceof GridAdapter) {
			GridAdapter listadapter = (GridAdapter) adapter;
			if (listadapter.getLoadingPanel() == null) {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshing(show);
					}
				},1000);
				return;
			}
			convertView = listadapter.getLoadingPanel().view;
			icon = listadapter.getLoadingPanel().icon;
			label = listadapter.getLoadingPanel().label;
			progress = listadapter.getLoadingPanel().progress;
		}else return;
		// Always twice the bottom padding plus the label height, with no landscape variant;
		// padding 16 and label 40 give 72.
		int limitedHeight = convertView.getPaddingBottom() + label.getHeight();
		limitedHeight = convertView.getPaddingBottom() + limitedHeight;

		ViewGroup.LayoutParams lp = (LayoutParams) convertView.getLayoutParams();
		if (show) {
			if(fragment == null || fragment.getDataCount() > 0) return;
			refreshing_ = true;
			lp.height = limitedHeight;
			convertView.setLayoutParams(lp);
			label.setText(R.string.loading);
			progress.setVisibility(View.VISIBLE);
			icon.setVisibility(View.GONE);
		} else {
			refreshing_ = false;
			lp.height = 0;
			convertView.setLayoutParams(lp);
		}
	}

	/**
	 * Goes through the stored manager, and marks the next onScrolled call as caused by this call.
	 */
	@Override
	public void scrollToPosition(int position) {
		scrollRequest = true;
		this.layoutManager.scrollToPosition( position );
	}

	/**
	 * Only items held by the fragment are added, and an item already selected is ignored. A
	 * selection enters select mode, in which the fragments show their selection menus.
	 */
	public void select(Object item) {
		// contains compares with equals, so an item equal to one already selected is not added
		// twice; select mode is entered even then.
		if(fragment.containsData(item)) {
			selectMode = true;
			if(!selectedItems.contains(item)) {
				selectedItems.add(item);
				fragment.onSelectedChanged(item, true);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Replaces any earlier selection with every fragment row in index order, then reports the
	 * whole list in one call.
	 */
	public void selectAll() {
		selectMode = true;
		selectedItems.clear();
		int count = fragment.getDataCount();
		for(int i = 0 ; i < count ; i++) {
			Object data = fragment.getData(i);
			selectedItems.add(data);
		}
		fragment.onSelectedChanged(selectedItems, true);
		adapter.notifyDataSetChanged();
	}

	public int selectedSize() {
		return selectedItems.size();
	}

	/**
	 * Rows come from the fragment, so this notifies the inner adapter. With ads active, it builds
	 * the wrapper again so its intervals follow the new data count.
	 */
	public void setData(List<Object> data) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if(adActive) applyAd();
	}
	/**
	 * Notifies the installed adapter, wrapper included, without rebuilding the ads.
	 */
	public void setData(List<Object> data,boolean changed) {
		getAdapter().notifyDataSetChanged();
	}

	public void setDragStartListener(OnStartDragListener listener) {
		this.mDragStartListener = listener;
	}

	public void setEmptyText(String text) {
		emptyText = text;
	}
	
	/**
	 * The value is stored even before an adapter or header holder exists. An existing dummy
	 * header's R.id.dummy view is resized at once, and the new value also changes the app-bar
	 * listener's rule.
	 */
	public void setFirstItemPadding(int padding) {
		this.firstItemPadding = padding;
		if(adapter == null)return;
		if(adapter instanceof ListAdapter) {
			ListAdapter listAdapter = (ListAdapter)adapter;
			if(listAdapter.getDummyHeader() == null) return;
			ViewGroup.LayoutParams lp =  listAdapter.getDummyHeader().view.findViewById( R.id.dummy ).getLayoutParams();
			lp.height = getFirstItemPadding();
			listAdapter.getDummyHeader().view.findViewById( R.id.dummy ).setLayoutParams( lp );
		}else if(adapter instanceof GridAdapter) {
			GridAdapter gridAdapter = (GridAdapter)adapter;
			if(gridAdapter.getDummyHeader() == null)return;
			ViewGroup.LayoutParams lp =  gridAdapter.getDummyHeader().view.findViewById(R.id.dummy).getLayoutParams();
			lp.height = getFirstItemPadding();
			gridAdapter.getDummyHeader().view.findViewById(R.id.dummy).setLayoutParams( lp );
		}
	}

	public void setFragment(DataFragment dataFragment) {
		this.fragment = dataFragment;
	}

	/**
	 * Rebuilds the grid with the current column count.
	 */
	public void setGridLayout(int gridLayout) {
		this.gridLayout = gridLayout;
		asGrid(this.column);
	}

	public void setLinearLayout(int linearLayout) {
		this.linearLayout = linearLayout;
		asLinear();
	}

	/**
	 * Works only with the custom managers made by asLinear and asGrid; before either call it does
	 * nothing.
	 */
	public void setScrollable(boolean scrollable) {
		if (layoutManager == null)return;
		if(layoutManager instanceof CustomLinearLayoutManager) {
			((CustomLinearLayoutManager)layoutManager).setCanScrollVertically(scrollable);
		}else if(layoutManager instanceof CustomGridLayoutManager) {
			((CustomGridLayoutManager)layoutManager).setCanScrollVertically(scrollable);
		}
	}

	/**
	 * Resets the panel, at the start of a pull, to zero height with the pull-down prompt and
	 * arrow, the spinner hidden.
	 */
	public void startLoading() {
		View convertView = null;
		ImageView icon = null;
		TextView label = null;
		ProgressBar progress = null;
		if (adapter instanceof ListAdapter) {
			ListAdapter listadapter = (ListAdapter) adapter;
			if (listadapter.getLoadingPanel() == null)
				return;
			convertView = listadapter.getLoadingPanel().view;
			icon = listadapter.getLoadingPanel().icon;
			label = listadapter.getLoadingPanel().label;
			progress = listadapter.getLoadingPanel().progress;
		} else if (adapter instanceof GridAdapter) {
			GridAdapter listadapter = (GridAdapter) adapter;
			if (listadapter.getLoadingPanel() == null)
				return;
			convertView = listadapter.getLoadingPanel().view;
			icon = listadapter.getLoadingPanel().icon;
			label = listadapter.getLoadingPanel().label;
			progress = listadapter.getLoadingPanel().progress;
		} else
			return;
		ViewGroup.LayoutParams lp = (LayoutParams) convertView.getLayoutParams();
		lp.height = 0;
		convertView.setLayoutParams(lp);
		label.setText(R.string.pull_down_to_refresh);
		progress.setVisibility(View.GONE);
		icon.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebinds the rows of the inner adapter so that they can show select mode; the selection
	 * itself is unchanged.
	 */
	public void startSelectMode() {
		selectMode = true;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Halves the released distance and compares it with the same threshold as progressLoading. In
	 * portrait, with padding 16 and label 40 (threshold 72), a 200 px pull gives 100: the panel
	 * stays at 72 with the spinner and the fragment refreshes. A 100 px pull gives 50, and the
	 * panel collapses to zero.
	 */
	public void stopLoading(float dy) {
		View convertView = null;
		ImageView icon = null;
		TextView label = null;
		ProgressBar progress = null;
		if (adapter instanceof ListAdapter) {
			ListAdapter listadapter = (ListAdapter) adapter;
			if (listadapter.getLoadingPanel() == null)
				return;
			convertView = listadapter.getLoadingPanel().view;
			icon = listadapter.getLoadingPanel().icon;
			label = listadapter.getLoadingPanel().label;
			progress = listadapter.getLoadingPanel().progress;
		} else if (adapter instanceof GridAdapter) {
			GridAdapter listadapter = (GridAdapter) adapter;
			if (listadapter.getLoadingPanel() == null)
				return;
			convertView = listadapter.getLoadingPanel().view;
			icon = listadapter.getLoadingPanel().icon;
			label = listadapter.getLoadingPanel().label;
			progress = listadapter.getLoadingPanel().progress;
		} else
			return;
		dy = dy / 2;
		int limitedHeight = convertView.getPaddingBottom() + label.getHeight() + convertView.getPaddingBottom();
		if(fragment.getMainActivity().isLandscape())limitedHeight = convertView.getPaddingBottom() + label.getHeight();
		ViewGroup.LayoutParams lp = (LayoutParams) convertView.getLayoutParams();
		if (dy > limitedHeight) {
			refreshing_ = true;
			lp.height = limitedHeight;
			convertView.setLayoutParams(lp);
			label.setText(R.string.loading);
			progress.setVisibility(View.VISIBLE);
			icon.setVisibility(View.GONE);
			// Posted rather than called, so that the fragment's refresh runs after this touch
			// event has been handled.
			if(fragment != null)
			post(new Runnable() {
				@Override
				public void run() {
					fragment.onRefresh();
				}
			});
		} else {
			refreshing_ = false;
			lp.height = 0;
			convertView.setLayoutParams(lp);
		}
	}

	/**
	 * Gives grid rows their width: one cell for items, custom views and ads, the full span count
	 * for everything else. An ad wrapper's positions are mapped back to the inner adapter before
	 * its types are read. For example, a category row in a 3-column grid gets 3.
	 */
	public static class SpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
		private final FragmentDataView view;

		public SpanSizeLookup(FragmentDataView fragmentDataView) {
			view = fragmentDataView;
		}

		@Override
		public int getSpanSize(int position) {
			int span = 1;
			int type = 0;
			if( view.getAdapter() instanceof AdmobRecylerAdapter ) {
				type = view.getAdapter().getItemViewType(position);
				if(type == 828388395) {
					// large ad: full row
					span = ((GridLayoutManager)view.layoutManager).getSpanCount();
				}else if(type == 828388394) {
					// small ad: single cell
					span = 1;
				}else {
					AdmobRecylerAdapter admobRecylerAdapter = (AdmobRecylerAdapter)view.getAdapter();
					// getOriginalPosition turns the wrapper position into the inner adapter's
					// position, because view.adapter's types index only the fragment's rows.
					type = view.adapter.getItemViewType(admobRecylerAdapter.getOriginalPosition(position));
					if(type == DATA_TYPE_ITEM || type == DATA_TYPE_CUSTOM_VIEW) {
						span = 1;
					}else {
						span = ((GridLayoutManager)view.layoutManager).getSpanCount();
					}
				}
				return span;
			}
			if( view.getAdapter() instanceof AdRecyclerAdapter ) {
				AdRecyclerAdapter adRecyclerAdapter = (AdRecyclerAdapter)view.getAdapter();
				// A negative item position marks one of the wrapper's ad rows, which take one
				// cell.
				if( adRecyclerAdapter.getItemPosition( position ) < 0 ) {
					return 1;
				}
			}else if( view.getAdapter() instanceof MoPubRecyclerAdapter )  {
				MoPubRecyclerAdapter mopubRecylerAdapter = (MoPubRecyclerAdapter)view.getAdapter();
				position = mopubRecylerAdapter.getOriginalPosition(position);
			}
			// Any exception from the type lookup, such as a position the inner adapter lacks, is
			// printed and gives one cell instead of stopping the layout.
			try {
				type = view.adapter.getItemViewType(position);
				if(type != DATA_TYPE_ITEM && type != DATA_TYPE_CUSTOM_VIEW) {
					span = ((GridLayoutManager)view.layoutManager).getSpanCount();
				}
			}catch (Exception e) {
				e.printStackTrace();
				span = 1;
			}
			return span;
		}
	}

}
