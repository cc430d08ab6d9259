/*
 * Turns a content or file URI into a read-only file descriptor, choosing the source by URI prefix:
 * a bundled asset, a named string resource, a numeric raw resource, a path on the app's local HTTP
 * server, or else a plain file path. Every source except the plain file is read as a stream and
 * passed to copyStreamToTempFile, which returns a descriptor on a temp file. Errors are logged or
 * printed, and the caller gets null instead of an exception.
 */
package com.telvovia.stbemu.web;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.telvovia.stbemu.exceptions.LocalServerException;
import com.telvovia.stbemu.gui.AppController;
import com.telvovia.stbemu.utils.logging.AppLogger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * Content provider serving assets, string and raw resources, files from the local HTTP server and local files
 */
public class LocalFileContentProvider extends ContentProvider {
    protected static final AppLogger log = AppLogger.getLogger(LocalFileContentProvider.class.getSimpleName());

    /**
     * No state is prepared, because openFile works from the URI alone.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Only openFile is served; getType and the query, insert, update and delete operations all
     * throw.
     */
    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("getType Not supported by this provider");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete Not supported by this provider");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("insert Not supported by this provider");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("query Not supported by this provider");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update Not supported by this provider");
    }

    /**
     * The prefixes are checked in a fixed order and the first match returns, so only a URI
     * matching none of the four reaches the local-file case; mode is never read and every result
     * is read-only.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        log.debug("fetching: " + uri);
        ParcelFileDescriptor parcel = null;
        InputStream stream = null;

        // path holds only the URI's path, used by the HTTP and local-file cases, while file_url is
        // the full string matched against the prefixes.
        String path = uri.getPath();
        String file_url = uri.toString();

        // Check if opening builtin assets file
        if (file_url.startsWith("file:///inner_asset/")) {
            Context ctx = getContext();
            // Remove prefix
            try {
                file_url = file_url.replace("file:///inner_asset/", "");
                log.debug("Opening asset:" + file_url);
                stream = ctx.getResources().getAssets().open(file_url);
                // The literal reduces to inner_asset and is used only as the temp-file name
                // prefix.
                parcel = this.copyStreamToTempFile(stream, "file:///inner_asset".replace("file:///", ""));
            } catch (MalformedURLException e) {
                log.error(e.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (stream != null) try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return parcel;
        }

        // Check if it is STRING resource
        if (file_url.startsWith("content://com.iphd.iptv.string")) {
            Context ctx = getContext();
            // Remove prefix
            file_url = file_url.replace("content://com.iphd.iptv.string/", "");
            // getIdentifier returns 0 for an unknown name, so getString then throws
            // Resources.NotFoundException, the general catch absorbs it and null is returned.
            Integer i = ctx.getResources().getIdentifier(file_url, "string", ctx.getPackageName());
            log.debug("Opening RAW string: " + i + " -> " + file_url);
            try {
                String contents = ctx.getResources().getString(i);
                InputStream is = new ByteArrayInputStream(contents.getBytes());
                parcel = this.copyStreamToTempFile(is, "content://com.iphd.iptv.string".replace("content://", ""));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                log.error("Invalid ID in resource: " + uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return parcel;
        }

        // Check if it is RAW resource
        if (file_url.startsWith("content://com.iphd.iptv.raw")) {
            Context ctx = getContext();
            // Remove prefix
            file_url = file_url.replace("content://com.iphd.iptv.raw/", "");
            // The rest of the URI must be a decimal resource id; text that is not a number raises
            // NumberFormatException here, before the try, so it reaches the caller.
            Integer i = Integer.parseInt(file_url);
            try {
                String res_name = ctx.getResources().getResourceEntryName(i);
                log.debug("Opening RAW resource: " + i + " -> " + res_name);
                stream = ctx.getResources().openRawResource(i);
                // The resource is fully decoded as UTF-8 so it can be re-encoded with a NUL
                // character appended, making the served copy one byte longer.
                String contents = IOUtils.toString(stream, StandardCharsets.UTF_8);
                stream.close();
                stream = new ByteArrayInputStream((contents + "\0").getBytes(StandardCharsets.UTF_8));
                parcel = this.copyStreamToTempFile(stream, "content://com.iphd.iptv.raw".replace("content://", ""));
            } catch (IOException | Resources.NotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (stream != null) stream.close();
                } catch (
                        IOException e) {
                    e.printStackTrace();
                }
            }
            return parcel;
        }

        // Fetch from local HTTP server
        if (file_url.startsWith("content://com.iphd.iptv.localhttp")) {
            try {
                // If getLocalServer throws LocalServerException, the outer catch handles it and
                // nothing is fetched.
                String local_addr = AppController.getInstance().getLocalServer().baseUrl;
                String filePath = local_addr + path;
                log.debug("filePath: " + filePath);
                try {
                    URL url = new URL(filePath);

                    try {
                        URLConnection conn = url.openConnection();

                        stream = new BufferedInputStream(conn.getInputStream());

                        parcel = this.copyStreamToTempFile(stream, "content://com.iphd.iptv.localhttp".replace("content://", ""));
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (stream != null) stream.close();
                        } catch (
                                IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            } catch (LocalServerException e) {
                e.printStackTrace();
            }
            return parcel;
        }

        // Scheme and authority are ignored here; only the URI path is opened on the device file
        // system.
        File f = new File(path);

        log.debug("Opening local file:" + f.toString());
        try {
            parcel = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            log.error(e.toString());
        }
        return parcel;
    }

    /**
     * Copies the whole stream into a new file in the default temp directory, opens that file
     * read-only, then deletes it in the finally block. On Android's Linux file system an open
     * descriptor stays readable after deletion, so no named file is left to clean up. The input
     * stream is closed in every case, and any failure returns null.
     */
    public ParcelFileDescriptor copyStreamToTempFile(InputStream stream, String prefix) throws MalformedURLException, FileNotFoundException {
        File temp = null;
        OutputStream output_stream = null;
        ParcelFileDescriptor parcel = null;
        try {
            log.debug("prefix: " + prefix);
            // A null suffix gives the name a .tmp ending; createTempFile needs a prefix of at
            // least three characters, which every caller's prefix has.
            temp = File.createTempFile(prefix, null);
            output_stream = new FileOutputStream(temp);
            IOUtils.copy(stream, output_stream);
            parcel = ParcelFileDescriptor.open(temp, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (
                Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (output_stream != null) try {
                output_stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Deletion follows the open, so it removes only the directory entry; if the copy or
            // the open failed, it removes the partial file.
            if (temp != null) temp.delete();
        }
        return parcel;
    }
}
