// Stand-in for the drone SDK: the product's camera.
package dji.sdk.camera;

import dji.sdk.base.BaseComponent;

/**
 * カメラ。
 */
public class Camera extends BaseComponent {
}
