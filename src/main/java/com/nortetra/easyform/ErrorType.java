/*
 * Error kinds that integers map back to by ordinal, each printing as a capitalized word.
 */
package com.nortetra.easyform;

public enum ErrorType {
    EMPTY,
    PATTERN,
    VALUE,
    CHARS,
    NONE;

    /**
     * For example, valueOf(2) gives VALUE, and anything outside 0 to 4 gives NONE.
     */
    public static ErrorType valueOf(int value) {
        for (ErrorType type : ErrorType.values())
            if (value == type.ordinal())
                return type;

        return ErrorType.NONE;
    }

    public String toString() {
        switch (this) {
            case EMPTY:
                return "Empty";
            case PATTERN:
                return "Pattern";
            case VALUE:
                return "Value";
            case CHARS:
                return "Chars";
            default:
                return "None";
        }
    }
}
