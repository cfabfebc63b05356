// Stand-in for the drone SDK: the camera's white balance.
package dji.common.camera;

/**
 * ホワイトバランス。
 */
public class WhiteBalance {

    private final SettingsDefinitions.WhiteBalancePreset whiteBalancePreset;

    public WhiteBalance(SettingsDefinitions.WhiteBalancePreset whiteBalancePreset) {
        this.whiteBalancePreset = whiteBalancePreset;
    }

    public SettingsDefinitions.WhiteBalancePreset getWhiteBalancePreset() {
        return this.whiteBalancePreset;
    }
}
