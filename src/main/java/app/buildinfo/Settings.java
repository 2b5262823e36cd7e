package app.buildinfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide registry of extra entries. getEntries returns a copy of the current contents, so
 * each InfoProvider.describe call sees entries added since.
 */
public class Settings {
    private static volatile Settings instance;

    private final Set<SetEntry> entries = new HashSet<>();

    Settings() {
    }

    public static Settings getInstance() {
        Settings local = instance;
        if (local == null) {
            synchronized (Settings.class) {
                local = instance;
                if (local == null) {
                    instance = local = new Settings();
                }
            }
        }
        return local;
    }

    public void add(SetEntry entry) {
        synchronized (entries) {
            entries.add(entry);
        }
    }

    public Set<SetEntry> getEntries() {
        synchronized (entries) {
            return Collections.unmodifiableSet(new HashSet<>(entries));
        }
    }
}
