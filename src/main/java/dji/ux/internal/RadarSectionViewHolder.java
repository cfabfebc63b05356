package dji.ux.internal;

import android.support.annotation.MainThread;
import android.widget.TextView;

import dji.common.flightcontroller.ObstacleDetectionSector;
import dji.ux.util.UnitUtils;

import java.util.Locale;

/**
 * Keeps one distance in meters and shows it with one decimal in the current unit.
 */
public abstract class RadarSectionViewHolder {
    private float distanceValue;
    protected TextView distance;

    /**
     * Shared by all holders, so a unit change applies to every radar section at its next update.
     */
    private static UnitUtils.UnitType unitType = UnitUtils.UnitType.METRIC;
    private static String unitStr = UnitUtils.getUnitString(unitType);

    public static void setWidgetUnitType(UnitUtils.UnitType type) {
        unitType = type;
        unitStr = UnitUtils.getUnitString(unitType);
    }

    public void setDistanceInMeters(double distanceInMeters) {
        // Kept in meters and converted when shown, so a unit change takes effect at the next
        // update.
        this.distanceValue = (float)distanceInMeters;
    }

    public abstract void setSectors(ObstacleDetectionSector[] sectors);

    @MainThread
    public abstract void hide();

    @MainThread
    public void update() {
        distance.setText(String.format(Locale.getDefault(), "%.1f %s",
                UnitUtils.convertDistance(distanceValue, unitType), unitStr));
    }
}
