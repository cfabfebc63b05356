// Stand-in for the drone SDK: starts its status logics. The logics watch the aircraft, which this
// stand-in has not, so their events are posted on LogicEventBus by whoever drives a run.
package dji.internal.logics;

/**
 * 状態判定ロジックの起動。
 */
public final class LogicManager {

    private static final LogicManager INSTANCE = new LogicManager();

    private LogicManager() {
    }

    public static LogicManager getInstance() {
        return INSTANCE;
    }

    public void startFPVTipLogic() {
    }

    public void startGimbalLogic() {
    }

    public void startRadioChannelQualityLogic() {
    }

    public void startIMULogic() {
    }

    public void startESCLogic() {
    }

    public void startVisionLogic() {
    }

    public void startCompassLogic() {
    }
}
