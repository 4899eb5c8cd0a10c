package me.lanvania.total.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the started services that host workers (recordings, relays, P2P sessions) keyed by an
 * xid. Workers report through broadcast(), which subclasses send to their gate as a Bundle with
 * the Messenger keys, and post notifications tagged with their xid.
 */
public abstract class WorkerService extends Service {

    /**
     * Concurrent, because workers remove themselves while stopOngoing iterates the values.
     */
    protected Map<String, IWorker> workers = new ConcurrentHashMap<>();
    protected NotificationManager notificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    protected void log(String message) {
        Log.v(getClass().getSimpleName(), message);
    }

    public abstract void broadcast(Bundle message);

    public void broadcast(String xid, int what) {
        Bundle message = new Bundle();
        message.putString(Messenger.KEY_ID, xid);
        message.putInt(Messenger.KEY_WHAT, what);
        broadcast(message);
    }

    public void broadcast(String xid, int what, String data) {
        Bundle message = new Bundle();
        message.putString(Messenger.KEY_ID, xid);
        message.putInt(Messenger.KEY_WHAT, what);
        message.putString(Messenger.KEY_DATA, data);
        broadcast(message);
    }

    /**
     * A status text, sent as Messenger.VALUE_INFO.
     */
    public void broadcast(String xid, String data) {
        broadcast(xid, Messenger.VALUE_INFO, data);
    }

    public void add(String xid, IWorker worker) {
        workers.put(xid, worker);
    }

    public void remove(String xid) {
        workers.remove(xid);
    }

    public void notify(String xid, Notification notification) {
        notificationManager.notify(xid, 0, notification);
    }

    public void notify(int id, Notification notification) {
        notificationManager.notify(id, notification);
    }

    public void cancelNotify(String xid) {
        notificationManager.cancel(xid, 0);
    }

    public interface IWorker {
        void start();

        void stop();
    }
}
