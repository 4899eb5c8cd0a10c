// Stand-in for Play services' MediaTrack: a track (here a text track) sent with a Cast load request.
package com.google.android.gms.cast;

public final class MediaTrack {
    public static final int TYPE_TEXT = 1;
    public static final int SUBTYPE_SUBTITLES = 1;

    final long id;
    final int type;
    String name;
    int subtype;
    String contentId;
    String contentType;

    private MediaTrack(long id, int type) {
        this.id = id;
        this.type = type;
    }

    /**
     * This is the only getter in this stub, while the library's MediaTrack also returns the id,
     * type, name, subtype and content type.
     */
    public String getContentId() {
        return contentId;
    }

    public static final class Builder {
        private final MediaTrack track;

        public Builder(long id, int type) {
            track = new MediaTrack(id, type);
        }

        public Builder setName(String name) {
            track.name = name;
            return this;
        }

        public Builder setSubtype(int subtype) {
            track.subtype = subtype;
            return this;
        }

        public Builder setContentId(String contentId) {
            track.contentId = contentId;
            return this;
        }

        public Builder setContentType(String contentType) {
            track.contentType = contentType;
            return this;
        }

        public MediaTrack build() {
            return track;
        }
    }
}
