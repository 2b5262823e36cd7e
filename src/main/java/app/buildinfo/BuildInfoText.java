/*
 * Reports the Kotlin runtime version as text, or null when Kotlin classes are absent.
 */
package app.buildinfo;

public final class BuildInfoText {

    public static String getInfo() {
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError ex) {
            return null;
        }
    }
}
