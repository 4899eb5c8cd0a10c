package me.lanvania.total.helper.subtitle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SubRip (.srt): numbered cues of a timing line "00:00:01,000 --> 00:00:02,500" and text lines,
 * each cue ended by a blank line. The text is HTML already (i, b, u, font).
 */
public class FormatSRT implements TimedTextFileFormat {
    /**
     * A timing line: hours are optional and the milliseconds follow ',' or '.'; what comes after
     * the end time (WebVTT's cue settings) is passed over.
     */
    static final Pattern TIMING = Pattern.compile("(?:(\\d{1,3}):)?(\\d{1,2}):(\\d{1,2})[,.](\\d{3})\\s*-->\\s*"
            + "(?:(\\d{1,3}):)?(\\d{1,2}):(\\d{1,2})[,.](\\d{3})(\\s.*)?");

    @Override
    public Object toFile(TimedTextObject timedTextObject) {
        // The player only reads subtitles; nothing in the program writes them.
        throw new UnsupportedOperationException("writing SRT is not supported");
    }

    @Override
    public TimedTextObject parseFile(String fileName, InputStream fis, String charset) throws IOException, FatalParsingException {
        return readCues(new BufferedReader(new InputStreamReader(fis, charset)), 0);
    }

    /**
     * Reads cues: a timing line, then text lines up to a blank line. Lines outside a cue (numbers,
     * identifiers, notes) are passed over. A file without a cue cannot be read.
     */
    static TimedTextObject readCues(BufferedReader in, int lineNumber) throws IOException, FatalParsingException {
        TimedTextObject tto = new TimedTextObject();
        StringBuilder text = null;
        int start = 0, end = 0;
        while (true) {
            String line = in.readLine();
            lineNumber++;
            String trimmed = line == null ? "" : line.replace("\uFEFF", "").trim();
            boolean timing = trimmed.contains("-->");
            if ((timing || trimmed.isEmpty()) && text != null) {
                tto.add(start, end, text.toString());
                text = null;
            }
            if (timing) {
                Matcher m = TIMING.matcher(trimmed);
                if (!m.matches())
                    throw new FatalParsingException("line " + lineNumber + ": bad timing \"" + trimmed + "\"");
                start = Time.ms(m.group(1), m.group(2), m.group(3), m.group(4));
                end = Time.ms(m.group(5), m.group(6), m.group(7), m.group(8));
                text = new StringBuilder();
            } else if (text != null) {
                text.append(trimmed).append('\n');
            }
            if (line == null)
                break;
        }
        if (tto.captions.isEmpty())
            throw new FatalParsingException("no captions");
        return tto;
    }
}
