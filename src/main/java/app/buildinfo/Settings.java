/*
 * Holds one lazily created instance whose set of SetEntry values callers can read only through an
 * unmodifiable view.
 */
package app.buildinfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide registry of extra entries, which InfoProvider.describe re-reads on every call.
 */
public class Settings {
    private static volatile Settings instance;

    private final Set<SetEntry> entries = new HashSet<>();

    Settings() {
    }

    /**
     * Double-checked locking: the volatile field plus the second check inside the lock make only
     * one instance be built even when threads race on the first call.
     */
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

    public Set<SetEntry> getEntries() {
        return Collections.unmodifiableSet(entries);
    }
}
