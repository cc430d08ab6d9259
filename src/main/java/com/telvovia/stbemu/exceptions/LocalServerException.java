package com.telvovia.stbemu.exceptions;

/**
 * The app's local HTTP server could not start
 */
public class LocalServerException extends Exception {
    public LocalServerException(Throwable cause) {
        super(cause);
    }
}
