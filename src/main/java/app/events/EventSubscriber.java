package app.events;

/**
 * Receives the events of type T that an EventPublisher hands on.
 */
public interface EventSubscriber<T> {
}
