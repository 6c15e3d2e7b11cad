// Stand-in for the Parse SDK's error.
package com.parse;

public class ParseException extends Exception {
    public static final int OTHER_CAUSE = -1;
    public static final int USERNAME_TAKEN = 202;

    public ParseException(int code, String message) {
        super(code + " " + message);
    }
}
