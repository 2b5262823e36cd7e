package app.util;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {

    // Closes c if it is not null; an IOException on close is ignored.
    public static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
