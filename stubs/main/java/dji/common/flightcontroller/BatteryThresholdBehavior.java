// Stand-in for the drone SDK: what the aircraft does at its battery level.
package dji.common.flightcontroller;

/**
 * バッテリー残量に応じた機体の動作。
 */
public enum BatteryThresholdBehavior {
    FLY_NORMALLY, GO_HOME, LAND_IMMEDIATELY
}
