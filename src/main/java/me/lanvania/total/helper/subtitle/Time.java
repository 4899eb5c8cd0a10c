package me.lanvania.total.helper.subtitle;

/**
 * A point on a subtitle's timeline.
 */
public class Time {
    public int mseconds;

    Time(int mseconds) {
        this.mseconds = mseconds;
    }

    /**
     * Milliseconds of hours (null for none), minutes, seconds and the digits of a decimal fraction
     * of a second (null for none): "5" and "500" are both 500 ms.
     */
    static int ms(String hours, String minutes, String seconds, String fraction) {
        int h = hours == null ? 0 : Integer.parseInt(hours);
        return ((h * 60 + Integer.parseInt(minutes)) * 60 + Integer.parseInt(seconds)) * 1000
                + Integer.parseInt(((fraction == null ? "" : fraction) + "000").substring(0, 3));
    }
}
