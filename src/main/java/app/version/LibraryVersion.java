/*
 * Abstract name/version pair; create returns a LibraryVersionValue, which rejects a null name or
 * version.
 */
package app.version;

import javax.annotation.Nonnull;

abstract class LibraryVersion {
    LibraryVersion() {
    }

    static LibraryVersion create(String libraryName, String version) {
        return new LibraryVersionValue(libraryName, version);
    }

    @Nonnull
    public abstract String getLibraryName();

    @Nonnull
    public abstract String getVersion();
}
