// Stand-in for the rtmpdump JNI wrapper, whose native part runs the rtmpgw HTTP gateway inside the app: run() starts
// Debian's rtmpgw executable (package rtmpdump) with the given argv (argv[0] names the program), logs its output and
// returns when it ends; stop() ends it.
package com.schriek.rtmpdump;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class Rtmpdump {
    private static final String TAG = "rtmpgw";
    private Process process;
    private boolean stopped;

    public void run(String[] argv) throws IOException, InterruptedException {
        String[] command = argv.clone();
        File installed = new File("/usr/sbin", command[0]);
        if (installed.canExecute())
            command[0] = installed.getPath();
        Process started;
        synchronized (this) {
            if (stopped)
                return;
            process = started = new ProcessBuilder(command).redirectErrorStream(true).start();
        }
        BufferedReader output = new BufferedReader(new InputStreamReader(started.getInputStream()));
        for (String line; (line = output.readLine()) != null; )
            Log.v(TAG, line);
        started.waitFor();
    }

    public synchronized void stop() {
        stopped = true;
        if (process != null)
            process.destroy();
    }
}
