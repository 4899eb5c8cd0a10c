/*
 * Integer identifiers for view ids and tags, exposed as static constants for lookups.
 */
package com.appbrain.sdk;

public final class R$id {
        public static final int adjust_height = 2131689581;
        public static final int adjust_width = 2131689582;
        public static final int item_touch_helper_previous_elevation = 2131689486;
        public static final int none = 2131689534;
    }
