/*
 * A RelativeLayout banner that inflates a close button and an AppBrain banner, then decides
 * whether to show the shared small ad view owned by AdManager. Callers bind it to a DataFragment
 * through setupFragment or to a PlayerView through setupPlayerView, and each of these also sets
 * activity. updateVisibility checks hideAds first, then the fragment rule, then the player rule.
 * When all pass, it moves the shared ad view into this layout and shows the close button only if
 * the ad is closable. Configuration changes re-run that check.
 */
package me.lanvania.total.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.appbrain.AppBrainBanner;

import me.lanvania.total.R;
import me.lanvania.total.ui.activity.BaseActivity;

import unnamed.AdConfig;
import unnamed.ActivityUtils;
import unnamed.AdManager;
import unnamed.DataFragment;
import unnamed.PlaybackController;

public class TopBannerView extends RelativeLayout {
    /**
     * Set only by setupFragment or setupPlayerView. getFragmentCondition reads it without a null
     * check, so setupFragment must run before updateVisibility.
     */
    public BaseActivity activity;
    public DataFragment fragment;
    public ImageView closeButton;
    public AppBrainBanner appBrainBanner;
    public boolean hideAds;
    public PlayerView playerView;

    public TopBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public TopBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * True only when the small ad is loaded, nothing is playing or paused, the activity is not
     * landscape and the fragment holds fewer than 40 items. For example, 40 items hides the
     * banner.
     */
    public boolean getFragmentCondition() {
        return (AdManager.getInstance().isSmallViewLoaded() && !PlaybackController.getInstance().isPlaying() && !PlaybackController.getInstance().isPaused() && !activity.isLandscape() && fragment.getDataCount() < 40);
    }

    public boolean getPlayerViewCondition() {
        if ((playerView != null && !playerView.isMaximized()) || !AdManager.getInstance().isSmallViewLoaded()) { // player minimized or ad not loaded
            return false;
        }

        if (!PlaybackController.getInstance().isLocalRenderer()) { return true; } // no need to check anything if not local renderer

        // condition 1: don't display on activity when landscape
        if (activity != null && activity.isLandscape()) { return false; }
        // condition 2: don't display on activity when width < height
        if (PlaybackController.getInstance().getVideoHeight() <= PlaybackController.getInstance().getVideoWidth()) { return true; }
        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateVisibility();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public final void initView() {
        inflate(getContext(), R.layout.top_banner, this);
        closeButton = (ImageView) findViewById(R.id.closeButton);
        appBrainBanner = (AppBrainBanner) findViewById(R.id.appBrainBanner);
        appBrainBanner.setAdId(AdConfig.appBrainAdId);
        appBrainBanner.setSize(AppBrainBanner.BannerSize.STANDARD);
        appBrainBanner.setAllowedToUseMediation(true);
        // Compares the ad network name against a fixed string.
        hideAds = AdManager.getInstance().getAdnet().equals("***");
    }

    /**
     * Only recomputes the flag. Call updateVisibility afterwards for the change to take effect.
     */
    public void refresh() {
        hideAds = AdManager.getInstance().getAdnet().equals("***");
    }

    public void setupFragment(DataFragment fragment) {
        this.fragment = fragment;
        activity = fragment.getMainActivity();
    }

    public void setupPlayerView(PlayerView playerView) {
        this.playerView = playerView;
        activity = (ActivityUtils.getUtilityActivity(playerView.getContext()));
    }

    public void updateVisibility() {
        if (hideAds) { setVisibility(GONE); return; }
        // If both a fragment and a player view are bound, both rules must pass.
        if (fragment != null && !getFragmentCondition()) { setVisibility(GONE); return; }
        if (playerView != null && !getPlayerViewCondition()) { setVisibility(GONE); return; }

        // move the shared small ad view into this banner if it lives elsewhere
        ViewGroup iklanSmall = AdManager.getInstance().getIklanSmall();
        if (iklanSmall.getParent() != this) {
            // A View can have only one parent, so addView would throw if the shared view were
            // still attached elsewhere.
            if (iklanSmall.getParent() != null) {
                ((ViewGroup) iklanSmall.getParent()).removeView(iklanSmall);
            }
            // Inserted at index 1 so it sits after the first inflated child.
            addView(iklanSmall, 1);

            // The cast holds because addView converts foreign layout params into
            // RelativeLayout.LayoutParams. Rules are set only when the view is moved in, not on
            // every call.
            LayoutParams layoutParams = (LayoutParams) iklanSmall.getLayoutParams();
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            iklanSmall.setLayoutParams(layoutParams);
        }
        setVisibility(VISIBLE);

        iklanSmall.setVisibility(VISIBLE);
        boolean closable = AdManager.getInstance().isClosable();
        closeButton.setVisibility(closable ? View.VISIBLE : View.GONE);
    }
}
