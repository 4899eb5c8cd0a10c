// Stand-in for libVLC's LibVLC instance (a native library that no JVM loads): it keeps the context and the options it
// is given; there is no native engine to start or free.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

public class LibVLC {
    final Context context;
    final ArrayList<String> options;

    public LibVLC(Context context, ArrayList<String> options) {
        this.context = context;
        this.options = new ArrayList<>(options);
    }

    public void release() {
    }
}
