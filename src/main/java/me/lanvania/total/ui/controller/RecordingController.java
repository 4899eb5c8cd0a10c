/*
 * Runs the recording overlay over the player and follows a background recording through a
 * Messenger keyed by a recording id. start() resolves the stream URL, places a "REC" sign under
 * the toolbar, builds a timestamped file name, creates the id and starts the record service
 * through TotalApp. start(String) attaches to an existing id instead. Incoming message codes
 * update the sign and end the recording through finish(), which restores the app's finish handler
 * captured in the constructor, stops the messenger and runs the caller's handler. onPause and
 * onResume stop and restart the messenger around the activity lifecycle.
 */
package me.lanvania.total.ui.controller;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import me.lanvania.total.TotalApp;
import me.lanvania.total.data.Favorite;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.helper.Util;
import me.lanvania.total.pro.R;
import me.lanvania.total.service.MainService;
import me.lanvania.total.service.MediaServer;
import me.lanvania.total.service.Messenger;
import me.lanvania.total.ui.activity.UtilityActivity;
import me.lanvania.total.ui.view.PlayerView;

public class RecordingController {

    private static final String TAG = "Total/RecController";

    final PlayerView view;
    final UtilityActivity activity;
    private  Datasource datasource;

    private  Runnable onFinishedHandler;
    private  Map<String, String> playerHeaders;

    private  String playerUrl;
    private  String previewUrl;
    private  String filename;

    private  File tempDir;
    private  String downloadUrl;

    private final LinearLayout recordSign;
    final ImageView recRedIcon;
    Handler recIconBlinkHandler;
    private final TextView recStatus;

    private  boolean downloadStopped;
    private  boolean streamFinished;
    /**
     * Makes the download-finish message take effect only once per controller; nothing shown resets
     * it.
     */
    boolean finished;
    /**
     * Set by stop(). When the finish message arrives it separates a requested stop (the "Done"
     * status and a toast, then cleared) from an unexpected end (a dialog).
     */
    boolean requestStop;

    private  int lastNum;
    /**
     * The recording id. While it is null, start() may begin a new recording, and the messenger
     * reads it as its target when it is initialised, so it must be set before buildMessanger.
     */
    String xid;

    private final Runnable playerFinishHandler;

    /**
     * The overlay is inflated once here but attached only by start(). The app's current finish
     * handler is captured so that finish() can put it back after recording.
     */
    public RecordingController(UtilityActivity activity, PlayerView view) {
        this.activity = activity;
        this.view = view;
        recordSign = (LinearLayout) View.inflate(activity, R.layout.rec_sign, null);
        recRedIcon = (ImageView) recordSign.findViewById(R.id.rec_red_icon);
        recStatus = (TextView) recordSign.findViewById(R.id.rec_status);

        // Backup source handler
        playerFinishHandler = activity.getApp().getOnFinishHandler();
    }

    /**
     * The order matters: the record icon and overlay are reset, the player's finish handler is
     * restored, the messenger is stopped, and only then does the caller's handler run.
     */
    final void finish(){

        streamFinished = true;
        view.getToolbar().getMenu().findItem(R.id.action_record).setIcon(R.drawable.rec_red);
        view.getContainer().removeView(recordSign);

        // Restore the player's finish handler
        activity.getApp().setOnFinishHandler(playerFinishHandler);

        // Force auto clean
        onPause();

        // Execute the finish handler
        if(onFinishedHandler != null){
            onFinishedHandler.run();
        }

    }

    final void log(String msg){

        Log.v(TAG, msg);
    }

    /**
     * Hides the icon and shows it again after 500 ms, then clears the handler 500 ms later. Calls
     * made while the handler is set are ignored, so a burst of "downloading" messages gives at
     * most one blink per second.
     */
    public void blinkRecRedIcon() {
        if (recIconBlinkHandler == null) {
            recRedIcon.setVisibility(View.INVISIBLE);

            recIconBlinkHandler = new Handler();

            recIconBlinkHandler.postDelayed(new Runnable() {
                @Override public void run() {
                    recRedIcon.setVisibility(View.VISIBLE);

                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            recIconBlinkHandler = null;
                        }
                    }, 500);
                }
            }, 500);
        }
    }

    private Messenger messenger = new Messenger()
    {
        @Override
        public void init(){
            target = xid;
            gate = MainService.GATE;
            context = activity;
            super.init();
        }

        @Override
        public void onMessage(int what, String msg) {

            // Code 5 is a download error that ends the recording, and -778 only shows the text as
            // the player status.
            switch (what){
                // Download error
                case 5:
                    log("onDownloadError");

                    if (view != null) {
                        view.setStatus(msg);
                    }
                    setRecordingStatus("Error");
                    view.setStatus("Download error");
                    finish();
                    break;
                case -778:
                    view.setStatus(msg);
                    break;
            }
        }

        @Override
        public void onMessage(int what, Bundle msgBundle){

            switch (what){
                // Downloading
                case 3:
                    setRecordingStatus("REC");
                    blinkRecRedIcon();
                    break;

                // Download start
                case 0:
                    log("onDownloadStart");
                    view.setStatus("Recording start..");
                    blinkRecRedIcon();
                    break;

                // Download ready
                case 1:
                    log("onDownloadReady");
                    break;

                // Download finish
                case 2:
                    if(!finished){
                        finished = true;

                        finish();

                        log("onDownloadFinish");

                        // A requested stop ends quietly with "Done". Otherwise the download ended
                        // by itself, and a confirmation dialog with no action attached informs the
                        // user.
                        if(requestStop){

                            setRecordingStatus("Done");
                            Toast.makeText(activity, "Recording finish", Toast.LENGTH_SHORT).show();

                            requestStop = false;


                        } else {
                            view.setStatus("Download stopped");
                            Util.createConfirmationDialog(activity, "Download stopped",
                                    "Click OK for restart download process.", null);
                        }
                    }

                    break;

            }

        }
    };

    public void buildMessanger(){
        messenger.start();
    }

    public Datasource getDatasource() {
        return datasource;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getXid() {
        return xid;
    }

    public void onPause() {

        messenger.stop();

    }

    /**
     * The renderer reported that the recording failed: the overlay shows the error and the
     * recording ends on the UI side.
     */
    public void onError() {
        setRecordingStatus("Error");
        finish();
    }

    public void onResume() {
        buildMessanger();
    }

    public void setDatasource(Datasource datasource) {
        this.datasource = datasource;
    }

    public void setOnFinishedHandler(Runnable onFinishedHandler) {
        this.onFinishedHandler = onFinishedHandler;
    }

    public void setRecordingStatus(String msg){

        recStatus.setText(msg);

    }

    /**
     * Does nothing while xid is set, so repeated taps cannot start a second recording.
     * setDatasource must have been called first, because its source is read here.
     */
    public void start(){

        if(xid == null){

            // Prefers the app's current media and falls back to the view's datasource when that
            // media has no URL.
            this.playerUrl = activity.getApp().getCurrentMedia().getUrl();
            this.playerHeaders =  activity.getApp().getCurrentMedia().getOptions();
            long position = activity.getApp().getCurrentPosition();

            if (playerUrl == null) {
                playerUrl = view.getDatasource().getUrl();
                playerHeaders = view.getDatasource().getOptions();
            }

            String src = datasource.getSource();

            // In rec mode, don't stop
            activity.getApp().setErrorLoop(1500);

            // Play icon
            // Will update status after download start
            view.getToolbar().getMenu().findItem(R.id.action_record).setIcon(R.drawable.ic_brightness_1_white_48dp);

            view.getContainer().addView(recordSign);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recordSign.getLayoutParams();

            // Calculate header space
            params.addRule(RelativeLayout.BELOW, R.id.toolbar);

            recordSign.setLayoutParams(params);

            String source = src;

            // With a blank source the overlay and icon are undone and no id is created, so a later
            // call can try again.
            if(source != null && source.trim().length() != 0) {
                // Source valid
                String title;
                // A saved favourite's title takes precedence over the datasource's own title, and
                // a non-empty title is prefixed to the timestamp.
                Datasource getData = Favorite.getInstance(activity.getApplicationContext()).get(datasource.getUrl());

                if(getData != null){
                    title = getData.getTitle();
                } else {
                    title = null;
                }

                // The month uses the default locale's abbreviation. A title of "My Show" becomes
                // "/My_Show-", then the timestamp with spaces replaced by underscores, then ".ts".
                filename = new SimpleDateFormat("yyyy-MMM-dd_HH-mm").format(new Date());

                // Created before buildMessanger, because the messenger takes its target from xid
                // during init.
                xid = UUID.randomUUID().toString();

                if(title != null) {
                    filename = title + "-" + filename;
                } else if (datasource.getTitle() != null
                        && !TextUtils.isEmpty(datasource.getTitle())) {

                    title = datasource.getTitle();
                    filename = title + "-" + filename;

                }

                filename = filename.replace(" ", "_");
                filename = "/" + filename + ".ts";

                if(MediaServer.isAcestream(playerUrl) || MediaServer.isSopcast(playerUrl)) {
                    playerUrl = MediaServer.getNetworkUrl(activity, activity.getApp().getXid(), playerUrl);
                }

                buildMessanger();

                // Receives the recording title, file name, id and playback position; the position
                // was read before any of the URL rewriting above.
                downloadUrl = TotalApp.startRecordService(activity, playerUrl, title, filename, xid, position);

                activity.toast(activity.getString(R.string.Record_check_notification));

            } else {
                // Empty source
                Toast.makeText(activity, R.string.error_source_empty, Toast.LENGTH_SHORT).show();
                view.getToolbar().getMenu().findItem(R.id.action_record).setIcon(R.drawable.rec_red);
                view.getContainer().removeView(recordSign);
            }

        }

    }

    /**
     * Reattaches to a recording already known by id: the overlay and messenger are set up, but no
     * record service is started.
     */
    public void start(String xid){
        this.xid = xid;

        this.playerUrl = activity.getApp().getCurrentMedia().getUrl();
        this.playerHeaders =  activity.getApp().getCurrentMedia().getOptions();

        if (playerUrl == null) {
            playerUrl = view.getDatasource().getUrl();
            playerHeaders = view.getDatasource().getOptions();
        }

        String src = datasource.getSource();

        // In rec mode, don't stop
        activity.getApp().setErrorLoop(2000);

        // Play icon
        // Will update status after download start
        view.getToolbar().getMenu().findItem(R.id.action_record).setIcon(R.drawable.ic_brightness_1_white_48dp);

        view.getContainer().addView(recordSign);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recordSign.getLayoutParams();

        // Calculate header space
        params.addRule(RelativeLayout.BELOW, R.id.toolbar);

        recordSign.setLayoutParams(params);

        if(src != null && src.trim().length() != 0) {
            buildMessanger();
        } else {
            // Empty source
            Toast.makeText(activity, R.string.error_source_empty, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * requestStop makes repeat calls no-ops until a finished recording resets it. With a known
     * position (above -1), the service is stopped at that position and the UI finishes at once;
     * otherwise the service is stopped without a position and the UI waits for the finish message.
     */
    public void stop(){

        if(!requestStop){

            requestStop = true;

            if(activity.getApp().getCurrentPosition() > -1) {
                TotalApp.stopRecordService(activity, xid, activity.getApp().getCurrentPosition());

                finish();

            } else {
                TotalApp.stopRecordService(activity, xid);
            }
        }

    }

}
