// Stand-in for Play services' MediaStatus: the play state in the last status message of the Cast device stand-in.
package com.google.android.gms.cast;

public final class MediaStatus {
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;

    private final int playerState;

    MediaStatus(int playerState) {
        this.playerState = playerState;
    }

    public int getPlayerState() {
        return playerState;
    }
}
