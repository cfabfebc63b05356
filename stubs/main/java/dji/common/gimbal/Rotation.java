// Stand-in for the drone SDK: a gimbal rotation request, made with its Builder.
package dji.common.gimbal;

/**
 * ジンバルの回転の指示。
 */
public class Rotation {

    private final RotationMode mode;
    private final float pitch;
    private final float yaw;

    private Rotation(Builder builder) {
        this.mode = builder.mode;
        this.pitch = builder.pitch;
        this.yaw = builder.yaw;
    }

    public RotationMode getMode() {
        return this.mode;
    }

    public float getPitch() {
        return this.pitch;
    }

    public float getYaw() {
        return this.yaw;
    }

    /**
     * 回転の指示を組み立てる。
     */
    public static final class Builder {

        /**
         * Unlike the SDK's Builder, this stub has no roll or time setters.
         */
        private RotationMode mode;
        private float pitch;
        private float yaw;

        public Builder mode(RotationMode mode) {
            this.mode = mode;
            return this;
        }

        public Builder pitch(float pitch) {
            this.pitch = pitch;
            return this;
        }

        public Builder yaw(float yaw) {
            this.yaw = yaw;
            return this;
        }

        public Rotation build() {
            return new Rotation(this);
        }
    }
}
