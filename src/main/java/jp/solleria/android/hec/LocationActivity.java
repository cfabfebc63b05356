/*
 * Base activity giving subclasses high-accuracy location. checkHighLocationAccuracy asks the
 * settings client whether high accuracy is on; if the user can turn it on, it opens the system
 * dialog, and the answer arrives in onActivityResult. The three callbacks are kept in fields so
 * that this later answer can reach them. startLocationMonitoring subscribes one LocationCallback
 * through a fused client made on first use and reports the most accurate location of each batch.
 * stopLocationMonitoring removes that subscription, and onDestroy calls it so updates end with the
 * activity.
 */
package jp.solleria.android.hec;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import jp.solleria.android.function.Consumer;
import jp.solleria.android.function.Functions;
import jp.solleria.android.logger.simple.Log;

/**
 * 位置情報取得を提供する *Activity
 */
public abstract class LocationActivity extends BaseActivity {

    private static final String TAG = LocationActivity.class.getName();

    /**
     * Request code that tells onActivityResult the result comes from the settings dialog;
     * subclasses must not reuse it.
     */
    private static final int HIGH_ACCURACY_REQUEST_CODE = 25978;

    /**
     * Non-null exactly while monitoring runs. It is also the flag checkHighLocationAccuracy uses
     * to refuse.
     */
    private LocationCallback callback;
    /**
     * Made on the first start and kept afterwards, so stop can remove updates from the same
     * client.
     */
    private FusedLocationProviderClient client;

    /**
     * Set by checkHighLocationAccuracy and read later in onActivityResult; null until the first
     * check.
     */
    private Runnable onPermitted;
    private Runnable onDenied;
    private Consumer<Exception> onError;

    /**
     * 取得の前準備として、精度が高い位置情報が取得可能か確認する。
     *
     * @param onPermitted 利用可能な場合
     * @param onDenied ダイアログで有効にされなかった場合
     * @param onError 利用不可能だがダイアログ表示も出来ない場合
     */
    protected void checkHighLocationAccuracy(
            @Nullable final Runnable onPermitted,
            @Nullable final Runnable onDenied,
            @Nullable final Consumer<Exception> onError
    ) {
        // While monitoring runs, this returns without calling any of the callbacks.
        if ( this.callback != null ) {
            Log.w( TAG, "Another client is connecting" );
            return;
        }

        // Null callbacks become no-ops, so the listener and onActivityResult can call them without
        // checks.
        this.onPermitted = onPermitted == null ? Functions::nop : onPermitted;
        this.onDenied = onDenied == null ? Functions::nop : onDenied;
        this.onError = onError == null ? Functions::nop : onError;

        // 利用可能性を確認
        final LocationSettingsRequest req = new LocationSettingsRequest.Builder()
                .addLocationRequest( LocationRequest.create()
                        .setPriority( LocationRequest.PRIORITY_HIGH_ACCURACY )
                )
                .build();
        // The check is asynchronous: the listener runs after this method has returned.
        LocationServices.getSettingsClient( this ).checkLocationSettings( req )
                .addOnCompleteListener( task -> {
                    try {
                        // Throws ApiException when the current settings do not meet the request; a
                        // normal return means high accuracy is already available.
                        task.getResult( ApiException.class );
                        this.onPermitted.run();
                    } catch ( final ApiException e ) {
                        switch ( e.getStatusCode() ) {
                            // The user can fix this case. The dialog opens and its outcome goes to
                            // onActivityResult, not to a callback here.
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    final ResolvableApiException resolvable = (ResolvableApiException) e;
                                    resolvable.startResolutionForResult( this, HIGH_ACCURACY_REQUEST_CODE );
                                } catch ( final IntentSender.SendIntentException e1 ) {
                                    Log.e( TAG, "Cannot open dialog to request high location accuracy", e1 );
                                    this.onError.accept( e1 );
                                }
                                break;
                            // These settings cannot be changed through a dialog, so an error is
                            // reported at once. Status codes matching neither case call no
                            // callback.
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                Log.e( TAG, "High location accuracy is not usable: " + e );
                                this.onError.accept( new IllegalStateException( "Cannot request high location accuracy" ) );
                                break;
                        }
                    }
                } );
    }

    @Override
    protected void onActivityResult( final int requestCode, final int resultCode, final Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // Other request codes are left to super and to subclasses.
        if ( requestCode == HIGH_ACCURACY_REQUEST_CODE ) {
            // Any result other than RESULT_OK, including the user backing out, counts as denied.
            if ( resultCode != Activity.RESULT_OK ) {
                Log.e( TAG, "High location accuracy is not enabled" );
                this.onDenied.run();
            } else {
                this.onPermitted.run();
            }
        }
    }

    /**
     * Calling again replaces the running subscription with the new listener and interval instead
     * of adding a second one.
     */
    protected synchronized void startLocationMonitoring(
            @NonNull final Consumer<Location> listener,
            @Nullable Consumer<Exception> onError,
            final long interval,
            @Nullable final Looper looper
    ) {
        if ( onError == null ) {
            onError = Functions::nop;
        }

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            // Either fine or coarse permission is enough; it fails only when both are missing.
            // Below Android M no runtime check is made.
            if ( checkSelfPermission( Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission( Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
                onError.accept( new IllegalStateException( "Permission denied" ) );
                return;
            }
        }

        if ( this.client == null ) {
            this.client = LocationServices.getFusedLocationProviderClient( this );
        }

        if ( this.callback != null ) {
            // Removes the previous subscription so only one callback is ever registered.
            this.client.removeLocationUpdates( this.callback );
        }

        this.callback = new LocationCallback() {
            @Override
            public void onLocationResult( final LocationResult result ) {
                Location best = null;
                for ( final Location location : result.getLocations() ) {
                    // Keeps the location with the smallest accuracy radius, with ties going to the
                    // later one. A location without accuracy replaces best only when best has
                    // none. Example: accuracies of 20 m, none, then 10 m give best values of 20,
                    // 20, then 10.
                    if ( best == null || !best.hasAccuracy() || ( location.hasAccuracy() && location.getAccuracy() <= best.getAccuracy() ) ) {
                        best = location;
                    }
                }
                // For an empty batch the listener is not called.
                if ( best == null ) {
                    Log.e( TAG, "No locations" );
                    return;
                }
                listener.accept( best );
            }
        };

        // interval is in milliseconds, as LocationRequest takes it.
        final LocationRequest req = LocationRequest.create()
                .setInterval( interval )
                .setPriority( LocationRequest.PRIORITY_HIGH_ACCURACY );
        this.client.requestLocationUpdates( req, this.callback, looper );
    }

    protected synchronized void stopLocationMonitoring() {
        if ( this.client == null ) {
            Log.w( TAG, "No clients are connecting" );
            return;
        }
        if ( this.callback == null ) {
            return;
        }
        this.client.removeLocationUpdates( this.callback );
        // Clearing the field lets checkHighLocationAccuracy run again and marks monitoring as
        // stopped.
        this.callback = null;
    }

    @Override
    protected void onDestroy() {
        // Runs before super, so updates end while the activity still exists.
        stopLocationMonitoring();
        super.onDestroy();
    }
}
