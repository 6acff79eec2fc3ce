/*
 * Keeps, in a private preferences file, the last time each heartbeat tag was reported, and decides
 * whether that tag is due again. There is one instance per process, built from the first Context
 * passed in; later Contexts are ignored.
 */
package app.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

class HeartBeatStorage {
    private static HeartBeatStorage instance;
    private final SharedPreferences prefs;
    private static final long MILLISECONDS_IN_A_DAY = 24 * 60 * 60 * 1000;

    private HeartBeatStorage(Context context) {
        this.prefs =
                context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);
    }

    static synchronized HeartBeatStorage getInstance(Context context) {
        if (instance == null) {
            instance = new HeartBeatStorage(context);
        }

        return instance;
    }

    synchronized boolean shouldSendGlobalHeartBeat(long forTheTimestamp) {
        return shouldSendHeartBeat("fire-global", forTheTimestamp);
    }

    /**
     * A missing tag stores the time and returns true. Otherwise it returns true only when at least
     * 86,400,000 ms have passed: stored 1,000 and now 86,401,000 is due. The stored time moves
     * only when the result is true.
     */
    synchronized boolean shouldSendHeartBeat(String heartBeatTag, long forTheTimestamp) {
        if (this.prefs.contains(heartBeatTag)) {
            long heartBeat = this.prefs.getLong(heartBeatTag, -1L);
            if (forTheTimestamp - heartBeat >= MILLISECONDS_IN_A_DAY) {
                this.prefs.edit().putLong(heartBeatTag, forTheTimestamp).apply();
                return true;
            } else {
                return false;
            }
        } else {
            this.prefs.edit().putLong(heartBeatTag, forTheTimestamp).apply();
            return true;
        }
    }
}
