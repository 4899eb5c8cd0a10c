/*
 * Shows a swipeable full-screen pager of images built from the intent: the "images" list of
 * "url\ntitle\nmime[\npreview]" entries, or, without that list, one entry made from the intent's
 * data URI and type. Each page is an ImagePagerFragment handed its entry string. The toolbar title
 * follows the selected page through showTitle. The pager, toolbar and front layout are stacked in
 * one FrameLayout, and the front layout is added last, so the player that UtilityActivity puts
 * there covers the pages. While setInZoom(true) holds, the pager gives up its own touch handling.
 */
package me.lanvania.total.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import me.lanvania.total.pro.R;
import me.lanvania.total.ui.fragment.ImagePagerFragment;

/**
 * Pages through images (extras "images", entries "url\ntitle\nmime[\npreview]", and "position", or
 * one image as the intent's data and type). A video page plays in the player over the pages.
 */
public class ImageViewActivity extends UtilityActivity {

    private ImagePager pager;
    private ArrayList<String> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = getIntent().getStringArrayListExtra("images");
        if (images == null) {
            images = new ArrayList<>();
            Uri data = getIntent().getData();
            if (data != null) {
                images.add(data + "\n" + data.getLastPathSegment() + "\n" + getIntent().getType());
            }
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        pager = new ImagePager(this);
        pager.setId(R.id.pager);
        root.addView(pager);
        Toolbar toolbar = new Toolbar(this);
        root.addView(toolbar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout front = new FrameLayout(this);
        // initLayout looks this view up by R.id.front_layout, so it has to be in the hierarchy
        // before initLayout runs. Because it is added last, it draws above the pager and the
        // toolbar.
        front.setId(R.id.front_layout);
        root.addView(front);
        setContentView(root);
        // getSupportActionBar only returns the bar after setSupportActionBar, and both the next
        // step and showTitle depend on that.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initLayout();

        // A state pager adapter keeps only the fragments near the current page. Each newly made
        // page fragment gets its own entry string.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Fragment getItem(int position) {
                ImagePagerFragment fragment = new ImagePagerFragment();
                fragment.setData(images.get(position));
                return fragment;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        // The title is set directly as well as by the page listener, so the starting page has a
        // title without a page change happening.
        int position = getIntent().getIntExtra("position", 0);
        pager.setCurrentItem(position);
        showTitle(position);
    }

    private void showTitle(int position) {
        if (position < images.size()) {
            String[] parts = images.get(position).split("\n");
            getSupportActionBar().setTitle(parts.length > 1 ? parts[1] : parts[0]);
        }
    }

    /**
     * While an image is zoomed, a drag moves the image instead of turning the page.
     */
    public void setInZoom(boolean inZoom) {
        pager.inZoom = inZoom;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes the player shown over the pages first; only with no player does it leave the
        // screen.
        if (getPlayerView() != null) {
            closePlayerView();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returning false from both intercept and touch handling while inZoom is set lets the child
     * views take the drags instead of the pager turning the page.
     */
    static class ImagePager extends ViewPager {
        boolean inZoom;

        ImagePager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return !inZoom && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return !inZoom && super.onTouchEvent(ev);
        }
    }
}
