package com.sabres;

// Stand-in for the Sabres store's error type (see Sabres): wraps what the SQLite store threw.
public class SabresException extends Exception {
    public SabresException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
