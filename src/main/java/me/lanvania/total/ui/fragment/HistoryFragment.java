/*
 * Shows the play history as a list: reload reads stored history entries on a worker thread, turns
 * each into a Packet with a title, a URL subtitle, a thumbnail and a formatted time, and swaps the
 * result into dataItems on the UI thread. The list view reads rows through getData, getDataCount
 * and getPacket, which serve searchItems while a filter is active and dataItems otherwise. filter
 * rebuilds searchItems from dataItems by case-insensitive substring match. Taps play the visible
 * list, while a per-item menu and a select mode drive play, queue, share and delete. A toolbar
 * switch stores whether history is recorded.
 */
package me.lanvania.total.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.mopub.nativeads.MoPubRecyclerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.helper.Util;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.activity.UtilityActivity;
import me.lanvania.total.ui.view.FragmentDataView;
import me.lanvania.total.ui.view.FragmentDataView.Packet;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends DataFragment {

	/**
	 * Matches for the current filter, or null when no filter is active; each accessor below checks
	 * it before falling back to dataItems.
	 */
	private ArrayList<Packet> searchItems;
	/**
	 * Full history in load order; reload replaces the whole list rather than editing it in place.
	 */
	ArrayList<Packet> dataItems = new ArrayList<Packet>();

	/**
	 * First visible row, saved in onPause and restored in onResume when data is still loaded.
	 */
	private int scrollY;

	private Menu _optionsMenu;

	FragmentDataView listView;

	public HistoryFragment() {
	}

	@SuppressLint("ValidFragment")
	public HistoryFragment(UtilityActivity parentActivity) {
		super(parentActivity);
	}

	@Override
	public boolean containsData(Object object) {
		// Checks the full list, so an entry hidden by the current filter still counts as
		// contained.
		return dataItems != null ? dataItems.contains(object) : false;
	}

	/**
	 * A null or empty query drops searchItems and shows the full list, but only when a search was
	 * active, so repeated empty calls cause no refresh. Otherwise, for example, the query "Rock"
	 * keeps a packet titled "Classic ROCK" or one whose URL contains "rock".
	 */
	public void filter(String filterText) {
		this.filterQuery = filterText;
		if (filterQuery == null || filterQuery.length() == 0) {
			if (searchItems != null) {
				searchItems = null;
				listView.notifyDataSetChanged();
				listView.scrollToPosition(0);
			}
		} else {
			// The list shown before this call is handed to changeData as the old data so the view
			// can move from it to the new matches.
			ArrayList<Packet> oldItems = searchItems != null ? searchItems
					: dataItems;
			searchItems = new ArrayList<Packet>();
			// titles and subtitles are compared in lower case, so the query is too
			String query = filterQuery.toLowerCase();
			for (Packet packet : dataItems) {
				if (packet.title.toLowerCase().contains(query)
						|| packet.subtitle.toLowerCase().contains(query)) {
					searchItems.add(packet);
				}
			}
			// Both lists are copied so that neither is changed later by this fragment; matching always scans
			// dataItems, so a query that gets shorter can widen the results again.
			listView.changeData(new ArrayList<Object>(oldItems),
					new ArrayList<Object>(searchItems));
			listView.scrollToPosition(0);
		}
	}

	@Override
	public Object getData(int position) {
		// While filtering, a position inside the match list reads from searchItems; any other
		// position reads from the full list.
		return searchItems != null && position < searchItems.size() ? searchItems
				.get(position)
				: dataItems == null ? null : dataItems.get(position);
	}

	@Override
	public int getDataCount() {
		// With 10 history entries and 3 matches this returns 3; with no filter it returns 10.
		return searchItems != null ? searchItems.size()
				: dataItems == null ? 0 : dataItems.size();
	}

	@Override
	public int getDataPostition(Object object) {
		// The index is in the full list, not in searchItems.
		return dataItems != null ? dataItems.indexOf(object) : super
				.getDataPostition(object);
	}

	@Override
	public Packet getPacket(int position) {
		return searchItems != null ? searchItems.get(position)
				: dataItems == null ? null : dataItems.get(position);
	}

	@Override
	public boolean onBackPressed() {
		// Back first clears a selection, then clears an active filter; only when neither applies
		// does it return false so the caller handles back.
		if (listView.selectedSize() > 0) {
			listView.endSelectMode();
		} else if (filterQuery == null || filterQuery.length() <= 0) {
			return false;
		} else {
			filter("");
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		reloadAd();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Select mode gets its own menu; the search box and the history switch exist only in the
		// normal menu.
		hideActionButton();
		this._optionsMenu = menu;
		inflater.inflate(
				listView.isSelectMode() ? R.menu.history_selected
						: R.menu.history, menu);
		if (!listView.isSelectMode()) {
			MenuItem searchItem = menu.findItem(R.id.action_search);
			SearchView searchView = (SearchView) MenuItemCompat
					.getActionView(searchItem);
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					return false;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					// Typing is ignored while in select mode, so the visible rows do not change
					// under a selection.
					if (!listView.isSelectMode()) {
							filter(newText);
					}
					// Returning false leaves the SearchView to its default handling.
					return false;
				}
			});

			MenuItemCompat.setOnActionExpandListener(searchItem,
					new MenuItemCompat.OnActionExpandListener() {
						@Override
						public boolean onMenuItemActionExpand(MenuItem item) {
							// Expanding the search box reapplies the query kept in filterQuery.
							filter(filterQuery);
							return true;
						}

						@Override
						public boolean onMenuItemActionCollapse(MenuItem item) {
							return true;
						}
					});

			MenuItem item = menu.findItem(R.id.action_onoff);
			final SwitchCompat compat = (SwitchCompat) item
					.getActionView().findViewById(R.id.actionbar_switch_action);
			// The state is set before the listener is attached, so showing the menu never writes
			// the preference.
			compat.setChecked(this.preference().getBoolean("player_history", true));
			// The label follows the stored state, which defaults to on when the preference has
			// never been set.
			if (compat.isChecked()) {
				compat.setText(R.string.ON__);
			} else {
				compat.setText(R.string.OFF__);
			}
			compat.setChecked(this.preference().getBoolean("player_history", true));
			compat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// TotalApp.addHistory reads the value on the next played media.
					preference().edit().putBoolean("player_history", isChecked).commit();
					// The label is set from the new state, and each change is tracked as an "On"
					// or "Off" button hit.
					if (compat.isChecked()) {
						compat.setText(R.string.ON__);
						getMainActivity().getApp().trackButtonHit("History On");
					} else {
						compat.setText(R.string.OFF__);
						getMainActivity().getApp().trackButtonHit("History Off");
					}
				}
			});
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		CoordinatorLayout view = (CoordinatorLayout) inflater.inflate(
				R.layout.fragmentdataview_coordinator_scroll, container, false);
		// Enables onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
		listView = (FragmentDataView) view.findViewById(R.id.list);
		listView.setFragment(this);
		// The list starts in linear layout; onViewGrid and onViewLinear switch it later.
		asLinear(listView);
		applyAd(view, listView);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (listView != null) {
			listView.destroy();
		}
		// When the adapter is the ad-wrapping MoPub adapter it is destroyed as well.
		if (listView != null && listView.getAdapter() instanceof MoPubRecyclerAdapter) {
			((MoPubRecyclerAdapter)listView.getAdapter()).destroy();
		}
		// Nulling the view lets reload's UI callbacks, which check for null, skip view work after
		// the view is gone.
		listView = null;
	}

	@Override
	public void onItemClick(View view, Object item, int position) {
		super.onItemClick(view, item, position);
		// The toolbar is made visible again before the tapped entry starts playing.
		getToolbar().setVisibility(View.VISIBLE);
		play(item);
	}

	@Override
	public boolean onItemLongClick(View view, Object item, int position) {
		super.onItemLongClick(view, item, position);
		getToolbar().setVisibility(View.VISIBLE);
		// A long press adds the item to the selection, which puts the list into select mode.
		listView.select(item);
		return true;
	}

	@Override
	public void onMenuClick(View view, final Object selected, int position) {
		super.onMenuClick(view, selected, position);
		final Packet packet = (Packet) selected;
		final JSONObject data = (JSONObject) packet.data;
		Datasource d;
		// If the entry's "data" field is missing or unreadable, no menu is shown.
		try {
			d = new Datasource(data.getString("data"));
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		final Datasource datasource = d;
		String path = me.lanvania.total.data.System.getThumbnail(getMainActivity(), datasource.getUrl());
		// The row icon becomes a file URI when a thumbnail exists on disk, or the placeholder
		// drawable otherwise.
		packet.icon = new File(path).exists() ? "file://" + path : R.drawable.favorite_grid_item_background;
		
		Menu menuList = showMenu(R.menu.menu_media, datasource.getTitle(), path, new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.action_delete:
						Util.createConfirmationDialog(getMainActivity(),
								getString(R.string.Confirm), getString(R.string.Are_you_sure_to_delete)+datasource.getTitle()+"?", new Runnable() {
							public void run() {
								// The progress dialog cannot be cancelled; removal and reload run
								// right after it is shown.
								final ProgressDialog dialog = ProgressDialog.show(getMainActivity(), "", getString(R.string.Removing_histories), true);
								dialog.setCancelable(false);
								dialog.show();
								ArrayList<JSONObject> list = new ArrayList<JSONObject>();
								// Only this one entry's JSON is passed for removal.
								list.add(data);
								me.lanvania.total.data.System.removeHistory(
									getMainActivity(), list);
								listView.endSelectMode();
								dialog.dismiss();
								reload();
							}
						}).show();
						trackMenuClick("delete");
						break;
					case R.id.action_queue:
						getMainActivity().addToQueue(datasource);
						trackMenuClick("queue");
						break;
					case R.id.action_play:
						play(selected);
						trackMenuClick("play");
						break;					
					case R.id.action_play_next:
						getMainActivity().playNext(datasource);
						trackMenuClick("play next");
						break;					
					case R.id.action_share:
						getMainActivity().shareMedia(datasource);
						trackMenuClick("share");
						break;					
					case R.id.action_copy_link:
						Util.copyLink(getMainActivity(), datasource.getUrl());
						trackMenuClick("copy link");
						break;					
					case R.id.action_favorite:
						try {
							getMainActivity().showFavoriteEditPanel(data.getString("data"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						trackMenuClick("favorite");
						break;
					case R.id.action_open_with:
						getMainActivity().openFile(datasource);
						trackMenuClick("open with");
						break;
				}
				// Returning false for every item, including ones not matched by the switch.
				return false;
			}
		}).getMenu();
		// The shared media menu offers download, which history entries do not.
		menuList.removeItem(R.id.action_download);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_delete:
			Util.createConfirmationDialog(getMainActivity(),
					getString(R.string.Confirm), getString(R.string.Remove_selected_history), new Runnable() {
				public void run() {
					final ProgressDialog dialog = ProgressDialog.show(getMainActivity(), "", getString(R.string.Removing_histories), true);
					dialog.setCancelable(false);
					dialog.show();
					ArrayList<JSONObject> list = new ArrayList<JSONObject>();
					// The selected items are raw objects; the double cast treats them as Packets
					// whose data is the stored JSON.
					for (Packet packet : (ArrayList<Packet>) (ArrayList) listView.getSelectedItems()) {
						list.add((JSONObject) packet.data);
					}

					me.lanvania.total.data.System.removeHistory(
							getMainActivity(), list);
					listView.endSelectMode();
					dialog.dismiss();
					listView.endSelectMode();
					reload();
				}
			}).show();
			break;
		case R.id.action_reload:
			reload();
			break;
		case R.id.action_select_all:
			// Select all works as a toggle: it selects everything unless every entry in the full
			// list is already selected, in which case it ends select mode.
			if (!listView.isSelectMode()) {
				listView.selectAll();
			} else if (listView.isSelectMode()
					&& listView.selectedSize() < dataItems.size()) {
				listView.selectAll();
			} else {
				listView.endSelectMode();
			}
			updateOptionsMenu();
			break;
		case R.id.action_queue:
			ArrayList<Datasource> p = new ArrayList<Datasource>();
			for (Packet packet : (ArrayList<Packet>) (ArrayList) listView.getSelectedItems()) {
				final JSONObject data = (JSONObject) packet.data;
				Datasource d;
				try {
					d = new Datasource(data.getString("data"));
					// A stored "name" overrides the title parsed from the data; entries with
					// unreadable JSON are skipped and the rest are still queued.
					if (data.has("name")) {
						d.setTitle(data.getString("name"));
					}
					d.setMediaArt(me.lanvania.total.data.System.getThumbnail(getMainActivity(), d.getUrl()));
					p.add(d);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			getMainActivity().addToQueue(p);
			listView.endSelectMode();
			break;
		case R.id.action_play_all:
			ArrayList<Datasource> d = new ArrayList<Datasource>();
			// Builds the same Datasource list as the queue action, then plays it and leaves select
			// mode.
			for (Packet packet : (ArrayList<Packet>) (ArrayList) listView.getSelectedItems()) {
				final JSONObject data = (JSONObject) packet.data;
				Datasource datasource;
				try {
					datasource = new Datasource(data.getString("data"));
					if (data.has("name")) {
						datasource.setTitle(data.getString("name"));
					}
					datasource.setMediaArt(me.lanvania.total.data.System.getThumbnail(getMainActivity(), datasource.getUrl()));
					d.add(datasource);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			getMainActivity().playAll(d);
			listView.endSelectMode();
			break;
		}
		// The superclass handles every item too, including those handled here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only the first visible position is kept, not the offset within that row.
		scrollY = listView.getFirstVisibleItemPosition();
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		reload();
	}

	@Override
	public void onResume() {
		super.onResume();
		// An empty list is loaded fresh; otherwise the position from onPause is restored without
		// reloading.
		if (dataItems == null || dataItems.size() == 0) {
			reload();
		} else {
			listView.scrollToPosition(scrollY);
		}
	}

	@Override
	public void onSearchChange(String query) {
		super.onSearchChange(query);
		filter(query);
	}

	@Override
	public void onSelectedChanged(Object object, boolean isSelected) {
		super.onSelectedChanged(object, isSelected);
		updateOptionsMenu();
	}

	@Override
	protected void onSortDate() {
		super.onSortDate();
		if (dataItems == null || listView == null) {
			return;
		}
		// Ascending order is restored by loading again, since reload yields the stored order;
		// descending order reverses the loaded list in place.
		if (isSortDateAsc()) {
			reload();
		} else {
			Collections.reverse(dataItems);
			listView.notifyDataSetChanged();
		}
	}

	@Override
	protected void onSortName() {
		super.onSortName();
		// Only the full list is sorted; an active filter's match list keeps its own order.
		sortPacketByName(listView, dataItems);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getToolbar().setTitle(R.string.Recent);
		listView.refreashable();
	}

	@Override
	protected void onViewGrid() {
		super.onViewGrid();
		if (listView != null) {
			asGrid(listView);
			// applyDataview applies the new layout to the data view.
			applyDataview();
		}
	}

	@Override
	protected void onViewLinear() {
		super.onViewLinear();
		if (listView != null) {
			asLinear(listView);
			applyDataview();
		}
	}

	protected void play(Object selected) {
		ArrayList<Datasource> datasources = new ArrayList<Datasource>();
		// Playback covers the visible list, so while filtering, only the matches are queued,
		// starting from the tapped one.
		ArrayList<Packet> items = searchItems != null ? searchItems
				: dataItems;
		for (Packet packet : items) {
			final JSONObject data = (JSONObject) packet.data;
			Datasource d;
			try {
				d = new Datasource(data.getString("data"));
				if (data.has("name")) {
					d.setTitle(data.getString("name"));
				}
				d.setMediaArt(me.lanvania.total.data.System.getThumbnail(getMainActivity(), d.getUrl()));
				datasources.add(d);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		// The start index is the tapped item's position in that same visible list.
		int index = items.indexOf(selected);
		getMainActivity().startMedia(datasources, index);
	}

	public void reload() {
		if (listView != null) {
			// The refresh spinner runs until one of the UI callbacks below turns it off.
			listView.refreshing(true);
		}
		
		// The list is built on the worker thread and takes the place of dataItems in the
		// uiThread callback, so the view never reads it half filled.
		worker(new Runnable() {
			@Override
			public void run() {
				try {
					final ArrayList<Packet> loaded = new ArrayList<Packet>();
					// History is loaded from storage again before it is read, so deletions show up
					// after reload.
					me.lanvania.total.data.System.loadHistory(getMainActivity().getApplication());
					for (JSONObject obj : me.lanvania.total.data.System.getHistory()) {
						Packet packet = new Packet();
						packet.data = obj;
						packet.hasMenu = true;
						packet.iconRes = R.drawable.play;
						try {
							// An entry without "name" gets an empty title, which keeps filter's
							// lower-case match from failing on null.
							packet.title = obj.has("name") ? obj
									.getString("name") : "";
							Datasource datasource = new Datasource(
									obj.getString("data"));
							
							packet.subtitle = datasource.getUrl();
							String path = me.lanvania.total.data.System.getThumbnail(getMainActivity(), datasource.getUrl());
							packet.icon = new File(path).exists() ? "file://" + path : R.drawable.favorite_grid_item_background;
							
							// The device's date format is used when set, with MM/dd/yyyy as the
							// fallback.
							String dateFormat = Settings.System
									.getString(getMainActivity().getContentResolver(),
											Settings.System.DATE_FORMAT);
							if (dateFormat == null
									|| TextUtils.isEmpty(dateFormat)) {
								dateFormat = "MM/dd/yyyy";
							}
							long time = obj.getLong("time");
							Calendar calendar = Calendar.getInstance();
							calendar.setTimeInMillis(time);
							// With the fallback the pattern is "MM/dd/yyyy hh:mm"; hh is a 12-hour
							// clock and no AM/PM marker is added.
							packet.info = DateFormat.format(dateFormat+" hh:mm", calendar.getTime()).toString();
							// Entries whose "active" flag is true get the #006600 colour for their
							// time; others get red.
							packet.infoColor = obj.getBoolean("active") ? Color
									.parseColor("#006600") : Color.RED;
							loaded.add(packet);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					uiThread(new Runnable() {
						@Override
						public void run() {
							// The new list replaces dataItems and the old matches are dropped;
							// filter then rebuilds them from the current query, so a search
							// survives a reload.
							dataItems = loaded;
							searchItems = null;
							if (listView != null) {
								listView.setData(null);
								initDataView();
								listView.refreshing(false);
								filter(filterQuery);
							}
						}
					});
				} catch (JSONException e) {
					// If loading the history fails, only the spinner is stopped and the list keeps
					// its old data.
					e.printStackTrace();
					uiThread(new Runnable() {
						@Override
						public void run() {
							if (listView != null) {
								listView.refreshing(false);
							}
						}
					});
				}
			}
		});
	}

	protected void updateOptionsMenu() {
		// Makes the activity rebuild the menu, so onCreateOptionsMenu picks the normal or selected
		// menu for the current mode.
		getMainActivity().supportInvalidateOptionsMenu();
	}
}
