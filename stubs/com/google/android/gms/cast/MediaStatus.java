// Stand-in for Play services' MediaStatus: the play state, volume and active text tracks in the last status message
// of the Cast device stand-in.
package com.google.android.gms.cast;

public final class MediaStatus {
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;

    private final int playerState;
    private final double streamVolume;
    private final long[] activeTrackIds;

    /** trackIds: the active track ids, each followed by a comma. */
    MediaStatus(int playerState, double streamVolume, String trackIds) {
        this.playerState = playerState;
        this.streamVolume = streamVolume;
        String[] ids = trackIds.isEmpty() ? new String[0] : trackIds.split(",");
        activeTrackIds = new long[ids.length];
        for (int i = 0; i < ids.length; i++)
            activeTrackIds[i] = Long.parseLong(ids[i]);
    }

    public double getStreamVolume() {
        return streamVolume;
    }

    public long[] getActiveTrackIds() {
        return activeTrackIds;
    }

    public int getPlayerState() {
        return playerState;
    }
}
