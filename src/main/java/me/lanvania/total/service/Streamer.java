/*
 * Serves a remote source as HLS. FFmpeg writes play.m3u8 and its segments into the temp folder,
 * and the notification opens that folder through MediaServer. create builds an instance from
 * intent extras, and exec starts FFmpeg with the listener field. That listener forwards errors,
 * info and readiness to the stream hooks; on stop it deletes the folder, sets _stop, unregisters
 * from the service and reports finish. For sources that are not .vob, a pruning thread shares
 * _stop with the listener and runs until the flag is set.
 */
package me.lanvania.total.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.libs.FFmpeg;
import me.lanvania.total.pro.R;

public class Streamer extends Dumper {
    private static final String TAG = "Total/Streamer";


    public Streamer(WorkerService service, int id, Datasource url, String filename, String xid, String dir, String title, long ss) {
        super(service, id, url, filename, xid, dir, title, ss);
    }

    /**
     * Reads the url, logpath, title, filename, xid and ss extras, with ss defaulting to 0 when
     * absent. logpath becomes the dir argument, and the raw url is wrapped in a Datasource.
     */
    public static Streamer create(WorkerService service, Intent intent, int id) {
        String downloadUrl = intent.getStringExtra("url");
        String dir = intent.getStringExtra("logpath");
        String title = intent.getStringExtra("title");
        String filename = intent.getStringExtra("filename");
        String xid = intent.getStringExtra("xid");
        Long ss = intent.getLongExtra("ss", 0);
        Datasource url = new Datasource(downloadUrl);
        return new Streamer(service, id, url, filename, xid, dir, title, ss);
    }

    /**
     * Uses id as the request code with FLAG_UPDATE_CURRENT, so repeated calls update a single
     * PendingIntent for this stream instead of adding new ones.
     */
    @Override
    public PendingIntent activityIntent() {
        Uri uri = Uri.parse(MediaServer.getDownloadUrl(service, this.getTempFolder()));
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
        intent.setDataAndType(uri, "video/mp4");
        stackBuilder = TaskStackBuilder.create(service);
        stackBuilder.addNextIntent(intent);
        return stackBuilder.getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    FFmpeg.IListener listener = new FFmpeg.IListener() {
        @Override
        public void onError(Exception e) {
            onStreamError(e);
        }

        @Override
        public void onInfo(String info) {
            onStreamInfo(info);
        }

        @Override
        public void onReady() {
            onStreamReady();
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
            // Only files directly inside the folder are deleted, so folder.delete succeeds only if
            // nothing else is left in it.
            File folder = new File(getTempFolder());
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
            folder.delete();
            // Setting _stop ends the segment-pruning loop at its next 10-second wake.
            _stop = true;
            log("Remove dumper from cache");
            service.remove(xid);
            service.cancelNotify(xid);
            destroy();
            log("Report finish");
            onStreamFinish();
        }
    };

    @Override
    public void exec() {
        ffmpeg = new FFmpeg(service);
        Uri uri = Uri.parse(downloadUrl);
        // The xid query parameter is read from the unparsed field value. When it is present,
        // MainService is started with action 800 and that xid.
        if (uri.getQueryParameter("xid") != null) {
            Intent intentPlay = new Intent(service, MainService.class);
            intentPlay.putExtra("action", 800);
            intentPlay.putExtra("xid", uri.getQueryParameter("xid"));
            service.startService(intentPlay);

        }
        // This local variable shadows the field with the parsed form, and only the parsed form is
        // passed to FFmpeg.
        String downloadUrl = parseDatasource(this.downloadUrl);
        // ffmpeg writes the playlist and segments into the temp folder but does not create it.
        new File(getTempFolder()).mkdirs();
        HashMap<String, String> options = url.getOptions();
        // The match on the Datasource URL ignores case. .vob sources use the VOD variant with
        // libx264 and get no pruning thread, so all their segments stay until onStop.
        if (url.getUrl().toLowerCase().contains(".vob")) {
            ffmpeg.setLibx264Codec(true);
            ffmpeg.getHLSVOD(downloadUrl, options, this.getTempFolder() + "/play.m3u8");
            ffmpeg.start(listener);
        } else {
            if (downloadUrl.contains("/sop/sop://")) {
                ffmpeg.setLibx264Codec(true);
            }
            ffmpeg.getHLS(downloadUrl, options, this.getTempFolder() + "/play.m3u8");
            ffmpeg.start(listener);
            // Keep only the newest segments in the temp folder
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!_stop) {
                        try {
                            File dir = new File(getTempFolder());
                            File[] files = dir.listFiles();
                            if (files != null) {
                                // Arrays.asList is backed by files, so sorting the list reorders
                                // the array oldest-first, and the loop below walks files in that
                                // order.
                                List<File> list = Arrays.asList(files);
                                if (list.size() > 10) {
                                    Collections.sort(list, new Comparator<File>() {
                                        @Override
                                        public int compare(File lhs, File rhs) {
                                            return lhs.lastModified() > rhs.lastModified() ? 1 : (lhs.lastModified() < rhs.lastModified() ? -1 : 0);
                                        }
                                    });
                                    // counter starts at minus the excess, so the loop examines
                                    // exactly that many of the oldest entries, and only .ts names
                                    // among them are deleted. For example, 14 files give -4: the
                                    // four oldest are examined and at most four segments are
                                    // removed, fewer if the playlist is among them.
                                    int counter = 10 - files.length;
                                    for (File file : files) {
                                        if ((counter) == 0) {
                                            break;
                                        } else if (file.getName().endsWith(".ts")) {
                                            file.delete();
                                        }
                                        counter++;
                                    }
                                }
                            }
                        } catch (Exception e) {

                        } finally {
                            // Sleeping in finally keeps the 10-second pace even when a pass
                            // throws.
                            try {
                                Thread.sleep(10 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            }).start();
        }
    }


    protected void log(String message) {
        Log.v(TAG, message);
    }

    /**
     * Broadcasts the value 2 under xid and marks the state finished. The listener's onStop calls
     * this after its cleanup.
     */
    @Override
    protected void onStreamFinish()  {
        service.broadcast(xid, 2);
        currentState = STATE_FINISH;
    }

    /**
     * activityIntent and stopIntent are each built twice here, but the shared request code and
     * FLAG_UPDATE_CURRENT make each pair resolve to the same PendingIntent.
     */
    @Override
    public void showNotification() {
        notifBuilder = new NotificationCompat.Builder(service);
        notifBuilder.setContentText("Proxy stream...");
        notifBuilder.setContentTitle(title);
        notifBuilder.setSmallIcon(R.drawable.download_small);
        notifBuilder.setTicker("Proxy stream: " + title);
        notifBuilder.addAction(R.drawable.play, "Open", activityIntent());
        notifBuilder.addAction(R.drawable.stop, "Stop", stopIntent());
        notifBuilder.setDeleteIntent(stopIntent());
        notifBuilder.setContentIntent(activityIntent());
        Notification notification = notifBuilder.build();
        service.notify(xid, notification);
    }

    @Override
    public PendingIntent stopIntent() {
        Intent intentStop = new Intent(service, MainService.class);
        intentStop.putExtra("xid", xid);
        intentStop.putExtra("action", 4);
        intentStop.putExtra("cache_dir", this.getTempFolder());
        return PendingIntent.getService(service, id, intentStop, PendingIntent.FLAG_UPDATE_CURRENT);
    }


}
