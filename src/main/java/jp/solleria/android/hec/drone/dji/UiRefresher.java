/*
 * Updates the flight screen's status views: the upload marks and labels, the link label, the video
 * upload time and the battery detail panel. Upload and link updates compute their values at once
 * and post the view changes to a main-looper Handler, so callers may be on any thread.
 * showVideoUploadTime and toggleBatteryDetail change views directly and must run on the UI thread.
 * The constructor looks up every view, so the activity's layout must already be set.
 */
package jp.solleria.android.hec.drone.dji;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import jp.solleria.android.hec.Labels;

/**
 * UI 表示を変更する。
 */
final class UiRefresher {

	/**
	 * Same 30-character limits as the start screen's link labels.
	 */
	private final static int MAX_DEVICE_LENGTH  = 30;
	private final static int MAX_DOMAIN_LENGTH  = 30;

	/**
	 * Application context passed to Labels.getTimeLabel.
	 */
	private Context context;
	/**
	 * Runs the posted view changes on the main thread.
	 */
	private Handler uiHandler;
	private TextView beaconUploadLabel;
	private TextView beaconUploadMark;
	private TextView videoUploadLabel;
	private TextView videoUploadMark;
	private TextView videoUploadTimeLabel;
	private TextView periodicImageUploadLabel;
	private TextView periodicImageUploadMark;
	private View batteryDetailView;
	private TextView linkLabel;

	UiRefresher(@NonNull AppCompatActivity activity) {
		context = activity.getApplicationContext();
		uiHandler = new Handler(Looper.getMainLooper());

		beaconUploadLabel = activity.findViewById(R.id.beacon_upload_label);
		beaconUploadMark = activity.findViewById(R.id.beacon_upload_mark);
		videoUploadLabel = activity.findViewById(R.id.video_upload_label);
		videoUploadMark = activity.findViewById(R.id.video_upload_mark);
		videoUploadTimeLabel = activity.findViewById(R.id.video_upload_time);
		periodicImageUploadLabel = activity.findViewById(R.id.periodic_image_upload_label);
		periodicImageUploadMark = activity.findViewById(R.id.periodic_image_upload_mark);
		batteryDetailView = activity.findViewById(R.id.battery_detail);
		linkLabel = activity.findViewById(R.id.link);

		// The battery detail starts hidden; toggleBatteryDetail shows it.
		batteryDetailView.setVisibility(View.GONE);
	}

	/**
	 * ビーコン通信の状態を表示する。
	 *
	 * @param state ビーコンの通信状態
	 */
	void showBeaconUpload(@NonNull State.UploadState state) {
		setUploadLook(state, beaconUploadMark, beaconUploadLabel);
	}

	/**
	 * 動画の状態を表示する。
	 *
	 * @param state 動画通信の状態
	 */
	void showVideoUpload(@NonNull State.UploadState state) {
		// The time label is passed as a sibling, so it dims and brightens with the video label.
		setUploadLook(state, videoUploadMark, videoUploadLabel, videoUploadTimeLabel);
	}

	/**
	 * 定期画像の状態を表示する。
	 *
	 * @param state 画像通信の状態
	 */
	void showPeriodicImageUpload(@NonNull State.UploadState state) {
		setUploadLook(state, periodicImageUploadMark, periodicImageUploadLabel);
	}

	/**
	 * アップロードの状態表示の見た目を変える。
	 *
	 * @param state    状態
	 * @param mark     マークラベル
	 * @param siblings 兄弟ラベル
	 */
	private void setUploadLook(@NonNull State.UploadState state, @NonNull TextView mark, @NonNull TextView... siblings) {
		int siblingColor;
		int markVisibility;
		int markColor;
		// Uploading is green, failure red and unstable yellow, with normal label text. Anything
		// else, dead included, hides the mark and dims the labels.
		switch (state) {
			case uploading:
				markVisibility = View.VISIBLE;
				markColor = R.color.green;
				siblingColor = R.color.ui_text;
				break;
			case failure:
				markVisibility = View.VISIBLE;
				markColor = R.color.red;
				siblingColor = R.color.ui_text;
				break;
			case unstable:
				markVisibility = View.VISIBLE;
				markColor = R.color.yellow_medium;
				siblingColor = R.color.ui_text;
				break;
			default:
				markVisibility = View.INVISIBLE;
				markColor = R.color.white;
				siblingColor = R.color.ui_text_inactive;
				break;
		}
		// The colors are resource IDs, resolved against each view's own context inside the posted
		// task.
		uiHandler.post(() -> {
			for (TextView label : siblings) {
				label.setTextColor(ContextCompat.getColor(label.getContext(), siblingColor));
			}
			mark.setVisibility(markVisibility);
			mark.setTextColor(ContextCompat.getColor(mark.getContext(), markColor));
		});
	}

	/**
	 * リンク情報を表示する。
	 *
	 * @param deviceName   機体の名前
	 * @param serverDomain サーバーのドメイン
	 */
	void showLinkInfo(@NonNull String deviceName, @NonNull String serverDomain) {
		// Each part is cut first, then joined. Example: device "d1" and domain "srv" give
		// "d1@srv".
		final String message = Labels.cut(deviceName, MAX_DEVICE_LENGTH) + "@" + Labels.cut(serverDomain, MAX_DOMAIN_LENGTH);
		uiHandler.post(() -> linkLabel.setText(message));
	}

	/**
	 * 動画アップロードの時刻を表示する。
	 *
	 * @param time 時刻
	 */
	void showVideoUploadTime(long time) {
		// Not posted to the handler; it runs on the caller's thread.
		videoUploadTimeLabel.setText(Labels.getTimeLabel(context, time));
	}

	/**
	 * バッテリーの詳細の表示を切り替える。
	 */
	void toggleBatteryDetail() {
		// Switches between VISIBLE and GONE; INVISIBLE counts as not visible, so it becomes
		// VISIBLE.
		if (batteryDetailView.getVisibility() == View.VISIBLE) {
			batteryDetailView.setVisibility(View.GONE);
		} else {
			batteryDetailView.setVisibility(View.VISIBLE);
		}
	}

}
