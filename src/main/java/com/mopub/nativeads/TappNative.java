/*
 * Adapts a Tappx native ad to the MoPub native ad flow. loadNativeAd checks the server extras for
 * the Tappx key, then creates a TAPPXAdNative with an AdListener. When the ad loads, the listener
 * wraps the shared tappObject in a TappxNativeAd and passes it to the MoPub listener; a failed
 * load is reported as an empty response. TappxNativeAd copies its text, image, rating and
 * call-to-action when it is built, then binds the icon and click handling in prepare and reports
 * impressions in recordImpression. Clicks and impressions reach the ad object through reflection
 * on its non-public methods.
 */
package com.mopub.nativeads;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.tappx.TAPPXAdNative;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import me.lanvania.total.pro.R;

import org.json.JSONObject;

public class TappNative extends CustomEventNative {
    /**
     * Set by each loadNativeAd call and read by the listener when the ad loads, so a later call
     * replaces the object that an earlier listener would wrap.
     */
    TAPPXAdNative tappObject;

    public static final String LOCATION_KEY = "location";
    private static final String TAPPX_KEY = "TAPPX_KEY";

    private boolean extrasAreValid(Map<String, String> extras) {
        return extras.containsKey(TAPPX_KEY);
    }

    @Override
    protected void loadNativeAd(@NonNull final Activity activity, @NonNull final CustomEventNativeListener listener, @NonNull final Map<String, Object> localExtras, @NonNull final Map<String, String> serverExtras) {
        // The server extras must hold TAPPX_KEY. Without it, or with no activity, nothing is
        // requested and the listener is told the load failed.
        if ((extrasAreValid(serverExtras) == false) || activity == null) {
            listener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // Passed to TAPPXAdNative exactly as it arrives; the key is only checked for presence, not
        // for an empty value.
        final String tappKey = serverExtras.get(TAPPX_KEY);

        tappObject = new TAPPXAdNative(activity, tappKey, new AdListener() {
            // Stays null until onAdLoaded runs, and onAdOpened reads it.
            public TappxNativeAd tappAd;

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // Built only after the load finishes, because the constructor reads the title,
                // images and other fields from the loaded ad object.
                tappAd = new TappxNativeAd(tappObject, activity);
                listener.onNativeAdLoaded(tappAd);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // An open of the ad is forwarded to MoPub as a click.
                tappAd.notifyAdClicked();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Every SDK error code, such as 0 or 3, is reduced to the same EMPTY_AD_RESPONSE.
                listener.onNativeAdFailed(NativeErrorCode.EMPTY_AD_RESPONSE);
            }
        });

    }

    public class TappxNativeAd extends StaticNativeAd {

        final TAPPXAdNative tappObject;
        final Activity activity;

        public TappxNativeAd(TAPPXAdNative tappObject, Activity activity) {

            this.tappObject = tappObject;
            this.activity = activity;

            this.setTitle(tappObject.getNativeAdObject().getTitle());
            this.setText(tappObject.getNativeAdObject().getDescription());

            // Only the first image URL is used; an empty list leaves the main image unset.
            if(tappObject.getNativeAdObject().getImagesUrl().size() > 0){
                this.setMainImageUrl(tappObject.getNativeAdObject().getImagesUrl().get(0));
            }

            this.setStarRating((double)tappObject.getNativeAdObject().getRate());
            // A null or empty call-to-action falls back to the fixed text "Install".
            if(!TextUtils.isEmpty(tappObject.getNativeAdObject().getCallToAction())){
                this.setCallToAction(tappObject.getNativeAdObject().getCallToAction());
            } else {
                this.setCallToAction("Install");
            }
        }

        // The icon URL is only held in the ad object's private JSON
        private String getIcon(){
            try{
                // Reads the private field mJson. getString throws if "icon" is absent; the catch
                // below turns that, or a missing field, into a null return.
                Field mJson = tappObject.getNativeAdObject().getClass().getDeclaredField("mJson");
                mJson.setAccessible(true);
                JSONObject jsonObject = (JSONObject) mJson.get(tappObject.getNativeAdObject());
                if(jsonObject != null){
                    return jsonObject.getString("icon");
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void prepare(@NonNull View view) {
            super.prepare(view);

            // The layout may omit R.id.icon_res; in that case, or when no icon bitmap exists, the
            // icon is left untouched.
            ImageView image = (ImageView) view.findViewById(R.id.icon_res);
            if(image != null && tappObject.getNativeAdObject().getIcon() != null){
                image.setImageBitmap(tappObject.getNativeAdObject().getIcon());
            }

            // Replaces any click listener already set on the root view.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Click reporting is not public on the ad object, so it is called reflectively
                        Method clickNativeAd = tappObject.getNativeAdObject().getClass().getDeclaredMethod("clickNativeAd", Activity.class);
                        clickNativeAd.setAccessible(true);
                        clickNativeAd.invoke(tappObject.getNativeAdObject(), activity);
                        // Runs only after the reflective click call succeeds; if that call throws,
                        // MoPub is not told about the click.
                        handleClick(view);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
         }

        @Override
        public void recordImpression(@NonNull View view) {
            super.recordImpression(view);

            try {
                // Reported after the MoPub impression; if the reflective call fails, the error is
                // only printed and the MoPub impression still stands.
                Method showedNativeAd = tappObject.getNativeAdObject().getClass().getDeclaredMethod("showedNativeAd");
                showedNativeAd.setAccessible(true);
                showedNativeAd.invoke(tappObject.getNativeAdObject());
            } catch (Exception e) {
              e.printStackTrace();
            }
        }
    }
}
