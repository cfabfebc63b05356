// Stand-in for the drone SDK: the state of the battery's connection to the aircraft.
package dji.common.battery;

/**
 * バッテリーの接続状態。
 */
public enum ConnectionState {
    NORMAL, INVALID, EXCEPTION
}
