// Stand-in for the drone SDK: a component of a product.
package dji.sdk.base;

/**
 * 製品の部品。
 */
public abstract class BaseComponent {
}
