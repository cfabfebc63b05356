package dji.ux.internal;

import android.support.annotation.MainThread;
import android.widget.TextView;

import dji.common.flightcontroller.ObstacleDetectionSector;
import dji.ux.c.UnitUtils;

import java.util.Locale;

/**
 * Keeps one converted distance and shows it with one decimal and the current unit.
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
        // Converted when stored, so a unit change only takes effect after the next distance is
        // set.
        this.distanceValue = UnitUtils.convertDistance((float)distanceInMeters, unitType);
    }

    public abstract void setSectors(ObstacleDetectionSector[] sectors);

    @MainThread
    public abstract void hide();

    @MainThread
    public void update() {
        distance.setText(String.format(Locale.getDefault(), "%.1f %s", distanceValue, unitStr));
    }
}
