// Stand-in for Play services' WebImage: the address of an image sent with Cast media metadata.
package com.google.android.gms.common.images;

import android.net.Uri;

public final class WebImage {
    final Uri url;

    public WebImage(Uri url) {
        this.url = url;
    }

    public Uri getUrl() {
        return url;
    }
}
