// Stand-in for Play services' MediaInfo: what a Cast load request sends (address, content type, stream type,
// metadata, text tracks and their style); the Cast device stand-in keeps it while it is loaded.
package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.List;

public final class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    final String contentId;
    String contentType;
    int streamType = STREAM_TYPE_BUFFERED;
    MediaMetadata metadata;
    List<MediaTrack> mediaTracks = new ArrayList<>();
    TextTrackStyle textTrackStyle;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public int getStreamType() {
        return streamType;
    }

    public List<MediaTrack> getMediaTracks() {
        return mediaTracks;
    }

    public static final class Builder {
        private final MediaInfo info;

        public Builder(String contentId) {
            info = new MediaInfo(contentId);
        }

        public Builder setContentType(String contentType) {
            info.contentType = contentType;
            return this;
        }

        public Builder setStreamType(int streamType) {
            info.streamType = streamType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            info.metadata = metadata;
            return this;
        }

        /** The list is copied: callers clear theirs after loading. */
        public Builder setMediaTracks(List<MediaTrack> mediaTracks) {
            info.mediaTracks = new ArrayList<>(mediaTracks);
            return this;
        }

        public Builder setTextTrackStyle(TextTrackStyle textTrackStyle) {
            info.textTrackStyle = textTrackStyle;
            return this;
        }

        public MediaInfo build() {
            return info;
        }
    }
}
