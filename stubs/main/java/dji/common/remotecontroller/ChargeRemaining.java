// Stand-in for the drone SDK: the remote controller's remaining charge.
package dji.common.remotecontroller;

/**
 * 送信機のバッテリー残量。
 */
public class ChargeRemaining {

    private final int remainingChargeInmAh;
    private final int remainingChargeInPercent;

    public ChargeRemaining(int remainingChargeInmAh, int remainingChargeInPercent) {
        this.remainingChargeInmAh = remainingChargeInmAh;
        this.remainingChargeInPercent = remainingChargeInPercent;
    }

    public int getRemainingChargeInmAh() {
        return this.remainingChargeInmAh;
    }

    public int getRemainingChargeInPercent() {
        return this.remainingChargeInPercent;
    }
}
