/*
 * Puts DJI SDK singletons behind static helpers. Key reads, writes, actions and listeners go
 * through one lazily fetched KeyManager, and the component getters look at whatever product is
 * connected at the moment of the call. initializeSdk registers the app and forwards the
 * registration result and connection events to plain callbacks. When no KeyManager is available,
 * the key helpers log and return without reaching the SDK or calling the given callback.
 * getVideoFormat combines getModel with DjiValues.getLiveProfile to build the H.264 format used
 * for live video.
 */
package jp.solleria.android.hec.drone.dji;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dji.common.error.DJIError;
import dji.common.error.DJISDKError;
import dji.common.product.Model;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.ActionCallback;
import dji.keysdk.callback.GetCallback;
import dji.keysdk.callback.KeyListener;
import dji.keysdk.callback.SetCallback;
import dji.sdk.base.BaseComponent;
import dji.sdk.base.BaseProduct;
import dji.sdk.camera.Camera;
import dji.sdk.flightcontroller.FlightAssistant;
import dji.sdk.gimbal.Gimbal;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

import jp.solleria.android.function.Consumer;
import jp.solleria.android.logger.simple.Log;

/**
 * DJI SDK 系の static 関数のラッパー。
 *
 */
final class DjiWrappers {

    private static final String TAG = DjiWrappers.class.getName();

    /**
     * Holds the KeyManager once a non-null instance is obtained; volatile makes a value stored by
     * one thread visible to the others.
     */
    private static volatile KeyManager cachedKeyManager;

    private static KeyManager getKeyManager() {
        if (cachedKeyManager != null) {
            return cachedKeyManager;
        }
        // The fetch is not synchronized, so simultaneous first calls may each call getInstance. A
        // null result is stored as null, so the next call asks the SDK again.
        cachedKeyManager = KeyManager.getInstance();
        return cachedKeyManager;
    }

    /**
     * 値を取得する
     */
    static void getValue(@NonNull DJIKey key, @NonNull GetCallback callback) {
        final KeyManager keyManager = getKeyManager();
        // When there is no KeyManager the callback is never invoked, so a caller waiting on it
        // receives neither a value nor an error.
        if (keyManager == null) {
            Log.e(TAG, "DJI KeyManager does not exist");
            return;
        }
        keyManager.getValue(key, callback);
    }

    /**
     * 値を設定する
     */
    static <T> void setValue(@NonNull DJIKey key, @NonNull T value, @Nullable SetCallback callback) {
        final KeyManager keyManager = getKeyManager();
        // Same early return as in getValue, so the SetCallback is not called on this path either.
        if (keyManager == null) {
            Log.e(TAG, "DJI KeyManager does not exist");
            return;
        }
        keyManager.setValue(key, value, callback);
    }

    /**
     * アクションを実行する
     */
    static void performAction(@NonNull DJIKey key, @Nullable ActionCallback callback, Object... args) {
        final KeyManager keyManager = getKeyManager();
        // The ActionCallback is likewise skipped when there is no KeyManager.
        if (keyManager == null) {
            Log.e(TAG, "DJI KeyManager does not exist");
            return;
        }
        keyManager.performAction(key, callback, args);
    }

    /**
     * リスナーを追加する
     */
    static void addListener(@NonNull DJIKey key, @NonNull KeyListener listener) {
        final KeyManager keyManager = getKeyManager();
        // A listener added while no KeyManager exists is dropped and will not be registered later.
        if (keyManager == null) {
            Log.e(TAG, "DJI KeyManager does not exist");
            return;
        }
        keyManager.addListener(key, listener);
    }

    /**
     * リスナーを削除する
     */
    static void removeListener(@NonNull KeyListener listener) {
        final KeyManager keyManager = getKeyManager();
        if (keyManager == null) {
            Log.e(TAG, "DJI KeyManager does not exist");
            return;
        }
        keyManager.removeListener(listener);
    }

    /**
     * フライトアシスタントを返す
     *
     * @return フライトアシスタント
     */
    @Nullable
    static FlightAssistant getFlightAssistant() {
        final BaseProduct product = DJISDKManager.getInstance().getProduct();
        // Only an Aircraft is asked for a flight controller here; a handheld product or no
        // connection both give null.
        if (!(product instanceof Aircraft)) {
            return null;
        }
        return ((Aircraft) product).getFlightController().getFlightAssistant();
    }

    /**
     * ジンバルを返す
     */
    @Nullable
    static Gimbal getGimbal() {
        final BaseProduct product = DJISDKManager.getInstance().getProduct();
        // Returns null for products that are not an Aircraft, even though BaseProduct itself
        // offers getGimbal.
        if (!(product instanceof Aircraft)) {
            return null;
        }
        return product.getGimbal();
    }

    /**
     * カメラを返す
     */
    @Nullable
    static Camera getCamera() {
        final BaseProduct product = DJISDKManager.getInstance().getProduct();
        if (!(product instanceof Aircraft)) {
            return null;
        }
        return product.getCamera();
    }

    /**
     * モデルを取得する
     */
    @Nullable
    static Model getModel() {
        final BaseProduct product = DJISDKManager.getInstance().getProduct();
        // Unlike the component getters, this accepts any connected product, handhelds included.
        if (product == null) {
            return null;
        }
        return product.getModel();
    }

    /**
     * 動画のフォーマットを取得する
     */
    @NonNull
    static MediaFormat getVideoFormat() {
        // Starts at 1280x720 and 30 fps, with KEY_MAX_WIDTH and KEY_MAX_HEIGHT raising the allowed
        // size to 1920x1080.
        final MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
        format.setInteger(MediaFormat.KEY_MAX_WIDTH, 1920);
        format.setInteger(MediaFormat.KEY_MAX_HEIGHT, 1080);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        final Model model = getModel();
        // With no product connected the High profile is used. A connected model that
        // DjiValues.getLiveProfile does not list makes this method throw IllegalArgumentException.
        format.setInteger(MediaFormat.KEY_PROFILE,
                model == null ? MediaCodecInfo.CodecProfileLevel.AVCProfileHigh : DjiValues.getLiveProfile(model));
        return format;
    }

    /**
     * DJI SDK を初期化する
     */
    static void initializeSdk(@NonNull Context context, @NonNull Runnable onSuccess,
                              @NonNull Consumer<DJIError> onError, @NonNull Runnable onProductChange) {
        DJISDKManager.getInstance().registerApp(context, new DJISDKManager.SDKManagerCallback() {
            @Override
            public void onRegister(DJIError error) {
                // Success is detected by identity with REGISTRATION_SUCCESS, so every other value,
                // null included, is passed to onError.
                if (error == DJISDKError.REGISTRATION_SUCCESS) {
                    Log.v(TAG, "DJI SDK was initialized");
                    onSuccess.run();
                } else {
                    Log.v(TAG, "Initializing DJI SDK failed");
                    onError.accept(error);
                }
            }

            @Override
            public void onProductDisconnect() {
                Log.v(TAG, "Product disconnected");
                // Connect, disconnect and component changes all collapse into the same
                // onProductChange, so the receiver has to query the product again to learn what
                // changed.
                onProductChange.run();
            }

            @Override
            public void onProductConnect(BaseProduct baseProduct) {
                Log.v(TAG, "Product " + baseProduct.getModel() + " connected");
                onProductChange.run();
            }

            @Override
            public void onComponentChange(BaseProduct.ComponentKey key, BaseComponent oldComponent,
                                          BaseComponent newComponent) {
                final String message;
                if (oldComponent == null) {
                    // A change from no component to no component is ignored and does not fire
                    // onProductChange.
                    if (newComponent == null) {
                        return;
                    } else {
                        message = "Component " + newComponent.getClass().getName() + " connected";
                    }
                } else {
                    if (newComponent == null) {
                        message = "Component " + oldComponent.getClass().getName() + " disconnected";
                    } else {
                        message = "Component changed from " + oldComponent.getClass().getName() + " to " + newComponent
                                .getClass().getName();
                    }
                }
                Log.v(TAG, message);
                onProductChange.run();
            }
        });
    }

}
