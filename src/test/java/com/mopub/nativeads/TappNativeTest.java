/*
 * Robolectric test of TappNative.loadNativeAd. The listener records each callback's ad or error
 * code in one list, and the main looper is idled after each call so posted callbacks run before
 * the assertion. With empty server extras the load reports NATIVE_ADAPTER_CONFIGURATION_ERROR.
 * With a TAPPX_KEY server extra it reports EMPTY_AD_RESPONSE.
 */
package com.mopub.nativeads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TappNativeTest {

    @Test
    public void requestsOnlyWithKeyAndReportsNoAdAsEmptyResponse() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object> results = new ArrayList<>();
        CustomEventNative.CustomEventNativeListener listener = new CustomEventNative.CustomEventNativeListener() {
            @Override
            public void onNativeAdLoaded(StaticNativeAd nativeAd) {
                results.add(nativeAd);
            }

            @Override
            public void onNativeAdFailed(NativeErrorCode errorCode) {
                results.add(errorCode);
            }
        };

        new TappNative().loadNativeAd(activity, listener, new HashMap<String, Object>(), new HashMap<String, String>());
        // Runs the tasks posted to the main looper so callbacks made later reach the results list
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.<Object>singletonList(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR), results);
        // Cleared so the second assertion sees only the second call's results.
        results.clear();

        // The fourth argument holds the server extras; the TAPPX_KEY entry is the only difference
        // from the first call.
        new TappNative().loadNativeAd(activity, listener, new HashMap<String, Object>(), Collections.singletonMap("TAPPX_KEY", "k"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.<Object>singletonList(NativeErrorCode.EMPTY_AD_RESPONSE), results);
    }
}
