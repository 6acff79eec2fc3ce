/*
 * Wraps one name/version pair as a set contribution that setOf(LibraryVersion.class) collects.
 */
package app.version;

import com.google.firebase.components.Component;

public class LibraryVersionComponent {
    public static Component<?> create(String libraryName, String version) {
        return Component.intoSet(LibraryVersion.create(libraryName, version), LibraryVersion.class);
    }
}
