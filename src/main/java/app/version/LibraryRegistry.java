/*
 * Process-wide holder of LibraryVersion entries, created lazily on first getInstance.
 */
package app.version;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LibraryRegistry {
    private static volatile LibraryRegistry instance;
    private final Set<LibraryVersion> libraries = new HashSet<>();

    LibraryRegistry() {
    }

    public static LibraryRegistry getInstance() {
        // Double-checked locking: the volatile field is read once without the lock and again under
        // it, so only one instance is ever created. getLibraries hands out a read-only view.
        LibraryRegistry localRef = instance;
        if (localRef == null) {
            synchronized (LibraryRegistry.class) {
                localRef = instance;
                if (localRef == null) {
                    instance = localRef = new LibraryRegistry();
                }
            }
        }
        return localRef;
    }

    Set<LibraryVersion> getLibraries() {
        synchronized (this.libraries) {
            return Collections.unmodifiableSet(this.libraries);
        }
    }
}
