/*
 * Event types passed over the UX SDK event bus; GridLine subscribes to GridLineEvent to change its
 * grid. Classes without fields signal by their type alone, and the panel events carry whether the
 * panel should be shown.
 */
package dji.ux.internal;

public class Events {
    public static final class RTKPanelControlEvent {
    }

    public static final class CameraSettingAdvancedPanelControlEvent {
        private final boolean shouldShow;

        public CameraSettingAdvancedPanelControlEvent(boolean shouldShow) {
            this.shouldShow = shouldShow;
        }

        public boolean shouldShow() {
            return shouldShow;
        }
    }

    public static final class CameraSettingExposurePanelControlEvent {
        private final boolean shouldShow;

        public CameraSettingExposurePanelControlEvent(boolean shouldShow) {
            this.shouldShow = shouldShow;
        }

        public boolean shouldShow() {
            return shouldShow;
        }
    }

    public static final class PreFlightCheckListControlEvent {
    }

    public static final class GridLineEvent {
        public static final int TYPE_NONE = 0;
        public static final int TYPE_PARALLEL = 1;
        public static final int TYPE_PARALLEL_DIAGONAL = 2;

        /**
         * GridLine hides itself for TYPE_NONE, otherwise draws two inner lines per axis, and adds
         * both diagonals for TYPE_PARALLEL_DIAGONAL.
         */
        public int gridType;

        public GridLineEvent(int gridType) {
            this.gridType = gridType;
        }
    }
}
