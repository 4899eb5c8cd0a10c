package me.lanvania.total.helper.subtitle;

/**
 * A subtitle file that cannot be read in its format.
 */
public class FatalParsingException extends Exception {
    public FatalParsingException(String message) {
        super(message);
    }
}
