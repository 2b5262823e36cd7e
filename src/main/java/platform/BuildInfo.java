package platform;

/**
 * Stand-in for kotlin.KotlinVersion (kotlin-stdlib is not on this build's class path): the Kotlin
 * runtime version as major.minor.patch. CURRENT names 2.2.10, the kotlin-stdlib version that
 * databinding-runtime 9.0.0 declares (the build excludes it).
 */
public final class BuildInfo {
    public static final BuildInfo CURRENT = new BuildInfo(2, 2, 10);

    private final int major;
    private final int minor;
    private final int patch;

    public BuildInfo(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
