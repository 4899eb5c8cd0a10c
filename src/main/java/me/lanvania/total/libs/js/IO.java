package me.lanvania.total.libs.js;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads scripts for the JS engine: from the app's assets, from its files folder, or from a path or
 * URL. Text is UTF-8.
 */
public class IO {
    public static IO create() {
        return new IO();
    }

    public InputStream openAssetFileInputStream(Context context, String name) throws IOException {
        return context.getAssets().open(name);
    }

    public String readStringFromAssetFile(Context context, String name) throws IOException {
        return readString(openAssetFileInputStream(context, name));
    }

    public String readStringFromApplicationFile(Context context, String name) throws IOException {
        return readString(new FileInputStream(new File(context.getFilesDir(), name)));
    }

    /**
     * A URL with a scheme (http, https, file ...) is opened as a URL; anything else is a file path.
     */
    public String readStringFromFileOrUrl(String location) throws IOException {
        InputStream in = location.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*") ? new URL(location).openStream() : new FileInputStream(location);
        return readString(in);
    }

    private String readString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
