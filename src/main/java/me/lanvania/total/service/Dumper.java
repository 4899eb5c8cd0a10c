/*
 * Records one stream to a file for WorkerService and keeps its notifications and broadcasts up to
 * date. start() creates the output folder, posts the recording notification, calls prepare() and
 * schedules a timer. prepare() picks a path from the URL prefix: it either goes straight to exec()
 * or first starts a SopClient or AceClient, whose callbacks call exec() once a local URL exists.
 * exec() hands the source to a Recorder, whose time updates become info lines that the timer
 * parses for progress and the stop limit. produceStreams() can later run an FFmpeg HLS concat into
 * the final path, and stop() tears everything down in a fixed order. currentState, lastInfo and
 * notifBuilder are shared between these callbacks and the timer thread.
 */
package me.lanvania.total.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import me.lanvania.total.MainActivity;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.helper.Util;
import me.lanvania.total.libs.FFmpeg;
import me.lanvania.total.libs.Recorder;
import me.lanvania.total.pro.R;

public class Dumper implements WorkerService.IWorker {

    /**
     * Source modes chosen in prepare() by URL prefix; mode defaults to MODE_GENERAL and here only
     * decides which client destroy() finishes.
     */
    public final static int MODE_GENERAL = 1;
    public final static int MODE_SOP = 2;
    public final static int MODE_ACE = 3;
    public final static int MODE_HTTP = 4;

    /**
     * Event codes sent through service.broadcast together with xid.
     */
    public final static int EVENT_START = 0;
    public final static int EVENT_READY = 1;
    public final static int EVENT_FINISH = 2;
    public final static int EVENT_INFO = 3;
    public final static int EVENT_STATUS = 4;
    public final static int EVENT_ERROR = 5;
    public final static int EVENT_TEMP_DIR = 6;
    public final static int EVENT_TIME = 7;

    /**
     * Lifecycle values for currentState: start() sets INIT, exec() EXEC, prepare() PREPARED,
     * onStreamStart STARTED, onStreamReady PLAYING, produceStreams CONCAT and onStreamFinish
     * FINISH.
     */
    public final static int STATE_INIT = 1;
    public final static int STATE_PREPARED = 2;
    public final static int STATE_EXEC = 3;
    public final static int STATE_STARTED = 4;
    public final static int STATE_PLAYING = 5;
    public final static int STATE_CONCAT = 6;
    public final static int STATE_FINISH = 7;

    private final static String TAG = "Total/Dumper";

    final protected WorkerService service;
    /**
     * Stop limit set by stop(long); -1 means record until stopped, and both the timer and
     * produceStreams use it minus ss.
     */
    long stopTime = -1;
    /**
     * Last hh:mm:ss value the timer cut out of lastInfo.
     */
    String currentDuration;
    /**
     * Latest info line; onStreamInfo writes it and the timer clears it after each read, so each
     * line is reported at most once.
     */
    String lastInfo;

    /**
     * Zero until showFinishNotification first runs, then kept so later finish notifications
     * replace the same one.
     */
    private int finishNotifId;
    /**
     * Random port fixed at construction, used both by the Recorder and in the localhost URI built
     * by activityIntent().
     */
    private final int port;
    private Process buildProcess;
    private FileOutputStream logStream;
    private String logPath;
    private boolean streamStarted;
    private Recorder recorder;


    protected int id;
    private String filename;
    protected String xid;
    protected String title;
    private File file;
    protected Datasource url;
    protected final Long ss;
    protected NotificationCompat.Builder notifBuilder;
    protected TaskStackBuilder stackBuilder;
    protected FFmpeg ffmpeg;
    protected String downloadUrl;
    protected boolean processActive;
    protected boolean _stop;
    private int mode = 1;
    private Exception lastException;
    private final Timer timer;
    private String sopUrl;
    private int sopServerPort;
    private int sopClientPort;
    private SopClient sopClient;
    private AceClient aceClient;
    private String aceUrl;
    protected InputStream stdOut;
    protected int currentState;

    /**
     * FFmpeg listener that relays errors and info lines to the stream handlers and, when that
     * process stops, moves on to produceStreams().
     */
    FFmpeg.IListener listener = new FFmpeg.IListener() {
        @Override
        public void onError(Exception e) {
            Dumper.this.onStreamError(e);
        }

        @Override
        public void onInfo(String line) {
            Dumper.this.onStreamInfo(line);
        }

        @Override
        public void onReady() {

        }

        @Override
        public void onStart() {
            Dumper.this.service.broadcast(Dumper.this.xid, EVENT_INFO, "Processing record file..");
        }

        @Override
        public void onStop() {
            Dumper.this.updateNotification("Download stop");
            Dumper.this.produceStreams();
        }
    };

    /**
     * Only stores arguments and allocates the port and timer; nothing runs until start(). A null
     * title falls back to a default text.
     */
    public Dumper(WorkerService service, int id, Datasource url, String filename, String xid, String logPath, String title, Long ss) {
        log("Init dumper");
        this.service = service;
        this.id = id;
        this.url = url;
        this.logPath = logPath;
        this.filename = filename;
        this.xid = xid;
        this.title = title;
        this.ss = ss;
        this.port = Util.random(18000, 21000);

        if (this.title == null) {
            this.title = "Download Stream";
        }
        this.stackBuilder = TaskStackBuilder.create(service);

        this.timer = new Timer();
    }

    /**
     * Builds a Dumper from intent extras; ss defaults to 0 when the extra is absent, and the url
     * string is wrapped in a Datasource.
     */
    public static Dumper create(WorkerService service, Intent intent, int id) {
        String url = intent.getStringExtra("url");
        String logPath = intent.getStringExtra("logpath");
        String title = intent.getStringExtra("title");
        String filename = intent.getStringExtra("filename");
        String xid = intent.getStringExtra("xid");
        Long ss = intent.getLongExtra("ss", 0);
        Datasource datasource = new Datasource(url);

        return new Dumper(service, id, datasource, filename, xid, logPath, title, ss);
    }

    private void log(String str) {
        Log.v(TAG, str);
    }

    /**
     * Reached from onStreamInfo when the "Stream mapping:" line arrives.
     */
    private void onStreamStart() {
        this.service.broadcast(xid, EVENT_START);
        this.updateNotification("Starting...");
        currentState = STATE_STARTED;
    }

    /**
     * Opens MainActivity on the localhost port with the recording flag; using this.id as request
     * code with FLAG_UPDATE_CURRENT makes repeated calls for one dumper update the same
     * PendingIntent.
     */
    public PendingIntent activityIntent() {
        Uri uri = Uri.parse("http://localhost:" + this.port);
        Intent intent = new Intent(service, MainActivity.class);
        intent.setDataAndType(uri, "video/mp4");
        intent.putExtra("recording", true);
        intent.putExtra("xid", this.xid);
        stackBuilder = TaskStackBuilder.create(service);
        stackBuilder.addNextIntent(intent);

        int id = this.id;
        PendingIntent result = stackBuilder.getPendingIntent(
                id,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        return result;
    }

    /**
     * Only the client matching the current mode is finished; the general mode has nothing to
     * release here.
     */
    protected void destroy() {
        if (this.mode == MODE_SOP && this.sopClient != null) {
            log("Stopping sopService");
            sopClient.finish();
        } else if (this.mode == MODE_ACE && this.aceClient != null) {
            log("Stopping aceService");
            aceClient.finish();
        }
    }

    /**
     * Runs once downloadUrl is set, either directly from prepare() or from a SOP or ACE status
     * callback.
     */
    public void exec() {
        currentState = STATE_EXEC;
        Uri uri = Uri.parse(this.downloadUrl);
        // A downloadUrl carrying an xid query parameter sends action 800 to MainService here;
        // stop() sends action 801 for the same xid.
        if (uri.getQueryParameter("xid") != null) {
            Intent intent = new Intent(service, MainService.class);
            intent.putExtra("action", 800);
            intent.putExtra("xid", uri.getQueryParameter("xid"));
            this.service.startService(intent);
        }
        String source = parseDatasource(this.downloadUrl);
        recorder = new Recorder(service);
        // ss passes through a string to an int, so it must fit in an int; both onError and
        // onFinish end in stop().
        recorder.setup(source, this.filename, Integer.parseInt("" + this.ss), port, new Recorder.Listener() {
            @Override
            public void onError() {
                Dumper.this.onStreamError(new Exception());
                log("error");
                Dumper.this.stop();
            }

            @Override
            public void onEvent(int event) {

            }

            @Override
            public void onFinish() {
                Dumper.this.updateNotification("Download stop");
                log("finish");
                Dumper.this.stop();
            }

            @Override
            public void onPlay() {

            }

            @Override
            public void onProgress(float progress) {
                log("progress: " + progress);
            }

            @Override
            public void onTimeChanged(long time) {
                // The recorder starts at ss; the time recorded becomes an info line with
                // " time=hh:mm:ss", the form the timer reads.
                Dumper.this.onStreamInfo("Recording time=" + Util.convertMilisecondsToHhMmSs(time - Dumper.this.ss));
            }
        });
        this.service.broadcast(this.xid, EVENT_INFO, "Processing record file..");
        recorder.start();
    }

    /**
     * Parent folder of filename, or the public Downloads folder when filename has no parent, such
     * as a bare "show.mp4".
     */
    public String getCurrentFolder() {
        File file = new File(this.filename);
        String dir = file.getParent();
        if (dir != null) {
            return dir;
        } else {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        }
    }

    public String getCurrentPath() {
        return this.filename;
    }

    /**
     * Temp folder beside the output: "rec/show.mp4" gives "rec/show_mp4_temp", with every dot in
     * the name turned into an underscore.
     */
    public String getTempFolder() {
        File f = new File(this.filename);
        String nm = f.getName().replace(".", "_") + "_temp";
        return this.getCurrentFolder() + "/" + nm;
    }

    /**
     * Keeps the exception so onStreamFinish can show its message, then broadcasts EVENT_ERROR with
     * that message.
     */
    protected void onStreamError(Exception e) {
        this.updateNotification("Error");
        this.lastException = e;
        this.service.broadcast(this.xid, EVENT_ERROR, e.getMessage());
    }

    /**
     * Called from stop(); the notification update here can repost under xid, which is why stop()
     * cancels it again afterwards.
     */
    protected void onStreamFinish() {
        if (lastException != null) {
            this.updateNotification(lastException.getMessage());
        }
        this.service.broadcast(xid, EVENT_FINISH);
        currentState = STATE_FINISH;
    }

    /**
     * Matching is skipped during STATE_CONCAT, so concat output never triggers start or error
     * handling, yet every line is still logged and stored for the timer.
     */
    protected void onStreamInfo(String line) {
        if (currentState != STATE_CONCAT) {
            line = line.trim();
            if (line.equals("Stream mapping:")) {
                this.onStreamStart();
            } else if (line.startsWith("Unknown error occured")) {
                this.onStreamError(new Exception("Unknown error occured"));
            } else if (line.startsWith("Invalid data found when processing the input")) {
                this.onStreamError(new Exception("Invalid data found when processing the input"));
            } else if (line.startsWith("Error opening filters")) {
                this.onStreamError(new Exception("Error opening filters"));
            }
        }

        log(line);
        this.lastInfo = line;
    }

    protected void onStreamReady() {
        this.streamStarted = true;
        this.updateNotification("Connecting...");
        currentState = STATE_PLAYING;
        service.broadcast(this.xid, EVENT_READY);
    }

    /**
     * Status text goes both to the notification and, as a plain string, to the broadcast.
     */
    protected void onStreamStatus(String line) {
        this.updateNotification(line);
        service.broadcast(this.xid, line);
    }

    public String parseDatasource(String source) {
        if (source.startsWith("file://")) {
            try {
                source = URLDecoder.decode(source, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (source.startsWith("rtmp://$OPT:rtmp-raw=")) {
            source = source.replace("rtmp://$OPT:rtmp-raw=", "");
        }
        return source;
    }

    public void prepare() {
        log("Preparing...");

        try {
            // A log path that cannot be opened is only printed, leaving logStream null; stop()
            // checks for that.
            this.logStream = new FileOutputStream(this.logPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (this.url.getUrl().startsWith("sop://")) {
            log("Run on SOP mode");
            this.mode = MODE_SOP;
            this.sopUrl = this.url.getUrl();

            // Random server and client ports; the recorder then reads the SOP client's local HTTP
            // stream on the client port.
            sopServerPort = Util.random(4000, 10000);
            sopClientPort = Util.random(10000, 40000);
            downloadUrl = "http://localhost:" + sopClientPort + "/tv.MPEG";

            sopClient = new SopClient();
            sopClient.setUrl(this.sopUrl);
            sopClient.setClientPort(this.sopClientPort);
            sopClient.setServerPort(sopServerPort);
            sopClient.setContext(this.service);
            // exec() waits until the client reports the status text "start".
            sopClient.setListener(new SopClient.IListener() {
                @Override
                public void onStatus(String text) {
                    Dumper.this.onStreamStatus(text);
                    if (text.equals("start")) {
                        Dumper.this.exec();
                    }
                }
            });
            sopClient.start();
        } else if (this.url.getUrl().startsWith("acestream://")) {
            log("Run on ACE mode");
            this.mode = MODE_ACE;
            this.aceUrl = this.url.getUrl();
            this.aceClient = new AceClient(service);
            this.aceClient.setPID(aceUrl);
            this.aceClient.setReceiver(new AceClient.IReceiver() {
                @Override
                public void onStatus(AceClient.Status status) {
                    // Listed types update the status text, except that type 7 supplies the URL
                    // exec() records from and type 10 carries an error; unlisted types are
                    // ignored.
                    switch (status.getType()) {
                        case 1:
                            Dumper.this.onStreamStatus(status.getMessage());
                            break;
                        case 3:
                            Dumper.this.onStreamStatus("Prebuffering: " + status.getProgress() + "% peers: " + status.getPeers());
                            break;
                        case 4:
                            Dumper.this.onStreamStatus("peers: " + status.getPeers());
                            break;
                        case 5:
                            Dumper.this.onStreamStatus("Buffering: " + status.getProgress() + "% peers: " + status.getPeers());
                            break;
                        case 7:
                            Dumper.this.downloadUrl = status.getUrl();
                            Dumper.this.exec();
                            break;
                        case 10:
                            Exception error = status.getException();
                            Dumper.this.onStreamError(error);
                            break;
                        case 11:
                            Dumper.this.onStreamStatus(status.getMessage());
                            break;
                    }
                }
            });
            this.aceClient.bind();
        } else {
            // Any other URL is recorded directly.
            this.downloadUrl = this.url.getUrl();
            this.exec();
        }
        // Set after the branches, so in the direct case it replaces the STATE_EXEC that exec()
        // set.
        currentState = STATE_PREPARED;
    }

    /**
     * Must run after showNotification(), because progress updates use notifBuilder. The limit is relative to
     * ss: with stopTime 600 and ss 120 it is 480. -1 is passed when no stop time is set.
     */
    protected void produceStreams() {
        showProcessNotification();
        // From here on, onStreamInfo stops matching start and error lines.
        currentState = STATE_CONCAT;
        String source = this.parseDatasource(this.downloadUrl);
        this.ffmpeg = new FFmpeg(service);
        if (this.url.getUrl().toLowerCase().startsWith("sop://")) this.ffmpeg.setAudioAAC(true);
        this.ffmpeg.concatHLS(
                source,
                this.getTempFolder(),
                this.getCurrentPath(),
                this.stopTime > -1 ? this.stopTime - this.ss : -1
        );
        this.ffmpeg.start(this.concatListener);
    }

    /**
     * Listener for the concat run; isError records whether any error arrived before onStop.
     */
    FFmpeg.IListener concatListener = new FFmpeg.IListener() {
        public boolean isError;

        @Override
        public void onError(Exception e) {
            isError = true;
            Dumper.this.onStreamError(e);
        }

        @Override
        public void onInfo(String line) {
            Dumper.this.onStreamInfo(line);
        }

        @Override
        public void onReady() {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {
            // The temp segment folder is deleted only after an error-free run, so segments remain
            // after a failed concat; listFiles can return null, hence the check.
            if (!isError) {
                File temp = new File(getTempFolder());
                if (temp.exists()) {
                    File[] files = temp.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            file.delete();
                        }
                    }
                    temp.delete();
                }
            }
            // stop() runs whether or not an error occurred.
            Dumper.this.stop();
        }
    };

    /**
     * Opens the recorded file as video/mp4; a random request code keeps each content intent
     * distinct.
     */
    public void showFinishNotification() {
        Intent in = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(this.getCurrentPath())));
        in.setDataAndType(Uri.fromFile(new File(this.getCurrentPath())), "video/mp4");

        NotificationCompat.Builder nbuilder = new NotificationCompat.Builder(service);

        nbuilder.setContentText("Record finish");
        nbuilder.setContentTitle(this.title);
        nbuilder.setTicker("Record finish " + this.getCurrentPath());
        nbuilder.setAutoCancel(true);
        nbuilder.setContentIntent(PendingIntent.getActivity(service, Util.random(1, Integer.MAX_VALUE), in, 0));
        nbuilder.setSmallIcon(R.drawable.download_small);

        if (this.finishNotifId == 0) this.finishNotifId = Util.random(10000, 20000);

        Notification notif = nbuilder.build();
        this.service.notify(this.finishNotifId, notif);
    }

    /**
     * Must run before updateNotification, which reuses notifBuilder; dismissing this notification
     * fires the same service intent as the Stop action.
     */
    public void showNotification() {
        this.notifBuilder = new NotificationCompat.Builder(service);
        this.notifBuilder.setContentText("Recording..");
        this.notifBuilder.setContentTitle(this.title);
        this.notifBuilder.setSmallIcon(R.drawable.download_small);
        this.notifBuilder.setTicker("Recording " + this.title);
        this.notifBuilder.addAction(R.drawable.play, "Open", this.activityIntent());
        this.notifBuilder.addAction(R.drawable.stop, "Stop", this.stopIntent());
        this.notifBuilder.setDeleteIntent(this.stopIntent());
        this.notifBuilder.setContentIntent(this.activityIntent());

        Notification notif = this.notifBuilder.build();
        this.service.notify(this.xid, notif);
    }

    /**
     * Same layout as showNotification but replaces notifBuilder, so later updateNotification calls
     * edit this processing notification.
     */
    public void showProcessNotification() {
        this.notifBuilder = new NotificationCompat.Builder(service);
        this.notifBuilder.setContentText("Processing record files..");
        this.notifBuilder.setTicker("Processing files: " + this.getCurrentPath());
        this.notifBuilder.setContentTitle(this.title);
        this.notifBuilder.setSmallIcon(R.drawable.download_small);
        this.notifBuilder.addAction(R.drawable.play, "Open", this.activityIntent());
        this.notifBuilder.addAction(R.drawable.stop, "Stop", this.stopIntent());
        this.notifBuilder.setDeleteIntent(this.stopIntent());
        this.notifBuilder.setContentIntent(this.activityIntent());

        Notification notif = this.notifBuilder.build();
        this.service.notify(this.xid, notif);
    }

    /**
     * Order matters: the folder exists and any old result file is removed before recording, and
     * showNotification precedes prepare() because callbacks from prepare() call
     * updateNotification.
     */
    @Override
    public void start() {
        log("Start dumper");
        _stop = false;
        try {
            File dir = new File(this.getCurrentFolder());
            if (!dir.isDirectory()) dir.mkdirs();
            this.file = new File(this.getCurrentPath());

            log("Remove existing result file");
            if (file.exists()) file.delete();
            currentState = STATE_INIT;
            this.showNotification();
            this.prepare();
            // Periodically reports the recorded time parsed from the latest info line
            this.timer.schedule(new TimerTask() {
                // First run after 1000 ms, then every 900 ms, on the Timer's own thread.
                @Override
                public void run() {
                    // Example: for "Recording time=00:01:30", " time=" is at index 9, so
                    // characters 15 to 23 give "00:01:30"; a line without that marker only
                    // triggers EVENT_INFO.
                    if (lastInfo != null) {
                        service.broadcast(xid, EVENT_INFO);
                        int timeIndex = lastInfo.indexOf(" time=");
                        if (timeIndex > -1) {
                            currentDuration = lastInfo.substring(timeIndex + 6, timeIndex + 14);
                            updateNotification("Progress: " + currentDuration);
                            service.broadcast(xid, EVENT_TIME, currentDuration);
                            long now = Util.parseTime(currentDuration);

                            // The limit is relative to ss, as in produceStreams; once it is
                            // passed, stop() also cancels this timer.
                            if (stopTime > -1 && now > stopTime - Dumper.this.ss) {
                                Dumper.this.stop();
                            }
                        }

                        lastInfo = null;
                    }
                }
            }, 1000, 900);
        } catch (Exception e) {
            // Any failure during setup is reported with its message and ends the dumper through
            // stop().
            e.printStackTrace();
            this.onStreamError(new Exception(e.getMessage()));
            this.stop();
        }
    }

    /**
     * Teardown order: the notification is cancelled and the finish notification shown, the dumper
     * is removed from the service under xid, the clients, FFmpeg and Recorder are stopped, then
     * the finish broadcast goes out.
     */
    @Override
    public void stop() {
        this._stop = true;
        this.service.cancelNotify(this.xid);
        this.showFinishNotification();
        log("Remove dumper from cache");
        this.service.remove(this.xid);
        log("Stream cleaning resources");
        this.destroy();

        if (this.ffmpeg != null) {
            this.ffmpeg.stop();
        }
        if (recorder != null) {
            recorder.stop();
        }

        this.onStreamFinish();
        // onStreamFinish may have reposted the notification through updateNotification, so it is
        // cancelled again.
        this.service.cancelNotify(this.xid);
        // Timer allows cancel() from inside its own task, which is how the stop limit reaches
        // here.
        this.timer.cancel();
        if (this.logStream != null) {
            try {
                this.logStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Ends the MainService action 800 that exec() started for the same xid.
        if (this.downloadUrl != null) {
            Uri uri = Uri.parse(this.downloadUrl);
            if (uri.getQueryParameter("xid") != null) {
                Intent intent = new Intent(service, MainService.class);
                intent.putExtra("action", 801);
                intent.putExtra("xid", uri.getQueryParameter("xid"));
                this.service.startService(intent);
            }
        }
    }

    /**
     * Records on until the time recorded passes timestamp - ss; the timer then stops.
     */
    public void stop(long timestamp) {
        this.stopTime = timestamp;
    }

    /**
     * Sends action 2 with xid to MainService, using a new random request code on each call.
     */
    public PendingIntent stopIntent() {
        Intent intent = new Intent(service, MainService.class);
        intent.putExtra("xid", this.xid);
        intent.putExtra("action", 2);

        PendingIntent result = PendingIntent.getService(
                service,
                Util.random(1, Integer.MAX_VALUE),
                intent,
                0
        );
        return result;
    }

    /**
     * Requires notifBuilder from showNotification or showProcessNotification; only the text
     * changes before it is rebuilt and reposted under xid.
     */
    public void updateNotification(String info) {
        this.notifBuilder.setContentText(info);

        Notification notif = this.notifBuilder.build();
        this.service.notify(this.xid, notif);
    }

}
