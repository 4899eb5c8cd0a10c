package me.lanvania.total.service;

/**
 * Names shared by the renderers and the player view: the renderer messages that PlayerView reads
 * from the "action" extra of MainService.GATE broadcasts (each checked with
 * IRenderer.handlesAction).
 */
public final class MediaRenderer {

    static final String ACTION = "me.lanvania.total.renderer.";
    public static final String ACTION_START = ACTION + "start";
    public static final String ACTION_STATUS = ACTION + "status";
    public static final String ACTION_SUBTITLE = ACTION + "subtitle";
    public static final String ACTION_VIDEO_SIZE = ACTION + "video_size";
    public static final String ACTION_RESUMED = ACTION + "resumed";
    public static final String ACTION_ERROR = ACTION + "error";
    public static final String ACTION_END = ACTION + "end";
    public static final String ACTION_ADD_RECORD_FINISH = ACTION + "add_record_finish";
    public static final String ACTION_ADD_RECORD_ERROR = ACTION + "add_record_error";
    public static final String ACTION_ADD_RECORD_USER_CANCELED = ACTION + "add_record_user_canceled";

    private MediaRenderer() {
    }
}
