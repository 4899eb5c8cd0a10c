package me.lanvania.total.helper.subtitle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Advanced SubStation Alpha (.ass): the Dialogue lines of the [Events] section, their fields in
 * the order that the section's Format line gives, Text last. Times are h:mm:ss.cc.
 */
public class FormatASS implements TimedTextFileFormat {
    static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{1,2}):(\\d{1,2})[.:](\\d{1,3})");
    static final Pattern OVERRIDE = Pattern.compile("\\{([^}]*)\\}");
    /** Italic, bold and underline tags (i, b, u) with 1 or a weight such as b700 turn the style on; 0 turns it off. */
    static final Pattern STYLE = Pattern.compile("\\\\([ibu])(\\d+)");

    @Override
    public Object toFile(TimedTextObject timedTextObject) {
        // The player only reads subtitles; nothing in the program writes them.
        throw new UnsupportedOperationException("writing ASS is not supported");
    }

    @Override
    public TimedTextObject parseFile(String fileName, InputStream fis, String charset) throws IOException, FatalParsingException {
        BufferedReader in = new BufferedReader(new InputStreamReader(fis, charset));
        TimedTextObject tto = new TimedTextObject();
        boolean events = false;
        List<String> format = null;
        int lineNumber = 0;
        for (String line; (line = in.readLine()) != null; ) {
            lineNumber++;
            line = line.replace("\uFEFF", "").trim();
            if (line.startsWith("[")) {
                events = line.equalsIgnoreCase("[Events]");
            } else if (events && line.startsWith("Format:")) {
                format = new ArrayList<>();
                for (String field : line.substring(7).split(","))
                    format.add(field.trim().toLowerCase(Locale.ROOT));
                if (!format.contains("start") || !format.contains("end") || !format.contains("text"))
                    throw new FatalParsingException("line " + lineNumber + ": Format lacks Start, End or Text");
            } else if (events && line.startsWith("Dialogue:")) {
                if (format == null)
                    throw new FatalParsingException("line " + lineNumber + ": Dialogue before the Format line");
                String[] fields = line.substring(9).split(",", format.size());
                Matcher start = TIME.matcher(fields.length < format.size() ? "" : fields[format.indexOf("start")].trim());
                Matcher end = TIME.matcher(fields.length < format.size() ? "" : fields[format.indexOf("end")].trim());
                if (!start.matches() || !end.matches())
                    throw new FatalParsingException("line " + lineNumber + ": bad Dialogue line");
                tto.add(Time.ms(start.group(1), start.group(2), start.group(3), start.group(4)),
                        Time.ms(end.group(1), end.group(2), end.group(3), end.group(4)),
                        text(fields[format.indexOf("text")]));
            }
        }
        if (tto.captions.isEmpty())
            throw new FatalParsingException("no Dialogue lines");
        return tto;
    }

    /**
     * The text as it shows: override blocks keep italic, bold and underline as HTML and drop the
     * rest; \N breaks the line, \n (a break only in wrap style 2) and \h show as spaces.
     */
    static String text(String raw) {
        StringBuffer out = new StringBuffer();
        Matcher block = OVERRIDE.matcher(raw);
        while (block.find()) {
            StringBuilder tags = new StringBuilder();
            Matcher style = STYLE.matcher(block.group(1));
            while (style.find())
                tags.append(style.group(2).equals("0") ? "</" : "<").append(style.group(1)).append('>');
            block.appendReplacement(out, Matcher.quoteReplacement(tags.toString()));
        }
        block.appendTail(out);
        return out.toString().replace("\\N", "\n").replace("\\n", " ").replace("\\h", "\u00a0");
    }
}
