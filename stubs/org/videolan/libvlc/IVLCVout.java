// Stand-in for libVLC's video output interface. The stand-in decodes nothing, so it draws no subtitles in the view.
package org.videolan.libvlc;

import android.view.TextureView;

public interface IVLCVout {
    void setSubtitlesView(TextureView view);
}
