package com.telvovia.stbemu.web;

import java.io.File;
import java.io.IOException;

import fi.iki.elonen.SimpleWebServer;

/**
 * Local HTTP server on the loopback, serving the files under a folder
 */
public class LocalServer extends SimpleWebServer {
    public final String baseUrl;

    public LocalServer(File root) throws IOException {
        super("localhost", 0, root, true);
        start();
        baseUrl = "http://localhost:" + getListeningPort();
    }
}
