/*
 * Checked exception for serial connection failures, created with or without a message.
 */
package com.zalvadex.serialcommon;

public class SerialConnectionException extends Exception {
    private static final long serialVersionUID = 7775744167233601738L;

    public SerialConnectionException(String string) {
        super(string);
    }

    public SerialConnectionException() {
    }

}
