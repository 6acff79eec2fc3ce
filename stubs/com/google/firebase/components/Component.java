package com.google.firebase.components;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase's component model, which no registry serves under the member names this
 * project calls. A component names the type it provides, the dependencies it needs and the factory
 * that makes it.
 */
public final class Component<T> {
    final Class<T> type;
    final List<Dependency> dependencies;
    final ComponentFactory factory;

    private Component(Class<T> type, List<Dependency> dependencies, ComponentFactory factory) {
        this.type = type;
        this.dependencies = dependencies;
        this.factory = factory;
    }

    /** A builder of a component that provides type. */
    public static <T> Builder<T> a(Class<T> type) {
        return new Builder<>(type);
    }

    /** A component that provides value as one member of the set of type. */
    public static <T> Component<T> g(T value, Class<T> type) {
        return a(type).factory(container -> value).d();
    }

    public static final class Builder<T> {
        private final Class<T> type;
        private final List<Dependency> dependencies = new ArrayList<>();
        private ComponentFactory factory;

        private Builder(Class<T> type) {
            this.type = type;
        }

        public Builder<T> add(Dependency dependency) {
            dependencies.add(dependency);
            return this;
        }

        public Builder<T> factory(ComponentFactory factory) {
            this.factory = factory;
            return this;
        }

        public Component<T> d() {
            return new Component<>(type, dependencies, factory);
        }
    }
}
