/*
 * Wraps another RecyclerView adapter and inserts native ad rows from MoPub or AdMob native express
 * at configured positions. setInterval parses the slot pattern, loadAd reserves slots in adViews
 * as null entries and requests some of them, and binding a still-empty slot requests it again.
 * request picks a network, and each network may fall back once to the other. Loaded views arrive
 * through setAd, which stores them, notifies the RecyclerView and rebuilds the sorted filled list
 * that the position translation reads. destroy and refresh release native ad resources, and after
 * destroy any late ad is released instead of shown.
 */
package me.lanvania.total.ui.view;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;

import me.lanvania.total.TotalApp;
import me.lanvania.total.helper.Util;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.activity.UtilityActivity;

public class AdmobRecylerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types for ad rows: type is used for loaded non-bottom views that are not
     * NativeExpressAdView, and type_full for every other loaded ad.
     */
    final public static int type = 828388394;
    final public static int type_full = 828388395;
    RecyclerView.Adapter originalAdapter;
    /**
     * Keyed by adapter position; a null value marks a reserved slot whose ad has not loaded yet,
     * and only non-null values add rows.
     */
    HashMap<Integer, View> adViews = new HashMap<>();
    Activity activity;
    private final RecyclerView recyclerView;
    private String adUnitId;
    private String largeAdUnitId;
    /**
     * Explicit first ad positions; setInterval moves the last number of its setting into
     * repeatLength.
     */
    private ArrayList<Integer> interval = new ArrayList<>();
    private boolean grid;
    private boolean landscape;
    private int height;
    private int largeHeight;
    private ArrayList<Integer> filled = new ArrayList<>();
    private Integer repeatLength = 0;
    private boolean destroyed;
    private MoPubStaticNativeAdRenderer mopubRenderer;
    private final int rotateNet;
    private final String net;
    /**
     * Static, so the request counter and network rotation are shared by all adapters in the
     * process.
     */
    public static int netCount = 0;

    /**
     * Requires the activity to be a UtilityActivity whose application is a TotalApp. The network
     * choice comes from the app setting, overridden by the activity's shared preference.
     */
    public AdmobRecylerAdapter(RecyclerView.Adapter originalAdapter, final Activity activity, RecyclerView recyclerView) {
        this.height = 80;
        this.originalAdapter = originalAdapter;
        this.activity = activity;
        this.recyclerView = recyclerView;
        // Ids come from getItemId, which keeps ad ids apart from content ids.
        setHasStableIds(true);
        TotalApp app = ((TotalApp) activity.getApplication());
        String defNet = app.getSetting("admob_native_adapter_priority", "mopub");
        // A non-numeric setting throws NumberFormatException here, and a value of 0 makes the
        // modulo in request throw ArithmeticException.
        rotateNet = Integer.parseInt(app.getSetting("admob_native_adapter_random", "2"));
        net = ((UtilityActivity) activity).getSharedPref().getString("admob_native_adapter_priority", defNet);
    }

    //---------------------------------------------
    // Admob
    //---------------------------------------------
    private void buildAd(AdmobRecylerAdapter.AdmobViewHolder vh, final View adView, int position) {
        // A view has at most one parent, so a cached ad view is detached before it moves into a
        // recycled holder.
        if (adView.getParent() != null)
            ((ViewGroup) adView.getParent()).removeView(adView);
        vh.container.addView(adView);
        // addView converts the view's layout params to RelativeLayout ones, so this cast holds.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        adView.setLayoutParams(params);

        // The slot after the last wrapped row gets a 200 px top gap. The else branch resets the
        // margin because holders are recycled between positions.
        if (isBottom(position)) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) vh.layout.getLayoutParams();
            lp.setMargins(0, 200, 0, 0);
            vh.layout.setLayoutParams(lp);
        } else {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) vh.layout.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            vh.layout.setLayoutParams(lp);
        }
        ((View) vh.container.getParent()).setVisibility(View.VISIBLE);
    }

    /**
     * A MoPub ad is released through the NativeAd kept in the view tag, and an express ad through
     * the view itself. The destroyed flag makes setAd release any ad that arrives later.
     */
    public void destroy() {
        for (View adView : adViews.values()) {
            if (adView != null) {
                if (adView.getTag() instanceof NativeAd)
                    ((NativeAd) adView.getTag()).destroy();
                else if (adView instanceof NativeExpressAdView) {
                    ((NativeExpressAdView) adView).destroy();
                }
            }
        }
        adViews.clear();
        destroyed = true;
    }

    @Override
    public int getItemCount() {
        // Reserved null slots are not counted, so rows shift only once an ad loads. With 20
        // wrapped rows, ads loaded at 3 and 10 and slot 17 pending, the count is 22.
        int count = 0;
        for (View t : adViews.values())
            if (t != null)
                count++;
        return count + originalAdapter.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        int type = getItemViewType(position);

        // Ad ids are 100000 plus the position, which keeps them distinct from content ids while
        // the wrapped list has fewer than 100000 rows.
        if (type == AdmobRecylerAdapter.type || type == type_full)
            return 100000 + position;
        else
            return (long) getOriginalPosition(position);
    }

    @Override
    public int getItemViewType(int position) {
        int type = AdmobRecylerAdapter.type_full;

        if (adViews.containsKey(position) && adViews.get(position) != null) {
            if (!isBottom(position) && adViews.get(position) instanceof NativeExpressAdView == false) { // only Mopub goes here
                type = AdmobRecylerAdapter.type;
            }
        } else {
            // A reserved slot without a loaded view is typed as content, using the translated
            // wrapped position.
            type = originalAdapter.getItemViewType(getOriginalPosition(position));
        }
        return type;
    }

    public boolean isOnTop(int position) {
        return position < 3;
    }

    public boolean isBottom(int position) {
        // True for the position equal to the wrapped adapter's count.
        return position == originalAdapter.getItemCount();
    }

    public void loadAd() {
        if (originalAdapter == null)
            return;

        final int oc = originalAdapter.getItemCount();

        if (oc == 0)
            return;
        int offset = 0;

        // A negative entry is the placeholder from setInterval and is skipped. The first offset
        // beyond the wrapped count returns at once, which also skips the repeating slots.
        for (int j : interval) {
            offset = j;
            if (offset < 0)
                continue;
            if (oc >= offset) {
                adViews.put(offset, null); // cache
                // The callback is empty because setAd already notifies the RecyclerView when the
                // ad loads.
                request(offset, true, new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            } else
                return;
        }

        // Repeating slots are only reserved here, and onBindViewHolder requests them.
        // setInterval("8") with 20 wrapped rows leaves offset at -1, so this reserves 7 and 15.
        // setInterval("3,10,15") with 40 rows requests 3 and 10, then reserves 25 and 40.
        if (repeatLength >= 1) {
            while (oc >= offset + repeatLength) {
                offset += repeatLength;
                adViews.put(offset, null);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Binding a reserved empty slot starts a request. The callback refreshes the whole list
        // only if a view really landed in adViews.
        if (adViews.containsKey(position) && adViews.get(position) == null) {
            request(position, true, new Runnable() {
                @Override
                public void run() {
                    if (adViews.get(position) != null)
                        notifyDataSetChanged();
                }
            });
        }

        // The holder class, not adViews, decides the path. A slot that is still empty is typed as
        // content, so it gets a wrapped holder.
        if (holder instanceof AdmobViewHolder) {
            AdmobViewHolder vh = (AdmobViewHolder) holder;
            // A recycled holder may still carry an ad from another position.
            vh.container.removeAllViews();

            View adView = adViews.get(position);
            if (adView != null) {
                buildAd(vh, adView, position);
            }
        } else {
            originalAdapter.onBindViewHolder(holder, getOriginalPosition(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == type || viewType == AdmobRecylerAdapter.type_full) {
            return new AdmobViewHolder(LayoutInflater.from(activity).inflate(R.layout.dataview_ad_admob, parent, false));
        }
        return originalAdapter.onCreateViewHolder(parent, viewType);
    }

    /**
     * Loaded ads are released, then slots are reserved again from interval. interval[0] may have
     * been moved by setAd. No notify call is made here.
     */
    public void refresh() {
        for (View adView : adViews.values())
            if (adView != null)
                destroyAdView(adView);
        adViews.clear();
        filled.clear();
        loadAd();
    }

    private void destroyAdView(View adView) {
        if (adView.getTag() instanceof NativeAd)
            ((NativeAd) adView.getTag()).destroy();
        else if (adView instanceof NativeExpressAdView)
            ((NativeExpressAdView) adView).destroy();
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Takes a comma list of integers, and a non-integer throws NumberFormatException. "3,10,15"
     * gives interval [3,10] and repeatLength 15. A single number leaves a -1 placeholder, which
     * also keeps interval.set(0, ...) in setAd valid.
     */
    public void setInterval(String interval) {
        this.interval.clear();

        for (String j : interval.split(",")) {
            this.interval.add(Integer.parseInt(j.trim()));
        }
        repeatLength = this.interval.remove(this.interval.size() - 1);
        if (this.interval.size() == 0)
            this.interval.add(-1);
    }

    // shifts the position past every loaded ad placed before it
    public int getModifiedPosition(int position) {
        // With filled [3,10], position 9 becomes 10 after the first ad, and that brings the ad at
        // 10 into range, giving 11.
        for (int j : filled) {
            if (j <= position && adViews.get(j) != null)
                position++;
        }
        return position;
    }

    /**
     * Subtracts loaded ads at strictly lower positions. With ads at 3 and 10, position 12 maps to
     * wrapped row 10. Reserved null slots are not subtracted.
     */
    public int getOriginalPosition(int position) {
        int original = position;
        for (int j : filled) {
            if (j < position && adViews.get(j) != null)
                original--;
        }
        return original;
    }

    //----------------------------------------
    // Mopub native ads
    //----------------------------------------

    private String mopubUnitId = "";

    public void setMopubUnitId(String mopubUnitId) {
        this.mopubUnitId = mopubUnitId;
    }

    public String getMopubUnitId() {
        return mopubUnitId;
    }

    public void requestMopubAdview(final int position, final boolean fallback, final Runnable runnable) {
        // A request already pending for this position is not duplicated.
        if (onRequest.contains(position))
            return;

        // One renderer serves the whole adapter. Its layout is chosen by the position of the first
        // MoPub request, and later requests reuse it.
        if (mopubRenderer == null) {
            int layout = R.layout.dataview_ad_linear_item_2;
            if (isBottom(position))
                layout = R.layout.dataview_ad_linear_bottom;
            else if (grid)
                layout = R.layout.dataview_ad_grid_item_2;

            mopubRenderer = new MoPubStaticNativeAdRenderer(new ViewBinder.Builder(layout)
                    .titleId(R.id.label)
                    .textId(R.id.subtitle)
                    .mainImageId(R.id.icon)
                    .iconImageId(R.id.icon_res)
                    .callToActionId(R.id.button)
                    .privacyInformationIconImageId(R.id.privacy_image)
                    .build());
        }

        EnumSet<RequestParameters.NativeAdAsset> requiredAssets = EnumSet.of(
                RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                RequestParameters.NativeAdAsset.ICON_IMAGE
        );

        RequestParameters requestParameters = new RequestParameters.Builder().desiredAssets(requiredAssets).build();
        MoPubNative moPubNative = new MoPubNative(activity, mopubUnitId, new MoPubNative.MoPubNativeNetworkListener() {
            // Lets onNativeFail act only once per request.
            public boolean done;

            @Override
            public void onNativeLoad(final NativeAd nativeAd) {
                onRequest.remove(position);

                if (activity == null)
                    return;

                // A null ad is handled like a failure, falling back to AdMob only when fallback is
                // set.
                if (nativeAd == null) {
                    if (fallback)
                        requestAdmob(position, false, runnable);
                    return;
                }
                final View view = nativeAd.createAdView(activity, null);
                // The tag keeps the NativeAd so destroy and destroyAdView can release it.
                view.setTag(nativeAd);
                nativeAd.renderAdView(view);
                nativeAd.prepare(view);

                nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                    @Override
                    public void onImpression(View view) {
                        final UtilityActivity activity = (UtilityActivity) AdmobRecylerAdapter.this.activity;

                        // An impression of the bottom slot resets ads in the app unless the
                        // reset_ad_after_force preference is false.
                        if (position == originalAdapter.getItemCount() &&
                                activity.getSharedPref().getBoolean("reset_ad_after_force", true)) {
                            activity.getApp().resetAd();
                        }
                    }

                    @Override
                    public void onClick(View view) {
                    }
                });

                // Rows near the top that are not the bottom slot hide the main image.
                if (isOnTop(position) && !isBottom(position)) {
                    view.findViewById(R.id.icon).setVisibility(View.GONE);
                }

                // setAd runs before the callback so the callback sees the view in adViews.
                setAd(position, view);
                if (runnable != null)
                    runnable.run();

                // Image views that stayed empty after rendering are hidden so they take no space.
                ImageView img = (ImageView) view.findViewById(R.id.icon_res);
                if (Util.isImageViewEmpty(img))
                    img.setVisibility(View.GONE);
                else
                    img.setVisibility(View.VISIBLE);

                img = (ImageView) view.findViewById(R.id.icon);
                if (Util.isImageViewEmpty(img))
                    img.setVisibility(View.GONE);
                else
                    img.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                if (done)
                    return;
                onRequest.remove(position);
                if (fallback)
                    requestAdmob(position, false, runnable);
                done = true;
            }
        });

        // The position is marked pending just before the request goes out, so a concurrent bind
        // does not start a second one.
        moPubNative.registerAdRenderer(mopubRenderer);
        onRequest.add(position);
        moPubNative.makeRequest(requestParameters);
    }

    synchronized public void setAd(int index, View adView) {
        if (destroyed) {
            destroyAdView(adView);
            return;
        }
        // if the list is already scrolled down, move a top ad a few rows past the first visible item
        final int first = recyclerView instanceof FragmentDataView ? ((FragmentDataView) recyclerView).getFirstVisibleItemPosition()
                : ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();

        // When first is 10 and the wrapped list has 40 rows, 16 < 38, so the ad moves to 16.
        // Rewriting interval[0] makes a later refresh reserve the moved slot. first is -1 when
        // nothing is completely visible, so no move happens then.
        if (first > 4 && index < 3) {
            int offset = 3;

            if (first + 6 < originalAdapter.getItemCount() - 2)
                offset = first + 6;
            else if (first + 3 < originalAdapter.getItemCount() - 2)
                offset = first + 3;
            else if (first >= 4)
                offset = first;

            interval.set(0, offset);
            adViews.remove(index);
            index = offset;
            adViews.put(index, adView);
            notifyItemInserted(index);
        } else if (adViews.put(index, adView) == null) {
            // A slot that receives its first ad becomes a new row.
            notifyItemInserted(index);
        } else {
            // The slot already held a view, so the row is only changed, and the notification is
            // posted to run after this call returns.
            final int position = index;
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                }
            });
        }

        // track the positions that hold a loaded ad
        filled.clear();
        for (int i : adViews.keySet()) {
            if (adViews.get(i) != null)
                filled.add(i);
        }
        // getModifiedPosition steps past the ads in ascending order.
        Collections.sort(filled);
    }

    public void setScreenInfo(boolean landscape, boolean grid) {
        this.landscape = landscape;
        this.grid = grid;
    }

    HashSet<Integer> onRequest = new HashSet<>();

    private void request(final int position, final boolean fallback, final Runnable runnable) {
        if (activity == null) return;

        // Every rotateNet-th call across all adapters swaps the network. With rotateNet 2 and net
        // mopub, calls alternate MoPub, AdMob, MoPub. Grid lists always use MoPub, and any value
        // other than admob goes to MoPub.
        String t = net;
        netCount++;
        if(netCount % rotateNet == 0)
            t = t.equals("mopub") ? "admob" : "mopub";
        if (t.equals("admob") && grid)
            t = "mopub";
        switch (t) {
            default:
                requestMopubAdview(position, fallback, runnable);
                break;
            case "admob":
                requestAdmob(position, fallback, runnable);
                break;
        }
    }

    final void requestAdmob(final int position, final boolean fallback, final Runnable runnable) {
        // The view is built before the pending check. It is null for grid slots other than 0 and
        // the bottom, which sends a fallback request to MoPub.
        final NativeExpressAdView view = createAdView(position);
        if (onRequest.contains(position))
            return;

        if (fallback && view == null) {
            requestMopubAdview(position, false, runnable);
            return;
        }

        if (view == null)
            return;

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        view.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                onRequest.remove(position);
                // Unlike the MoPub path, a failure without fallback still runs the callback.
                if (fallback)
                    requestMopubAdview(position, false, runnable);
                else if (runnable != null)
                    runnable.run();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                onRequest.remove(position);
                setAd(position, view);
                if (runnable != null)
                    runnable.run();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                final UtilityActivity activity = (UtilityActivity) AdmobRecylerAdapter.this.activity;

                // Opening the bottom ad resets ads in the app unless the reset_ad_after_force
                // preference is false.
                if (isBottom(position) &&
                        activity.getSharedPref().getBoolean("reset_ad_after_force", true)) {
                    activity.getApp().resetAd();
                }
            }
        });

        onRequest.add(position);
        view.loadAd(adRequest);
    }

    public NativeExpressAdView createAdView(int position) {
        NativeExpressAdView view = new NativeExpressAdView(activity.getApplication());
        // The small unit and height serve non-bottom slots that are among the first three, in a
        // grid or in landscape. In a grid only slot 0 gets an ad. All other slots, for example
        // position 10 in a portrait list, get the large unit.
        if (!isBottom(position) && (isOnTop(position) || grid || landscape)) {
            if (grid && position != 0)
                view = null;
            else {
                view.setAdUnitId(adUnitId);
                view.setAdSize(new AdSize(AdSize.FULL_WIDTH, height));
            }

        } else {
            view.setAdUnitId(largeAdUnitId);
            view.setAdSize(new AdSize(AdSize.FULL_WIDTH, largeHeight));
        }
        return view;
    }

    public void setLargeAdUnitId(String largeAdUnitId) {
        this.largeAdUnitId = largeAdUnitId;
    }

    public void setLargeHeight(int largeHeight) {
        this.largeHeight = largeHeight;
    }

    /**
     * Returns the key that follows start in the map's iteration order, which HashMap does not tie
     * to numeric order, or -1 when start is absent or comes last.
     */
    public int getNextAdPosition(int start) {
        boolean next = false;
        for (int i : adViews.keySet()) {
            if (next)
                return i;
            if (start == i)
                next = true;
        }
        return -1;

    }

    /**
     * The row root must be a RelativeLayout containing a RelativeLayout with id container, and
     * buildAd edits the root's RecyclerView layout params.
     */
    public class AdmobViewHolder extends RecyclerView.ViewHolder {

        final RelativeLayout container;
        RelativeLayout layout;

        public AdmobViewHolder(View layout) {
            super(layout);
            this.layout = (RelativeLayout) layout;
            container = (RelativeLayout) this.layout.findViewById(R.id.container);
        }
    }
}
