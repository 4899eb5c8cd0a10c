/*
 * Holds a single integer resource identifier as a static constant.
 */
package com.appbrain.sdk;

public final class R$integer {
        public static final int google_play_services_version = 2131427337;
    }
