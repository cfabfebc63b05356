// Stand-in for the drone SDK: the state of the remote controller's hardware.
package dji.common.remotecontroller;

/**
 * 送信機のハードウェアの状態。
 */
public class HardwareState {

    /**
     * ボタンの状態。
     */
    public static final class Button {

        private final boolean clicked;

        public Button(boolean clicked) {
            this.clicked = clicked;
        }

        public boolean isClicked() {
            return this.clicked;
        }
    }
}
