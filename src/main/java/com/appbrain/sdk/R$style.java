/*
 * Holds a single theme style identifier as a static constant.
 */
package com.appbrain.sdk;

public final class R$style {
        public static final int Theme_IAPTheme = 2131362158;
    }
