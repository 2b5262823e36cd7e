/*
 * Looks up the running process's name from the kernel's per-process command line, holding both the
 * pid and the result in static fields.
 */
package app.util;

import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Objects;

import javax.annotation.Nullable;

public class ProcessNameReader {
    /**
     * 0 means the pid has not been looked up yet, so myPid is called at most once.
     */
    private static int cachedPid;
    @Nullable
    private static String processName;

    // Reads the current process name from /proc/<pid>/cmdline once and caches it.
    public static String getProcessName() {
        if (processName == null) {
            int pid = cachedPid;
            if (pid == 0) {
                pid = android.os.Process.myPid();
                cachedPid = pid;
            }
            String name = null;
            if (pid > 0) {
                BufferedReader bufferedReader = null;
                try {
                    // StrictMode's disk-read check is lifted only around opening the file; the
                    // finally restores the previous policy even if FileReader throws.
                    StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
                    try {
                        bufferedReader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
                    } finally {
                        StrictMode.setThreadPolicy(oldPolicy);
                    }
                    String line = bufferedReader.readLine();
                    Objects.requireNonNull(line);
                    // Arguments in cmdline are NUL-separated, and trim removes characters up to
                    // U+0020 from both ends, so a trailing NUL is stripped from the name.
                    name = line.trim();
                } catch (IOException ignored) {
                } finally {
                    IoUtils.closeQuietly(bufferedReader);
                }
            }
            // After an IOException, name is still null, so processName stays null and the next
            // call reads the file again.
            processName = name;
        }
        return processName;
    }
}
