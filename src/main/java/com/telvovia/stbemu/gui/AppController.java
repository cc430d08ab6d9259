/*
 * Keeps the running Application in a static field set in onCreate, and lazily builds a single
 * LocalServer over the app's files folder, wrapping any start failure in LocalServerException.
 */
package com.telvovia.stbemu.gui;

import android.app.Application;

import com.telvovia.stbemu.exceptions.LocalServerException;
import com.telvovia.stbemu.web.LocalServer;

import java.io.IOException;

/**
 * The app's Application: gives the running instance and its local HTTP server
 */
public class AppController extends Application {
    private static AppController instance;
    private LocalServer localServer;

    public static AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Synchronized so concurrent first callers build only one server; after an IOException the
     * field stays null, so a later call tries again.
     */
    public synchronized LocalServer getLocalServer() throws LocalServerException {
        if (localServer == null) {
            try {
                localServer = new LocalServer(getFilesDir());
            } catch (IOException e) {
                throw new LocalServerException(e);
            }
        }
        return localServer;
    }
}
