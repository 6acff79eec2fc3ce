package app.version;

import kotlin.KotlinVersion;

public final class KotlinVersionInfo {
    public static String getKotlinVersion() {
        // Returns null when the Kotlin runtime is absent at run time.
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError error) {
            return null;
        }
    }
}
