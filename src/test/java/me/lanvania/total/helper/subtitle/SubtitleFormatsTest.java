/*
 * Parses small in-memory subtitle files, one test per format, and checks the captions each parser
 * yields. It checks start and end in milliseconds, the text as markup for the player, and a
 * FatalParsingException for a malformed file. assertCaptions walks the parsed captions against
 * expected triples and uses shownAt to check what shows inside each caption and in the gap after
 * it. cc, odd, gsi and tti build the SCC words and EBU STL blocks those tests feed in.
 */
package me.lanvania.total.helper.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import org.junit.Test;

public class SubtitleFormatsTest {

    /** What MediaPlayerService's subtitleProcessor shows at a position: the first caption covering it, else none. */
    static String shownAt(TimedTextObject subtitle, int processTime) {
        // Walks captions in the map's iteration order with both bounds inclusive, so where
        // captions overlap the first one met wins.
        for (Caption text : subtitle.captions.values()) {
            if (processTime >= text.start.mseconds && processTime <= text.end.mseconds)
                return text.content;
        }
        return null;
    }

    /**
     * Parses the file and checks its captions in order, each given as start, end and content:
     * the text shows from start to end, and nothing shows between two captions.
     */
    static void assertCaptions(TimedTextFileFormat format, String name, byte[] file, String charset, Object... expected) throws Exception {
        TimedTextObject subtitle = format.parseFile(name, new ByteArrayInputStream(file), charset);
        // expected holds triples of start, end and content, so six values mean two captions.
        assertEquals(expected.length / 3, subtitle.captions.size());
        int i = 0;
        for (Caption caption : subtitle.captions.values()) {
            assertEquals(expected[i], caption.start.mseconds);
            assertEquals(expected[i + 1], caption.end.mseconds);
            assertEquals(expected[i + 2], caption.content);
            // The caption's midpoint must show it, e.g. (1000 + 2500) / 2 = 1750 for the first SRT
            // cue.
            assertEquals(expected[i + 2], shownAt(subtitle, (caption.start.mseconds + caption.end.mseconds) / 2));
            if (i + 3 < expected.length)
                assertNull(shownAt(subtitle, (caption.end.mseconds + (Integer) expected[i + 3]) / 2));
            i += 3;
        }
    }

    static void assertBroken(TimedTextFileFormat format, String name, byte[] file) throws Exception {
        try {
            format.parseFile(name, new ByteArrayInputStream(file), "UTF-8");
            // fail throws an AssertionError, which this catch does not take, so a file that parses
            // fails the test; any other exception also escapes.
            fail("parsed a broken " + name);
        } catch (FatalParsingException expected) {
        }
    }

    @Test
    public void srtCuesInStartOrderAndTheGivenCharset() throws Exception {
        // The cues are numbered out of order and use CRLF endings, and the file is in
        // Windows-1252, where the accented letter is one byte. The parser must sort by start and
        // decode with the charset given.
        String srt = "2\r\n00:00:03,000 --> 00:00:04,000\r\nCaf\u00e9\r\n\r\n1\r\n00:00:01,000 --> 00:00:02,500\r\n<i>Hello</i>\r\nworld\r\n";
        assertCaptions(new FormatSRT(), "a.srt", srt.getBytes("Windows-1252"), "Windows-1252",
                1000, 2500, "<i>Hello</i><br />world", 3000, 4000, "Caf\u00e9");
        // These times lack their ",mmm" milliseconds.
        assertBroken(new FormatSRT(), "a.srt", "1\n00:00:01 --> 00:00:02\nHi\n".getBytes("UTF-8"));
    }

    @Test
    public void vttSkipsNotesIdentifiersSettingsAndVoices() throws Exception {
        // The header has text after WEBVTT and a NOTE block spans two lines. The first cue has an
        // identifier, minutes-only times and cue settings, and its voice and class tags must
        // vanish from the text.
        String vtt = "WEBVTT - demo\n\nNOTE a note\nover lines\n\nintro\n00:01.000 --> 00:02.500 align:start position:10%\n"
                + "<v Bob>Hello</v>\nworld\n\n00:00:03.000 --> 00:00:04.000\n<c.yellow>Second</c>\n";
        assertCaptions(new FormatVTT(), "a.vtt", vtt.getBytes("UTF-8"), "UTF-8",
                1000, 2500, "Hello<br />world", 3000, 4000, "Second");
        // No WEBVTT header.
        assertBroken(new FormatVTT(), "a.vtt", "00:01.000 --> 00:02.500\nHi\n".getBytes("UTF-8"));
    }

    @Test
    public void assEventsInTheirFormatOrderWithOverrideTags() throws Exception {
        // The Format line puts End before Start, so fields are read by their named position, and
        // the Comment event must be dropped. Override blocks vanish except \i1 and \i0, which
        // become italic tags, and \N becomes a break. The comma inside Text stays because Text is
        // the last field.
        String ass = "[Script Info]\nScriptType: v4.00+\n\n[V4+ Styles]\nFormat: Name, Fontname\nStyle: Default,Arial\n\n[Events]\n"
                + "Format: Style, End, Start, Text\nComment: Default,0:00:09.00,0:00:00.00,not shown\n"
                + "Dialogue: Default,0:00:02.50,0:00:01.00,{\\pos(10,20)\\i1}Hello{\\i0}\\Nworld, again\n"
                + "Dialogue: Default,0:00:04.00,0:00:03.00,Second\n";
        assertCaptions(new FormatASS(), "a.ass", ass.getBytes("UTF-8"), "UTF-8",
                1000, 2500, "<i>Hello</i><br />world, again", 3000, 4000, "Second");
        // This file has no [Script Info] section and no Format line in its events.
        assertBroken(new FormatASS(), "a.ass", "[Events]\nDialogue: 0,0:00:01.00,0:00:02.00,Default,,0,0,0,,Hi\n".getBytes("UTF-8"));
    }

    /** CEA-608 byte pairs of ASCII text with odd parity, as SCC words. */
    static String cc(String text) {
        // Two characters go in each word, and an odd length pads the last byte with 0x80. E.g. for
        // "Hi", 'H' is 0x48 with two set bits and becomes c8, and 'i' is 0x69 with four and
        // becomes e9, giving " c8e9".
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < text.length(); i += 2)
            words.append(String.format(" %02x%02x", odd(text.charAt(i)), i + 1 < text.length() ? odd(text.charAt(i + 1)) : 0x80));
        return words.toString();
    }

    static int odd(int c) {
        // Sets bit 7 when the count of set bits is even, so every byte ends with an odd count.
        return Integer.bitCount(c) % 2 == 0 ? c | 0x80 : c;
    }

    @Test
    public void sccPopOnCaptionsAtTheirFrames() throws Exception {
        // Each pair takes a frame at 29.97 fps; end-of-caption shows the caption loaded on rows 14
        // and 15; the second caption has drop-frame time codes, a special and a basic character.
        String scc = "Scenarist_SCC V1.0\n\n00:00:01:00\t94ae 94ae 9420 9420 94d0 94d0" + cc("Hello") + " 9470 9470" + cc("world")
                + " 942f 942f\n\n00:00:03:00\t942c 942c\n\n00:01:00;02\t9420 9420 9470 9470 9137 9137" + cc(" M*s")
                + " 942f 942f\n\n00:01:02;00\t942c 942c\n";
        assertCaptions(new FormatSCC(), "a.scc", scc.getBytes("UTF-8"), "UTF-8",
                1468, 3003, "Hello<br />world", 60326, 61995, "\u266a M\u00e1s");
        // No Scenarist_SCC header line.
        assertBroken(new FormatSCC(), "a.scc", "00:00:01:00\t9420 9420\n".getBytes("UTF-8"));
    }

    static byte[] gsi(String diskFormat) {
        // Fills the 1024-byte GSI block with spaces and writes its first 14 bytes: code page 850,
        // the eight-byte disk format code, display standard 1 and character table 00.
        byte[] gsi = new byte[1024];
        Arrays.fill(gsi, (byte) ' ');
        System.arraycopy(("850" + diskFormat + "100").getBytes(), 0, gsi, 0, 14);
        return gsi;
    }

    /** A TTI block: extension block number, time code in and out, comment flag, text. */
    static byte[] tti(int extension, int[] in, int[] out, int comment, int... text) {
        // Text bytes from 16 on default to 0x8f. Each time code is four bytes: hours, minutes,
        // seconds and frames.
        byte[] tti = new byte[128];
        Arrays.fill(tti, 16, 128, (byte) 0x8f);
        tti[3] = (byte) extension;
        tti[15] = (byte) comment;
        for (int i = 0; i < 4; i++) {
            tti[5 + i] = (byte) in[i];
            tti[9 + i] = (byte) out[i];
        }
        for (int i = 0; i < text.length; i++)
            tti[16 + i] = (byte) text[i];
        return tti;
    }

    @Test
    public void stlBlocksWithLineBreaksStylesAndExtensions() throws Exception {
        // 25 fps, character table 00 (ISO 6937, where 0xC2 puts an acute accent on the next letter)
        ByteArrayOutputStream stl = new ByteArrayOutputStream();
        stl.write(gsi("STL25.01"));
        // At 25 fps the out time 00:00:02:12 is 2000 + 12 × 40 = 2480 ms. Controls below 0x20 must
        // vanish, 0x80 and 0x81 must open and close italics, and the two 0x8a breaks must give one
        // <br />.
        stl.write(tti(0xff, new int[]{0, 0, 1, 0}, new int[]{0, 0, 2, 12}, 0,
                0x0d, 0x0b, 0x80, 'H', 'i', 0x81, 0x0a, 0x8a, 0x8a, 0x0d, 'y', 'o', 'u'));
        // Comment flag 1: this block must not appear among the captions.
        stl.write(tti(0xff, new int[]{0, 0, 2, 20}, new int[]{0, 0, 3, 20}, 1, 'n', 'o'));
        // Extension number 0x00 continues the text in the next block with the same times, up to
        // the 0xff block; joined, the text is "Café".
        stl.write(tti(0x00, new int[]{0, 0, 4, 0}, new int[]{0, 0, 5, 0}, 0, 'C', 'a', 'f'));
        stl.write(tti(0xff, new int[]{0, 0, 4, 0}, new int[]{0, 0, 5, 0}, 0, 0xc2, 'e'));
        assertCaptions(new FormatSTL(), "a.stl", stl.toByteArray(), "Windows-1252",
                1000, 2480, "<i>Hi</i><br />you", 4000, 5000, "Caf\u00e9");
        // An unknown rate in the disk format code, and no blocks at all.
        assertBroken(new FormatSTL(), "a.stl", gsi("STL99.01"));
    }

    @Test
    public void ttmlClockAndOffsetTimesInsideTheirDiv() throws Exception {
        // Times inside the div are offset by its begin of 1s. The first end, 00:00:01:12 at 25
        // fps, is 1480 ms, plus 1000 gives 2480. "50f" is 2 s, plus 1 gives 3000, and dur 1.5s
        // ends it at 4500. The newline and indent around the span must collapse.
        String ttml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tt xmlns=\"http://www.w3.org/ns/ttml\" "
                + "xmlns:ttp=\"http://www.w3.org/ns/ttml#parameter\" ttp:frameRate=\"25\"><body><div begin=\"1s\">\n"
                + "<p begin=\"00:00:00.000\" end=\"00:00:01:12\">Hello<br/>\n  <span>world</span></p>\n"
                + "<p begin=\"50f\" dur=\"1.5s\">Second</p></div></body></tt>";
        assertCaptions(new FormatTTML(), "a.ttml", ttml.getBytes("UTF-8"), "Windows-1252",
                1000, 2480, "Hello<br />world", 3000, 4500, "Second");
        // The p is never closed, so the XML is not well formed.
        assertBroken(new FormatTTML(), "a.ttml", "<tt><body><p begin=\"1s\">open</body></tt>".getBytes("UTF-8"));
    }
}
