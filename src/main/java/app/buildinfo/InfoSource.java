package app.buildinfo;

public interface InfoSource {

    // Space-separated "name/version" entries.
    String describe();
}
