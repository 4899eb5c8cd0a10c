package me.lanvania.total.helper.subtitle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scenarist SCC (.scc): after the "Scenarist_SCC V1.0" header, lines of a 29.97 fps time code
 * (hh:mm:ss:ff, or hh:mm:ss;ff in drop-frame) and CEA-608 byte pairs in hex with odd parity, one
 * pair a frame. Caption channel 1 is read: pop-on captions are loaded after resume-caption-loading
 * and shown by end-of-caption until the next one or an erase; roll-up and paint-on text shows as
 * it comes, a roll-up caption until the next carriage return. A control code sent twice in a row
 * acts once. Pairs with a parity error are passed over.
 */
public class FormatSCC implements TimedTextFileFormat {
    static final Pattern LINE = Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2})([:;.,])(\\d{2})\\s+(.*)");
    /** The first row of a preamble address code by its first byte's low three bits; the second byte's 0x20 adds one. */
    static final int[] ROWS = {11, 1, 3, 12, 14, 5, 7, 9};
    /** The special characters, second bytes 0x30 to 0x3F after 0x11. */
    static final String SPECIAL = "\u00ae\u00b0\u00bd\u00bf\u2122\u00a2\u00a3\u266a\u00e0\u00a0\u00e8\u00e2\u00ea\u00ee\u00f4\u00fb";
    /** The basic characters that are not ASCII: their codes and what they stand for. */
    static final String BASIC_CODES = "*\\^_`{|}~\u007f";
    static final String BASIC_CHARS = "\u00e1\u00e9\u00ed\u00f3\u00fa\u00e7\u00f7\u00d1\u00f1\u2588";
    static final int POP_ON = 0, ROLL_UP = 1, PAINT_ON = 2;

    TimedTextObject tto;
    /** Rows on screen and rows being loaded for pop-on, by row number. */
    TreeMap<Integer, StringBuilder> shown, loading;
    int mode, rollRows, row, shownFrom;

    @Override
    public Object toFile(TimedTextObject timedTextObject) {
        // The player only reads subtitles; nothing in the program writes them.
        throw new UnsupportedOperationException("writing SCC is not supported");
    }

    @Override
    public TimedTextObject parseFile(String fileName, InputStream fis, String charset) throws IOException, FatalParsingException {
        BufferedReader in = new BufferedReader(new InputStreamReader(fis, charset));
        String header = in.readLine();
        if (header == null || !header.replace("\uFEFF", "").startsWith("Scenarist_SCC"))
            throw new FatalParsingException("no Scenarist_SCC header");
        tto = new TimedTextObject();
        shown = new TreeMap<>();
        loading = new TreeMap<>();
        mode = POP_ON;
        row = 15;
        int lineNumber = 1, last = -1;
        boolean otherChannel = false;
        for (String line; (line = in.readLine()) != null; ) {
            lineNumber++;
            if (line.trim().isEmpty())
                continue;
            Matcher m = LINE.matcher(line.trim());
            if (!m.matches() || !m.group(6).trim().matches("[0-9a-fA-F]{4}(\\s+[0-9a-fA-F]{4})*"))
                throw new FatalParsingException("line " + lineNumber + ": bad line");
            int minutes = Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2));
            long frame = (minutes * 60L + Integer.parseInt(m.group(3))) * 30 + Integer.parseInt(m.group(5));
            // Drop-frame time codes skip two frame numbers each minute but every tenth.
            if (!m.group(4).equals(":"))
                frame -= 2 * (minutes - minutes / 10);
            String[] words = m.group(6).trim().split("\\s+");
            for (int i = 0; i < words.length; i++) {
                int word = Integer.parseInt(words[i], 16);
                int time = (int) ((frame + i) * 1001 / 30);
                int b1 = word >> 8 & 0x7f, b2 = word & 0x7f;
                if (Integer.bitCount(word >> 8) % 2 == 0 || Integer.bitCount(word & 0xff) % 2 == 0)
                    continue;
                if (b1 >= 0x10 && b1 < 0x20) {
                    if (word == last) {
                        last = -1;
                        continue;
                    }
                    last = word;
                    otherChannel = (b1 & 0x08) != 0;
                    if (!otherChannel)
                        control(b1 & 0x17, b2, time);
                } else {
                    last = -1;
                    if (!otherChannel && b1 >= 0x20) {
                        put(b1, time);
                        put(b2, time);
                    }
                }
            }
        }
        // A caption that nothing erases stays on.
        show(Integer.MAX_VALUE);
        if (tto.captions.isEmpty())
            throw new FatalParsingException("no captions");
        return tto;
    }

    void control(int b1, int b2, int time) {
        if (b2 >= 0x40) {
            // preamble address code: the row that text goes to
            row = ROWS[b1 & 7] + ((b2 & 0x20) != 0 ? 1 : 0);
        } else if (b1 == 0x11 && b2 >= 0x20) {
            // a special character, or a mid-row style code, which shows as a space
            write(b2 >= 0x30 ? SPECIAL.charAt(b2 - 0x30) : ' ', time);
        } else if (b1 == 0x14) {
            // Extended characters (0x12, 0x13) and tab offsets (0x17) are passed over.
            switch (b2) {
                case 0x20: // resume caption loading
                    mode = POP_ON;
                    break;
                case 0x29: // resume direct captioning
                    mode = PAINT_ON;
                    break;
                case 0x25: // roll-up with 2, 3 or 4 rows
                case 0x26:
                case 0x27:
                    if (mode != ROLL_UP) {
                        show(time);
                        shown.clear();
                    }
                    mode = ROLL_UP;
                    rollRows = b2 - 0x23;
                    break;
                case 0x21: // backspace
                    StringBuilder line = (mode == POP_ON ? loading : shown).get(row);
                    if (line != null && line.length() > 0)
                        line.setLength(line.length() - 1);
                    break;
                case 0x2c: // erase displayed memory
                    show(time);
                    shown.clear();
                    break;
                case 0x2e: // erase non-displayed memory
                    loading.clear();
                    break;
                case 0x2f: // end of caption: the loaded caption shows
                    show(time);
                    shown = loading;
                    loading = new TreeMap<>();
                    shownFrom = time;
                    break;
                case 0x2d: // carriage return: the roll-up rows move up one
                    if (mode != ROLL_UP)
                        break;
                    show(time);
                    TreeMap<Integer, StringBuilder> rolled = new TreeMap<>();
                    for (Map.Entry<Integer, StringBuilder> e : shown.entrySet()) {
                        if (e.getKey() > row - rollRows + 1)
                            rolled.put(e.getKey() - 1, e.getValue());
                    }
                    shown = rolled;
                    shownFrom = time;
                    break;
            }
        }
    }

    void put(int code, int time) {
        if (code >= 0x20) {
            int basic = BASIC_CODES.indexOf(code);
            write(basic < 0 ? (char) code : BASIC_CHARS.charAt(basic), time);
        }
    }

    void write(char c, int time) {
        TreeMap<Integer, StringBuilder> rows = mode == POP_ON ? loading : shown;
        if (rows == shown && shown.isEmpty())
            shownFrom = time;
        if (!rows.containsKey(row))
            rows.put(row, new StringBuilder());
        rows.get(row).append(c);
    }

    /** Ends the caption on screen, if any, at the given time. */
    void show(int until) {
        StringBuilder text = new StringBuilder();
        for (StringBuilder line : shown.values())
            text.append(line).append('\n');
        if (until > shownFrom)
            tto.add(shownFrom, until, text.toString());
    }
}
