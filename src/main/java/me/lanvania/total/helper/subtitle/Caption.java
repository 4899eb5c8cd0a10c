package me.lanvania.total.helper.subtitle;

/**
 * One caption: its text shows from start to end.
 */
public class Caption {
    public Time start;
    public Time end;
    /** The text as HTML, lines joined by {@code <br />}. */
    public String content;

    Caption(int start, int end, String content) {
        this.start = new Time(start);
        this.end = new Time(end);
        this.content = content;
    }
}
