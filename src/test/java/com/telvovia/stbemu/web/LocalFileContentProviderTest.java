/*
 * Robolectric tests that read string and raw resources, built-in assets, local files and files
 * from the local HTTP server, through either the content resolver or the provider's openFile, and
 * check that missing targets give null.
 */
package com.telvovia.stbemu.web;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalFileContentProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Gets the provider object registered under the string authority, so tests can call openFile
     * directly with file: URIs.
     */
    private LocalFileContentProvider provider() {
        return (LocalFileContentProvider) context.getContentResolver()
                .acquireContentProviderClient("com.iphd.iptv.string").getLocalContentProvider();
    }

    private String read(Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return IOUtils.toString(in, UTF_8);
        }
    }

    private byte[] read(ParcelFileDescriptor parcel) throws IOException {
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(parcel)) {
            return IOUtils.toByteArray(in);
        }
    }

    @Test
    public void servesStringResourceByName() throws IOException {
        assertEquals("Set-top box", read(Uri.parse("content://com.iphd.iptv.string/app_name")));
    }

    @Test
    public void servesRawResourceById() throws IOException {
        // Looks the resource up by name in the android package, giving the numeric id used as the
        // URI path.
        int id = context.getResources().getIdentifier("loaderror", "raw", "android");
        String expected;
        try (InputStream in = context.getResources().openRawResource(id)) {
            expected = IOUtils.toString(in, UTF_8);
        }
        // Expects the raw resource text followed by a single NUL character when read back through
        // the raw authority.
        assertEquals(expected + "\0", read(Uri.parse("content://com.iphd.iptv.raw/" + id)));
    }

    @Test
    public void servesBuiltinAsset() throws IOException {
        String path = "images/android-logo-mask.png";
        byte[] expected;
        try (InputStream in = context.getAssets().open(path)) {
            expected = IOUtils.toByteArray(in);
        }
        assertArrayEquals(expected, read(provider().openFile(Uri.parse("file:///inner_asset/" + path), "r")));
    }

    @Test
    public void servesLocalFile() throws IOException {
        File file = new File(context.getFilesDir(), "local.txt");
        FileUtils.writeStringToFile(file, "local", UTF_8);
        assertEquals("local", new String(read(provider().openFile(Uri.fromFile(file), "r")), UTF_8));
    }

    @Test
    public void servesFileFromLocalHttpServer() throws IOException {
        // Written under getFilesDir, the folder AppController's LocalServer serves, so the
        // localhttp authority can fetch it by name.
        FileUtils.writeStringToFile(new File(context.getFilesDir(), "served.txt"), "served", UTF_8);
        assertEquals("served", read(Uri.parse("content://com.iphd.iptv.localhttp/served.txt")));
    }

    @Test
    public void missingAssetFileOrServedFileGivesNull() {
        // Each missing case must return null rather than throw: an absent asset, an absent file,
        // and an absent file on the local server.
        assertNull(provider().openFile(Uri.parse("file:///inner_asset/missing.png"), "r"));
        assertNull(provider().openFile(Uri.parse("file:///missing/file.txt"), "r"));
        assertNull(provider().openFile(Uri.parse("content://com.iphd.iptv.localhttp/missing.txt"), "r"));
    }
}
