package me.lanvania.total.libs.js;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import me.lanvania.total.helper.Util;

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
        return Util.readStream(openAssetFileInputStream(context, name));
    }

    public String readStringFromApplicationFile(Context context, String name) throws IOException {
        return Util.readStream(new FileInputStream(new File(context.getFilesDir(), name)));
    }

    /**
     * A URL with a scheme (http, https, file ...) is opened as a URL; anything else is a file path.
     */
    public String readStringFromFileOrUrl(String location) throws IOException {
        InputStream in = location.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*") ? new URL(location).openStream() : new FileInputStream(location);
        return Util.readStream(in);
    }
}
