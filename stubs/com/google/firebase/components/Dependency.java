package com.google.firebase.components;

/**
 * Stand-in (see Component): what a component needs from its container, either one instance of a
 * type or the set of all that provide it.
 */
public final class Dependency {
    final Class<?> type;
    final boolean set;

    private Dependency(Class<?> type, boolean set) {
        this.type = type;
        this.set = set;
    }

    /** One instance of type, which the container must have. */
    public static Dependency e(Class<?> type) {
        return new Dependency(type, false);
    }

    /** The set of every instance of type, which may be empty. */
    public static Dependency f(Class<?> type) {
        return new Dependency(type, true);
    }
}
