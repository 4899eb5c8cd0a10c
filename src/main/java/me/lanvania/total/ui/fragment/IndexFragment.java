/*
 * Holds the index screen: a ViewPager with a home page and a bookmark page, linked to a two-tab
 * TabLayout. The nested adapter creates each page lazily, at most once, through the child fragment
 * manager. Whenever the selected page changes or this fragment resumes, the toolbar menu is
 * cleared and rebuilt from this fragment plus the current page. Back presses and applyDataview are
 * passed on to the pages. onCreateView also updates the stored index-settings string, inserting a
 * cloud entry when it has none.
 */
package me.lanvania.total.ui.fragment;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mikepenz.iconics.Iconics.IconicsBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.lanvania.total.MainActivity;
import me.lanvania.total.helper.Util;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.activity.UtilityActivity;

public class IndexFragment extends DataFragment {
    private static final String TAG = "Total/IndexFragment";
    /**
     * The adapter reads its current item to route back presses.
     */
    ViewPager listPanel;
    ListPanelPagerAdapter listPanelAdapter;
    private RelativeLayout rootLayout;
    private TabLayout tabLayout;

    public IndexFragment() {
    }

    @SuppressLint("ValidFragment")
    public IndexFragment(MainActivity activity) {
        super(activity);
    }

    private void initLayout() {
        tabLayout = (TabLayout) rootLayout.findViewById(R.id.tab_layout);
        setupListPanel();

        // Tab order must match the adapter's FRAGMENTS order: home at 0, folder at 1.
        tabLayout.addTab(tabLayout.newTab().setText(new IconicsBuilder().ctx(getContext()).on("{gmd-home}").build()));
        tabLayout.addTab(tabLayout.newTab().setText(new IconicsBuilder().ctx(getContext()).on("{gmd-folder-special}").build()));

        // Together with the next listener this syncs both ways: swiping selects the tab, and
        // picking a tab moves the pager.
        listPanel.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(listPanel));
        listPanel.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch(position){
                    case 0:
                        getToolbar().setTitle(R.string.app_title);
                        break;
                    case 1:
                        getToolbar().setTitle("Bookmarks");
                        break;
                }
                // Cleared first so the previous page's items do not stay when the menu is rebuilt.
                getToolbar().getMenu().clear();
                onCreateOptionsMenu(getToolbar().getMenu(), new MenuInflater(getMainActivity()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupListPanel() {
        // Uses the child manager so the pages belong to this fragment.
        listPanelAdapter = new ListPanelPagerAdapter(this, getChildFragmentManager());
        listPanel = (ViewPager) rootLayout.findViewById(R.id.list_panel);
        listPanel.setAdapter(listPanelAdapter);
    }

    @Override
    public void applyDataview() {
        super.applyDataview();
        // getHomeFragment creates the home page if it does not exist yet.
        listPanelAdapter.getHomeFragment().applyDataview();
    }

    @Override
    protected void applyToolbarPadding() {}

    @Override
    public boolean onBackPressed() {
        return listPanelAdapter.onBackPressed();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The current page adds its items after this fragment's own.
        listPanelAdapter.getItem(listPanel.getCurrentItem()).onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the existing view, so the layout setup and settings update below run only once
        // per instance.
        if(rootLayout != null){
            return rootLayout;
        }
        SharedPreferences sp = preference();
        // Inserts "cloud,1" before the last two entries, e.g.
        // "device,1;recent,1;favorite,1;library,1" becomes
        // "device,1;recent,1;cloud,1;favorite,1;library,1"; the index size-2 needs at least two
        // entries.
        String indexMenu = sp.getString("index-settings", "device,1;recent,1;favorite,1;cloud,1;library,1");
        if(!indexMenu.contains("cloud")){
            ArrayList<String> parts = new ArrayList<>();
            Collections.addAll(parts, indexMenu.split(";"));
            parts.add(parts.size()-2, "cloud,1");
            sp.edit().putString("index-settings", Util.join(parts, ";")).apply();
        }


        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_dataview_tabpager, container, false);
        initLayout();
        setHasOptionsMenu(true);

        View dummyView = rootLayout.findViewById(R.id.dummy);
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) dummyView.getLayoutParams();
        // Sizes the placeholder view to the status bar height.
        rp.height = Util.getStatusBarHeight(getMainActivity());
        dummyView.setLayoutParams(rp);
        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the menu on resume, as page changes do, so it matches the visible page.
        getToolbar().getMenu().clear();
        onCreateOptionsMenu(getToolbar().getMenu(), new MenuInflater(getMainActivity()));
    }

    static class ListPanelPagerAdapter extends FragmentPagerAdapter {
        /**
         * Pager position maps to a page name here, and getCount follows the list's size.
         */
        public List<String> FRAGMENTS = Arrays.asList("home", "folder");
        private final IndexFragment indexFragment;
        ArrayList<Fragment> fragments = new ArrayList<>();
        @Nullable
        private IndexHomeExtFragment homeFragment;
        @Nullable
        private IndexBookmarkFragment folderFragment;

        public ListPanelPagerAdapter(IndexFragment indexFragment, FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
            this.indexFragment = indexFragment;
        }

        @Override
        public int getCount() {
            return FRAGMENTS.size();
        }

        @NonNull
        public IndexBookmarkFragment getFolderFragment() {
            if (this.folderFragment == null) initFolderFragment();
            return folderFragment;
        }

        @NonNull
        public IndexHomeExtFragment getHomeFragment() {
            if (this.homeFragment == null) initHomeFragment();
            return this.homeFragment;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            String name = FRAGMENTS.get(position);
            if (name.equals("home")) {
                // indexFragment.listPanelAdapter is this adapter once setupListPanel has run, so
                // each page is created only once and then reused; an unknown name returns null.
                if (this.homeFragment == null) indexFragment.listPanelAdapter.initHomeFragment();
                fragment = this.homeFragment;
            } else if (name.equals("folder")) {
                if (this.folderFragment == null) indexFragment.listPanelAdapter.initFolderFragment();
                fragment = this.folderFragment;
            }
            return fragment;
        }

        public void initFolderFragment() {
            if (this.folderFragment == null) {
                this.folderFragment = new IndexBookmarkFragment(indexFragment.getMainActivity());
                this.folderFragment.setParent(indexFragment);
                fragments.add(folderFragment);
                // Tells the pager that the page set changed after a page is created.
                notifyDataSetChanged();
            }
        }

        public void initHomeFragment() {
            if (this.homeFragment == null) {
                this.homeFragment = new IndexHomeExtFragment(indexFragment.getMainActivity());
                this.homeFragment.setParent(indexFragment);
                fragments.add(homeFragment);
                notifyDataSetChanged();
            }
        }

        /**
         * The current page handles back when it implements IBackPressable; false means back was
         * not handled.
         */
        public boolean onBackPressed() {
            int cur = indexFragment.listPanel.getCurrentItem();
            Fragment curFragment = getItem(cur);
            if(curFragment instanceof UtilityActivity.IBackPressable)
                return ((UtilityActivity.IBackPressable)curFragment).onBackPressed();
            return false;
        }
    }
}
