// Stand-in for the drone SDK: the video licence active on the camera's SSD.
package dji.common.camera;

/**
 * SSD 録画のライセンス。
 */
public enum CameraSSDVideoLicense {
    LicenseKeyTypeCinemaDNG, LicenseKeyTypeProRes422HQ, LicenseKeyTypeProRes4444XQ, Unknown
}
