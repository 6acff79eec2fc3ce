/*
 * Answers, per call, whether an SDK-specific daily heartbeat, the shared global one, both or
 * neither is due, by asking the process-wide HeartBeatStorage. getComponent registers it with the
 * component container through HeartBeatInfoFactory and a required Context.
 */
package app.heartbeat;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class HeartBeatInfoImpl implements HeartBeatInfo {
    private HeartBeatStorage storage;

    HeartBeatInfoImpl(Context context) {
        storage = HeartBeatStorage.getInstance(context);
    }

    public static Component<HeartBeatInfo> getComponent() {
        Component.Builder<HeartBeatInfo> creator = Component.builder(HeartBeatInfo.class);
        creator.add(Dependency.required(Context.class));
        creator.factory(HeartBeatInfoFactory.getInstance());
        return creator.build();
    }

    @Override
    public HeartBeatInfo.HeartBeatCode getHeartBeatCode(String sdkName) {
        long currentTime = System.currentTimeMillis();
        // Both checks run before branching, and each stores the current time whenever it returns
        // true, so one call uses up every beat that is due. For example, the first call ever for
        // "a" gets COMBINED, and a call for "b" later that day gets SDK only.
        boolean canSendSdkBeat = storage.shouldSendHeartBeat(sdkName, currentTime);
        boolean canSendGlobalBeat = storage.shouldSendGlobalHeartBeat(currentTime);
        if (canSendSdkBeat && canSendGlobalBeat) {
            return HeartBeatInfo.HeartBeatCode.COMBINED;
        } else if (canSendGlobalBeat) {
            return HeartBeatInfo.HeartBeatCode.GLOBAL;
        } else if (canSendSdkBeat) {
            return HeartBeatInfo.HeartBeatCode.SDK;
        } else {
            return HeartBeatInfo.HeartBeatCode.NONE;
        }
    }
}
