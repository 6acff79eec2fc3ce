/*
 * Reports which heartbeat is due for an SDK name; COMBINED's value 3 equals SDK 1 | GLOBAL 2.
 */
package app.heartbeat;

public interface HeartBeatInfo {
    HeartBeatCode getHeartBeatCode(String sdkName);

    enum HeartBeatCode {
        NONE(0), SDK(1), GLOBAL(2), COMBINED(3);
        private final int value;

        private HeartBeatCode(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }
}
