package app.buildinfo;

public final class BuildInfoText {

    public static String getInfo() {
        try {
            return platform.BuildInfo.CURRENT.toString();
        } catch (NoClassDefFoundError ex) {
            return null;
        }
    }
}
