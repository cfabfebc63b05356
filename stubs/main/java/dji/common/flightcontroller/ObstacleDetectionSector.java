// Stand-in for the drone SDK: one sector of an obstacle sensor, with its distance and warning.
package dji.common.flightcontroller;

/**
 * 障害物センサーの一区画。
 */
public class ObstacleDetectionSector {

    private final float obstacleDistanceInMeters;
    private final WarningLevel warningLevel;

    public ObstacleDetectionSector(float obstacleDistanceInMeters, WarningLevel warningLevel) {
        this.obstacleDistanceInMeters = obstacleDistanceInMeters;
        this.warningLevel = warningLevel;
    }

    public float getObstacleDistanceInMeters() {
        return this.obstacleDistanceInMeters;
    }

    public WarningLevel getWarningLevel() {
        return this.warningLevel;
    }

    /**
     * 警告の段階。INVALID は段階なし。
     */
    public enum WarningLevel {
        LEVEL_0, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5, INVALID;

        public int value() {
            return this == INVALID ? -1 : ordinal();
        }
    }
}
