/*
 * Attribute arrays paired with index constants for reading a styled attribute set: each array
 * lists attribute identifiers, and each Group_name constant gives that attribute's position in its
 * array.
 */
package com.appbrain.sdk;

public final class R$styleable {
        /**
         * AdsAttrs_adSize is 0, so it selects AdsAttrs[0], which equals R$attr.adSize; indices
         * must match array order.
         */
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
        public static final int[] AdsAttrs = {2130772037, 2130772038, 2130772039};
        public static final int[] LoadingImageView = {2130772304, 2130772305, 2130772306};
        /**
         * RecyclerView_android_orientation reads position 0; positions 2 to 5 match R$attr values.
         */
        public static final int[] RecyclerView = {16842948, 16842993, 2130772340, 2130772341, 2130772342, 2130772343};
    }
