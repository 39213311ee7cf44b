/*
 * Checked exception wrapping the cause of a failed connection request.
 */
package com.ys.trgback.exception;

public class ReconnectException extends Exception {

    public ReconnectException(Throwable cause) {
        super(cause);
    }
}
