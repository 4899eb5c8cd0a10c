/*
 * Keeps playback in step with the controller pager; only page selection acts, and scroll callbacks
 * are ignored.
 */
package me.lanvania.total.ui.activity;

import android.support.v4.view.ViewPager;

class UtilityActivity$38 implements ViewPager.OnPageChangeListener {
    final UtilityActivity activity;

    UtilityActivity$38(UtilityActivity activity) {
        this.activity = activity;

    }

    public void onPageScrollStateChanged(int state) {}

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    /**
     * Swiping from item 2 to 3 while playing calls nextTo(3). While paused, or when the page
     * already matches the current index, nothing changes.
     */
    public void onPageSelected(int position) {
        if (activity.app.getCurrentMediaIndex() != position && activity.app.isPlaying())
            activity.app.nextTo(position);
    }
}
