/*
 * Shows a screen that turns app-wide logging on and off and follows the log file written at
 * MainService.logFilePath. startDump starts a background thread that reads the file line by line,
 * collects lines into batches and posts each batch to the EditText, pausing 500 ms whenever it
 * reaches the end. The dumpActive flag and the dumpThread reference decide together whether a
 * reader keeps running and whether its text is shown. Pausing the screen stops the reader, and
 * resuming starts a fresh one while logging is active. Stopping logging offers to send the log
 * file through a share chooser.
 */
package me.lanvania.total.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import me.lanvania.total.TotalApp;
import me.lanvania.total.pro.R;
import me.lanvania.total.service.MainService;

public class LogActivity extends AppCompatActivity {

    EditText textView;
    private TotalApp app;
    /**
     * Cleared by stopDump; the reader thread sees the change at its next loop check and exits.
     */
    volatile boolean dumpActive;
    /**
     * Marks the one reader whose output counts; a replaced thread leaves its loop and its pending
     * text is dropped.
     */
    private volatile Thread dumpThread;
    private static final String TAG = "LogActivity";

    private void log(String message) {
        Log.v(TAG, message);
    }

    /**
     * Appends on the UI thread, but only if the calling thread is still the current reader when
     * the Runnable runs, so a late batch from an old reader is thrown away.
     */
    final void newLine(final String str) {
        final Thread caller = Thread.currentThread();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (caller != dumpThread) {
                    return;
                }
                textView.append(str);
            }
        });
    }

    /**
     * Does nothing while a dump is already active; otherwise it clears the view and reads the file
     * again from its start.
     */
    final void startDump() {
        if (!dumpActive) {
            dumpActive = true;
            textView.setText("");
            File f = new File(MainService.logFilePath);
            try {
                final FileInputStream fis = new FileInputStream(f);
                final BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                final Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        StringBuilder builder = new StringBuilder();
                        try {
                            // Lines are read without pausing while any are available. For example,
                            // three waiting lines fill the batch in three passes, then readLine
                            // returns null, so the batch is posted once and the thread sleeps 500
                            // ms before checking for new lines.
                            while (dumpActive && dumpThread == Thread.currentThread()) {
                                if (dumpActive) {
                                    String line = reader.readLine();
                                    if (line != null) {
                                        builder.append(line).append("\n");
                                        continue;
                                    }
                                }
                                newLine(builder.toString());
                                builder = new StringBuilder();
                                Thread.sleep(500);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The reader and its stream are closed whichever way the loop ends.
                        try {
                            reader.close();
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Assigned before start, so the thread passes its first dumpThread check.
                dumpThread = t;
                t.start();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void startLogging() {
        // TotalApp asks MainService for action 40 and keeps the state that the menu and onResume
        // read. Reading the log file starts 2 s after the request.
        TotalApp.startLogging(app);
        textView.postDelayed(new Runnable() {
            @Override
            public void run() {
                startDump();
            }
        }, 2000);
        Toast.makeText(this, "Logging start..", Toast.LENGTH_SHORT).show();
    }

    private void stopDump() {
        // Only clears the flag; a sleeping reader stops within about 500 ms.
        dumpActive = false;
    }

    private void stopLogging() {
        TotalApp.stopLogging(app);
        stopDump();
        // An indefinite Snackbar stays on screen until the user acts on it or it is replaced.
        Snackbar snackbar = Snackbar.make(textView, "Send log to developer?", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareCompat.IntentBuilder.from(LogActivity.this)
                        .setType("message/rfc822")
                        .addEmailTo("support@mail.example")
                        .setSubject("Help Total Media Player")
                        .setChooserTitle(R.string.Contact_with)
                        .setStream(Uri.parse("file://" + MainService.logFilePath))
                        .startChooser();
            }
        });
        snackbar.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        app = (TotalApp) getApplication();
        textView = (EditText) findViewById(R.id.text);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item 300 is a single toggle whose title follows the current logging state and is rebuilt
        // when the menu is invalidated.
        menu.add(0, 300, 0, TotalApp.isLoggingActive() ? "Stop Logging" : "Start Logging").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == 300) {
            if (TotalApp.isLoggingActive()) {
                stopLogging();
            } else {
                startLogging();
            }
        } else if (id == android.R.id.home) {
            finish();
        }
        // The menu is rebuilt one second later so the toggle title shows the new logging state.
        textView.postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidateOptionsMenu();
            }
        }, 1000);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the reader whenever the screen leaves the foreground.
        stopDump();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the reader, which reloads the whole file, only while logging is on.
        if (TotalApp.isLoggingActive()) {
            startDump();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }
}
