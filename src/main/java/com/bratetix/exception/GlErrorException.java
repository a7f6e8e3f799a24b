/*
 * Unchecked exception that carries an integer error code alongside the usual message and cause, so
 * callers need not declare it.
 */
package com.bratetix.exception;

public class GlErrorException extends RuntimeException {

    /**
     * Stays 0 unless it is set through the (int, String) constructor or setError.
     */
    private int error;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public GlErrorException() {
        super();
    }

    public GlErrorException(String detailMessage) {
        super(detailMessage);
    }

    public GlErrorException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public GlErrorException(Throwable throwable) {
        super(throwable);
    }

    public GlErrorException(int error, String detailMessage) {
        super(detailMessage);
        setError(error);
    }
}
