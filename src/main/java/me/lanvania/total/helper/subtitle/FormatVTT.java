package me.lanvania.total.helper.subtitle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

/**
 * WebVTT (.vtt): a "WEBVTT" header, then cues of an optional identifier, a timing line
 * "00:01.000 --> 00:02.500" (hours optional) with optional cue settings after it, and text lines.
 * NOTE, STYLE and REGION blocks are passed over.
 */
public class FormatVTT implements TimedTextFileFormat {
    /** Voice, class, language and ruby tags and inner timestamps; b, i and u stay as HTML. */
    static final Pattern SPANS = Pattern.compile("</?(v|c|lang|ruby|rt)([ .\\t][^>]*)?>|<\\d[^>]*>");

    @Override
    public Object toFile(TimedTextObject timedTextObject) {
        // The player only reads subtitles; nothing in the program writes them.
        throw new UnsupportedOperationException("writing WebVTT is not supported");
    }

    @Override
    public TimedTextObject parseFile(String fileName, InputStream fis, String charset) throws IOException, FatalParsingException {
        BufferedReader in = new BufferedReader(new InputStreamReader(fis, charset));
        String header = in.readLine();
        if (header == null || !header.replace("\uFEFF", "").startsWith("WEBVTT"))
            throw new FatalParsingException("no WEBVTT header");
        TimedTextObject tto = FormatSRT.readCues(in, 1);
        for (Caption caption : tto.captions.values())
            caption.content = SPANS.matcher(caption.content).replaceAll("");
        return tto;
    }
}
