// Stand-in for the drone SDK: registration (its maker's sign-in) answers success, and
// startConnectionToProduct connects one stand-in aircraft. Callbacks run on the calling thread.
package dji.sdk.sdkmanager;

import android.content.Context;

import dji.common.error.DJIError;
import dji.common.error.DJISDKError;
import dji.common.product.Model;
import dji.sdk.base.BaseComponent;
import dji.sdk.base.BaseProduct;
import dji.sdk.products.Aircraft;

/**
 * SDK の登録と製品への接続。
 */
public final class DJISDKManager {

    private static final DJISDKManager INSTANCE = new DJISDKManager();

    private volatile SDKManagerCallback callback;
    private volatile BaseProduct product;

    private DJISDKManager() {
    }

    public static DJISDKManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the app; no key is made or checked.
     */
    public void registerApp(Context context, SDKManagerCallback callback) {
        this.callback = callback;
        callback.onRegister(DJISDKError.REGISTRATION_SUCCESS);
    }

    /**
     * Connects the aircraft, once, and reports it to the registered callback (again to a later
     * registration, as the aircraft stays connected).
     */
    public void startConnectionToProduct() {
        final BaseProduct connected;
        synchronized (this) {
            if (this.product == null) {
                this.product = new Aircraft(Model.MAVIC_2_ZOOM);
            }
            connected = this.product;
        }
        final SDKManagerCallback registered = this.callback;
        if (registered != null) {
            registered.onProductConnect(connected);
        }
    }

    /**
     * The connected product, or null before it connects.
     */
    public BaseProduct getProduct() {
        return this.product;
    }

    /**
     * 登録と製品の変化の通知。
     */
    public interface SDKManagerCallback {
        void onRegister(DJIError error);

        void onProductDisconnect();

        void onProductConnect(BaseProduct product);

        void onComponentChange(BaseProduct.ComponentKey key, BaseComponent oldComponent, BaseComponent newComponent);
    }
}
