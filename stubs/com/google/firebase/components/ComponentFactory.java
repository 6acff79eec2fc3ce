package com.google.firebase.components;

/** Stand-in (see Component): makes a component's instance from its container. */
public interface ComponentFactory {
    Object create(ComponentContainer container);
}
