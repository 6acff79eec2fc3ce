package com.google.firebase.components;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Plain stand-in for Firebase's component runtime, the host that runs these components: it builds
 * a container from components and given instances (such as the Context) and calls the factories
 * when an instance is asked for.
 */
public final class ComponentRuntime implements ComponentContainer {
    private final List<Component<?>> components;
    private final Map<Class<?>, Object> instances;

    public ComponentRuntime(List<Component<?>> components, Map<Class<?>, Object> instances) {
        this.components = components;
        this.instances = instances;
    }

    @Override
    public <T> T a(Class<T> type) {
        if (instances.containsKey(type)) {
            return type.cast(instances.get(type));
        }
        for (Component<?> component : components) {
            if (component.type == type) {
                return type.cast(component.factory.create(this));
            }
        }
        throw new IllegalArgumentException("Nothing provides " + type.getName());
    }

    @Override
    public <T> Set<T> b(Class<T> type) {
        Set<T> all = new HashSet<>();
        for (Component<?> component : components) {
            if (component.type == type) {
                all.add(type.cast(component.factory.create(this)));
            }
        }
        return all;
    }
}
