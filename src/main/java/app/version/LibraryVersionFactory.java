/*
 * Shared factory that builds the UserAgentProvider. It creates a UserAgentPublisher over every
 * LibraryVersion contributed to the container, plus the process-wide LibraryRegistry, whose
 * entries are read again on each getUserAgent call.
 */
package app.version;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class LibraryVersionFactory implements ComponentFactory {
    private LibraryVersionFactory() {
    }

    private static final LibraryVersionFactory INSTANCE = new LibraryVersionFactory();

    public static ComponentFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Object create(ComponentContainer container) {
        return new UserAgentPublisher(container.setOf(LibraryVersion.class), LibraryRegistry.getInstance());
    }
}
