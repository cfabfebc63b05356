/*
 * Shows obstacle warnings for one radar direction as a row of sector images, a distance text, an
 * arrow and a disabled marker. setSectors only stores state: the enabled and visible flags, the
 * closest distance and the per-sector warning levels. update then applies that state to the views
 * on the main thread, so each new set of sectors needs a following update call. Until the first
 * setSectors call, and after hide, update keeps every view hidden.
 */
package dji.ux.internal;

import android.support.annotation.IdRes;
import android.support.annotation.MainThread;
import android.view.View;
import android.widget.ImageView;

import dji.common.flightcontroller.ObstacleDetectionSector;

public class MultiAngleRadarSectionViewHolder extends RadarSectionViewHolder {
    private ImageView[] sectorImages;
    private ImageView disabled;
    private ImageView arrow;
    private boolean isVisible = false;
    private boolean isEnabled = false;
    /**
     * Holds one image level per sector image, indexed like sectorImages; the values are kept
     * across setSectors calls.
     */
    private int[] levels;

    public MultiAngleRadarSectionViewHolder(@IdRes int[] sectorResIds,
                                            @IdRes int distanceResId,
                                            @IdRes int arrowResId,
                                            @IdRes int disabledResId,
                                            View parentView) {
        sectorImages = new ImageView[sectorResIds.length];
        for (int i = 0; i < sectorResIds.length; i++) {
            sectorImages[i] = parentView.findViewById(sectorResIds[i]);
        }
        // This is the inherited distance text view that the base class update fills in.
        distance = parentView.findViewById(distanceResId);
        arrow = parentView.findViewById(arrowResId);
        disabled = parentView.findViewById(disabledResId);
        levels = new int[sectorResIds.length];
    }

    @MainThread
    private void disable() {
        disabled.setVisibility(View.VISIBLE);
        distance.setVisibility(View.GONE);
        arrow.setVisibility(View.GONE);
        for (ImageView image : sectorImages) {
            image.setVisibility(View.GONE);
        }
    }

    @MainThread
    private void enable() {
        disabled.setVisibility(View.GONE);
        distance.setVisibility(View.VISIBLE);
        arrow.setVisibility(View.VISIBLE);
        for (ImageView image : sectorImages) {
            image.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @MainThread
    public void hide() {
        // Only setSectors sets isVisible back to true, so later updates keep the views hidden
        // until new sectors arrive.
        isVisible = false;
        disabled.setVisibility(View.GONE);
        distance.setVisibility(View.GONE);
        arrow.setVisibility(View.GONE);
        for (ImageView image : sectorImages) {
            image.setVisibility(View.GONE);
        }
    }

    @Override
    @MainThread
    public void update() {
        // The base class writes the distance text first, even when the views then end up hidden or
        // disabled.
        super.update();
        if (!isVisible) {
            hide();
            return;
        }

        if (!isEnabled) {
            disable();
            return;
        }

        enable();

        // setImageLevel picks the drawable level each sector image shows; for example, a sector
        // whose stored warning level is 3 shows level 3.
        for (int i = 0; i < levels.length && i < sectorImages.length; i++) {
            sectorImages[i].setImageLevel(levels[i]);
        }
    }

    private void setDisabled() {
        isEnabled = false;
        isVisible = true;
    }

    private void setEnabled() {
        isEnabled = true;
        isVisible = true;
    }

    @Override
    public void setSectors(ObstacleDetectionSector[] sectors) {
        // Null or empty input shows the disabled marker at the next update and keeps the previous
        // distance and levels.
        if (sectors == null || sectors.length <= 0) {
            setDisabled();
            return;
        }

        setEnabled();
        // Starts at Integer.MAX_VALUE so the loop keeps the smallest sector distance; for 3.2, 1.5
        // and 7.0 meters it ends at 1.5, which becomes the shown distance.
        float distanceMin = Integer.MAX_VALUE;

        for (int i = 0; i < sectors.length; i++) {
            if (sectors[i].getObstacleDistanceInMeters() < distanceMin) {
                distanceMin = sectors[i].getObstacleDistanceInMeters();
            }

            int warningLevel = sectors[i].getWarningLevel().value();
            // Only levels 0 to 5 are used as image levels; other values leave the previous level
            // for that sector. Sectors past the images have no level to keep.
            if (i < levels.length && warningLevel >= 0 && warningLevel < 6) {
                levels[i] = warningLevel;
            }
        }
        super.setDistanceInMeters(distanceMin);
    }
}
