/*
 * Builds ffmpeg command lines for several jobs (concatenating TS segments, saving to MP4, cutting
 * HLS, streaming MPEG-TS to stdout, recording a short sample) and runs the bundled ffmpeg binary
 * as a child process. Each builder method only fills the shared command array; start or startChunk
 * must be called afterwards to launch it on a background thread, and a second thread reads stderr
 * through pipeOutput. Listener callbacks report start, ready, every stderr line, errors and stop,
 * and the stderr parsing also records the input's duration and bitrate for later use by
 * getSampleResult. The codec flags and start time must be set before a builder runs, because each
 * builder reads them while composing the arguments.
 */
package me.lanvania.total.libs;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class FFmpeg {
    private static final String TAG = "Total/FFmpeg";
    /**
     * Reader over the running process's stderr; it is written by the launch thread, read by the
     * pipeOutput thread and closed by stop() or the launch thread's finally block.
     */
    BufferedReader stdErr;
    private final Context context;
    private int errorLoop = -1;
    /**
     * Only one child process is tracked per instance; each launch overwrites this field.
     */
    volatile Process process;
    /**
     * Filled by exactly one builder method and consumed by start or startChunk; index 0 is the
     * path to the ffmpeg binary.
     */
    String[] command = new String[0];
    /**
     * Captured once from the first usable "Duration:" stderr line, in the "hh:mm:ss.xx" form that
     * getSampleResult parses.
     */
    private String duration = null;
    private int bitrate = 0;
    /**
     * Sample length in seconds; getSample passes 300 / 60 = 5 to "-t", and getSampleResult first
     * copies 300 and then replaces it with the measured duration.
     */
    private int testFileDuration = 300;
    private String testInput;
    private String testFilePath;
    private boolean audioAAC;
    private boolean libx264Codec;
    /**
     * Set by setOnError and never cleared, so after any failure (including one from concatHLS)
     * every later start or startChunk call on this instance reports an error instead of launching.
     */
    private boolean isError;
    private Long startTime = 0l;
    private IListener listener;
    /**
     * Volatile because it is set by the launch thread, polled by the pipeOutput thread and cleared
     * by stop() from the caller's thread.
     */
    volatile boolean processActive;
    public FFmpeg(Context context)
    {

        this.context = context;
    }

    final void log(String msg) {

       Log.v(TAG, msg);
    }

    /**
     * Runs on its own thread, forwarding each stderr line to the listener and the log until the
     * flag drops or the stream ends; a readLine failure after stop() closes the reader, or a parse
     * error, is caught, printed and ends the loop.
     */
    final void pipeOutput() {
        try {
            BufferedReader reader = stdErr;
            String line = null;
            while(processActive) {
                line = reader.readLine();
                // A null line means ffmpeg closed stderr, normally because it exited.
                if(line == null) {
                    return;
                }
                setOnInfo(line);
                log(line);
                // Both values start unset, so only the first Duration line that parses is used;
                // later lines, such as those of a second input, are ignored.
                if(duration == null && bitrate == 0) {
                    line = line.trim();
                    //Duration: 00:02:03.99, start: 0.000000, bitrate: 661 kb/s
                    if(line.startsWith("Duration: ") && !line.endsWith("N/A")) {
                        //Duration: 00:00:38.57, start: 0.100000, bitrate: 9876 kb/s
                        String b = line.replace("Duration: ", "");
                        // Lines ending in "N/A" (for example "bitrate: N/A" on live streams) were
                        // skipped above, since the unit checks below need a numeric bitrate and a
                        // unit.
                        String[] c = b.split(",");
                        duration = c[0];
                        c = c[c.length - 1].trim().split(" ");
                        // From "Duration: 00:00:38.57, start: 0.100000, bitrate: 9876 kb/s" the
                        // comma split leaves " bitrate: 9876 kb/s" last; splitting that on
                        // spaces gives ["bitrate:", "9876", "kb/s"], so bitrate becomes 9876 and
                        // then 9876000 below.
                        bitrate = Integer.parseInt(c[1]);
                        // Units other than kb/s or mb/s leave the number unscaled.
                        if(c[2].equals("kb/s")) {
                            bitrate *= 1000;
                        }
                        if(c[2].equals("mb/s")) {
                            bitrate *= 1000000;
                        }
                        log("Duration: " + duration);
                        log("Bitrate: " + bitrate);

                    }
                }
                // Sleeps 50 ms after each line, so output is read at no more than about 20 lines
                // per second while stderr buffers the rest.
                Thread.sleep(50);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the instance as failed, which blocks later launches, then notifies the listener if one
     * is set.
     */
    final void setOnError(Exception e)
    {
        isError = true;
        log("error:" + e.getMessage());
        if(listener != null)
            listener.onError(e);
    }
    private void  setOnInfo(String o) {
        log("info:" + o );
        if(listener != null)
            listener.onInfo(o);

    }

    final void setOnReady() {
        log("ready");
        if(listener != null)
            listener.onReady();
    }
    private void setOnStart() {
        log("start");
        if(listener != null)
            listener.onStart();
    }
    final void setOnStop() {
        log("stop");
        if(listener != null)
            listener.onStop();
    }

    /**
     * Writes an ffconcat list of every ".ts" file in the directory to list.ffcat inside it, then
     * builds a command that joins them into output; seconds is in milliseconds and any value of 0
     * or more becomes a "-t" limit in whole seconds.
     */
    public void concatHLS(final String input, String path, final String output, long seconds) {
        File folder = new File(path);
        if (!folder.exists()) {
            setOnError(new Exception("Directory does not exist"));
            return;
        }

        if (folder.isDirectory()) {
            File[] files = folder.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {

                    return pathname.getAbsolutePath().endsWith(".ts");
                }
            });
            // Comparing length before text gives numeric order for same-prefix names, e.g.
            // "seg9.ts" sorts before "seg10.ts", whereas plain string order would put "seg10.ts"
            // first.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    String x = a.getName(), y = b.getName();
                    if (x.length() != y.length())
                        return x.length() - y.length();
                    return x.compareTo(y);
                }
            });

            // The list is rewritten on each call, replacing any earlier list.ffcat in the same
            // directory.
            File f = new File(path+"/list.ffcat");
            StringBuilder sb = new StringBuilder();
            sb.append("ffconcat version 1.0\n");
            // Segments go into the list sorted by name length, then name, and the concat
            // demuxer plays them in list order.
            for(File fff : files) {

                sb.append("file "+ fff.getAbsolutePath() + "\n");
                setOnInfo("file "+ fff.getAbsolutePath());
            }

            FileOutputStream fileOutPutStream = null;

            try {
                // Nothing is launched here; on a write error the method returns before command is
                // set, leaving the previous command in place.
                fileOutPutStream = new FileOutputStream(f);
                fileOutPutStream.write(sb.toString().getBytes());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                setOnError(e);
                return;
            } catch (IOException e) {
                e.printStackTrace();
                setOnError(e);
                return;
            } finally {
                if(fileOutPutStream != null)
                try {
                    fileOutPutStream.close();
                } catch (IOException e) {
                            e.printStackTrace();
                        }
            }

            Context c = new ContextWrapper(context);
            ApplicationInfo applicationInfo = c.getApplicationInfo();
            // The ffmpeg binary is shipped as a native library file and executed directly from the
            // app's lib directory.
            String nativeLibraryDir = applicationInfo.dataDir + "/lib";


            List<String> commands = new ArrayList<>();




            commands.add(nativeLibraryDir + "/libffmpeg.0.so");
            commands.add("-f");
            commands.add("concat");
            commands.add("-safe");
            // "-safe 0" lets the concat demuxer accept the absolute paths written into the list.
            commands.add("0");
            commands.add("-i");
            commands.add(f.getAbsolutePath());
            if (input.startsWith("file://") || input.startsWith("content://")) {
                commands.add("-c:v");
                commands.add("libx264");
                commands.add("-c:a");
                commands.add("copy");
                commands.add("-tune");
                commands.add("zerolatency");
                commands.add("-profile:v");
                commands.add("baseline");
                commands.add("-level");
                commands.add("3.0");
                commands.add("-preset");
                commands.add("veryfast");
            } else {

                commands.add("-c");
                commands.add("copy");
            }
            // Example: seconds = 90500 gives "-t 90"; only a negative value such as -1 omits the
            // limit.
            if(seconds > -1) {
                commands.add("-t");
                commands.add(""+seconds/1000);
            }
            commands.add("-loglevel");
            commands.add("debug");


            commands.add(output);

            command = new String[commands.size()];

            this.command = commands.toArray(command);
        }else {
            setOnError(new Exception("Source is not directory"));
        }

    }


    /**
     * Builds a command that writes input to an MP4 file; extra params become input options, and
     * the codec flags and start time set earlier choose between stream copy and re-encoding.
     */
    public void download(String input, Map<String, String> params, String output)
    {

        Context c = new ContextWrapper(context);
        ApplicationInfo applicationInfo = c.getApplicationInfo();
        String nativeLibraryDir = applicationInfo.dataDir + "/lib";


        List<String> commands = new ArrayList<>();

        if (input.startsWith("file://") || input.startsWith("content://")) {
        } else {

        }

        commands.add(nativeLibraryDir + "/libffmpeg.0.so");

        // Each entry becomes "-key value" placed before "-i", so these apply to the input, in the
        // map's iteration order; e.g. {"headers": "X"} adds "-headers X".
        if(params != null) {
            for(String key: params.keySet()) {

                commands.add("-"+key);
                commands.add(params.get(key));
            }
        }
        // "-re" makes ffmpeg read file inputs at their native rate rather than as fast as
        // possible.
        if (input.startsWith("file://") || input.startsWith("/") || input.contains("/ace/")) {
            commands.add("-re");
        }
        commands.add("-i");
        commands.add(input);
        // "-strict -2" permits experimental encoders.
        commands.add("-strict");
        commands.add("-2");

        commands.add("-f");
        commands.add("mp4");
        // With neither flag set, every stream is copied; otherwise each flag picks its stream's
        // encoder, e.g. audioAAC true and libx264 false gives "-c:v copy -c:a aac".
        if (audioAAC || libx264Codec) {

            commands.add("-c:v");
            commands.add(libx264Codec ? "libx264" : "copy");
            commands.add("-c:a");
            commands.add(audioAAC ? "aac" : "copy");

        }else {

            commands.add("-c");
            commands.add("copy");
        }

        // Placed after "-i", so "-ss" here acts as an output option and ffmpeg reads and discards
        // everything up to the start point; startTime is in milliseconds, e.g. 65000 gives "-ss
        // 65".
        if(startTime > 0) {
            commands.add("-ss");
            commands.add(startTime /1000+"");
        }

        // HLS playlists and inputs whose paths contain /ace/ or /sop/ get dump_extra, which
        // repeats codec extradata in the stream; other inputs are converted to Annex B H.264 with
        // the global-header flag cleared.
        if(input.toLowerCase().endsWith(".m3u8") || input.contains("/ace/") || input.contains("/sop/")) {
            commands.add("-bsf:v");
            commands.add("dump_extra");
        }else {
            commands.add("-bsf:v");
            commands.add("h264_mp4toannexb");
            commands.add("-flags");
            commands.add("-global_header");

        }

        commands.add("-preset");
        commands.add("veryfast");
        // faststart moves the MP4 index to the front of the file after writing finishes, so
        // playback can begin before the whole file is read.
        commands.add("-movflags");
        commands.add("faststart");
        commands.add(output);

        command = new String[commands.size()];

        this.command = commands.toArray(command);
    }
    public void downloadHLS(String input, Map<String, String> params, String output) {
        Context c = new ContextWrapper(context);
        ApplicationInfo applicationInfo = c.getApplicationInfo();
        String nativeLibraryDir = applicationInfo.dataDir + "/lib";

         List<String> commands = new ArrayList<>();
        // local sources get shorter segments
        boolean localSource = input.startsWith("file://") || input.startsWith("content://");

        commands.add(nativeLibraryDir + "/libffmpeg.0.so");
        if(params != null) {
            for(String key: params.keySet()) {
                commands.add("-"+key);
                commands.add(params.get(key));
            }
        }

        if (input.startsWith("/") || input.contains("/ace/")) {
            commands.add("-re");
        }

        // Unlike download, "-ss" comes before "-i" here, so ffmpeg seeks the input instead of
        // decoding up to the start point.
        if(startTime > 0) {
            commands.add("-ss");
            commands.add(startTime/1000+"");
        }

        commands.add("-i");
        commands.add(input);

        commands.add("-strict");
        commands.add("-2");

        commands.add("-f");
        commands.add("hls");
        if (audioAAC || libx264Codec) {
            commands.add("-c:v");
            commands.add(libx264Codec ? "libx264" : "copy");
            commands.add("-c:a");
            commands.add(audioAAC ? "aac" : "copy");

        }else {

            commands.add("-c");
            commands.add("copy");
        }
        if(input.toLowerCase().endsWith(".m3u8") || input.contains("/ace/") || input.contains("/sop/")) {
            commands.add("-bsf:v");
            commands.add("dump_extra");
        }else {
            commands.add("-bsf:v");
            commands.add("h264_mp4toannexb");
            commands.add("-flags");
            commands.add("-global_header");

        }

        // These low-latency baseline settings apply only when video is re-encoded with libx264.
        if(libx264Codec) {
            commands.add("-tune");
            commands.add("zerolatency");
            commands.add("-profile:v");
            commands.add("baseline");
            commands.add("-level");
            commands.add("3.0");
        }

        commands.add("-preset");
        commands.add("veryfast");

        commands.add("-hls_time");
        commands.add((localSource ? "1" : "4"));
        commands.add(output);

        command = new String[commands.size()];

        this.command = commands.toArray(command);

    }

    /**
     * Builds a command that streams input as MPEG-TS to the process's stdout; the caller reads the
     * bytes through getProcess().getInputStream() after launching, usually with startChunk.
     */
    public void getChunk(String input, Map<String, String> params, long duration, String output)
    {

        Context c = new ContextWrapper(context);
        ApplicationInfo applicationInfo = c.getApplicationInfo();
        String nativeLibraryDir = applicationInfo.dataDir + "/lib";

        List<String> commands = new ArrayList<>();

        commands.add(nativeLibraryDir + "/libffmpeg.0.so");
         testInput = input;

        if(params != null) {
            for(String key: params.keySet()) {
                commands.add("-"+key);
                commands.add(params.get(key));
            }
        }

        commands.add("-i");
        commands.add(input);

        commands.add("-strict");
        commands.add("-2");

        if (audioAAC || libx264Codec) {
            commands.add("-c:v");
            commands.add(libx264Codec ? "libx264" : "copy");
            commands.add("-c:a");
            commands.add(audioAAC ? "aac" : "copy");

        }else {

            commands.add("-c");
            commands.add("copy");
        }

        if(input.toLowerCase().endsWith(".m3u8") || input.contains("/ace/") ||input.contains("/sop/")) {
            commands.add("-bsf:v");
            commands.add("dump_extra");
        }

        commands.add("-f");
        commands.add("mpegts");

        // "pipe:1" is ffmpeg's name for stdout, so output is never written to a file.
        commands.add("pipe:1");
        command = new String[commands.size()];

        this.command = commands.toArray(command);
    }
    /**
     * Builds an HLS command with 5-second target segments, applying the same input options, "-re"
     * rule, codec selection and bitstream filters as downloadHLS.
     */
    public void getHLS(final String input, Map<String, String> params, String output)
    {

        Context c = new ContextWrapper(context);
        ApplicationInfo applicationInfo = c.getApplicationInfo();
        String nativeLibraryDir = applicationInfo.dataDir + "/lib";


        List<String> commands = new ArrayList<>();

        commands.add(nativeLibraryDir + "/libffmpeg.0.so");


        if(params != null) {
            for(String key: params.keySet()) {
                commands.add("-"+key);
                commands.add(params.get(key));
            }
        }

        if (input.startsWith("file://") || input.startsWith("/") || input.contains("/ace/")) {
            commands.add("-re");
        }

       commands.add("-i");
        commands.add(input);

        commands.add("-strict");
        commands.add("-2");
        commands.add("-f");
        commands.add("hls");

        if(!audioAAC && !libx264Codec) {
            commands.add("-c");
            commands.add("copy");
        } else {
            commands.add("-c:v");
            commands.add(libx264Codec ? "libx264" : "copy");
            commands.add("-c:a");
            commands.add( audioAAC ? "aac" : "copy");

        }
        if(input.toLowerCase().endsWith(".m3u8") || input.contains("/ace/") ||input.contains("/sop/")) {
            commands.add("-bsf:v");
            commands.add("dump_extra");
        }else {
            commands.add("-bsf:v");
            commands.add("h264_mp4toannexb");
            commands.add("-flags");
            commands.add("-global_header");
        }

        commands.add("-preset");
        commands.add("veryfast");
        commands.add("-hls_time");
        commands.add("5");
        commands.add(output);

        command = new String[commands.size()];

        this.command = commands.toArray(command);
    }

    /**
     * Builds an HLS command like getHLS but with 2-second target segments and the output format
     * flag placed after the codec options.
     */
    public void getHLSVOD(String input, Map<String, String> params, String output)
    {

        Context c = new ContextWrapper(context);
        ApplicationInfo applicationInfo = c.getApplicationInfo();
        String nativeLibraryDir = applicationInfo.dataDir + "/lib";


        List<String> commands = new ArrayList<>();

        commands.add(nativeLibraryDir + "/libffmpeg.0.so");


        if(params != null) {
            for(String key: params.keySet()) {
                commands.add("-"+key);
                commands.add(params.get(key));
            }
        }

        if (input.startsWith("file://") || input.startsWith("/") || input.contains("/ace/")) {
            commands.add("-re");
        }

        commands.add("-i");
        commands.add(input);
        commands.add("-strict");
        commands.add("-2");

        if(!audioAAC && !libx264Codec) {
            commands.add("-c");
            commands.add("copy");
        } else {
            commands.add("-c:v");
            commands.add(libx264Codec ? "libx264" : "copy");
            commands.add("-c:a");
            commands.add( audioAAC ? "aac" : "copy");

        }
        commands.add("-f");
        commands.add("hls");

        if(input.toLowerCase().endsWith(".m3u8") || input.contains("/ace/") ||input.contains("/sop/")) {
            commands.add("-bsf:v");
            commands.add("dump_extra");
        }else {
            commands.add("-bsf:v");
            commands.add("h264_mp4toannexb");
            commands.add("-flags");
            commands.add("-global_header");
        }
        commands.add("-preset");
        commands.add("veryfast");
        commands.add("-hls_time");
        commands.add("2");
        commands.add(output);

        command = new String[commands.size()];

        this.command = commands.toArray(command);
    }
    /**
     * Gives callers the child process, e.g. to read its stdout after getChunk; it is null until
     * the launch thread has started the process.
     */
    public Process getProcess() {
        return process;
    }

    /**
     * Builds a command that records a short sample of input to a randomly named .ts file in the
     * cache directory, remembering the path and input so getSampleResult can measure the result
     * after the process ends.
     */
    public void getSample(  String input, Map<String, String> params)
    {

        Context c = new ContextWrapper(context);
        ApplicationInfo applicationInfo = c.getApplicationInfo();
        String nativeLibraryDir = applicationInfo.dataDir + "/lib";


        List<String> commands = new ArrayList<>();

        commands.add(nativeLibraryDir + "/libffmpeg.0.so");
        String testOutput = c.getCacheDir().getAbsolutePath() + "/" + UUID.randomUUID().toString() + ".ts";
        this.testInput = input;
        testFilePath = testOutput;

        if(params != null) {
            for(String key: params.keySet()) {

                commands.add("-"+key);
                commands.add(params.get(key));
            }
        }
        if (input.startsWith("file://") || input.startsWith("/") || input.contains("/ace/")) {
            commands.add("-re");
        }
        commands.add("-i");
        commands.add(input);
        commands.add("-strict");
        commands.add("-2");

        if(!audioAAC && !libx264Codec) {
            commands.add("-c");
            commands.add("copy");
        } else {
            commands.add("-c:v");
            commands.add(libx264Codec ? "libx264" : "copy");
            commands.add("-c:a");
            commands.add( audioAAC ? "aac" : "copy");

        }
        if(input.toLowerCase().endsWith(".m3u8") || input.contains("/ace/") ||input.contains("/sop/")) {
            commands.add("-bsf:v");
            commands.add("dump_extra");
        }

        // With testFileDuration at 300 this passes "5", limiting the sample to five seconds.
        commands.add("-t");
        commands.add(testFileDuration /60+"");
        commands.add(testOutput);

        command = new String[commands.size()];

        this.command = commands.toArray(command);
    }

    /**
     * Measures the sample written by a completed getSample run: size from the file, bitrate and
     * length from media metadata, and total duration from the stderr Duration line; it returns
     * null if no sample path was set or the file is missing, and deletes the file after reading
     * it.
     */
    public TestResult getSampleResult() {
        File f = null;
        TestResult testResult = null;
        if(testFilePath != null) {
            f = new File(testFilePath);
            if(f.exists()) {
                testResult = new TestResult();

                testResult.input = testInput;
                testResult.testSize = f.length();
                testResult.mimetype = "video/mp4";
                testResult.testDuration = testFileDuration;


                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(context, Uri.parse("file://" + testFilePath));
                testResult.bitrate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                // Metadata duration is in milliseconds, so a sample of 5020 ms gives 5 seconds,
                // replacing the preset 300.
                testResult.testDuration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
                // release() declares IOException on newer SDKs.
                try {mmr.release();} catch (IOException e) {e.printStackTrace();}

                // Parsed in UTC so the Date's epoch milliseconds equal the media length, e.g.
                // "00:02:03.99" gives a getTime() of just over 123000.
                SimpleDateFormat parser = new SimpleDateFormat("hh:mm:ss.SS");
                parser.setTimeZone(TimeZone.getTimeZone("UTC"));
                //Duration: 00:02:03.29
                if(duration != null)
                try {
                    // If no Duration line was seen, duration stays null and estimateSize cannot be
                    // used on this result.
                    testResult.duration = parser.parse(duration);
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                f.delete();
            }
        }
        return testResult;
    }

    public Long getStartTime() {
        return startTime;
    }

    public boolean isAudioAAC() {
        return audioAAC;
    }

    public boolean isLibx264Codec() {
        return libx264Codec;
    }

    public void setAudioAAC(boolean audioAAC) {
        this.audioAAC = audioAAC;
    }

    public void setLibx264Codec(boolean libx264Codec) {
        this.libx264Codec = libx264Codec;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    /**
     * Stores the listener, reports start, then launches command on a new thread; events then
     * arrive in the order ready, info lines, and stop, with error before stop when launching or
     * waiting fails.
     */
    public void start(IListener listener) {
        this.listener = listener;
        setOnStart();
        // onStart has already fired here, so a blocked launch is seen as start followed by error,
        // with no stop.
        if(isError) {
            setOnError( new Exception("Process cannot started because some errors occurs in earlier process"));
            return;
        }
        new Thread( new Runnable() {
            public void run() {

                try {
                    // ProcessBuilder takes command as it is at this moment; a builder called later
                    // does not affect the running process.
                    ProcessBuilder builder = new ProcessBuilder(command);
                    process = builder.start();

                    stdErr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                    // The flag must be true before the reader thread starts, or pipeOutput would
                    // exit its loop at once.
                    processActive = true;
                    setOnReady();
                    new Thread( new Runnable() {
                        public void run() {
                            pipeOutput();

                        }
                    }).start();
                    // Blocks this launch thread until ffmpeg exits, whether it finished, failed or
                    // quit after stop().
                    int code = process.waitFor();
                    log("process end code: " + code);

                } catch (Exception e) {

                    e.printStackTrace();
                    setOnError(e);
                }finally {
                    // Runs on every exit path: listeners get onStop, the reader loop is told to
                    // end, the process is destroyed and stderr is closed.
                    setOnStop();
                    processActive = false;
                    log("Destroy process");
                    if(process != null)
                        process.destroy();
                    try {
                        if(stdErr != null) {
                            log("Close writer");
                            stdErr.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }

        }).start();

    }

    /**
     * Same launch sequence and callbacks as start, but the process is created with Runtime.exec.
     */
    public void startChunk(IListener listener) {
        this.listener = listener;
            setOnStart();
        if(isError) {
            setOnError( new Exception("Process cannot started because some errors occurs in earlier process"));
            return;
        }
            new Thread( new Runnable() {
                public void run() {

                    try {


                        process = Runtime.getRuntime().exec(command);

                        stdErr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                        processActive = true;
                        setOnReady();
                        new Thread( new Runnable() {
                            public void run() {
                                pipeOutput();

                            }
                        }).start();
                        int code = process.waitFor();
                        log("process end code: " + code);

                    } catch (Exception e) {

                        e.printStackTrace();
                        setOnError(e);
                    }finally {
                        setOnStop();
                        processActive = false;
                        log("Destroy process");
                        if(process != null)
                            process.destroy();
                        try {
                            if(stdErr != null) {
                                log("Close writer");
                                stdErr.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }

            }).start();

    }
    /**
     * Asks ffmpeg to quit by sending "q" on its stdin, which makes it finish and close its output;
     * this does nothing unless a process is running.
     */
    public void stop() {
        log("request stop");
        if(processActive && process != null) {
            try {
                // Cleared before signalling so the pipeOutput loop stops after its current line.
                processActive = false;
                log("send signal stop");
                process.getOutputStream().write("q\n".getBytes());
                log("flush...");
                process.getOutputStream().flush();
                // Closing the reader also releases a pipeOutput thread blocked in readLine, whose
                // exception it catches; any IOException here is ignored.
                if(stdErr != null)
                    stdErr.close();

            } catch (IOException e) {
            }
        }
    }

    /**
     * Callbacks are made from background threads, not the thread that called start.
     */
    public interface IListener {
        void onReady();
        void onStart();
        void onStop();
        void onError(Exception e);
        void onInfo(String line);
    }

    /**
     * Sample measurements used to project full-length figures from the sample's bytes per second.
     */
    public static class TestResult {
        public long testSize;
        public Date duration;
        public String bitrate;
        public String mimetype;
        public int testDuration;
        public String input;

        /**
         * Scales the sample's bytes per second to the full duration, e.g. 1,000,000 bytes over 5 s
         * is 200,000 B/s, and 123 s of content gives 24,600,000 bytes; it needs a parsed duration
         * and a non-zero testDuration.
         */
        public long estimateSize() {
            return (testSize / testDuration) * (duration.getTime()/1000);
        }
        /**
         * Converts a byte offset into seconds at the sample's rate, e.g. 1,000,000 bytes at
         * 200,000 B/s gives 5; testSize must be at least testDuration, or the integer rate is 0
         * and the division throws.
         */
        public long getStartSeconds(long requestBytes) {
            long bytePerSec = testSize / testDuration;
            return (requestBytes / bytePerSec);
        }

    }

}
