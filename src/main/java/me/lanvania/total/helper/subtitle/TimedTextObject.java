package me.lanvania.total.helper.subtitle;

import java.util.TreeMap;

/**
 * The captions of one subtitle file.
 */
public class TimedTextObject {
    /**
     * The captions in order of start time: the key holds the start in its upper 32 bits and the
     * order of adding below, so captions that start together all stay, in file order.
     */
    public TreeMap<Long, Caption> captions = new TreeMap<>();

    /**
     * Adds a caption unless its text is blank. The text's lines ('\n') are trimmed, blank ones
     * dropped, and joined by the HTML line break that the player's subtitle view shows.
     */
    void add(int start, int end, String text) {
        StringBuilder content = new StringBuilder();
        for (String line : text.split("\n")) {
            if (!line.trim().isEmpty())
                content.append(content.length() == 0 ? "" : "<br />").append(line.trim());
        }
        if (content.length() > 0)
            captions.put(((long) start << 32) + captions.size(), new Caption(start, end, content.toString()));
    }
}
