/*
 * Lists the installed plugins as one tab page of PluginFragment, with search and multi-select
 * removal. reload fetches the "plugin" records on a worker and shows them in a DataView. It runs
 * on every resume and every refresh, and each row's title, subtitle and icon come from the item's
 * JSON fields. checkMode switches between normal mode, where a tap opens the plugin and the menu
 * offers search, and selection mode, where a tap toggles a row. Each change of mode is followed by
 * updateOptionsMenu, which has the parent PluginFragment rebuild the toolbar, and that in turn
 * calls onCreateOptionsMenu here again.
 */
package me.lanvania.total.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.lanvania.total.TotalApp;
import me.lanvania.total.data.Data;
import me.lanvania.total.data.Query;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.activity.UninstallPluginActivity;
import me.lanvania.total.ui.activity.UtilityActivity;
import me.lanvania.total.ui.view.DataView;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginInstalledFragment extends TabPageFragment {

    DataView listView;
    /**
     * Holds the full, unfiltered result of the last reload; filter always searches this list, not
     * what the list view shows.
     */
    List<Data> plugins = new ArrayList<>();
    /**
     * Holds the current search text; null or empty means no filter.
     */
    String filterQuery = "";
    private View root;
    private ArrayList<JSONObject> data;
    private Menu _optionsMenu;
    protected boolean checkMode;

    @SuppressLint("ValidFragment")
    public PluginInstalledFragment(UtilityActivity activity) {
        super(activity);
    }

    public PluginInstalledFragment() {

    }

    /**
     * Matching ignores case and looks for a substring in the title, subtitle, description or
     * developer. For example, "Cam" becomes "cam" and matches the title "Camera Tools".
     */
    public void filter(String query) {
        filterQuery = query;
        if (filterQuery != null && filterQuery.length() > 0) {
            String needle = filterQuery.toLowerCase();
            ArrayList<Data> filtered = new ArrayList<>();
            for (int i = 0, size = plugins.size(); i < size; i++) {
                Data data = plugins.get(i);

                if (data.getString("title").toLowerCase().contains(needle) ||
                        data.getString("subtitle").toLowerCase().contains(needle) ||
                        data.getString("description").toLowerCase().contains(needle) ||
                        data.getString("developer").toLowerCase().contains(needle)
                        ) {
                    filtered.add(data);
                }
            }

            // The list view always gets a new ArrayList copy, never the plugins list itself.
            listView.setData(new ArrayList<Object>(filtered));
        } else {
            listView.setData(new ArrayList<Object>(plugins));
        }
    }

    /**
     * Back first clears an active selection, then clears an active search; if neither applies it
     * returns false, so PluginFragment passes the press on.
     */
    @Override
    public boolean onBackPressed() {
        boolean processed = false;
        if (listView.selectedSize() > 0) {
            listView.deselectAll();
            checkMode = false;
            updateOptionsMenu();
            processed = true;
        } else {
            if (filterQuery != null && filterQuery.length() > 0) {
                filter("");
                processed = true;
            }
        }
        return processed;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {


        showActionButton(R.drawable.ic_add_white_48dp);
        _optionsMenu = menu;
        // In selection mode the history_selected menu is inflated; otherwise the history menu is
        // used, and only then is its search item wired up.
        inflater.inflate((checkMode == true) ? R.menu.history_selected : R.menu.history, menu);
        if (checkMode == false) {
            MenuItem searchItem = menu.findItem(R.id.action_search);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Text changes are ignored in selection mode, so the list does not change
                    // under a selection.
                    if (checkMode == false)
                        filter(newText);
                    return false;
                }
            });
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Expanding the search reapplies the stored query, so the list shows the
                    // earlier search results again; returning true lets the expansion go ahead.
                    filter(filterQuery);
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Collapsing does not reset filterQuery or the list, so the filtered rows stay
                    // until back is pressed or the text changes.
                    return true;
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_dataview, container, false);
        setHasOptionsMenu(true);


        listView = (DataView) root.findViewById(R.id.listView);


        listView.asLinear();
        listView.setOnItemClickListener(new DataView.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object data, int position) {
                // In selection mode a tap toggles the row, and deselecting the last selected row
                // leaves selection mode and restores the normal menu.
                if (checkMode) {
                    if (listView.isSelected(position)) {
                        listView.deselect(position);
                        if (listView.selectedSize() == 0) {
                            checkMode = false;
                            updateOptionsMenu();
                        }
                    } else {
                        listView.select(position);
                    }

                } else {
                    // List items are cast to JSONObject. The URI is built from the plugin path,
                    // the item's "package" and "/app.js", so a package "sample" opens the file URI
                    // of <plugin path>/sample/app.js.
                    JSONObject item = (JSONObject) listView.getItem(position);
                    // The plugin's page is the app.js in its folder, which is named by its package.
                    getMainActivity().open(Uri.fromFile(new File(TotalApp.getPluginPath(getMainActivity()), item.optString("package") + "/app.js")).toString());
                }
            }
        });

        listView.setOnItemLongClickListener(new DataView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, Object data, int position) {
                // A long press enters selection mode, rebuilds the menu and selects the pressed
                // row.
                checkMode = true;
                updateOptionsMenu();
                listView.select(position);
                return true;
            }
        });

        listView.setOnDataTitleListener(new DataView.OnDataListener() {
            @Override
            public Object onData(Object data, View v) {
                // Each data listener here returns its JSON field as a string, or "" when the field
                // is missing; a JSONException is only printed.
                JSONObject json = (JSONObject) data;

                String html = "";
                try {
                    String key = "title";
                    if (json.has(key)) {
                        html = json.getString(key);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return html;
            }
        });

        listView.setOnDataSubtitleListener(new DataView.OnDataListener() {
            @Override
            public Object onData(Object data, View v) {
                JSONObject json = (JSONObject) data;

                String html = "";
                try {
                    String key = "subtitle";
                    if (json.has(key)) {
                        html = json.getString(key);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return html;
            }
        });


        listView.setOnDataIconListener(new DataView.OnDataListener() {
            @Override
            public Object onData(Object data, View v) {
                JSONObject json = (JSONObject) data;

                String html = "";
                try {
                    String key = "icon";
                    if (json.has(key)) {
                        html = json.getString(key);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return html;
            }
        });


        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_reload) {
            reload();
        } else if (id == R.id.action_select_all) {
            // Select-all toggles in three steps: outside selection mode it selects all rows; with
            // 3 of 5 rows selected it selects all 5; with all rows selected it deselects them and
            // leaves selection mode.
            if (checkMode == false) {
                listView.selectAll();
                listView.notifyDataSetChanged();
                checkMode = true;
            } else {
                if (checkMode && listView.selectedSize() < listView.dataSize()) {
                    listView.selectAll();
                    checkMode = true;
                } else {
                    listView.deselectAll();
                    checkMode = false;
                }
            }
            // The menu is rebuilt after every select-all branch, because each of them can change
            // checkMode.
            updateOptionsMenu();
        } else if (id == R.id.action_delete) {
            showConfirm(getMainActivity().getString(R.string.Confirm), "Remove selected plugins?", new Runnable() {
                @Override
                public void run() {
                    // The removal steps run in the Runnable that is passed to showConfirm, behind
                    // a progress dialog that cannot be cancelled.
                    final ProgressDialog progress = ProgressDialog.show(getActivity(), "", "Removing plugins...", true);
                    progress.setCancelable(false);
                    progress.show();
                    ArrayList<JSONObject> selected = new ArrayList<>();
                    // The selected items are copied into a typed list of JSONObjects through an
                    // unchecked cast.
                    for (JSONObject json : (ArrayList<JSONObject>) (ArrayList) listView.getSelectedItems()) {
                        selected.add(json);
                    }

                    // Each plugin is uninstalled by its own screen, which takes the plugin's folder name.
                    for (JSONObject json : selected) {
                        // One UninstallPluginActivity is started per selected plugin, with the
                        // plugin's "package" value as the intent's data URI.
                        startActivity(new Intent(getMainActivity(), UninstallPluginActivity.class).setData(Uri.parse(json.optString("package"))));
                    }
                    // Afterwards the fragment leaves selection mode, restores the normal menu,
                    // closes the dialog and reloads the list.
                    checkMode = false;
                    updateOptionsMenu();
                    progress.dismiss();
                    reload();
                }
            });
        }
        // The superclass result is returned even when an item was handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        reload();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes the list reflect plugins that were added or removed
        // while the screen was away.
        reload();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshable(listView);
    }

    public void reload() {
        // The refresh indicator stays on until onFind replaces plugins and the list data. The new
        // list is shown unfiltered, even when filterQuery is set.
        setRefreshing(true);
        worker(new Runnable() {
            @Override
            public void run() {
                query("plugin").find(new Query.OnFindListener() {
                    @Override
                    public void onFind(List<Data> items, Exception e) {
                        plugins = items;
                        listView.setData(new ArrayList<Object>(items));
                        setRefreshing(false);
                    }
                });
            }
        });

    }

    /**
     * The cast requires that this page is hosted as a child of PluginFragment.
     */
    protected void updateOptionsMenu() {
        // The plugin screen rebuilds its toolbar's menu, which calls onCreateOptionsMenu again and
        // inflates the menu that fits the current checkMode.
        ((PluginFragment) getParentFragment()).updateOptionsMenu();
    }
}
