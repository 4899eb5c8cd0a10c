/*
 * Shows a toolbar screen with two tab pages, installed and recommended plugins, in a ViewPager
 * tied to a TabLayout. onCreateView inflates the layout, and initLayout sets up the pager's
 * adapter before binding the tabs to it. Menu building, menu clicks and back presses are all
 * passed on to whichever page the pager currently shows. The adapter creates each page the first
 * time it is asked for and keeps it in a field. onResume registers a broadcast receiver for the
 * "MAIN" action and rebuilds the menu, and onPause unregisters the receiver.
 */
package me.lanvania.total.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.lanvania.total.TotalApp;
import me.lanvania.total.helper.Util;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.activity.UtilityActivity;
import me.lanvania.total.ui.activity.UtilityActivity.IBackPressable;

public class PluginFragment extends ToolbarFragment {

    private static final String TAG = "PluginFragment";

    /**
     * Registered through TotalApp for the "MAIN" action in onResume and removed in onPause, so it
     * only receives while this screen is in the foreground; it reads the broadcast's "event"
     * extra.
     */
    BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String event = intent.getStringExtra("event");
            if (event == null) {

            }
        }
    };
    private RelativeLayout rootLayout;
    private TabLayout tabLayout;
    ViewPager listPanel;
    ListPanelPagerAdapter listPanelAdapter;

    /**
     * The framework recreates fragments through the public no-argument constructor below, so that
     * one must stay.
     */
    @SuppressLint("ValidFragment")
    public PluginFragment(UtilityActivity activity) {
        super(activity);
    }

    public PluginFragment() {

    }

    /**
     * Set to true once onCreateView has built and returned the layout.
     */
    private boolean viewCreated;


    private void initLayout() {
        // setupListPanel must run before setupWithViewPager, because the tabs take their count and
        // titles from the pager's adapter.
        tabLayout = (TabLayout) rootLayout.findViewById(R.id.tab_layout);
        setupListPanel();
        tabLayout.setupWithViewPager(listPanel);
        // When the user switches tabs, the toolbar menu is rebuilt so that it shows the newly
        // selected page's items.
        listPanel.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateOptionsMenu();
            }
        });
    }

    /**
     * A page's view leaves the activity without an action bar (its layout has no toolbar), so the
     * toolbar's menu is rebuilt here from the current page, as IndexFragment does.
     */
    void updateOptionsMenu() {
        // Clearing first keeps the items from being inflated twice when the menu is rebuilt.
        getToolbar().getMenu().clear();
        onCreateOptionsMenu(getToolbar().getMenu(), getMainActivity().getMenuInflater());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // getItem creates the current page if it does not exist yet, so this works even before the
        // pager has shown it.
        listPanelAdapter.getItem(listPanel.getCurrentItem()).onCreateOptionsMenu(menu, inflater);
    }


    private void setupListPanel() {
        // Kept when the view is made again, so getItem still gives the pages the pager shows.
        if (listPanelAdapter == null) listPanelAdapter = new ListPanelPagerAdapter(this, getChildFragmentManager());
        // The pager is looked up each time, because it belongs to the newly inflated layout.
        listPanel = (ViewPager) rootLayout.findViewById(R.id.list_panel);
        listPanel.setAdapter(listPanelAdapter);
    }

    protected void log(String message) {
        Log.v(TAG, message);
    }

    @Override
    public boolean onBackPressed() {
        // Returns false when the current page does not handle the press, which leaves it to the
        // activity.
        boolean processed = listPanelAdapter.onBackPressed();
        return processed;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_plugin, container, false);
        initLayout();
        // The view with id dummy is given the status bar's height, as measured by
        // Util.getStatusBarHeight.
        rootLayout.findViewById(R.id.dummy).getLayoutParams().height = Util.getStatusBarHeight(getMainActivity());
        // Without this the framework would not call onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment.
        setHasOptionsMenu(true);
        viewCreated = true;
        return rootLayout;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int position = listPanel.getCurrentItem();
        Fragment current = listPanelAdapter.getItem(position);
        // The current page gets the first chance at the item, and only an unhandled item reaches
        // the superclass.
        if (current.onOptionsItemSelected(item)) return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        TotalApp.receiverStop(eventReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        TotalApp.receiver(eventReceiver, new IntentFilter("MAIN"));
        setTitle("Plugin");
        // Rebuilds the menu from the page that is current on return, because the toolbar is shared
        // with other screens.
        updateOptionsMenu();
    }

    /**
     * Holds the two pages, creates each one lazily, and keeps a reference to the hosting
     * PluginFragment so that pages can be created with its activity.
     */
    class ListPanelPagerAdapter extends FragmentPagerAdapter {

        final PluginFragment fragment;

        /**
         * The order of this list sets the tab positions: 0 is installed and 1 is recommended, so
         * getCount returns 2.
         */
        public List<String> FRAGMENTS = Arrays.asList("installed", "recommended");
        ArrayList<Fragment> fragments = new ArrayList<>();

        public ListPanelPagerAdapter(PluginFragment fragment, FragmentManager fm) {
            super(fm);
            this.fragment = fragment;
        }

        @Override
        public int getCount() {
            return FRAGMENTS.size();
        }

        private PluginInstalledFragment installedFragment;

        public PluginInstalledFragment getInstalledFragment() {
            if (installedFragment == null) initInstalledFragment();
            return installedFragment;
        }

        @Override
        public Fragment getItem(int position) {
            TabPageFragment current = null;
            String key = FRAGMENTS.get(position);
            // Pages are created lazily the first time they are requested
            if (key.equals("installed")) {
                if (installedFragment == null) {
                    // fragment.listPanelAdapter is this same adapter, because setupListPanel
                    // creates only one adapter per PluginFragment.
                    fragment.listPanelAdapter.initInstalledFragment();
                }

                current = installedFragment;
            } else if (key.equals("recommended")) {
                if (recommendedFragment == null) {
                    fragment.listPanelAdapter.initRecommendedFragment();
                }
                current = recommendedFragment;
            }
            return current;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The manager may hand back a page it restored, so that page is the one kept.
            Object item = super.instantiateItem(container, position);
            // setParent is called on a restored page just as on a newly made one, so both kinds of
            // page are linked back to this screen.
            if (item instanceof PluginInstalledFragment) {
                installedFragment = (PluginInstalledFragment) item;
                installedFragment.setParent(fragment);
            } else if (item instanceof PluginRecommendedFragment) {
                recommendedFragment = (PluginRecommendedFragment) item;
                recommendedFragment.setParent(fragment);
            }
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is the upper-cased key, for example position 1 gives "RECOMMENDED"; a key
            // that matches neither page gives an empty title.
            String key = FRAGMENTS.get(position);

            String title = "";
            if (key.equals("installed")) {
                title = "INSTALLED";
            } else if (key.equals("recommended")) {
                title = "RECOMMENDED";
            }
            return title;
        }

        private PluginRecommendedFragment recommendedFragment;

        public PluginRecommendedFragment getRecommendedFragment() {
            if (recommendedFragment == null) initRecommendedFragment();
            return recommendedFragment;
        }

        /**
         * The null check makes repeated calls harmless; the new page is also added to the
         * fragments list and the pager is notified.
         */
        public void initInstalledFragment() {
            if (installedFragment == null) {
                installedFragment = new PluginInstalledFragment(fragment.getMainActivity());
                installedFragment.setParent(fragment);
                fragments.add(installedFragment);
                notifyDataSetChanged();
            }
        }

        /**
         * Within this adapter, this method is only called while recommendedFragment is null.
         */
        public void initRecommendedFragment() {
            recommendedFragment = new PluginRecommendedFragment(fragment.getMainActivity());
            recommendedFragment.setParent(fragment);
            fragments.add(recommendedFragment);
            notifyDataSetChanged();
        }

        public boolean onBackPressed() {
            boolean pressed = false;
            // A press reaches only the page that is currently visible, and only if it implements
            // IBackPressable.
            Fragment current = getItem(fragment.listPanel.getCurrentItem());
            if (current instanceof IBackPressable) {
                pressed = ((IBackPressable) current).onBackPressed();
            }
            return pressed;
        }
    }


}
