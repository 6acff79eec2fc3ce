package com.google.firebase.components;

import java.util.Set;

/** Stand-in (see Component): what a factory gets its dependencies from. */
public interface ComponentContainer {
    /** The one instance of type. */
    <T> T a(Class<T> type);

    /** Every instance of type. */
    <T> Set<T> b(Class<T> type);
}
