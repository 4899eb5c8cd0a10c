/*
 * Lists the saved bookmarks as one tab page, feeding rows to a FragmentDataView through getData,
 * getDataCount and the item getters. reload fetches the list on a worker thread and rebuilds the
 * view on the UI thread. A click opens the bookmark's location in the main activity. Dragging a
 * row swaps two entries and saves at once, and the popup menu's delete removes an entry and
 * reloads. onPause records the first visible row, and onResume either scrolls back to it or loads
 * the data when nothing is loaded yet.
 */
package me.lanvania.total.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import me.lanvania.total.data.Bookmark;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.activity.UtilityActivity;
import me.lanvania.total.ui.view.FragmentDataView;

public class IndexBookmarkFragment extends TabPageFragment {
    /**
     * Empty until the first reload; onResume uses that emptiness to decide whether to load.
     */
    ArrayList<Bookmark> dataItems = new ArrayList<>();
    private ViewGroup root;
    /**
     * First visible row, taken in onPause and restored in onResume.
     */
    private int scrollY;
    FragmentDataView list;

    public IndexBookmarkFragment(){}
    @SuppressLint("ValidFragment")
    public IndexBookmarkFragment(UtilityActivity activity) {
        super(activity);
    }

    private void initLayout() {
        list = (FragmentDataView) root.findViewById(R.id.listView);
        list.setFragment(this);
        applyAd(root, null);
        asLinear(list);
    }

    @Override
    protected void applyToolbarPadding() {
    }

    @Override
    public Object getData(int row) {
        // A row past the end yields null rather than throwing.
        return (dataItems!=null && row<dataItems.size())?dataItems.get(row):null;
    }

    @Override
    public int getDataCount() {
        return dataItems==null?0:dataItems.size();
    }

    @Override
    public Object getItemIcon(ImageView iv, Object data, int row) {
        String source = ((Bookmark)data).icon;
        if(source.startsWith("/")) source = "file://"+source;
        // Returns either a drawable resource id or a url string; an empty icon falls back to the
        // grid background.
        return TextUtils.isEmpty(source)?R.drawable.favorite_grid_item_background:source;
    }

    @Override
    public Object getItemIconRes(ImageView iv, Object data, int row) {
        return R.drawable.ic_folder_open_white_24dp;
    }

    @Override
    public String getItemSubtitle(TextView tv, Object data, int row) {
        return ((Bookmark)data).location;
    }

    @Override
    public String getItemTitle(TextView tv, Object data, int row) {
        return ((Bookmark)data).title;
    }

    @Override
    public boolean hasMenu(Object data, int row) {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        hideActionButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.fragment_dataview_tabpanel, container, false);
        initLayout();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing list makes a reload that finishes after the view is gone skip its UI update.
        if(list != null) list.destroy();
        list = null;
        root = null;
    }

    @Override
    public void onItemClick(View v, Object data, int row) {
        super.onItemClick(v, data, row);
        Bookmark bm = (Bookmark)data;
        getMainActivity().open(bm.location, bm.title);
    }

    @Override
    public void onItemDrag(int from, int to){
        super.onItemDrag(from, to);
        // Exchanges the two positions in the list from Bookmark.getList and persists it
        // immediately.
        Collections.swap(Bookmark.getList(getMainActivity().getApp()), from, to);
        Bookmark.save(getMainActivity());
    }

    @Override
    public void onMenuClick(View v, Object data, int row) {
        super.onMenuClick(v, data, row);
        final Bookmark bookmark = (Bookmark)data;
        // Only delete is handled; any other item is still consumed by returning true.
        showMenu(R.menu.bookmark_item, bookmark.title, bookmark.icon, (MenuItem.OnMenuItemClickListener) item -> {
            switch(item.getItemId()){
                case R.id.action_delete:
                    Bookmark.remove(getMainActivity(), bookmark);
                    // Reloads so the deleted bookmark disappears from the list.
                    reload();
                    toast(bookmark.title+" removed");
                    break;
            }
            return true;
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        scrollY = list.getFirstVisibleItemPosition();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        reload();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no bookmarks this reloads on every resume; otherwise it restores the saved scroll
        // position.
        if(dataItems.size() == 0){
            reload();
        }else{
            list.scrollToPosition(scrollY);
        }
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Enables pull to refresh, which reaches reload through onRefresh.
        list.refreashable();
    }

    public void reload(){
        if(list!=null)
            list.refreshing(true);
        worker(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread, so the view is touched only in the posted runnable
                // below.
                dataItems = Bookmark.getList(getMainActivity().getApp());
                uiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(list != null) {
                            list.refreshing(false);
                            // Clears the old data, then initDataView rebuilds the rows from
                            // getData and getDataCount, and dragging is enabled again.
                            list.setData(null);
                            initDataView();
                            list.asDragable();
                        }
                    }
                });
            }
        });
    }
}
