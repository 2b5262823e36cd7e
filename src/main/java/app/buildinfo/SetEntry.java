package app.buildinfo;

/**
 * A (name, version) pair that InfoProvider joins as "name/version".
 */
public final class SetEntry {
    private final String name;
    private final String version;

    public SetEntry(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
