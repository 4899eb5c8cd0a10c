/*
 * Integer identifiers for string resources, such as titles, messages and the accept and decline
 * labels, exposed as static constants for code that loads text.
 */
package com.appbrain.sdk;

public final class R$string {
        public static final int accept = 2131231039;
        public static final int common_google_play_services_unknown_issue = 2131230758;
        public static final int create_calendar_message = 2131231047;
        public static final int create_calendar_title = 2131231048;
        public static final int decline = 2131231049;
        public static final int store_picture_message = 2131231101;
        public static final int store_picture_title = 2131231102;
    }
