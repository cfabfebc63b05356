/*
 * Base activity that gives subclasses toasts callable from any thread, dialogs shown through the
 * support fragment manager, and a permission check that requests only the permissions not yet
 * granted. A request's two callbacks wait in fields until onRequestPermissionsResult takes them,
 * clears them and runs one of them. Only one request is tracked at a time: a second
 * checkPermission before the answer arrives replaces the first request's callbacks.
 */
package jp.solleria.android.util;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.solleria.android.function.Consumer;

/**
 * ベースアクティビティ。
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Marks answers to checkPermission's requests. Results carrying any other code are passed
     * over.
     */
    private static final int REQUEST_PERMISSIONS = 0x5e1;

    /**
     * Callbacks of the permission request in progress; null while none is.
     */
    @Nullable
    private Runnable onPermissionsGranted;
    /**
     * Set and cleared together with onPermissionsGranted, so it is non-null whenever that field
     * is.
     */
    @Nullable
    private Consumer<String[]> onPermissionsDenied;

    /**
     * トーストの表示。
     *
     * @param message メッセージ
     */
    protected void showToast(@NonNull final String message) {
        // Comparing loopers tells whether this is the main thread. From any other thread, the
        // toast is handed to runOnUiThread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // メインスレッドなのでそのまま表示
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }

        // 別スレッドなのでメインスレッドに渡して表示
        runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_LONG).show());
    }

    /**
     * トーストの表示。
     *
     * @param messageResourceId メッセージのリソース ID
     */
    protected void showToast(final int messageResourceId) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // メインスレッドなのでそのまま表示
            Toast.makeText(this, messageResourceId, Toast.LENGTH_LONG).show();
            return;
        }

        // 別スレッドなのでメインスレッドに渡して表示
        runOnUiThread(() -> Toast.makeText(this, messageResourceId, Toast.LENGTH_LONG).show());
    }

    /**
     * ダイアログの表示。
     * 画面の部品からも呼べるよう公開する。
     *
     * @param dialog ダイアログ
     */
    public void showDialog(@NonNull final DialogFragment dialog) {
        // Every dialog is added under the same tag, "dialog".
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * パーミッションを確認し、足りなければ要求する。
     *
     * @param permissions パーミッション
     * @param onGranted   すべて許可されたときの処理
     * @param onDenied    拒否されたものがあったときの処理。拒否されたパーミッションを受け取る
     */
    protected void checkPermission(@NonNull String[] permissions, @NonNull Runnable onGranted, @NonNull Consumer<String[]> onDenied) {
        // Only ungranted permissions are requested. For example, asking for CAMERA and
        // RECORD_AUDIO with CAMERA already granted requests only RECORD_AUDIO, and only
        // RECORD_AUDIO can come back denied.
        final List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // If nothing is missing, including when the array is empty, onGranted runs at once on this
        // thread and no request is made.
        if (missing.isEmpty()) {
            onGranted.run();
            return;
        }

        this.onPermissionsGranted = onGranted;
        this.onPermissionsDenied = onDenied;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A null callback means none of this activity's requests is pending, for example when the
        // answer was already handled.
        if (requestCode != REQUEST_PERMISSIONS || this.onPermissionsGranted == null) {
            return;
        }
        final Runnable onGranted = this.onPermissionsGranted;
        final Consumer<String[]> onDenied = this.onPermissionsDenied;
        // Cleared before either callback runs, so a callback can start a new checkPermission
        // without having its callbacks wiped here afterwards.
        this.onPermissionsGranted = null;
        this.onPermissionsDenied = null;

        final List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching result, when grantResults is shorter than permissions,
            // counts as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            onGranted.run();
        } else {
            // Only the permissions refused in this answer are passed on, not everything that was
            // asked for.
            onDenied.accept(denied.toArray(new String[0]));
        }
    }

}
