// Stand-in for the drone SDK: a connected product and its components.
package dji.sdk.base;

import dji.common.product.Model;
import dji.sdk.camera.Camera;
import dji.sdk.gimbal.Gimbal;

/**
 * 接続した製品。
 */
public abstract class BaseProduct {

    private final Model model;
    private final Camera camera = new Camera();
    private final Gimbal gimbal = new Gimbal();

    protected BaseProduct(Model model) {
        this.model = model;
    }

    public Model getModel() {
        return this.model;
    }

    public Camera getCamera() {
        return this.camera;
    }

    public Gimbal getGimbal() {
        return this.gimbal;
    }

    /**
     * 部品の種類。
     */
    public enum ComponentKey {
    }
}
