/*
 * Shows whether the app is ready to fly and lets the user start a flight. The activity tracks four
 * checks as flag/message pairs: network, high-accuracy location, DJI SDK start and drone
 * connection. updateUi folds them into one notice, enables the USB and start buttons, and reports
 * readiness to the Controller application. onCreate wires the views, registers a receiver for
 * USB-permission and connectivity broadcasts, loads the Setting and watches it for changes, then
 * asks for permissions. Only after permissions are granted does the chain run: URL setting, SDK
 * start, then connection to the product. A debug setting makes both buttons and readiness true
 * whatever the checks say.
 */
package jp.solleria.android.hec.drone.dji;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dji.common.product.Model;
import dji.sdk.base.BaseProduct;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.Arrays;

import jp.solleria.android.hec.AboutLinkDialog;
import jp.solleria.android.hec.Labels;
import jp.solleria.android.hec.PreferenceMonitor;
import jp.solleria.android.hec.SelectLinkDialog;
import jp.solleria.android.hec.drone.dji.video.H264Sender;
import jp.solleria.android.logger.simple.Log;

/**
 * 最初のアクティビティ。
 * 接続確認。
 */
public class StartActivity extends BaseActivity implements SelectLinkDialog.Linker {

	/**
	 * Used as the action of the PendingIntent built in requestUsb and in the intent filter, so the
	 * receiver can tell USB permission answers from connectivity broadcasts.
	 */
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

	static final String TAG = StartActivity.class.getName();

	/**
	 * Longest device name and server domain, in characters, that Labels.cut keeps for the linked
	 * panel.
	 */
	private static final int MAX_DEVICE_LENGTH = 30;
	private static final int MAX_DOMAIN_LENGTH = 30;

	/**
	 * The whole initialization chain waits until the inherited checkPermission accepts this list.
	 */
	private static final String[] PERMISSIONS = {
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.INTERNET,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
	};

	/**
	 * Receives the result of every updateUi run through setReady.
	 */
	private Controller controller;

	private LinearLayout notLinkedPanel;
	private LinearLayout linkedPanel;
	private LinearLayout deviceNamePanel;
	private TextView deviceNameLabel;
	private LinearLayout serverDomainPanel;
	private TextView serverDomainLabel;
	private TextView warningLabel;
	private LinearLayout footerPanel;
	private View startButton;
	private View usbButton;
	private TextView noticeLabel;

	/**
	 * Each check keeps a flag and a message; an empty message means nothing to show, and updateUi
	 * joins the non-empty ones.
	 */
	private boolean googleOk;
	private boolean djiOk;
	private boolean droneOk;
	/**
	 * Written by the receiver's connectivity branch and read by updateUi.
	 */
	volatile String networkMessage;
	private String googleMessage;
	private String djiMessage;
	private String droneMessage;

	/**
	 * Handles two broadcasts: the answer to a USB permission request and a connectivity change.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.v(TAG, "Received message " + action);
			if (ACTION_USB_PERMISSION.equals(action)) {
				// Locks the anonymous receiver object, not the activity.
				synchronized (this) {
					final UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
					// An answer with no accessory extra has nothing to report.
					if (accessory == null) {
						return;
					}
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						showToast(getString(R.string.message_found_usb, accessory.getModel()));
					} else {
						Log.e(TAG, "Permission is denied for USB accessory " + accessory);
					}
				}
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
				if (manager != null) {
					// Any active network clears the message; no active network sets the no-network
					// text, which updateUi then shows in the notice.
					networkMessage = manager.getActiveNetworkInfo() != null ?
							"" : getString(R.string.message_no_network);
					runOnUiThread(StartActivity.this::updateUi);
				}
			}
		}
	};
	private PreferenceMonitor settingMonitor;
	private Setting lastSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		// updateUi calls isEmpty on every message, so they all start as empty strings rather than
		// null.
		googleOk = false;
		djiOk = false;
		droneOk = false;
		networkMessage = "";
		googleMessage = "";
		djiMessage = "";
		droneMessage = "";
		initUi();

		final IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_USB_PERMISSION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver, filter);

		try {
			lastSetting = Setting.load(getApplicationContext());
		} catch (ClassCastException e) {
			Setting.clear(getApplicationContext());
			lastSetting = Setting.load(getApplicationContext());
			showToast(R.string.message_clear_setting);
		}
		// Each change to the stored setting is reloaded and passed to applySetting, which
		// refreshes the labels and the UI; closed in onDestroy.
		settingMonitor = Setting.makeMonitor(getApplicationContext(), () -> applySetting(Setting.load(getApplicationContext())));

		final Application application = getApplication();
		// Without a Controller application the activity stops after showing the error:
		// permissions, SDK start and applySetting are never run, and updateUi returns at once
		// because controller stays null.
		if (!(application instanceof Controller)) {
			Log.e(TAG, "Application is not " + Controller.class.getName());
			showToast(R.string.error_implementation_failure);
			noticeLabel.setText(R.string.error_implementation_failure);
			return;
		}
		controller = (Controller) application;

		// The launch intent's data URI, if any, is applied only once permissions are granted.
		checkPermission(getIntent().getData());
		applySetting(lastSetting);
	}

	/**
	 * パーミッションを確認する。
	 * OK だったら通常の初期化処理を始める。
	 *
	 * @param data
	 */
	private void checkPermission(@Nullable Uri data) {
		checkPermission(PERMISSIONS, () -> {
			// Order on success: apply a link URI, start the SDK, check location accuracy, and
			// start logging only when the application is a PilotApplication.
			settingByUrl(data);
			initController();
			checkHighLocationAccuracy();
			final Application application = getApplication();
			if (application instanceof PilotApplication) {
				final PilotApplication pilotApplication = (PilotApplication) application;
				pilotApplication.initLog();
			}
		}, deniedPermissions -> {
			Log.w(TAG, Arrays.toString(deniedPermissions) + " are denied");
			showToast(R.string.error_permission_requirement);
			// Opens this package's app-details settings screen so the user can grant the
			// permissions, then closes the activity.
			startActivity(new Intent(
					Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.parse("package:jp.solleria.android.hec.drone.dji")
			));
			finish();
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent reruns the whole permission check and initialization chain with its URI, so
		// SDK start and the accuracy check run again.
		checkPermission(intent.getData());
	}

	@Override
	protected void onDestroy() {
		// Undoes the monitor and receiver set up in onCreate.
		settingMonitor.close();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void initUi() {
		notLinkedPanel = findViewById(R.id.not_linked);
		linkedPanel = findViewById(R.id.linked);
		deviceNamePanel = findViewById(R.id.device_name_panel);
		deviceNameLabel = findViewById(R.id.device_name);
		serverDomainPanel = findViewById(R.id.server_domain_panel);
		serverDomainLabel = findViewById(R.id.server_domain);
		startButton = findViewById(R.id.start);
		warningLabel = findViewById(R.id.warning);
		footerPanel = findViewById(R.id.footer);
		usbButton = findViewById(R.id.usb);
		noticeLabel = findViewById(R.id.notice);

		// Tapping the linked panel lets the user pick a link; tapping the not-linked label
		// explains linking.
		linkedPanel.setOnClickListener(view -> showDialog(SelectLinkDialog.newInstance()));
		findViewById(R.id.not_linked_label).setOnClickListener(view -> showDialog(AboutLinkDialog.newInstance()));
		findViewById(R.id.qr_code).setOnClickListener(view -> readQrCode());

		// Both buttons stay disabled until updateUi enables them.
		startButton.setEnabled(false);
		startButton.setOnClickListener(view -> startActivity(new Intent(this, FlightActivity.class)));
		usbButton.setEnabled(false);
		usbButton.setOnClickListener(view -> requestUsb());

		final View root = findViewById(R.id.root);

		// 大きさが変わったらレイアウトの向きを合わせ直す。
		root.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
			// Only a change in width or height reapplies the orientation; a move with the same
			// size does not.
			if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
				applyScreenSize(root);
			}
		});
		// 初期状態のレイアウトの向きを合わせる。
		root.post(() -> applyScreenSize(root));
	}

	/**
	 * 依存するコントローラーを初期化する。
	 * Google API の確認。
	 * DJI の初期化。
	 */
	private void initController() {
		Log.v(TAG, "Initialize controller");

		// Both checks show a checking message until their callbacks report back.
		googleOk = false;
		googleMessage = getString(R.string.checking_google_api);
		djiOk = false;
		djiMessage = getString(R.string.checking_dji_sdk);
		updateUi();

		// Each of the three callbacks switches to the UI thread. On success, the SDK flag is set
		// and connect runs. On error, the error is shown. The third callback re-checks the drone
		// and video support.
		DjiWrappers.initializeSdk(getApplicationContext(), () -> runOnUiThread(() -> {
			djiOk = true;
			djiMessage = "";
			updateUi();
			connect();
		}), error -> runOnUiThread(() -> {
			djiOk = false;
			final String message = getString(R.string.error_dji_sdk_unable);
			showToast(R.string.error_dji_sdk_unable);
			djiMessage = message;
			updateUi();
		}), () -> runOnUiThread(() -> {
			checkDrone();
			checkSupportStatus();
		}));
	}

	/**
	 * フライトカントローラーと接続する。
	 */
	private void connect() {
		Log.v(TAG, "Connect to DJI product");
		// Shows the connecting message until checkDrone finds a product and sets the real result.
		droneOk = false;
		droneMessage = getString(R.string.message_connecting_drone);
		updateUi();
		DJISDKManager.getInstance().startConnectionToProduct();
	}

	/**
	 * UI を更新する。
	 */
	final void updateUi() {
		// Without a Controller application onCreate stopped at its error notice, which the
		// receiver's and the setting monitor's calls leave as it is.
		if (controller == null) {
			return;
		}
		// リンク周り
		final boolean linked = !lastSetting.getServerDomain().isEmpty();
		linkedPanel.setVisibility(linked ? View.VISIBLE : View.GONE);
		notLinkedPanel.setVisibility(linked ? View.GONE : View.VISIBLE);

		// 下部警告ラベル作成
		final StringBuilder message = new StringBuilder();
		for (String item : new String[]{networkMessage, googleMessage, djiMessage, droneMessage}) {
			if (!item.isEmpty()) {
				if (message.length() > 0) {
					message.append(System.lineSeparator());
				}
				message.append(item);
			}
		}
		noticeLabel.setText(message.toString());

		// USB ボタン
		usbButton.setEnabled(lastSetting.isDebug() || (googleOk && djiOk && !droneOk));

		// 開始ボタン
		final boolean flightReady = lastSetting.isDebug() || (googleOk && djiOk && droneOk);
		startButton.setEnabled(flightReady);
		controller.setReady(flightReady);
	}

	/**
	 * 自機を認識しているか確認する。
	 */
	private void checkDrone() {
		// There are three outcomes. With no product, the connecting message is shown. With a
		// product that has no model, a message naming the product's class is shown. With a model,
		// readiness is shown with the model's display name.
		final BaseProduct drone = DJISDKManager.getInstance().getProduct();
		if (drone == null) {
			droneOk = false;
			droneMessage = getString(R.string.message_connecting_drone);
			updateUi();
			return;
		}
		final Model model = drone.getModel();
		if (model == null) {
			droneOk = false;
			droneMessage = getString(R.string.message_connect_to, drone.getClass().getSimpleName());
			updateUi();
			return;
		}

		droneOk = true;
		droneMessage = getString(R.string.message_ready, model.getDisplayName());
		updateUi();
	}

	/**
	 * USB アクセスパーミッションをお願いする。
	 */
	private void requestUsb() {
		final UsbManager usbManager = (UsbManager) getSystemService(USB_SERVICE);
		// Without a USB service or any attached accessory, the user gets a toast and nothing is
		// requested.
		if (usbManager == null) {
			Log.w(TAG, "No USB manager");
			showToast(R.string.error_no_usb_access);
			return;
		}
		final UsbAccessory[] accessories = usbManager.getAccessoryList();
		if (accessories == null || accessories.length <= 0) {
			Log.w(TAG, "No USB accessories");
			showToast(R.string.message_no_usb);
			return;
		}
		// One permission request per accessory; each answer arrives at the receiver through
		// ACTION_USB_PERMISSION.
		for (UsbAccessory accessory : accessories) {
			usbManager.requestPermission(
					accessory,
					PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0)
			);
		}
	}

	/**
	 * 設定を反映する。
	 *
	 * @param setting
	 */
	private void applySetting(@NonNull Setting setting) {
		// Labels are cut to 30 characters. lastSetting is replaced before updateUi so the link
		// panel and debug flag use the new setting.
		deviceNameLabel.setText(Labels.cut(setting.getDeviceName(), MAX_DEVICE_LENGTH));
		serverDomainLabel.setText(Labels.cut(setting.getServerDomain(), MAX_DOMAIN_LENGTH));
		lastSetting = setting;
		updateUi();
	}

	/**
	 * 高精度の位置情報が得られるか確認する。
	 */
	private void checkHighLocationAccuracy() {
		// There are three outcomes. When accuracy is enabled, the location check passes. When it
		// is not enabled, the message is set and the check is asked again, repeating until enabled
		// or an error occurs. When the request dialog cannot open, the error is shown with no
		// retry.
		checkHighLocationAccuracy(() -> {
					googleOk = true;
					googleMessage = "";
					updateUi();
				},
				() -> {
					Log.e(TAG, "High location accuracy is not enabled");
					showToast(R.string.message_high_accuracy_location_request);

					googleOk = false;
					googleMessage = getString(R.string.message_high_accuracy_location_unable);
					updateUi();
					checkHighLocationAccuracy();
				},
				exception -> {
					Log.e(TAG, "Cannot open dialog to request high location accuracy", exception);
					showToast(R.string.error_high_accuracy_location_unable);
					googleOk = false;
					googleMessage = getString(R.string.error_high_accuracy_location_unable);
					updateUi();
				});
	}

	/**
	 * URL のパラメータを読み込む。
	 *
	 * @param uri URL
	 */
	private void settingByUrl(@Nullable Uri uri) {
		// With no URI, the current setting is left as it is.
		if (uri != null) {
			link(uri);
		}
	}

	/**
	 * 接続する。
	 *
	 * @param uri
	 */
	@Override
	public void link(@NonNull Uri uri) {
		// Also reached through the SelectLinkDialog.Linker interface; both outcomes only show a
		// toast.
		Setting.link(getApplicationContext(), uri,
				() -> showToast(R.string.message_setting_by_url),
				err -> {
					Log.e(TAG, "Setting with URL failed", err);
					showToast(getString(R.string.error_url_setting_failure, err));
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	boolean isDroneConnected() {
		// Debug mode counts as a connected drone.
		return lastSetting.isDebug() || super.isDroneConnected();
	}

	private void applyScreenSize(@NonNull View root) {
		// Compares content width and height inside the padding; a square area counts as not
		// horizontal.
		final boolean horizontal = root.getWidth() - root.getPaddingStart() - root.getPaddingEnd()
				> root.getHeight() - root.getPaddingTop() - root.getPaddingBottom();
		// 横長なら外側のパネルを横並び、内側のパネルを縦並びにする。
		final int innerOrientation = horizontal ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;

		// LinearLayout.HORIZONTAL is 0 and VERTICAL is 1, so 1 - innerOrientation gives the other
		// one. Example: landscape gives inner 1 (vertical), so the outer panels get 0
		// (horizontal).
		notLinkedPanel.setOrientation(1 - innerOrientation);
		linkedPanel.setOrientation(1 - innerOrientation);
		deviceNamePanel.setOrientation(innerOrientation);
		serverDomainPanel.setOrientation(innerOrientation);
		// The warning stays on one line only in landscape.
		warningLabel.setSingleLine(innerOrientation == LinearLayout.VERTICAL);
		footerPanel.setOrientation(1 - innerOrientation);
	}

	// ====================================================================
	// ====================================================================
	// ====================================================================
	// ====================================================================
	// 性能の場合分け。
	// ====================================================================
	// ====================================================================
	// ====================================================================
	// ====================================================================

	/**
	 * サポート状態を確認する。
	 */
	private void checkSupportStatus() {
		final boolean videoSupported = isVideoSupported();
		final boolean performanceEnough = hasEnoughPerformance();
		// The warning is cleared only when both video and performance checks pass; the text is
		// posted to the label's queue.
		final String message = (videoSupported && performanceEnough) ? "" : getString(R.string.message_unsupported_warning);
		warningLabel.post(() -> warningLabel.setText(message));
	}

	/**
	 * 動画の送信がサポートされているか確認する。
	 *
	 * @return 送信可能なら true
	 */
	private boolean isVideoSupported() {
		// Video counts as supported only when the decoder name that H264Sender picks for the SDK's
		// video format contains ".qcom.".
		return H264Sender.getDecoderName(DjiWrappers.getVideoFormat()).contains(".qcom.");
	}

	/**
	 * 性能が十分か確認する。
	 *
	 * @return 十分なら true
	 */
	private boolean hasEnoughPerformance() {
		// Returns true, so checkSupportStatus depends on isVideoSupported alone.
		return true;
	}

}
