/*
 * IllegalStateException subtype that carries an integer code, normally one of the four constants
 * defined here, and returns it through getError.
 */
package com.bratetix.exception;

public class RtmpConnectException extends IllegalStateException {

    public static final int NOTCONNECTED = 0;
    public static final int ALREADYEXISTED = 1;
    public static final int NOTEXISTED = 2;
    public static final int NORESULT = 3;
    /**
     * Defaults to 0, which equals NOTCONNECTED, so an exception built by a constructor without a
     * code reports that value.
     */
    private int error;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    /**
     * The only constructor that sets the code; setError accepts any int, not just the four
     * constants.
     */
    public RtmpConnectException(int error, String detailMessage) {
        super(detailMessage);
        setError(error);
    }

    public RtmpConnectException() {
        super();
    }

    public RtmpConnectException(String detailMessage) {
        super(detailMessage);
    }

    public RtmpConnectException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public RtmpConnectException(Throwable throwable) {
        super(throwable);
    }


}
