// Stand-in for libVLC's Media: an address or file descriptor to play. Opening it reads no stream: a local file must
// exist, and its length comes from the header through Android's MediaMetadataRetriever (no decoding); a media that
// this cannot open is an error. release() has nothing native to free.
package org.videolan.libvlc;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.io.FileDescriptor;

public class Media {
    final LibVLC libVLC;
    final Uri uri;
    private final FileDescriptor fd;

    public Media(LibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.uri = uri;
        this.fd = null;
    }

    public Media(LibVLC libVLC, FileDescriptor fd) {
        this.libVLC = libVLC;
        this.uri = null;
        this.fd = fd;
    }

    public void release() {
    }

    /** The length in ms (0 when unknown, as for a stream), or -1 when the media cannot be opened. */
    long open() {
        if (fd != null ? !fd.valid()
                : (uri.getScheme() == null || uri.getScheme().equals("file")) && !new File(uri.getPath()).isFile())
            return -1;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (fd != null)
                retriever.setDataSource(fd);
            else
                retriever.setDataSource(libVLC.context, uri);
            String length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return length == null ? 0 : Long.parseLong(length);
        } catch (RuntimeException e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
