// Stand-in for the drone SDK: the state of the camera's SSD.
package dji.common.camera;

/**
 * SSD の状態。
 */
public enum SSDOperationState {
    NOT_FOUND, IDLE, SAVING, FORMATTING, INITIALIZING, ERROR, FULL, POOR_CONNECTION, SWITCHING_LICENSE,
    FORMATTING_REQUIRED, UNKNOWN
}
