// Part of the libVLC stand-in: the stream output chain (the LibVLC "--sout=" option) that libVLC runs while it plays a
// media, handed on to Debian's ffmpeg. Each std{access=file,mux=M,dst=PATH} output of the chain gets the input remuxed
// without transcoding into PATH, read at the stream's own rate (as libVLC paces a chain that also streams); network
// outputs (access=http) are not served. Like libVLC's demuxer, it starts writing after half a second of input, not the
// five seconds that ffmpeg probes by default. A local file is read from the player's start time, a network stream from
// where it is now. It reports the player's time (the start time plus the time written) and, when ffmpeg ends, whether
// the input ended or failed.
package org.videolan.libvlc;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StreamOutput {
    private static final Pattern FILE = Pattern.compile("std\\{access=file,mux=(\\w+)[^,]*,dst=([^,}]+)\\}");

    interface Listener {
        void onTime(long time);

        void onEnd(boolean failed);
    }

    private final Process process;
    private volatile boolean stopped;

    private StreamOutput(Process process) {
        this.process = process;
    }

    /** Starts the file outputs of the chain at startTime (ms) of the input; null when the options have none. */
    static StreamOutput start(List<String> options, Uri input, long startTime, final Listener listener) {
        List<String> command = new ArrayList<>();
        for (String option : options) {
            Matcher output = FILE.matcher(option.startsWith("--sout=") ? option : "");
            while (output.find()) {
                command.add("-c");
                command.add("copy");
                command.add("-f");
                command.add(output.group(1).equals("ts") ? "mpegts" : output.group(1));
                command.add(output.group(2));
            }
        }
        if (command.isEmpty())
            return null;
        List<String> head = new ArrayList<>(List.of("ffmpeg", "-y", "-nostdin", "-v", "error", "-progress", "pipe:1", "-re",
                "-analyzeduration", "500000"));
        boolean local = input.getScheme() == null || input.getScheme().equals("file");
        if (startTime > 0 && local) {
            head.add("-ss");
            head.add(startTime / 1000.0 + "");
        }
        head.add("-i");
        head.add(local ? input.getPath() : input.toString());
        head.addAll(command);
        final StreamOutput streamOutput;
        try {
            streamOutput = new StreamOutput(new ProcessBuilder(head).redirectError(ProcessBuilder.Redirect.DISCARD).start());
        } catch (IOException e) {
            listener.onEnd(true);
            return null;
        }
        new Thread(() -> {
            int code = -1;
            try (BufferedReader progress = new BufferedReader(new InputStreamReader(streamOutput.process.getInputStream()))) {
                for (String line; (line = progress.readLine()) != null; )
                    if (line.startsWith("out_time_us=") && !line.endsWith("N/A"))
                        listener.onTime(startTime + Long.parseLong(line.substring(12)) / 1000);
                code = streamOutput.process.waitFor();
            } catch (IOException | InterruptedException | NumberFormatException ignored) {
            }
            if (!streamOutput.stopped)
                listener.onEnd(code != 0);
        }).start();
        return streamOutput;
    }

    /** Ends the outputs; ffmpeg closes the files it writes. */
    void stop() {
        stopped = true;
        process.destroy();
    }
}
