package me.lanvania.total.helper.subtitle;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.Normalizer;

/**
 * EBU STL (.stl, EBU Tech 3264): a 1024-byte GSI block, whose disk format code gives the frame
 * rate (STL25.01, STL30.01) and whose character code table the text's, then 128-byte TTI blocks:
 * extension block number, time code in and out (hours, minutes, seconds, frames), comment flag
 * and 112 bytes of text. Extension blocks continue their subtitle's text; user-data and comment
 * blocks are passed over.
 */
public class FormatSTL implements TimedTextFileFormat {
    /**
     * ISO 6937 (table 00) from 0xA0. At 0xC1 to 0xCF are the accents that go with the next letter,
     * as Unicode combining marks; '?' stands where the table has nothing.
     */
    static final String ISO6937 = "\u00a0\u00a1\u00a2\u00a3$\u00a5#\u00a7\u00a4\u2018\u201c\u00ab\u2190\u2191\u2192\u2193"
            + "\u00b0\u00b1\u00b2\u00b3\u00d7\u00b5\u00b6\u00b7\u00f7\u2019\u201d\u00bb\u00bc\u00bd\u00be\u00bf"
            + "?\u0300\u0301\u0302\u0303\u0304\u0306\u0307\u0308?\u030a\u0327?\u030b\u0328\u030c"
            + "\u2015\u00b9\u00ae\u00a9\u2122\u266a\u00ac\u00a6????\u215b\u215c\u215d\u215e"
            + "\u2126\u00c6\u0110\u00aa\u0126?\u0132\u013f\u0141\u00d8\u0152\u00ba\u00de\u0166\u014a\u0149"
            + "\u0138\u00e6\u0111\u00f0\u0127\u0131\u0133\u0140\u0142\u00f8\u0153\u00df\u00fe\u0167\u014b\u00ad";
    /** Italics on and off, underline on and off (0x80 to 0x83). */
    static final String[] STYLES = {"<i>", "</i>", "<u>", "</u>"};

    @Override
    public Object toFile(TimedTextObject timedTextObject) {
        // The player only reads subtitles; nothing in the program writes them.
        throw new UnsupportedOperationException("writing EBU STL is not supported");
    }

    /** A file shorter than its GSI block or than its last TTI block ends in an EOFException. */
    @Override
    public TimedTextObject parseFile(String fileName, InputStream fis, String charset) throws IOException, FatalParsingException {
        DataInputStream in = new DataInputStream(fis);
        byte[] gsi = new byte[1024];
        in.readFully(gsi);
        String format = new String(gsi, 3, 8, "US-ASCII");
        if (!format.matches("STL(25|30)\\.01"))
            throw new FatalParsingException("not EBU STL: disk format code \"" + format + "\"");
        int fps = Integer.parseInt(format.substring(3, 5));
        // Tables 01 to 04 are ISO 8859-5 to -8; 00 is ISO 6937; the given charset stands in for others.
        String table = new String(gsi, 12, 2, "US-ASCII");
        table = table.matches("0[1-4]") ? "ISO-8859-" + (table.charAt(1) - '0' + 4) : table.equals("00") ? null : charset;
        TimedTextObject tto = new TimedTextObject();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] tti = new byte[128];
        int start = 0, end = 0;
        while (in.read(tti, 0, 1) == 1) {
            in.readFully(tti, 1, 127);
            int extension = tti[3] & 0xff;
            if (extension == 0xfe || tti[15] == 1)
                continue;
            if (text.size() == 0) {
                start = time(tti, 5, fps);
                end = time(tti, 9, fps);
            }
            text.write(tti, 16, 112);
            if (extension == 0xff) {
                tto.add(start, end, text(text.toByteArray(), table));
                text.reset();
            }
        }
        if (tto.captions.isEmpty())
            throw new FatalParsingException("no subtitles");
        return tto;
    }

    static int time(byte[] tti, int at, int fps) {
        return (((tti[at] & 0xff) * 60 + (tti[at + 1] & 0xff)) * 60 + (tti[at + 2] & 0xff)) * 1000 + (tti[at + 3] & 0xff) * 1000 / fps;
    }

    /**
     * The text field: 0x8A breaks the line, 0x80 to 0x83 turn italics and underline on and off,
     * 0x8F fills unused space, and the teletext colour and size codes below 0x20 take a space.
     */
    static String text(byte[] field, String table) throws UnsupportedEncodingException {
        StringBuilder out = new StringBuilder();
        char accent = 0;
        for (byte b : field) {
            int c = b & 0xff;
            if (c == 0x8a) {
                out.append('\n');
            } else if (c >= 0x80 && c <= 0x83) {
                out.append(STYLES[c - 0x80]);
            } else if (c < 0x20) {
                out.append(' ');
            } else if (c < 0x80 || c >= 0xa0) {
                if (table != null) {
                    out.append(new String(new byte[]{b}, table));
                } else if (c >= 0xc1 && c <= 0xcf) {
                    accent = ISO6937.charAt(c - 0xa0);
                    continue;
                } else {
                    out.append(c < 0x80 ? (char) c : ISO6937.charAt(c - 0xa0));
                }
                if (accent != 0)
                    out.append(accent);
                accent = 0;
            }
        }
        return Normalizer.normalize(out, Normalizer.Form.NFC);
    }
}
