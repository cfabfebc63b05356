// Stand-in for the drone SDK: a video resolution with its frame rate.
package dji.common.camera;

import java.util.Objects;

/**
 * 動画の解像度とフレームレートの組。
 */
public class ResolutionAndFrameRate implements Comparable<ResolutionAndFrameRate> {

    private final SettingsDefinitions.VideoResolution resolution;
    private final SettingsDefinitions.VideoFrameRate frameRate;

    public ResolutionAndFrameRate(SettingsDefinitions.VideoResolution resolution,
                                  SettingsDefinitions.VideoFrameRate frameRate) {
        this.resolution = resolution;
        this.frameRate = frameRate;
    }

    public SettingsDefinitions.VideoResolution getResolution() {
        return this.resolution;
    }

    public SettingsDefinitions.VideoFrameRate getFrameRate() {
        return this.frameRate;
    }

    /**
     * Orders by resolution, then by frame rate.
     */
    @Override
    public int compareTo(ResolutionAndFrameRate other) {
        final int byResolution = this.resolution.compareTo(other.resolution);
        return byResolution != 0 ? byResolution : this.frameRate.compareTo(other.frameRate);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ResolutionAndFrameRate)) {
            return false;
        }
        final ResolutionAndFrameRate other = (ResolutionAndFrameRate) o;
        return this.resolution == other.resolution && this.frameRate == other.frameRate;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.resolution, this.frameRate);
    }

    @Override
    public String toString() {
        return this.resolution + "@" + this.frameRate;
    }
}
