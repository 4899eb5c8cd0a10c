/*
 * Hosts media playback inside a UtilityActivity: it inflates the player layout, wires the toolbar
 * menu, control buttons and touch gestures, and forwards every command to the app-level player it
 * reaches through owner.getApp(). Playback events arrive two ways. A broadcast receiver on
 * MainService.GATE dispatches on the "action" extra, and handler objects are registered with the
 * app in setupPlayer. Both paths end in onVideoStart, onVideoError or onVideoFinished, which drive
 * the play button, the seek timer and the retry dialog. One of the openMedia overloads loads media
 * into the app and calls initMedia a second later, while onResume registers the receivers that
 * onPause and finish release. The view can also shrink into a floating mini window and grow back,
 * swapping the player's brightness for the device's as it does.
 */
package me.lanvania.total.ui.view;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.transitionseverywhere.TransitionManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import me.lanvania.total.TotalApp;
import me.lanvania.total.data.Favorite;
import me.lanvania.total.data.Playback;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.helper.InterstitialAdHandler;
import me.lanvania.total.helper.Job;
import me.lanvania.total.helper.Util;
import me.lanvania.total.pro.R;
import me.lanvania.total.service.FinishHandler;
import me.lanvania.total.service.MainService;
import me.lanvania.total.service.MediaPlayerService;
import me.lanvania.total.service.MediaRenderer;
import me.lanvania.total.ui.activity.UtilityActivity;
import me.lanvania.total.ui.controller.RecordingController;

/**
 * Only a UtilityActivity can host this view: init casts getContext() to it, so inflating it under
 * any other context throws ClassCastException.
 */
public class PlayerView extends RelativeLayout implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The default preferences. init registers this view as their change listener before the layout
     * is wired.
     */
    public SharedPreferences sharedPref;
    SeekBar seekBar;
    /**
     * Set once in init. Almost every method goes through owner.getApp() to reach the player state,
     * so the view cannot work before init has run.
     */
    UtilityActivity owner;
    private RelativeLayout seekBarPanel;
    private LinearLayout playbackSpeedPanel;
    TextView seekBarTimeCurrent, seekBarTimeTotal;
    // The labels of PlayerView$52, from another version's seek panel (position, time left,
    // duration). view_player has only seekbar_time_current/_total, which SeekBarTimerTask writes.
    TextView currentTime, timeLeft, endTime;
    private TextView playbackSpeedText;
    TextView subtitleText, statusText, infoText;
    /**
     * The stored favorite whose URL matches the current media, or null when it is not a favorite.
     * toggleFavorite picks delete or add from it, and captureScreenshot prefixes its title to file
     * names.
     */
    Datasource favoriteObj;
    ProgressBar progressBarMin;
    Toolbar toolbar;
    /**
     * seekbarEnable becomes true on playback start or in initSeekbar and gates whether touches
     * reveal the seek panel. pauseSeekBarTimer is true only while a finger is down on the
     * subtitle.
     */
    boolean seekbarEnable, pauseSeekBarTimer;
    /**
     * A random id per view instance. openMedia hands it to the app with setXid, and initMedia
     * reads back whatever id the app holds.
     */
    String xid = UUID.randomUUID().toString();
    MaterialDialog alertDialog;
    MediaSurface mediaSurface;
    GestureDetector videoGestureDetector, subtitleGestureDetector;
    ScaleGestureDetector scaleGestureDetector;
    ScaleGestureDetector subtitleScaleDetector;
    ImageButton playButton;
    RelativeLayout resumeCard;
    TextView resumeText;
    AudioManager audioManager;
    /**
     * Created by initSeekbar. It is cancelled on finish, in onDestroy and before every new
     * initSeekbar, so at most one timer from this view keeps ticking.
     */
    Timer seekTimer;
    /**
     * Non-null while a recording runs: the no-argument recordMedia starts or stops depending on
     * it, and the service receiver clears it when a recording ends.
     */
    RecordingController recController;
    /**
     * The bundle given to openMedia. The keys read are disable_source_edit,
     * hide_screenshot_button, hide_record_button, hide_share_button and media_title. A null bundle
     * means all defaults.
     */
    Bundle extras;
    /**
     * False while minimize runs and set back to true 500 ms after the window has shrunk.
     */
    boolean movable;
    boolean maximized = true;
    /**
     * _datasource and _sources record which openMedia overload was used, and retry reopens the
     * media the same way.
     */
    private Datasource _datasource;
    private int _index;
    private List<Datasource> _sources;
    private RelativeLayout loadingAdPanel, minController;
    private ImageButton previousButton, nextButton, repeatButton, shuffleButton, queueButton;
    private ImageButton fastRewindButton, fastForwardButton, plabackSpeedDownPanel, playbackSpeedUpPanel, orientationButton, playButtonMin;
    private RelativeLayout container, mediaControlPanel;
    private String title;
    /**
     * Registered for MainService.GATE in onResume. Each broadcast is acted on only when the
     * current renderer's handlesAction accepts its action, so events meant for other renderers are
     * dropped.
     */
    private BroadcastReceiver serviceListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");

            if (owner.getApp().getRenderer().handlesAction(action)) {
                switch (action) {
                    // Recording finished. On API 21 and up, what happens next depends on whether
                    // playback is running and whether the queue has a next item. Below that, the
                    // controller is simply stopped.
                    case MediaRenderer.ACTION_ADD_RECORD_FINISH:
                        String resultUrl = intent.getStringExtra("url");
                        String resultFileName = intent.getStringExtra("file_name");
                        if (Build.VERSION.SDK_INT >= 21) {
                            boolean isPlaying = owner.getApp().isPlaying();
                            if (recController != null) {
                                recController.stop();
                                recController = null;
                            }
                            if (isPlaying) {
                                if (owner.getApp().hasNext()) {
                                    // With record_play_video_after_added on (default true here), a
                                    // video moves to the next item at once. With it off, the
                                    // button shows the play state and the app advances after 2 s,
                                    // but only if playback is still paused then.
                                    if (sharedPref.getBoolean("record_play_video_after_added", true)) {
                                        if (owner.getApp().isVideoStream()) {
                                            owner.getApp().next();
                                            Toast.makeText(owner, "Liked Videos playlist updated.", Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(owner, "Liked Videos playlist updated.", Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        setButtonStatePlay();
                                        Toast.makeText(owner, "Liked Videos playlist updated.", Toast.LENGTH_LONG).show();
                                        // The Handler binds to the thread that runs onReceive,
                                        // which for a receiver registered without a handler is the
                                        // main thread. The delayed check therefore runs on the UI
                                        // thread.
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                if (owner.getApp().isPaused()) {
                                                    owner.getApp().next();
                                                }
                                            }
                                        }, 2000);
                                    }
                                } else {
                                    Toast.makeText(owner, R.string.record_finished, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                setButtonStatePlay();
                                Toast.makeText(owner, "Record finished: " + resultFileName, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            if (recController != null) {
                                recController.stop();
                                recController = null;
                            }
                            Toast.makeText(owner, "Record finished. " + resultUrl, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case MediaRenderer.ACTION_ADD_RECORD_ERROR:
                        // The error dialog is always shown. The running controller is told of the
                        // error, or a toast is shown when there is no controller.
                        Util.createErrorDialog(owner, intent.getStringExtra("result_message")).show();
                        if (recController != null) {
                            recController.onError();
                        } else {
                            Toast.makeText(owner, "Record failed", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case MediaRenderer.ACTION_ADD_RECORD_USER_CANCELED:
                        Toast.makeText(owner, "Record canceled", Toast.LENGTH_SHORT).show();
                        break;
                    case MediaRenderer.ACTION_END:
                        if (owner.getApp().getRenderer().handlesAction(MediaRenderer.ACTION_END)) {
                            onVideoFinished();
                        }
                        break;
                    case MediaRenderer.ACTION_ERROR:
                        if (owner.getApp().getRenderer().handlesAction(MediaRenderer.ACTION_ERROR)) {
                            setButtonStatePause();
                            // The decoder menu title reads HW when the active decoder is 2 and SW
                            // for any other value, the same rule initDecoderButton uses.
                            toolbar.getMenu().findItem(R.id.action_decoder).setTitle(owner.getApp().getActiveDecoder() == 2 ? "HW" : "SW");
                            onVideoError();
                        }
                        break;
                    case MediaRenderer.ACTION_RESUMED:
                        // Cancels any pending hide of the info text and hides it now, so a volume
                        // or zoom label does not linger after playback resumes.
                        removeCallbacks(infoTextHider);
                        infoText.setVisibility(GONE);
                        break;
                    case MediaRenderer.ACTION_START:
                        if (owner.getApp().getRenderer().handlesAction(MediaRenderer.ACTION_START)) {
                            // Set before onVideoStart so that the touch handlers may reveal the
                            // seek panel from now on.
                            seekbarEnable = true;
                            onVideoStart();
                        }
                        break;
                    case MediaRenderer.ACTION_STATUS:
                        if (owner.getApp().getRenderer().handlesAction(MediaRenderer.ACTION_STATUS)) {
                            setStatus(intent.getStringExtra("status"));
                        }
                        break;
                    case MediaRenderer.ACTION_SUBTITLE:
                        // Newlines become <br /> and the listed formatting tags are stripped
                        // before Html.fromHtml renders the text. For example, "Hi\n<i>there</i>"
                        // becomes "Hi<br />there", which shows as two lines.
                        if (subtitleText != null) {
                            String text = intent.getStringExtra("subtitle");
                            text = text.replace("\n", "<br />");
                            text = text.replaceAll("<c>", "");
                            text = text.replaceAll("</c>", "");
                            text = text.replaceAll("<b>", "");
                            text = text.replaceAll("</b>", "");
                            text = text.replaceAll("<i>", "");
                            text = text.replaceAll("</i>", "");
                            text = text.replaceAll("<u>", "");
                            text = text.replaceAll("</u>", "");
                            text = text.replaceAll("<s>", "");
                            text = text.replaceAll("</s>", "");
                            text = text.replaceAll("<br>", "<br />");
                            text = Util.textFilter(text);
                            if (subtitleText.getVisibility() == View.GONE) {
                                subtitleText.setVisibility(View.VISIBLE);
                            }
                            // With decoder 2, a copy that drops the remaining tags, line breaks
                            // and spaces decides whether to update. A cue that is only "<br /> "
                            // strips to empty, so the previous subtitle stays on screen.
                            if (owner.getApp().getActiveDecoder() == 2) {
                                String text2 = text.replace("<i>", "");
                                text2 = text2.replace("</i>", "");
                                text2 = text2.replace("<b>", "");
                                text2 = text2.replace("</b>", "");
                                text2 = text2.replace("<u>", "");
                                text2 = text2.replace("</u>", "");
                                text2 = text2.replace("<br />", "");
                                text2 = text2.replaceAll(" ", "");
                                if (!TextUtils.isEmpty(text2)) {
                                    subtitleText.setText(Html.fromHtml(text));
                                }
                            } else {
                                subtitleText.setText(Html.fromHtml(text));
                            }
                            // The menu is rebuilt after each subtitle so that the clear-subtitle
                            // item follows whether a subtitle path is now set.
                            onCreateOptionsMenu();
                        }
                        break;
                    case MediaRenderer.ACTION_VIDEO_SIZE:
                        // A new video size reapplies the current zoom, so the surface keeps its
                        // scale factor against the new dimensions.
                        updateScale();
                        break;
                }
            }
        }
    };
    /**
     * The zoom of the media surface, where 1.0 means fill the view. Pinching keeps it between 1
     * and 5, and a double tap toggles between 1.0 and 1.5.
     */
    float scaleFactor = 1.0f;
    /**
     * The orientation that maximize restores. minimize always requests unspecified while the
     * window floats.
     */
    public int userReqOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /**
     * playButtonActive mirrors the icon (true after setButtonStatePlay) and is what
     * togglePlayPause checks. videoFinished, set on error or end, stops onResume from auto-playing
     * and makes play() call retry.
     */
    private boolean playButtonActive, videoFinished;
    /**
     * Posted by setStatus 4 s after the last status, so only the newest status schedules the fade.
     */
    Runnable statusHider = new Runnable() {
        public void run() {
            Util.animFadeOut(statusText);
        }
    };
    boolean allowMoveZoom = false;
    /**
     * Registered through TotalApp.receiver for "player_start_media" and "favorite_init" in
     * onResume, and stopped in onPause.
     */
    BroadcastReceiver receiver = new PlayerView$53(this);

    /**
     * Every constructor ends in init, so each inflation path gets the same setup and the same cast
     * of its context to UtilityActivity.
     */
    public PlayerView(Context context) {
        super(context);
        init();
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();

    }

    /**
     * Puts back the window brightness that init recorded as the device brightness. minimize uses
     * it so the floating window does not keep the player's level.
     */
    private void applyDeviceBrightness() {
        WindowManager.LayoutParams lp = owner.getWindow().getAttributes();
        lp.screenBrightness = owner.getApp().getDeviceBrightness();
        owner.getWindow().setAttributes(lp);
    }

    /**
     * A stored value of -1 means no player brightness was chosen, and the window keeps its current
     * brightness. Any other value is applied as is.
     */
    private void applyPlayerBrightness() {
        WindowManager.LayoutParams lp = owner.getWindow().getAttributes();
        float brightness = owner.getApp().getPlayerBrightness();

        if (brightness != -1) {
            lp.screenBrightness = brightness;
            owner.getWindow().setAttributes(lp);
        }
    }

    /**
     * The order matters. Inflation must come before initLayout's findViewById calls, and
     * sharedPref must exist first because initLayout reads it. initLayout must come before
     * setupPlayer, which attaches listeners to subtitleText and mediaSurface.
     */
    private void init() {

        inflate(getContext(), R.layout.view_player, this);
        owner = (UtilityActivity) getContext();

        // The activity's own mini controller is hidden while this full player is on screen, and
        // minimize shows it again.
        owner.hideMediaController();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(owner);
        sharedPref.registerOnSharedPreferenceChangeListener(this);
        initLayout();
        setupPlayer();

        this.audioManager = (AudioManager) owner.getSystemService(Context.AUDIO_SERVICE);

        // Taps on the container count only when the video surface is visible and either a front
        // fragment is open or the URL ends in ".mkv".
        container.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (mediaSurface.getSurfaceView().getVisibility() == View.VISIBLE && (owner.hasFrontFragment() || getDatasource().getUrl().endsWith(".mkv"))) {
                    // On API 16 and up, when the container's system UI flags equal exactly
                    // SYSTEM_UI_FLAG_FULLSCREEN, the panels slide in. Otherwise video streams show
                    // their panels and menu while the activity hides its system bars again.
                    if (Build.VERSION.SDK_INT >= 16 && container.getSystemUiVisibility() == View.SYSTEM_UI_FLAG_FULLSCREEN) {
                        Animation animSliderDown = AnimationUtils.loadAnimation(owner.getApplicationContext(), R.anim.slide_down);
                        seekBarPanel.setAnimation(animSliderDown);
                        seekBarPanel.setVisibility(View.VISIBLE);
                        toolbar.setVisibility(View.VISIBLE);
                        showSystemUI();
                    } else {
                        if (owner.getApp().isVideoStream()) {
                            owner.showSystemUI();
                            Animation animSliderDown = AnimationUtils.loadAnimation(owner.getApplicationContext(), R.anim.slide_down);
                            seekBarPanel.setAnimation(animSliderDown);
                            seekBarPanel.setVisibility(View.VISIBLE);
                            playbackSpeedPanel.setVisibility(View.VISIBLE);
                            toolbar.setVisibility(View.VISIBLE);
                            statusText.setVisibility(View.VISIBLE);
                            onCreateOptionsMenu();
                            owner.hideSystemUI();
                        }
                    }
                }
            }
        });

        // Calling onResume here registers both receivers at construction, so the view hears
        // service events before the host calls onResume itself.
        onResume();

        // Counts how many player views have been created, under the key "counter:playerview".
        int counter = sharedPref.getInt("counter:playerview", 0);
        counter++;

        sharedPref.edit().putInt("counter:playerview", counter).apply();

        // The window brightness at creation is saved as the device brightness, so that
        // applyDeviceBrightness can restore it later.
        WindowManager.LayoutParams lp = owner.getWindow().getAttributes();
        owner.getApp().setDeviceBrightness(lp.screenBrightness);
    }

    /**
     * Null-checks both the menu and the item, so it is safe to call before the menu has been
     * inflated.
     */
    final void initDecoderButton() {
        Menu menu = toolbar.getMenu();
        if (menu != null) {
            MenuItem decoder = menu.findItem(R.id.action_decoder);
            if (decoder != null) {
                decoder.setTitle(owner.getApp().getActiveDecoder() == 2 ? "HW" : "SW");
            }
        }
    }

    final boolean isScaled() {
        return scaleFactor != 1.0f;
    }

    /**
     * Clamps the new level to [0, max] and sets it with no UI flags. For example, with max 15 and
     * current 14, a delta of +3 gives 17, clamped to 15, shown as "Volume 100%". With current 5
     * and a delta of -1 it gives 4, and 4/15 shows as "Volume 26%".
     */
    final void newAudioVolume(int delta) {
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        float newVolume = current + delta;

        if (newVolume > maxVolume) {
            newVolume = maxVolume;
        }

        if (newVolume < 0) {
            newVolume = 0;
        }

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) newVolume, 0);

        showInfo("Volume " + (int) ((newVolume / maxVolume) * 100) + "%");
    }

    /**
     * The scaleFactor parameter here shadows the zoom field. A window brightness of -1 follows the
     * system, so the base is read from the 0–255 system setting. For example, 128/255 ≈ 0.502, and
     * adding 10/100 gives 0.602, shown as "Brightness 60%". The result is clamped to [0, 1] and
     * saved as the player brightness.
     */
    final void newBrightness(float scaleFactor, int fix) {
        float newBrightness;
        WindowManager.LayoutParams lp = owner.getWindow().getAttributes();


        if (lp.screenBrightness == -1) {
            try {
                newBrightness = Settings.System.getInt(owner.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                // Without a readable system setting the gesture changes nothing.
                return;
            }
        } else {
            newBrightness = lp.screenBrightness;
        }

        newBrightness += scaleFactor / fix;

        if (newBrightness < 0) {
            lp.screenBrightness = 0;
        } else if (newBrightness > 1) {
            lp.screenBrightness = 1.0f;
        } else {
            lp.screenBrightness = newBrightness;
        }

        owner.getApp().setPlayerBrightness(lp.screenBrightness);
        owner.getWindow().setAttributes(lp);

        showInfo("Brightness " + (int) (lp.screenBrightness * 100) + "%");
    }

    /**
     * Runs only when there is current media and only after the interstitial handler finishes. It
     * then asks any app to VIEW the URL, and on success pauses playback and broadcasts
     * "player_hide".
     */
    private void playInOtherPlayer() {
        final Datasource ds = owner.getApp().getCurrentMedia();
        if (ds != null) {
            owner.showFullscreenAd(new InterstitialAdHandler() {

                @Override
                public void finished() {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ds.getUrl()));

                    try {
                        getContext().startActivity(intent);

                        if (owner.getApp().isPlaying()) {
                            owner.getApp().pause();
                        }

                        TotalApp.broadcastEvent("player_hide");
                    } catch (ActivityNotFoundException anfe) {
                        // When no activity can handle the intent, the error names the media title
                        // if there is one.
                        if (TextUtils.isEmpty(ds.getTitle())) {
                            Util.createErrorDialog(owner, "You don't have any video Player installed").show();
                        } else {
                            Util.createErrorDialog(owner, "You don't have video Player installed to stream this video: " + ds.getTitle()).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Saves the current window brightness as the player's, so that maximize can restore it with
     * applyPlayerBrightness.
     */
    private void setPlayerBrightness() {
        WindowManager.LayoutParams lp = owner.getWindow().getAttributes();
        owner.getApp().setPlayerBrightness(lp.screenBrightness);
    }

    /**
     * Builds the gesture detectors that the touch listeners feed, then registers the app-level
     * start, error, finish, status and subtitle handlers. onDestroy drops those handlers through
     * clearHandler.
     */
    private void setupPlayer() {
        subtitleScaleDetector = new ScaleGestureDetector(owner, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (TextUtils.isEmpty(subtitleText.getText().toString())) {
                    return true;
                }

                // scale is positive when the fingers pinch in, and the size change is |scale|×10
                // truncated. A factor of 0.9 gives 0.1, so the size drops by 1. A factor of 1.05
                // gives 0.5, which truncates to 0 and leaves the size unchanged.
                float scale = 1 - detector.getScaleFactor();

                int prevItemSize = owner.getApp().getSubtitleSize();
                int itemSize = (int) (Math.abs(scale) * 10);

                // Changes of 0.003 or less are ignored as jitter.
                if (Math.abs(scale) <= 0.003) {
                    return true;
                }

                if (scale > 0) {
                    owner.getApp().setSubtitleSize(prevItemSize - itemSize);
                } else {
                    owner.getApp().setSubtitleSize(prevItemSize + itemSize);
                }

                int size = owner.getApp().getSubtitleSize();

                // Only the local display size is reset to 2 when negative. The value stored in the
                // app keeps what setSubtitleSize was given.
                if (size < 0) {
                    size = 2;
                }

                // With decoder 1 the text is drawn 10 px larger than the stored size.
                if (owner.getApp().getActiveDecoder() == 1) {
                    subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size + 10);
                } else {
                    subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

                }

                return true;
            }
        });

        subtitleGestureDetector = new GestureDetector(owner, new GestureDetector.SimpleOnGestureListener() {
            public boolean onDoubleTap(MotionEvent e) {
                owner.getApp().changeSubtitleGravity();
                return true;
            }
        });

        subtitleText.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(final View v, final MotionEvent event) {
                // Each event goes to the view itself and to the pinch detector before the action
                // checks below.
                v.onTouchEvent(event);
                subtitleScaleDetector.onTouchEvent(event);

                // On API 21 and up a move hides the seek panel and starts a drag of the subtitle
                // view using its own shadow. Only this case consumes the event.
                if (event.getAction() == MotionEvent.ACTION_MOVE && Build.VERSION.SDK_INT >= 21) {

                    Animation animSlideUp = AnimationUtils.loadAnimation(owner.getApplicationContext(), R.anim.slide_up);
                    seekBarPanel.setAnimation(animSlideUp);
                    seekBarPanel.setVisibility(View.INVISIBLE);

                    v.startDrag(null, new DragShadowBuilder(v), null, 0);

                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    // Pressing the subtitle holds the seek timer flag and shows the seek panel,
                    // once seeking has been enabled.
                    if (seekbarEnable) {
                        pauseSeekBarTimer = true;
                        Animation animSlideDown = AnimationUtils.loadAnimation(owner.getApplicationContext(), R.anim.slide_down);
                        seekBarPanel.setAnimation(animSlideDown);
                        seekBarPanel.setVisibility(View.VISIBLE);
                    }

                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    // Lifting the finger releases the flag and shows the player's overlays again.
                    if (seekbarEnable) {
                        pauseSeekBarTimer = false;
                    }

                    showSystemUI();

                } else if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN) {

                    if (seekbarEnable) {
                        Animation animSliderDown = AnimationUtils.loadAnimation(owner.getApplicationContext(), R.anim.slide_down);
                        seekBarPanel.setAnimation(animSliderDown);
                        seekBarPanel.setVisibility(View.VISIBLE);
                    }

                }

                return false;
            }
        });

        // A long press starts recording, but only for video streams and only when no recording is
        // running. A double tap toggles the zoom between 1.0 and 1.5.
        videoGestureDetector = new GestureDetector(owner, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                if (owner.getApp().isVideoStream() && recController == null) {
                    recordMedia();
                }
            }

            public boolean onDoubleTap(MotionEvent e) {
                if (scaleFactor != 1.0f) {
                    scaleFactor = 1.0f;
                } else {
                    scaleFactor = 1.5f;
                }

                updateScale();
                return true;
            }

            public boolean onSingleTapConfirmed(MotionEvent e) {

                // With theme type 2 and a front fragment open, a single tap switches to mini mode
                // instead of revealing the controls.
                if (owner.getThemeType() == 2 && owner.hasFrontFragment()) {
                    owner.open("data://player/minimode");
                    return true;
                }

                if (subtitleText.getVisibility() == INVISIBLE) {
                    subtitleText.setVisibility(VISIBLE);
                }

                // Every confirmed single tap also makes the app change the subtitle gravity, in
                // addition to revealing the panels.
                owner.getApp().changeSubtitleGravity();

                if (Build.VERSION.SDK_INT >= 16 && container.getSystemUiVisibility() == View.SYSTEM_UI_FLAG_FULLSCREEN) {
                    Animation animSliderDown = AnimationUtils.loadAnimation(owner.getApplicationContext(), R.anim.slide_down);
                    seekBarPanel.setAnimation(animSliderDown);
                    seekBarPanel.setVisibility(View.VISIBLE);
                    toolbar.setVisibility(View.VISIBLE);
                    showSystemUI();
                } else {
                    owner.showSystemUI();
                    Animation animSliderDown = AnimationUtils.loadAnimation(owner.getApplicationContext(), R.anim.slide_down);
                    seekBarPanel.setAnimation(animSliderDown);
                    seekBarPanel.setVisibility(View.VISIBLE);
                    playbackSpeedPanel.setVisibility(View.VISIBLE);
                    toolbar.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.VISIBLE);
                    onCreateOptionsMenu();
                    owner.hideSystemUI();
                }

                return true;
            }
        });

        scaleGestureDetector = new ScaleGestureDetector(owner, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            public boolean onScale(ScaleGestureDetector detector) {
                // The zoom is multiplied by each pinch step and clamped to [1, 5], and values
                // below 1.01 snap back to exactly 1 so that updateScale returns to fill mode. For
                // example, 1.0×1.2 gives 120%, while 4.5×1.2 = 5.4 is clamped to 500%.
                scaleFactor *= detector.getScaleFactor();
                scaleFactor = Math.max(1, Math.min(scaleFactor, 5.0f));

                if (scaleFactor < 1.01) {
                    scaleFactor = 1;
                }

                updateScale();
                return true;
            }
        });

        // PlayerTouchListener receives every touch on the surface and is given this view to act
        // on.
        mediaSurface.setOnTouchListener(new PlayerTouchListener(this));

        owner.getApp().setOnStartHandler(new VideoStartRunnable(this));

        owner.getApp().setOnErrorHandler(new VideoErrorRunnable(this));

        owner.getApp().setOnFinishHandler(new VideoFinishedRunnable(this));

        owner.getApp().setOnStatusHandler(new PlayerStatusReceiver(this));

        owner.getApp().setOnSubtitleHandler(new PlayerSubtitleHandler(this));
    }

    /**
     * Repeat mode 0 leaves the button unselected. Mode 1 selects it with the plain repeat icon,
     * and mode 2 selects it with the repeat-one icon. Any other value leaves the button as it was.
     */
    final void updateRepeatShuffle() {
        int repeat = sharedPref.getInt("repeat", 0);

        if (repeat == 0) {
            repeatButton.setSelected(false);
            repeatButton.setImageResource(R.drawable.ic_repeat_white_24dp);
        } else if (repeat == 1) {
            repeatButton.setSelected(true);
            repeatButton.setImageResource(R.drawable.ic_repeat_white_24dp);
        } else if (repeat == 2) {
            repeatButton.setSelected(true);
            repeatButton.setImageResource(R.drawable.ic_repeat_one_white_24dp);
        }


        shuffleButton.setSelected(sharedPref.getBoolean("shuffle", false));
    }

    /**
     * Needs the surface's layout params to be FrameLayout.LayoutParams. At factor 1 both sides
     * become -1 (MATCH_PARENT) and the margins are cleared. Otherwise the size is this view's size
     * times the factor; for example, 1080×608 at 1.5 gives 1620×912 and shows "150%".
     */
    final void updateScale() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getMediaSurface().getLayoutParams();
        int w = (int) (getWidth() * scaleFactor);
        int h = (int) (getHeight() * scaleFactor);
        lp.width = (scaleFactor == 1) ? -1 : w;
        lp.height = (scaleFactor == 1) ? -1 : (h);

        if (scaleFactor == 1) {
            lp.setMargins(0, 0, 0, 0);
        }

        if (scaleFactor != 1) {
            showInfo((int) (scaleFactor * 100) + "%");
        }

        if (scaleFactor == 1) {
            mediaSurface.setLayoutParams(lp);
        } else {
            mediaSurface.setLayoutParams(lp);
        }
    }

    /**
     * Takes a 700×700 thumbnail now, then in the worker job records from the given URL if the app
     * reports connectivity. Without connectivity, the toast is posted back to the view's thread.
     */
    final void updateThumbnail(final String url) {
        Bitmap result = mediaSurface.getThumbnail(700, 700);

        owner.worker(new Job(result) {
            public void doInBackground(Object caller) {
                if (owner.getApp().hasConnectivity()) {
                    recordMedia(url);
                } else {
                    post(new Runnable() {
                        public void run() {
                            Toast.makeText(owner, "No internet connection", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Names the file from the current minute plus ".jpg", prefixed with the favorite's title when
     * there is one, and writes it to the public Pictures folder. Two shots taken in the same
     * minute get the same name. Any exception ends in a failure toast.
     */
    protected void captureScreenshot() {
        if (mediaSurface == null) {
            return;
        }

        try {
            String fileName;

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd_HH-mm");
            fileName = sdf.format(new Date()) + ".jpg";

            if (favoriteObj != null) {
                fileName = favoriteObj.getTitle() + "-" + fileName;
            }
            String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + fileName;

            mediaSurface.captureScreenshot(filePath);

            Util.notification(owner, "Screenshot saved", filePath, "file://" + filePath, "image/png");

            Toast.makeText(owner, "Screenshot saved: " + fileName, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(owner, "Saving screenshot failed", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the extras set disable_source_edit to true. Otherwise it opens the input
     * panel and shrinks the player.
     */
    public void editInput() {
        if (extras == null || !extras.getBoolean("disable_source_edit")) {
            owner.showInputPanel();
            minimize();
        }
    }

    /**
     * onPause releases the receivers and onDestroy stops the timer and handlers. finish runs both,
     * in that order.
     */
    public void finish() {
        onPause();
        onDestroy();
    }

    public RelativeLayout getContainer() {
        return container;
    }

    /**
     * Read from the app on each call, so it may return null when no media is loaded.
     */
    public Datasource getDatasource() {
        return owner.getApp().getCurrentMedia();
    }

    public MediaSurface getMediaSurface() {
        return mediaSurface;
    }

    public String getTitle() {
        return title;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Hides only this view's overlay panels and toolbar. The subtitle text stays as it is.
     */
    protected void hideSystemUI() {
        statusText.setVisibility(GONE);
        playbackSpeedPanel.setVisibility(GONE);
        seekBarPanel.setVisibility(GONE);
        mediaControlPanel.setVisibility(GONE);
        toolbar.setVisibility(GONE);
    }

    /**
     * Looks up the current URL among favorites. If none is found, the title falls back from the
     * media title to the URL and the outline icon is used. If one is found, its title and the
     * filled icon are used. Nothing happens when no media is current.
     */
    public void initFavorite() {

        if (getDatasource() != null) {
            Datasource fav = Favorite.getInstance(owner.getApplicationContext()).get(getDatasource().getUrl());

            if (fav == null) {
                favoriteObj = null;
                title = (!TextUtils.isEmpty(getDatasource().getTitle())) ? getDatasource().getTitle() : getDatasource().getUrl();
                toolbar.setTitle(title);
                TotalApp.broadcastEvent("player_new_title");
                getToolbar().getMenu().findItem(R.id.action_favorite).setIcon(R.drawable.favorite);
            } else {
                favoriteObj = fav;
                setMediaTitle(favoriteObj.getTitle());
                getToolbar().getMenu().findItem(R.id.action_favorite).setIcon(R.drawable.favorited);
            }

            this.initFavoriteDone();
        }
    }

    /**
     * An empty hook that initFavorite calls after updating the title and icon, so a subclass can
     * react.
     */
    protected void initFavoriteDone() {

    }

    /**
     * Must run after the layout is inflated: every field here comes from findViewById on
     * view_player.
     */
    protected void initLayout() {
        container = (RelativeLayout) findViewById(R.id.container);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mediaSurface = (MediaSurface) findViewById(R.id.stream_view);
        playButton = (ImageButton) findViewById(R.id.toggle_play_button);
        subtitleText = (TextView) findViewById(R.id.subtitle_text);
        statusText = (TextView) findViewById(R.id.status_text);
        infoText = (TextView) findViewById(R.id.status_info);
        playbackSpeedPanel = (LinearLayout) findViewById(R.id.playback_speed_panel);
        playbackSpeedText = (TextView) findViewById(R.id.playback_speed_text);
        playbackSpeedUpPanel = (ImageButton) findViewById(R.id.playback_speed_up_button);
        plabackSpeedDownPanel = (ImageButton) findViewById(R.id.playback_speed_down_button);
        seekBarPanel = (RelativeLayout) findViewById(R.id.seekbar_panel);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBarTimeCurrent = (TextView) findViewById(R.id.seekbar_time_current);
        seekBarTimeTotal = (TextView) findViewById(R.id.seekbar_time_total);
        previousButton = (ImageButton) findViewById(R.id.previous_button);
        fastRewindButton = (ImageButton) findViewById(R.id.fast_rewind_button);
        fastForwardButton = (ImageButton) findViewById(R.id.fast_forward_button);
        nextButton = (ImageButton) findViewById(R.id.next_button);
        repeatButton = (ImageButton) findViewById(R.id.repeat_button);
        shuffleButton = (ImageButton) findViewById(R.id.shuffle_button);
        queueButton = (ImageButton) findViewById(R.id.queue_button);
        orientationButton = (ImageButton) findViewById(R.id.orientation_button);

        mediaControlPanel = (RelativeLayout) findViewById(R.id.playback_panel);

        minController = (RelativeLayout) findViewById(R.id.minimize_control);
        playButtonMin = (ImageButton) findViewById(R.id.toggle_play_button_min);
        progressBarMin = (ProgressBar) findViewById(R.id.progressbar_min);
        resumeCard = (RelativeLayout) findViewById(R.id.resumeCard);
        resumeText = (TextView) findViewById(R.id.resumeText);

        updateRepeatShuffle();

        toolbar.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {

                toolbar.showOverflowMenu();
            }
        });

        if (sharedPref.getBoolean("player_show_playback_speed_control", false)) {
            playbackSpeedPanel.setVisibility(View.VISIBLE);
        }

        // The menu is inflated before its click listener is set, so the first menu already has the
        // preference-driven visibilities.
        onCreateOptionsMenu();

        toolbar.setOnMenuItemClickListener(new ToolbarMenuClickListener(this));

        playButton.setOnClickListener(new PlayPauseClickListener(this));

        playButtonMin.setOnClickListener(new PlayPauseMinClickListener(this));

        playbackSpeedUpPanel.setOnClickListener(new PlaybackSpeedUpClickListener(this));

        plabackSpeedDownPanel.setOnClickListener(new PlaybackSpeedDownClickListener(this));

        fastForwardButton.setOnClickListener(new FastForwardClickListener(this));

        fastForwardButton.setOnLongClickListener(new FastForwardLongClickListener(this));

        fastRewindButton.setOnClickListener(new RewindClickListener(this));

        fastRewindButton.setOnLongClickListener(new RewindLongClickListener(this));

        nextButton.setOnClickListener(new NextClickListener(this));

        previousButton.setOnClickListener(new PreviousClickListener(this));

        repeatButton.setOnClickListener(new RepeatClickListener(this));

        shuffleButton.setOnClickListener(new ShuffleClickListener(this));

        orientationButton.setOnClickListener(new OnClickListener() {

            public void onClick(View view) {
                owner.showRotationDialog();
            }
        });

        queueButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                owner.showPlaylistSheet();
            }
        });
    }

    /**
     * Runs after openMedia's one-second delay. An empty Datasource stands in when the app has none
     * so the title call still works. If the app is already playing, the start steps run at once,
     * and previous and next are hidden when the queue has neither.
     */
    protected void initMedia() {
        xid = owner.getApp().getXid();

        initPreference();

        mediaSurface.setVisibility(View.VISIBLE);
        Datasource data = getDatasource();
        data = (data == null) ? new Datasource() : data;

        setMediaTitle(data.getUrl());
        setButtonStatePlay();
        initFavorite();

        if (owner.getApp().getCurrentState() == MediaPlayerService.STATE_PREPARING) {
            mediaSurface.showLoadingImage();
        }

        mediaSurface.prepareSurface();

        if (owner.getApp().isPlaying()) {
            onVideoStart();
        }

        if (!owner.getApp().hasPrevious() && !owner.getApp().hasNext()) {
            previousButton.setVisibility(GONE);
            nextButton.setVisibility(GONE);
        }

        if (owner.getApp().isVideoStream()) {
            mediaSurface.asVideoStream();
        } else {
            mediaSurface.asAudioStream();
        }

        owner.delay(new Job() {
            public void doInBackground(Object args) {

                Datasource current = owner.getApp().getCurrentMedia();
                // One second later, for media that is neither a video stream nor ".mkv" and with
                // no front fragment, the activity shows its bars and hides its own toolbar,
                // controller and tabs.
                if (!owner.hasFrontFragment() && (current == null || !current.getUrl().endsWith(".mkv")) && !owner.getApp().isVideoStream()) {
                    owner.showSystemUI();
                    owner.hideToolbar();
                    owner.hideMediaController();
                    owner.hideTabs();
                }

                // On API 21 and up, when the renderer is not MediaPlayerService, a saved
                // resume_data is shown only if resume_source equals the current URL, ignoring
                // case. " : " is collapsed, so "12 : 30" shows as "12:30". A preference stored
                // with another type hides the card.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !(owner.getApp().getRenderer() instanceof MediaPlayerService)) {
                    try {
                        String resume_data = sharedPref.getString("resume_data", "");
                        String resume_source = sharedPref.getString("resume_source", "");
                        if (!TextUtils.isEmpty(resume_data)
                                && !TextUtils.isEmpty(resume_source)
                                && getDatasource() != null
                                && resume_source.equalsIgnoreCase(getDatasource().getUrl())) {
                            resumeCard.setVisibility(View.VISIBLE);
                            resumeText.setText(resume_data.replaceAll(" : ", ":"));
                        } else {
                            resumeCard.setVisibility(View.GONE);
                        }
                    } catch (ClassCastException e) {
                        resumeCard.setVisibility(View.GONE);
                    }
                }
            }
        }, 1000);
    }

    /**
     * Pushes four playback options to the app. Quality and buffer size are kept as strings and
     * parsed, so a non-numeric value throws NumberFormatException.
     */
    protected void initPreference() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(owner);

        owner.getApp().setDeinterlace(sharedPref.getBoolean("player_deinterlance", false));
        owner.getApp().setAdaptiveStreaming(sharedPref.getBoolean("player_adaptive", true));
        owner.getApp().setVideoQuality(Integer.parseInt(sharedPref.getString("player_quality", "0")));
        owner.getApp().setBufferSize(Long.parseLong(sharedPref.getString("player_buffer_size", "1048576")));
    }

    public void initSeekbar() {

        // The full seek panel appears only while maximized. The mini progress bar always shows.
        if (maximized) {
            seekBarPanel.setVisibility(View.VISIBLE);
        }

        progressBarMin.setVisibility(View.VISIBLE);
        seekbarEnable = true;

        // Each start sets the seek bar up again; the timer of the media before is stopped.
        if (seekTimer != null) {
            seekTimer.cancel();
        }

        // A new change listener is set on each call, replacing the one from earlier media.
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this, true));

        seekTimer = new Timer();
        // The first tick comes after 1 s and then every second, on the Timer's own thread.
        seekTimer.schedule(new SeekBarTimerTask(this), 1000, 1000);
    }

    public boolean isMaximized() {
        return maximized;
    }

    /**
     * Turns the view back into a full-size player filling its parent with no margins. It shows its
     * own panels, hides the activity's system UI, and restores the user's orientation and the
     * player brightness.
     */
    public void maximize() {

        maximized = true;
        minController.setVisibility(GONE);
        owner.hideMediaController();

        TransitionManager.beginDelayedTransition(owner.getFrontLayout());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();

        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.MATCH_PARENT;
        lp.topMargin = 0;
        lp.rightMargin = 0;
        lp.leftMargin = 0;
        lp.bottomMargin = 0;
        lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;

        this.setLayoutParams(lp);
        this.onCreateOptionsMenu();
        this.showSystemUI();
        owner.hideSystemUI();

        this.setBackgroundResource(R.drawable.black);
        this.setPadding(0, 0, 0, 0);

        // Passes the app's current mode back to it unchanged after the layout switch.
        owner.getApp().setMode(owner.getApp().getMode());
        // The button follows the app's actual state rather than the old icon.
        if (owner.getApp().isPlaying()) {
            setButtonStatePlay();
        } else {
            setButtonStatePause();
        }
        owner.setRequestedOrientation(userReqOrientation);

        applyPlayerBrightness();

        owner.delay(new Job() {
            @Override
            public void doInBackground(Object args) {
            }
        }, 500);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public synchronized void minimize() {
        if (maximized) {
            FrameLayout.LayoutParams lp;
            this.movable = false;

            owner.showSystemUI();
            showSystemUI();

            if (!(owner.getApp().isVideoStream() && owner.getApp().getRenderer() instanceof MediaPlayerService)) {

                lp = (FrameLayout.LayoutParams) getLayoutParams();
                lp.gravity = Gravity.BOTTOM;
                lp.height = 0;
                this.setLayoutParams(lp);
                this.setVisibility(GONE);
                maximized = false;
                owner.showMediaController();
                return;
            }

            // For a video on MediaPlayerService every overlay is hidden. The full control panel
            // stays visible only for non-video media, beside the mini controller.
            toolbar.setVisibility(GONE);
            seekBarPanel.setVisibility(GONE);
            playbackSpeedPanel.setVisibility(GONE);
            statusText.setVisibility(GONE);
            subtitleText.setVisibility(GONE);
            infoText.setVisibility(GONE);
            resumeCard.setVisibility(GONE);
            mediaControlPanel.setVisibility(owner.getApp().isVideoStream() ? GONE : VISIBLE);
            minController.setVisibility(VISIBLE);
            maximized = false;

            TransitionManager.beginDelayedTransition(owner.getFrontLayout());
            // The size is computed only when the current width exceeds 100 px. Portrait uses half
            // the width and landscape uses width/3.7, with height two thirds of the width. For
            // example, 1080 px wide gives 540×360, and a 16:9 landscape video gives 540×303.
            if (getWidth() > 100) {
                lp = (FrameLayout.LayoutParams) this.getLayoutParams();
                Configuration config = this.getResources().getConfiguration();
                if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    lp.width = (int) (getWidth() / 2.0f);
                } else {
                    lp.width = (int) (getWidth() / 3.7f);
                }
                lp.height = (int) ((lp.width) * 0.66666666666f);

                if (owner.getApp().isVideoStream()) {
                    if (owner.getApp().getVideoWidth() > owner.getApp().getVideoHeight()) {
                        int newH = (int) (lp.width / owner.getApp().getVideoAspectRatio());
                        // A height under 20 px from the aspect ratio falls back to the two-thirds
                        // rule.
                        if (newH < 20) {
                            lp.height = (int) ((lp.width) * 0.66666666666f);
                        } else {
                            lp.height = newH;
                        }
                    }
                }


                lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                lp.bottomMargin = 20;
                lp.rightMargin = 20;
                this.setLayoutParams(lp);
            }

            // API 21 and up float the window with elevation. Older versions use a framed
            // background instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.setElevation(20);
            } else {
                this.setBackgroundResource(android.R.drawable.dialog_frame);
            }

            owner.getApp().setMode(owner.getApp().getMode());
            owner.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

            // The player's brightness is saved before the device level is put back, so maximize
            // can return to it.
            setPlayerBrightness();

            applyDeviceBrightness();

            // The floating window can be dragged (and swiped off to close) once it has shrunk.
            owner.delay(new Job() {
                @Override
                public void doInBackground(Object args) {
                    movable = true;
                }
            }, 500);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Rebuilds the toolbar menu from scratch on every call. The record and screenshot preferences
     * make items visible, and extras flags applied afterwards hide them, so a hide flag wins. The
     * host activity gets the last word through onFragmentMenu. The method always returns true.
     */
    public boolean onCreateOptionsMenu() {
        final Menu menu;
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_player);
        toolbar.setNavigationIcon(R.drawable.md_nav_back);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Back in the toolbar minimizes only when a front fragment is open. Otherwise it
                // does nothing.
                if (owner.hasFrontFragment()) {
                    minimize();
                }
            }
        });
        menu = toolbar.getMenu();

        if (sharedPref.getBoolean("player_feature_record", true)) {
            menu.findItem(R.id.action_record).setVisible(true);
        }

        if (sharedPref.getBoolean("player_feature_screenshot", true)) {
            menu.findItem(R.id.action_screenshot).setVisible(true);
        }

        menu.findItem(R.id.action_decoder).setVisible(true);

        if (extras != null) {
            if (extras.getBoolean("hide_screenshot_button")) {
                menu.findItem(R.id.action_screenshot).setVisible(false);
            }

            if (extras.getBoolean("hide_record_button")) {
                menu.findItem(R.id.action_record).setVisible(false);
            }

            if (extras.getBoolean("hide_share_button")) {
                menu.findItem(R.id.action_share).setVisible(false);
            }
        }

        if (sharedPref.getBoolean("player_show_playback_speed_control", false)) {
            menu.findItem(R.id.action_toggle_playback_speed).setTitle("Hide playback speed control");
        } else {
            menu.findItem(R.id.action_toggle_playback_speed).setTitle("Show playback speed control");
        }

        initDecoderButton();

        // The clear-subtitle item appears only while the app holds a subtitle path.
        if (TextUtils.isEmpty(owner.getApp().getSubtitlePath())) {
            menu.findItem(R.id.action_clear_subtitle).setVisible(false);
        } else {
            menu.findItem(R.id.action_clear_subtitle).setVisible(true);
        }

        owner.onFragmentMenu(this.getClass().getSimpleName(), menu);

        return true;
    }

    /**
     * Stops the seek timer, removes the handlers setupPlayer registered with the app, and detaches
     * the subtitle surface. The receivers are left to onPause.
     */
    public void onDestroy() {

        if (seekTimer != null) {
            seekTimer.cancel();
        }

        owner.getApp().clearHandler();
        videoGestureDetector = null;
        favoriteObj = null;
        MediaPlayerService.instance(owner).setSubtitleSurface(null);
    }

    /**
     * Every selected item, handled or not, is also forwarded to the host's onFragmentMenuSelected,
     * and the method always returns true.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                this.owner.open("data://player/setting");

                owner.getApp().trackButtonHit("player setting");

                break;
            case R.id.action_copy_link:

                owner.getApp().trackButtonHit("copy link");

                ClipboardManager cpm = (ClipboardManager) owner.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip uses the media title as its label and the URL as its text. It needs
                // current media.
                cpm.setPrimaryClip(ClipData.newPlainText(getDatasource().getTitle(), getDatasource().getUrl()));
                Toast.makeText(owner, "Link has copied to clipboard", Toast.LENGTH_SHORT).show();
                break;

            case R.id.action_share_link:
                owner.share(getDatasource());

                owner.getApp().trackButtonHit("share");

                break;

            case R.id.action_open_other_player:

                owner.getApp().trackButtonHit("open other player");

                playInOtherPlayer();
                break;

            case R.id.action_favorite:
                toggleFavorite();
                owner.getApp().trackButtonHit("favorite");
                break;

            case R.id.action_decoder:
                owner.getApp().switchDecoder();

                owner.getApp().trackButtonHit("switch decoder");

                // Reads the decoder after switching, so the label shows the new one: "hardware"
                // for 2, "software" otherwise.
                showInfo("Decoder " + (owner.getApp().getActiveDecoder() == 2 ? "hardware" : "software"));

                initDecoderButton();
                break;

            case R.id.action_screenshot:

                captureScreenshot();

                owner.getApp().trackButtonHit("screenshot");

                break;

            case R.id.action_record:

                recordMedia();

                owner.getApp().trackButtonHit("record");

                break;

            case R.id.action_equalizer:
                owner.open("data://equalizer");
                break;

            case R.id.action_ratio:
                owner.showAspectRatioDialog();
                break;

            case R.id.action_subtitle_track:

                owner.getApp().trackButtonHit("subtitle track");

                owner.showSubtitleDialog();
                // Decoder 1 draws subtitles onto the surface's TextureView, so it is attached
                // after the track dialog opens.
                if (owner.getApp().getActiveDecoder() == 1) {
                    MediaPlayerService.instance(owner).setSubtitleSurface(mediaSurface.getTextureView());
                }
                break;

            case R.id.action_subtitle_pick:
                owner.getApp().trackButtonHit("subtitle pick");
                owner.subtitlePicker();
                break;

            case R.id.action_subtitle_url:

                owner.getApp().trackButtonHit("subtitle url");

                owner.showSubtitleDialogURL();
                break;

            case R.id.action_subtitle_search:

                owner.getApp().trackButtonHit("subtitle search");
                owner.showLoading();

                // Playback is paused before the search, and the job below runs later through post.
                if ((owner.getApp().isPlaying())) {
                    owner.getApp().pause();
                }

                // On the main thread: the job minimizes the player and opens the search form.
                post(new Job() {
                    @Override
                    public void doInBackground(Object args) {
                        owner.stopLoading();
                        if (owner.hasFrontFragment()) {
                            minimize();
                        }

                        Datasource source = owner.getApp().getCurrentMedia();
                        if (source != null) {
                            // Media with a language searches in that language. Otherwise the panel
                            // opens without one.
                            if (TextUtils.isEmpty(source.getLanguage())) {
                                owner.showSubtitleSearchPanel();
                                owner.subtitleSearch(source.getTitle());
                            } else {
                                owner.showSubtitleSearchPanel(source.getLanguage());
                                owner.subtitleSearch(source.getTitle(), source.getLanguage());
                            }
                        }
                    }
                });
                break;

            case R.id.action_subtitle_encoding:
                owner.getApp().trackButtonHit("subtitle encoding");
                owner.showSubtitleEncodingDialog();
                break;

            case R.id.action_clear_subtitle:
                owner.getApp().trackButtonHit("clear subtitle");
                owner.getApp().clearSubtitle();
                // Clears the shown text and rebuilds the menu so the clear item hides again.
                subtitleText.setText("");
                onCreateOptionsMenu();
                break;

            case R.id.action_audio_tracks:
                owner.showAudioTrackDialog();
                break;

            case R.id.action_toggle_playback_speed:
                // Flips the stored preference and the panel together, then rebuilds the menu so
                // the item title matches.
                if (sharedPref.getBoolean("player_show_playback_speed_control", false)) {
                    sharedPref.edit().putBoolean("player_show_playback_speed_control", false).apply();
                    playbackSpeedPanel.setVisibility(View.GONE);
                } else {
                    sharedPref.edit().putBoolean("player_show_playback_speed_control", true).apply();
                    playbackSpeedPanel.setVisibility(View.VISIBLE);
                }
                onCreateOptionsMenu();
                break;

        }

        owner.onFragmentMenuSelected(this.getClass().getSimpleName(), item);

        return true;
    }

    /**
     * unregisterReceiver throws when the receiver is not registered. The catch lets onPause run
     * twice, through finish and the host, without crashing.
     */
    public void onPause() {
        try {
            owner.unregisterReceiver(serviceListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TotalApp.receiverStop(receiver);
    }

    /**
     * Playback resumes on its own only when the surface exists, the media has not finished or
     * failed, and the app state is not completed. Both receivers are registered on every call.
     */
    public void onResume() {
        if ((mediaSurface != null) && (!videoFinished) && (owner.getApp().getCurrentState() != MediaPlayerService.STATE_COMPLETED)) {
            if (owner.getApp().isPaused()) {
                owner.getApp().play();
            }

            setButtonStatePlay();
        }

        if (recController != null) {
            recController.onResume();
        }

        owner.registerReceiver(serviceListener, new IntentFilter(MainService.GATE));

        IntentFilter filter = new IntentFilter();
        filter.addAction("player_start_media");
        filter.addAction("favorite_init");
        TotalApp.receiver(receiver, filter);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        if (mediaSurface == null) {
            return;
        }

        switch (key) {
            case "player_deinterlance":
                owner.getApp().setDeinterlace(sharedPreferences.getBoolean("player_deinterlance", false));
                break;

            case "player_adaptive":
                owner.getApp().setAdaptiveStreaming(sharedPreferences.getBoolean("player_adaptive", true));
                break;

            case "player_quality":
                owner.getApp().setVideoQuality(Integer.parseInt(sharedPreferences.getString("player_quality", "0")));
                break;

            case "player_buffer_size":
                owner.getApp().setBufferSize(Long.parseLong(sharedPreferences.getString("player_buffer_size", "1048576")));
                break;
        }
    }

    /**
     * Marks the media finished, so a later play() retries. The dialog's positive job retries,
     * except that with MediaPlayerService and "player-full" on, both jobs pass the error to the
     * service instead.
     */
    protected void onVideoError() {
        setButtonStatePause();
        initDecoderButton();
        videoFinished = true;
        alertDialog = Util.createRetryDialog(owner, "Oops!", getResources().getString(R.string.error_streaming), new Job() {
            public void doInBackground(Object args) {

                if (owner.getApp().getRenderer() instanceof MediaPlayerService && sharedPref.getBoolean("player-full", false)) {
                    MediaPlayerService mediaPlayerService = MediaPlayerService.instance(owner);
                    assert mediaPlayerService != null;
                    mediaPlayerService.onPlayerError("", null);
                } else {
                    retry();
                }
            }
        }, new Job() {

            public void doInBackground(Object args) {

                if (owner.getApp().getRenderer() instanceof MediaPlayerService && sharedPref.getBoolean("player-full", false)) {
                    MediaPlayerService mediaPlayerService = MediaPlayerService.instance(owner);
                    assert mediaPlayerService != null;
                    mediaPlayerService.onPlayerError("", null);
                }
            }
        });
        // With "player-full" on there is no dialog: a retry runs after 1 s. Otherwise the dialog
        // shows only while the host still has a player view.
        if (sharedPref.getBoolean("player-full", false)) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    retry();
                }
            }, 1000);
        } else {
            if (owner.getPlayerView() != null) {
                alertDialog.show();
            }
        }
    }

    /**
     * Stops the seek timer and marks the media finished, which keeps onResume from auto-playing it
     * and makes play() retry.
     */
    protected void onVideoFinished() {
        showSystemUI();
        setButtonStatePause();

        if (seekTimer != null) {
            seekTimer.cancel();
        }

        videoFinished = true;
    }

    protected void onVideoStart() {

        initDecoderButton();
        // The favorite lookup is posted so it runs after the current event, and only when the
        // media has a URL.
        if (getDatasource() != null && getDatasource().getUrl() != null) {
            post(new Runnable() {
                public void run() {
                    initFavorite();
                }
            });
        }

        // The loading image stays for 1.5 s after start before it is hidden.
        postDelayed(new Runnable() {
            public void run() {
                mediaSurface.hideLoadingImage();
            }
        }, 1500);

        setButtonStatePlay();

        // The status is cleared after 4 s on a Timer thread, not the UI thread.
        new Timer().schedule(new TimerTask() {
            public void run() {
                owner.getApp().setStatus("", false);
            }
        }, 4000);

        toolbar.getMenu().findItem(R.id.action_decoder).setTitle(owner.getApp().getActiveDecoder() == 2 ? "HW" : "SW");

        // A video stream hides the overlays on start so the picture is clear.
        if (owner.getApp().isVideoStream()) {
            hideSystemUI();
        }

        // The seek bar starts once the duration is known (PlayerView$7).
        post(new PlayerView$7(this));

        Datasource data = owner.getApp().getCurrentMedia();
        if(data != null){
            // A position saved when this URL last stopped is offered as "resume from".
            Playback.findOne(data.getUrl(), new PlayerView$9(this));
        }
    }

    /**
     * For media the app has already loaded: no load, no delay. Because neither _datasource nor
     * _sources is set, retry restarts the app's current media.
     */
    public void openMedia(Bundle extras) {
        this.extras = extras;
        initMedia();
    }

    /**
     * index must be valid for sources, because sources.get(index) throws otherwise. The app loads
     * the list first. initMedia waits 1 s so the load can begin before the view reads app state.
     */
    public void openMedia(final List<Datasource> sources, final int index, final Bundle extras) {

        this.extras = extras;
        this._sources = sources;
        this._index = index;

        owner.getApp().setXid(xid);

        owner.getApp().loadMedia(sources, index, -1);

        String url = (sources.get(index) != null && sources.get(index).getUrl() != null) ? sources.get(index).getUrl() : null;
        // Counts opens under "counter:openmedia", shared with the single-source overload.
        int counter = sharedPref.getInt("counter:openmedia", 0);
        counter++;

        sharedPref.edit().putInt("counter:openmedia", counter).apply();
        setButtonStatePlay();

        owner.delay(new Job() {
            public void doInBackground(Object args) {
                initMedia();

            }
        }, 1000);
    }

    /**
     * source must not be null, because its URL is read after loading. Like the list overload,
     * initMedia runs 1 s later.
     */
    public void openMedia(final Datasource source, final Bundle extras) {

        this.extras = extras;
        this._datasource = source;

        owner.getApp().setXid(xid);

        owner.getApp().loadMedia(source, -1);

        String url = (source.getUrl() != null) ? source.getUrl() : null;
        int counter = sharedPref.getInt("counter:openmedia", 0);
        counter++;

        sharedPref.edit().putInt("counter:openmedia", counter).apply();
        setButtonStatePlay();

        owner.delay(new Job() {
            public void doInBackground(Object args) {

                initMedia();

            }
        }, 1000);
    }

    /**
     * The icon always switches to play, even when the app was not playing.
     */
    protected void pause() {
        if (owner.getApp().isPlaying()) {
            owner.getApp().pause();
        }
        setButtonStatePause();
    }

    /**
     * Needs current media. An empty source shows an error. A paused player resumes. Finished or
     * failed media is retried. In any other state nothing happens.
     */
    protected void play() {
        String src = getDatasource().getSource();

        if (TextUtils.isEmpty(src)) {
            Util.createErrorDialog(owner, R.string.error_source_empty).show();

        } else {
            if (owner.getApp().isPaused()) {
                owner.getApp().play();

                setButtonStatePlay();
            } else if (videoFinished) {
                retry();
            }
        }
    }

    /**
     * The view's tag picks the direction. The current speed is parsed from the shown text and
     * moved by 0.1 while below 2 (up) or above 0.5 (down), so stepping from 1.0 stops at 2.0 and
     * 0.5. The decimal comma some locales produce is replaced so the next parse succeeds.
     * Unparseable text is logged and ignored.
     */
    public void playbackSpeedClick(View view) {
        String tag = view.getTag().toString();

        if (tag.equals("up")) {
            try {
                float speed = Float.parseFloat(playbackSpeedText.getText().toString());

                if (speed < 2) {
                    speed += 0.1d;

                    owner.getApp().setPlaybackSpeed(speed);
                    DecimalFormat decimalFormat = new DecimalFormat("0.0");
                    String set = decimalFormat.format(speed).replace(",", ".");
                    playbackSpeedText.setText(set);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (tag.equals("down")) {
            try {
                float speed = Float.parseFloat(playbackSpeedText.getText().toString());

                if (speed > 0.5) {
                    speed -= 0.1d;

                    owner.getApp().setPlaybackSpeed(speed);
                    DecimalFormat decimalFormat = new DecimalFormat("0.0");
                    String set = decimalFormat.format(speed).replace(",", ".");
                    playbackSpeedText.setText(set);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts as a toggle. With no recording it starts one after the interstitial handler finishes;
     * otherwise it stops the running recording and clears it.
     */
    public void recordMedia() {
        if (recController == null) {

            owner.getApp().trackUserAction("record", getDatasource().getUrl());
            owner.showFullscreenAd(new InterstitialAdHandler() {

                @Override
                public void finished() {
                    recController = new RecordingController(owner, PlayerView.this);
                    recController.setDatasource(getDatasource());
                    recController.start();
                }
            });

        } else {
            recController.stop();
            recController = null;
        }
    }

    /**
     * Starts recording the given URL at once, without an interstitial. When it finishes and
     * record_play_video_after_added is on (default false here), the toggle runs. It stops the
     * controller if still set, or starts a new recording if it was cleared.
     */
    public void recordMedia(String url) {
        recController = new RecordingController(owner, this);
        recController.setDatasource(getDatasource());
        recController.start(url);

        recController.setOnFinishedHandler(new FinishHandler() {
            @Override
            public void handle() {
                if (sharedPref.getBoolean("record_play_video_after_added", false)) {
                    recordMedia();
                }
            }
        });
    }

    /**
     * Reopens media the way it was first opened. The single-source path reloads the app's current
     * media. The list path reloads a copy of the app's list at its current index.
     */
    public void retry() {
        if (_datasource != null) {
            openMedia(owner.getApp().getCurrentMedia(), extras);
        } else if (_sources != null) {
            openMedia(new ArrayList<>(owner.getApp().getMediaList()), owner.getApp().getCurrentMediaIndex(), extras);
        } else {
            // Opened with openMedia(extras) on media the app had loaded: that media starts again.
            owner.getApp().startCurrentMedia();
        }
    }

    /**
     * Sets both play buttons to the play icon, clears playButtonActive and tells listeners through
     * "player_state_pause".
     */
    public void setButtonStatePause() {
        mediaSurface.hideLoadingImage();
        playButton.setImageResource(R.drawable.play);
        playButtonMin.setImageResource(R.drawable.play);
        playButtonActive = false;
        TotalApp.broadcastEvent("player_state_pause");
        owner.mayUpdateMediaController();
    }

    protected void setButtonStatePlay() {

        playButton.setImageResource(R.drawable.pause);
        playButtonMin.setImageResource(R.drawable.pause);
        playButtonActive = true;
        TotalApp.broadcastEvent("player_state_play");
        owner.mayUpdateMediaController();

    }

    /**
     * A media_title in the extras always wins. Otherwise an empty or null argument falls back to
     * the current media's URL. Listeners are told through "player_new_title".
     */
    protected void setMediaTitle(String url) {
        Datasource data = getDatasource();
        String current = url;

        if (extras != null && extras.containsKey("media_title")) {
            current = extras.getString("media_title");
        } else if (current == null || current.length() == 0) {
            if (data != null) {
                current = data.getUrl();
            }
        }

        title = current;
        toolbar.setTitle(current);
        TotalApp.broadcastEvent("player_new_title");
    }

    /**
     * Shows the status and restarts a 4 s fade timer, so only the latest status decides when it
     * hides.
     */
    public void setStatus(final String status) {

        if (statusText.getVisibility() == INVISIBLE) {
            statusText.setVisibility(VISIBLE);
        }

        statusText.setText(status);


        removeCallbacks(statusHider);
        postDelayed(statusHider, 4000);


        // These two exact error texts, compared ignoring case, hand playback to an external app.
        // If it is missing, a confirmation opens its store listing, with a web page as fallback.
        // If it is present, the current URL goes to it and the player closes.
        if (status != null && (status.equalsIgnoreCase("Error: No ADs option must be activated to use this product") || status.equalsIgnoreCase("Error: You need to activate Standard or Premium plan to continue"))) {
            if (!Util.isAppInstalled(owner, "org.acestream.media")) {
                Util.createConfirmationDialog(owner, "Update Acestream Engine", "Now you need Acestream Media app and active acestream account for playing acestream link. Click OK for install Acestream Media from playstore and register an account in the app.", new Job() {
                    @Override
                    public void doInBackground(Object o) {
                        final String appName = "org.acestream.media";
                        try {
                            owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
                        } catch (ActivityNotFoundException anfe) {
                            owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
                        }
                    }
                }).show();
            } else {
                Intent tent = new Intent("android.intent.action.VIEW", Uri.parse(owner.getApp().getCurrentMedia().getUrl()));
                tent.setComponent(new ComponentName("org.acestream.media", "org.acestream.engine.ContentStartActivity"));
                owner.startActivity(tent);
                owner.closePlayerView();
            }
        }
    }

    /**
     * Each call restarts the 1.5 s hide timer, so quick updates such as volume steps stay visible
     * until the last one.
     */
    public void showInfo(String text) {
        infoText.setText(text);
        infoText.setVisibility(VISIBLE);

        removeCallbacks(infoTextHider);
        postDelayed(infoTextHider, 1500);
    }

    Runnable infoTextHider = new Runnable() {
        public void run() {
            infoText.setVisibility(GONE);
        }
    };

    /**
     * Shows the text after duration milliseconds. Any later showInfo call still replaces it.
     */
    public void showInfo(final String text, final int duration) {

        postDelayed(new Runnable() {
            public void run() {
                showInfo(text);
            }
        }, duration);
    }

    /**
     * Does nothing while minimized. The seek panel shows only after seeking is enabled, and the
     * speed panel only while playing with its preference on. Decoder 1 also reattaches the
     * subtitle surface.
     */
    protected void showSystemUI() {
        if (maximized) {
            if (seekbarEnable) {
                seekBarPanel.setVisibility(View.VISIBLE);
            }

            subtitleText.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            mediaControlPanel.setVisibility(View.VISIBLE);
            if (owner.getApp().getActiveDecoder() == 1) {
                MediaPlayerService.instance(owner).setSubtitleSurface(mediaSurface.getTextureView());
            }

            if (owner.getApp().isPlaying()) {
                if (sharedPref.getBoolean("player_show_playback_speed_control", false)) {
                    playbackSpeedPanel.setVisibility(View.VISIBLE);
                }
            }

            toolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When the media is already a favorite, deletion asks for confirmation, then refreshes the
     * title and icon. Otherwise the favorite editor opens for the current source and the player
     * shrinks.
     */
    public void toggleFavorite() {
        if (favoriteObj != null) {
            // delete
            String title = favoriteObj.getTitle();
            String message = getResources().getString(R.string.delete_confirm);

            Util.createConfirmationDialog(owner, title, message, new Job() {
                public void doInBackground(Object arg0) {

                    // Checked again because the favorite may change between showing the dialog and
                    // confirming it.
                    if (favoriteObj != null) {
                        Favorite.getInstance(owner.getApplicationContext()).delete(favoriteObj);
                        favoriteObj = null;
                        initFavorite();
                    }
                }
            }).show();

        } else {

            owner.showFavoriteEditPanel(getDatasource().getSource());
            minimize();

        }
    }

    /**
     * Chooses by playButtonActive, the icon state, rather than by asking the app whether it is
     * playing.
     */
    public void togglePlayPause() {
        if (playButtonActive) {
            pause();
        } else {
            play();
        }
    }

}
