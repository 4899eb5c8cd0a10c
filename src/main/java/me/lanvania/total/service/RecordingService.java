/*
 * Runs recording jobs and acts on files, driven by an integer "action" extra on each start intent.
 * Action 1 builds a Dumper from the intent, registers it under the "xid" extra, moves the service
 * to the foreground and starts it. Action 2 stops the registered dumper, optionally at a given
 * stop time. Actions 3 and 4 delete or open the file in "path" and cancel the notification in
 * "notif_id". The service stops itself once removal leaves the worker map empty.
 */
package me.lanvania.total.service;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

import unnamed.Dumper;

public class RecordingService extends WorkerService {

    /**
     * Putting an existing uid again replaces its map entry. Each add also calls startForeground
     * with the new dumper's notification id.
     */
    public void add(String uid, Dumper dumper) {
        workers.put(uid, dumper);
        startForeground(dumper.notificationId, dumper.getNotification().build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log("onStartCommand");

        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        // A missing "action" extra reads as 0, which matches no case, so the intent only reaches
        // the superclass.
        int action = intent.getIntExtra("action", 0);
        String uid;

        switch (action) {
            case 2:
                log("Destroy dumper");
                uid = intent.getStringExtra("xid");
                log("Action record stop: " + uid);
                stop(uid, intent.getLongExtra("stopTime", -1));
                break;

            case 1:
                // The dumper is registered and the service made foreground before start() is
                // called on it.
                Dumper dumper = Dumper.create(RecordingService.this, intent, startId);
                uid = intent.getStringExtra("xid");
                add(uid, dumper);
                dumper.start();
                log("Action record received: " + uid);
                break;

            case 3: {
                log("Delete file");
                String filePath = intent.getStringExtra("path");
                // A value of -1 means the intent carries no notification id, so nothing is
                // cancelled.
                int nid = intent.getIntExtra("notif_id", -1);
                File file = new File(filePath);
                // If the file is missing or the delete fails, no toast is shown, but the
                // notification is still cancelled.
                if (file.exists()) {
                    if (file.delete()) {
                        Toast.makeText(this, "Record file deleted", Toast.LENGTH_SHORT).show();
                    }
                }
                if (nid != -1) {
                    notificationManager.cancel(nid);
                }
                break;
            }
            case 4: {
                log("Open file");
                String filePath = intent.getStringExtra("path");
                String filePathMime = intent.getStringExtra("mime");
                int nid = intent.getIntExtra("notif_id", -1);
                Intent open = new Intent(Intent.ACTION_VIEW);
                open.setDataAndType(Uri.fromFile(new File(filePath)), filePathMime);
                open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(open);
                if (nid != -1) {
                    notificationManager.cancel(nid);
                }
                break;
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void remove(String uid) {
        super.remove(uid);
        // The service stops only after the last worker has been removed.
        if (workers.size() == 0) {
            stopSelf();
        }
    }

    public void stop(String uid, long time) {
        Dumper dumper = (Dumper) workers.get(uid);
        // An unknown uid is ignored.
        if (dumper != null) {
            log("Dumper found. Try to stop");
            // A value of -1 is the default when "stopTime" is absent, so it selects the
            // no-argument stop.
            if (time != -1) {
                dumper.stop(time);
            } else {
                dumper.stop();
            }
        }
    }

}
