/*
 * Shows a list of plugins fetched as a JSON array from the repository address in shared
 * preferences, lets the user filter and select entries, and opens an install screen when a plugin
 * is tapped. reload fills plugins and gives the DataView a copy, while filter builds a filtered
 * copy from that same list whenever the search text changes. The checkMode flag decides which menu
 * is inflated, whether taps select or open, and whether search text filters. Long press,
 * select-all and emptying the selection change it, and each change asks the parent PluginFragment
 * to refresh the menu.
 */
package me.lanvania.total.ui.fragment;

import android.annotation.SuppressLint;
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

import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;

import me.lanvania.total.pro.R;
import me.lanvania.total.ui.activity.PluginInstallActivity;
import me.lanvania.total.ui.activity.UtilityActivity;
import me.lanvania.total.ui.view.DataView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginRecommendedFragment extends TabPageFragment {

    /**
     * Passes the host activity to the base page; the suppression silences Android's lint check
     * that fragments keep only a no-argument constructor, which the framework uses when it
     * recreates a fragment.
     */
    @SuppressLint("ValidFragment")
    public PluginRecommendedFragment(UtilityActivity activity) {
        super(activity);
    }

    private Menu _optionsMenu;
    DataView listView;
    /**
     * Starts empty so onBackPressed and the search expand listener see no active filter before any
     * text arrives.
     */
    String filterQuery = "";
    /**
     * True while rows are being selected; it switches taps from opening a plugin to toggling
     * selection and stops search text from filtering.
     */
    protected boolean checkMode;
    /**
     * The unfiltered catalogue; reload replaces it with a new list and filter only reads it.
     */
    ArrayList<JSONObject> plugins = new ArrayList<>();

    public PluginRecommendedFragment() {
    }

    /**
     * Stores q before any check, so expanding the search item later reapplies it through
     * filter(filterQuery). A null q is stored and nothing else happens. Matching is a
     * case-insensitive substring test on title, subtitle, description and developer; for example q
     * "Zip" matches a plugin whose developer is "zipworks".
     */
    public void filter(String q) {
        filterQuery = q;
        if (plugins == null || filterQuery == null) {
            return;
        }
        if (filterQuery.length() == 0) {
            // an empty query shows the full list again
            if (listView != null) {
                listView.setData(new ArrayList(plugins));
            }
            return;
        }

        String query = filterQuery.toLowerCase();
        ArrayList<JSONObject> filtered = new ArrayList<>();
        for (int i = 0; i < plugins.size(); i++) {
            JSONObject plugin = plugins.get(i);
            // getString throws when a key is absent, and the plugin is then logged and left out.
            // Because || stops at the first match, a plugin whose title already matches is kept
            // even if a later key is missing.
            try {
                if (plugin.getString("title").toLowerCase().contains(query) ||
                        plugin.getString("subtitle").toLowerCase().contains(query) ||
                        plugin.getString("description").toLowerCase().contains(query) ||
                        plugin.getString("developer").toLowerCase().contains(query)) {
                    filtered.add(plugin);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Hands over a new list, so the DataView and plugins never hold the same list object.
        listView.setData(new ArrayList(filtered));
    }

    /**
     * Returns true when the press was used: it first clears an active selection and leaves check
     * mode, and otherwise clears a non-empty filter. It returns false only when there is neither.
     */
    @Override
    public boolean onBackPressed() {
        boolean result;
        if (listView.selectedSize() > 0) {
            listView.deselectAll();
            checkMode = false;
            updateOptionsMenu();
            result = true;
        } else if (filterQuery != null && filterQuery.length() > 0) {
            filter("");
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        hideActionButton();
        _optionsMenu = menu;
        inflater.inflate(checkMode ? R.menu.history_selected : R.menu.history, menu);
        if (!checkMode) {
            final MenuItem searchItem = menu.findItem(R.id.action_search);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            // Returning false from both callbacks keeps the SearchView's default handling. Each
            // keystroke re-filters unless check mode began while the search view was open.
            searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String s) {
                        if (!checkMode) {
                            filter(s);
                        }
                        return false;
                    }
                }
            );

            // Expanding the search item reapplies the stored query. Collapsing does not clear it.
            // Returning true from both callbacks lets the item expand and collapse.
            MenuItemCompat.setOnActionExpandListener(
                searchItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem menuItem) {
                        filter(filterQuery);
                        return true;
                    }
                }
            );

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dataview, container, false);
        setHasOptionsMenu(true);
        listView = (DataView) root.findViewById(R.id.listView);
        listView.asLinear();
        listView.setOnItemClickListener(new DataView.OnItemClickListener() {
            @Override
            public void onItemClick(View item, Object o, int pos) {
                // A tap toggles the row's selection; deselecting the last selected row leaves
                // check mode and swaps the menu back.
                if (checkMode) {
                    if (listView.isSelected(pos)) {
                        listView.deselect(pos);
                        if (listView.selectedSize() == 0) {
                            checkMode = false;
                            updateOptionsMenu();
                        }
                    } else {
                        listView.select(pos);
                    }
                } else {
                    // optString returns "" when there is no url, so the install screen then
                    // receives an empty Uri.
                    final JSONObject plugin = (JSONObject) listView.getItem(pos);
                    // The catalogue gives each plugin's zip as its "url"; the install screen fetches it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(plugin.optString("url")), getMainActivity(), PluginInstallActivity.class));
                }
            }
        });

        listView.setOnItemLongClickListener(new DataView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View item, Object o, int pos) {
                // The mode and menu are switched before the pressed row is selected, so the
                // selection menu is in place for the first selected row.
                checkMode = true;
                updateOptionsMenu();
                listView.select(pos);
                return true;
            }
        });
        listView.setOnDataTitleListener(
            new DataView.OnDataListener() {
                @Override
                public Object onData(Object o, View item) {
                    JSONObject channel = (JSONObject) o;
                    String v = "";
                    try {
                        if (channel.has("title")) {
                            v = channel.getString("title");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return v;
                }
            }
        );


        listView.setOnDataSubtitleListener(
            new DataView.OnDataListener() {
                @Override
                public Object onData(Object o, View item) {
                    JSONObject channel = (JSONObject) o;
                    String v = "";
                    try {
                        if (channel.has("subtitle")) {
                            v = channel.getString("subtitle");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return v;
                }
            }
        );

        listView.setOnDataInfoListener(
            new DataView.OnDataListener() {
                @Override
                public Object onData(Object o, View item) {
                    return "";
                }
            }
        );

        listView.setOnDataIconListener(
            new DataView.OnDataListener() {
                @Override
                public Object onData(Object o, View item) {
                    JSONObject channel = (JSONObject) o;
                    String v = "";
                    try {
                        if (channel.has("icon")) {
                            v = channel.getString("icon");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return v;
                }
            }
        );

        return root;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_reload) {
            reload();
        } else if (id == R.id.action_select_all) {
            if (!checkMode) {
                listView.selectAll();
                checkMode = true;
            } else if (checkMode && listView.selectedSize() < listView.dataSize()) {
                listView.selectAll();
                checkMode = true;
            } else {
                listView.deselectAll();
                checkMode = false;
            }
            updateOptionsMenu();
        }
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
        reload();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshable(listView);
    }

    /**
     * Downloads plugins.json from the "plugin_repo" preference, or from a built-in default when it
     * is unset, and shows the refresh indicator until the callback runs. A response such as an
     * array of two objects gives two entries. A parse error shows a toast and returns before the
     * network-error check. An error with no result shows its message instead.
     */
    public void reload() {
        setRefreshing(true);
        get(
            getMainActivity().getSharedPref().getString("plugin_repo", "https://repo.example") + "/list/plugins.json", new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, String result) {
                    setRefreshing(false);
                    if (result != null) {
                        try {
                            JSONArray items = new JSONArray(result);
                            // plugins is replaced before the entries are read, so if an element is
                            // not an object, the list keeps only the entries read before it.
                            plugins = new ArrayList<>();
                            for (int i = 0, len = items.length(); i < len; i++) {
                                plugins.add(items.getJSONObject(i));
                            }
                            // The null check covers a response that arrives before onCreateView
                            // has set listView; the data still stays in plugins.
                            if (listView != null) {
                                listView.setData(new ArrayList(plugins));
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            toast(e1.getMessage(), true);
                            return;
                        }
                    }
                    // Also reached after a successful parse, so a result that comes with an
                    // exception shows both the list and the error toast.
                    if (e != null) {
                        e.printStackTrace();
                        toast(e.getMessage(), true);
                    }
                }
            }
        );
    }

    /**
     * getParentFragment must be a PluginFragment, otherwise the cast throws ClassCastException.
     */
    protected void updateOptionsMenu() {
        // The plugin screen rebuilds its toolbar's menu, which calls onCreateOptionsMenu again and
        // inflates the menu that fits the current checkMode.
        ((PluginFragment) getParentFragment()).updateOptionsMenu();
    }

}
