// Stand-in for libVLC's Media: an address or file descriptor to play. Opening it reads no stream: a local file must
// exist, and its length comes from the header through Android's MediaMetadataRetriever (no decoding); a media that
// this cannot open is an error. A picture of the video at a time comes from the same retriever, its tracks from
// Android's MediaExtractor (the container's track formats). release() has nothing native to free.
package org.videolan.libvlc;

import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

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

    /** The picture of the video at ms, or null when the retriever has none. */
    public Bitmap getFrameAt(long ms) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (fd != null)
                retriever.setDataSource(fd);
            else
                retriever.setDataSource(libVLC.context, uri);
            return retriever.getFrameAtTime(ms * 1000);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** The tracks whose MIME type starts with prefix ("audio/", "text/"), named by their language. */
    MediaPlayer.TrackDescription[] getTracks(String prefix) {
        List<MediaPlayer.TrackDescription> tracks = new ArrayList<>();
        MediaExtractor extractor = new MediaExtractor();
        try {
            if (fd != null)
                extractor.setDataSource(fd);
            else
                extractor.setDataSource(libVLC.context, uri, null);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.getString(MediaFormat.KEY_MIME).startsWith(prefix)) {
                    MediaPlayer.TrackDescription track = new MediaPlayer.TrackDescription();
                    track.id = i;
                    track.name = format.containsKey(MediaFormat.KEY_LANGUAGE)
                            ? format.getString(MediaFormat.KEY_LANGUAGE) : "Track " + (i + 1);
                    tracks.add(track);
                }
            }
        } catch (Exception e) {
            // a media the extractor cannot read has no known track
        } finally {
            extractor.release();
        }
        return tracks.toArray(new MediaPlayer.TrackDescription[0]);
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
