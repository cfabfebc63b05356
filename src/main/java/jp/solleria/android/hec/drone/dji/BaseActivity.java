/*
 * Activity base for this drone app that routes the options menu to the setting dialog, info
 * screen, message log or QR reader, and applies settings read from a QR code URL. showToast(int)
 * resolves the string and passes it through the String overload, so both paths share one filter,
 * which suppresses certain error messages already present in the application's message list.
 */
package jp.solleria.android.hec.drone.dji;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.MenuItem;

import java.util.Date;
import java.util.List;

import dji.sdk.sdkmanager.DJISDKManager;

import jp.solleria.android.hec.BaseMainActivity;
import jp.solleria.android.hec.MessageListActivity;
import jp.solleria.android.hec.UrlSchemeException;
import jp.solleria.android.logger.simple.Log;

/**
 * {@link BaseMainActivity} を拡張したクラス
 * 
 */
abstract class BaseActivity extends BaseMainActivity {

	private static final String TAG = BaseActivity.class.getName();

	/**
	 * メニューが選択された際に呼ばれるメソッド
	 */
	@Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        case R.id.setting:
            showDialog(SettingDialog.newInstance());
            break;
        case R.id.info:
            startActivity(new Intent(this, AppInfoActivity.class));
            break;
        case R.id.log:
            startActivity(new Intent(this, MessageListActivity.class));
            break;
        case R.id.qr_code:
            readQrCode();
            break;
        default:
            // 何もしない
            break;
        }
		// Every case falls through to the superclass after handling, so the superclass's return
		// value decides whether the selection counts as consumed.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * QR コードから URL を読み取って各種設定を行う
	 */
    void readQrCode() {
        // The first callback gets the scanned text and hands it to Setting.link; the second runs
        // when no code was read.
        readQrCode(url -> {
            Log.i(TAG, "A QR code was read: " + url);
            final Uri uri = Uri.parse(url);
            Setting.link(getApplicationContext(), uri, () -> showToast(R.string.message_setting_by_url), e -> {
                // A scheme error means the code was readable but meant for another purpose. Camera
                // and point QR codes get their own messages, any other scheme gets a generic
                // invalid-code message, and other failures show the exception in the toast.
                if (e instanceof UrlSchemeException) {
                    final String scheme = ((UrlSchemeException) e).getScheme();
                    Log.e(TAG, "Setting URL has invalid scheme: " + scheme);
                    if (scheme.equals(getString(R.string.scheme_camera))) {
                        showToast(getString(R.string.error_qr_code_for_camera));
                    } else if (scheme.equals(getString(R.string.scheme_point))) {
                        showToast(getString(R.string.error_qr_code_for_point));
                    } else {
                        showToast(getString(R.string.error_invalid_qr_code));
                    }
                } else {
                    Log.e(TAG, "Setting with URL failed", e);
                    showToast(getString(R.string.error_url_setting_failure, e));
                }
            });
        }, () -> {
            Log.w(TAG, "No QR code was read");
            showToast(R.string.message_qr_code_cancel);
        });
    }

    boolean isDroneConnected() {
        return DJISDKManager.getInstance().getProduct() != null;
    }

    /**
     * メッセージ一覧に存在しないなら true
     *
     * @param message メッセージ
     * @return メッセージ一覧に存在しないなら true
     */
    private boolean checkAbsenceInMessageList(@NonNull String message) {
        final Application application = getApplication();
        // Without a PilotApplication there is no list to search, so every message counts as absent
        // and is shown.
        if (!(application instanceof PilotApplication)) {
            return true;
        }
        final List<Pair<Date, String>> messageList = ((PilotApplication) application).getMessageList().getAll();
        for (Pair<Date, String> pair : messageList) {
            if (message.equals(pair.second)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void showToast(@NonNull String message) {
        // The toast is suppressed only when both hold: the text equals an entry in the message
        // list, and it starts with ERROR 009, 010, 019 or 021 followed by a colon. For example, an
        // ERROR 010 message that is already logged is dropped, while an ERROR 011 message is
        // always shown.
        if (checkAbsenceInMessageList(message) || !message.matches("^ERROR (009|010|019|021):.*")) {
            super.showToast(message);
        }
    }

    @Override
    protected void showToast(final int messageId) {
        showToast(getString(messageId));
    }
}
