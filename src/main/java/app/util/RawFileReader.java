/*
 * Reads the whole resource into memory before turning it into a string.
 */
package app.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a raw resource as UTF-8 text.
 */
public final class RawFileReader {

    private RawFileReader() {
    }

    public static String readFileFromRawDirectory(Context context, int rawRes) {
        // The stream is closed on every path by try-with-resources.
        try (InputStream in = context.getResources().openRawResource(rawRes)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding once at the end keeps a multi-byte character split across two reads intact.
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            // Read errors become unchecked. A missing resource throws Resources.NotFoundException,
            // which is not caught here.
            throw new IllegalStateException(e);
        }
    }
}
