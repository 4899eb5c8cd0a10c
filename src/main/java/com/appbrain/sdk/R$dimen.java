/*
 * Integer identifiers for dimension resources used by drag and swipe handling, exposed as static
 * constants.
 */
package com.appbrain.sdk;

public final class R$dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131296382;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131296383;
        public static final int item_touch_helper_swipe_escape_velocity = 2131296384;
    }
