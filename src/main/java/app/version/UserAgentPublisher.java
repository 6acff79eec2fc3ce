/*
 * Produces a user-agent string of name/version tokens. The libraries supplied by the container are
 * formatted once, at construction. The libraries held in LibraryRegistry are formatted fresh and
 * appended on every getUserAgent call.
 */
package app.version;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class UserAgentPublisher implements UserAgentProvider {
    private final String userAgent;
    private final LibraryRegistry libraryRegistry;

    UserAgentPublisher(Set<LibraryVersion> libraryVersions, LibraryRegistry libraryRegistry) {
        this.userAgent = buildUserAgent(libraryVersions);
        this.libraryRegistry = libraryRegistry;
    }

    public static Component<UserAgentProvider> component() {
        Component.Builder<UserAgentProvider> builder = Component.builder(UserAgentProvider.class);
        builder.add(Dependency.setOf(LibraryVersion.class));
        builder.factory(LibraryVersionFactory.getInstance());
        return builder.build();
    }

    /**
     * Writes each entry as name/version, separated by single spaces with none trailing, in set
     * iteration order. For example {a 1.0, b 2} gives "a/1.0 b/2", and an empty set gives an empty
     * string.
     */
    private static String buildUserAgent(Set<LibraryVersion> libraryVersions) {
        StringBuilder userAgent = new StringBuilder();
        Iterator<LibraryVersion> i = libraryVersions.iterator();

        while (i.hasNext()) {
            LibraryVersion libraryVersion = i.next();
            userAgent.append(libraryVersion.getLibraryName());
            userAgent.append('/');
            userAgent.append(libraryVersion.getVersion());
            if (i.hasNext()) {
                userAgent.append(' ');
            }
        }

        return userAgent.toString();
    }

    @Override
    public String getUserAgent() {
        Set<LibraryVersion> registeredLibs = this.libraryRegistry.getLibraries();
        // With no registered libraries, the cached string is returned as is. Otherwise a space and
        // the registry's tokens follow it.
        return registeredLibs.isEmpty() ? this.userAgent : this.userAgent + ' ' + buildUserAgent(registeredLibs);
    }
}
