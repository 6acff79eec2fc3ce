/*
 * A single stateless factory that the component container calls to build HeartBeatInfoImpl.
 * HeartBeatInfoImpl.getComponent declares Context as a required dependency, so
 * container.get(Context.class) can supply it here.
 */
package app.heartbeat;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class HeartBeatInfoFactory implements ComponentFactory {
    private HeartBeatInfoFactory() {
    }

    private static final HeartBeatInfoFactory INSTANCE = new HeartBeatInfoFactory();

    public static ComponentFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Object create(ComponentContainer container) {
        return new HeartBeatInfoImpl(container.get(Context.class));
    }
}
