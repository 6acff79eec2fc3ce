/*
 * Registers subscribers by event class; subscribeOn also takes an Executor for the subscriber.
 */
package app.events;

import java.util.concurrent.Executor;

public interface EventPublisher {

    <T> void subscribe(Class<T> cls, EventSubscriber<? super T> eventSubscriber);

    <T> void subscribeOn(Class<T> cls, Executor executor, EventSubscriber<? super T> eventSubscriber);
}
