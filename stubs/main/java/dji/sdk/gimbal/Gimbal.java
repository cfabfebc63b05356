// Stand-in for the drone SDK: the product's gimbal.
package dji.sdk.gimbal;

import dji.sdk.base.BaseComponent;

/**
 * ジンバル。
 */
public class Gimbal extends BaseComponent {
}
