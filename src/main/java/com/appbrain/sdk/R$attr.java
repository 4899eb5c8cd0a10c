/*
 * Integer identifiers for custom layout attributes, exposed as static constants; the same values
 * reappear inside the attribute arrays of R$styleable, so each pair must stay equal.
 */
package com.appbrain.sdk;

public final class R$attr {
        public static final int adSize = 2130772037;
        public static final int adSizes = 2130772038;
        public static final int adUnitId = 2130772039;
        public static final int circleCrop = 2130772306;
        public static final int imageAspectRatio = 2130772305;
        public static final int imageAspectRatioAdjust = 2130772304;
        public static final int layoutManager = 2130772340;
        public static final int reverseLayout = 2130772342;
        public static final int spanCount = 2130772341;
        public static final int stackFromEnd = 2130772343;
    }
