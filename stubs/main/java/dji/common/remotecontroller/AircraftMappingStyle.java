// Stand-in for the drone SDK: how the remote controller's sticks map to the aircraft.
package dji.common.remotecontroller;

/**
 * 送信機のスティック割り当て。
 */
public enum AircraftMappingStyle {
    UNKNOWN, STYLE_1, STYLE_2, STYLE_3, STYLE_CUSTOM;

    public int value() {
        return ordinal();
    }
}
