/*
 * Wraps android.util.Log with a fixed tag; getLogger returns a new instance on each call, and
 * debug and error log at those levels.
 */
package com.telvovia.stbemu.utils.logging;

import android.util.Log;

/**
 * Tagged logger over android.util.Log
 */
public class AppLogger {
    private final String tag;

    private AppLogger(String tag) {
        this.tag = tag;
    }

    public static AppLogger getLogger(String tag) {
        return new AppLogger(tag);
    }

    public void debug(String message) {
        Log.d(tag, message);
    }

    public void error(String message) {
        Log.e(tag, message);
    }
}
