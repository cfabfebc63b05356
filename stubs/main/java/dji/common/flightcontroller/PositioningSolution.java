// Stand-in for the drone SDK: the kind of position fix the RTK gives.
package dji.common.flightcontroller;

/**
 * RTK の測位解の種類。
 */
public enum PositioningSolution {
    NONE, SINGLE_POINT, FLOAT, FIXED_POINT
}
