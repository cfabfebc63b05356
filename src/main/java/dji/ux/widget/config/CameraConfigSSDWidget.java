/*
 * Shows the camera's SSD status inside a framed widget: the clip name and color, the video
 * resolution and frame rate, the remaining capacity under a title chosen by license, and a status
 * message with icons. initKey creates the camera keys and registers them. For each key update,
 * transformValue casts the new value into a cached field, and updateWidget then redraws only the
 * views tied to that key from those fields. The views and string arrays loaded in initView are
 * used by every redraw. The operation state drives both the status layout and a blinking saving
 * icon, which starts or stops only when the state crosses into or out of SAVING.
 */
package dji.ux.widget.config;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import dji.common.camera.CameraSSDVideoLicense;
import dji.common.camera.ResolutionAndFrameRate;
import dji.common.camera.SSDOperationState;
import dji.common.camera.SettingsDefinitions;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.ux.R;
import dji.ux.base.FrameLayoutWidget;
import dji.ux.util.SsdColorConverter;
import dji.ux.model.widgetappearance.CameraConfigSSDAppearances;
import dji.ux.model.base.BaseWidgetAppearances;

/**
 * Widget is used to show the camera SSD status.
 */
public class CameraConfigSSDWidget extends FrameLayoutWidget {
    /**
     * Created lazily on the first getWidgetAppearances call and reused after that.
     */
    private CameraConfigSSDAppearances widgetAppearances;
    private CameraKey isSSDSupportedKey;
    /**
     * Stays false until the supported key delivers a value, and decides whether the whole widget
     * is shown.
     */
    private boolean isSSDSupported;
    private CameraKey ssdResolutionAndFrameRateKey;
    /**
     * Null until its key first delivers a value; updateWidget reads it only on that key's update,
     * right after transformValue has stored it.
     */
    private ResolutionAndFrameRate resolutionAndFrameRate = null;
    /**
     * These three arrays are indexed by an enum's value() or by a converted color index, so the
     * resource order must match those numbers.
     */
    private String[] resolutionNameArray;
    private String[] frameRateStringArray;
    private String[] ssdColorArray;
    private CameraKey ssdRemainingSpaceKey;
    /**
     * Held in megabytes and turned into a G or M label by updateCapacityValue.
     */
    private long ssdRemainingSpace;

    private CameraKey ssdOperationStateKey;
    private SSDOperationState ssdOperationState;
    private CameraKey ssdAvailableRecordingTimeKey;
    private CameraKey cameraModeKey;
    private SettingsDefinitions.CameraMode cameraMode;
    private CameraKey cameraShootPhotoModeKey;
    private SettingsDefinitions.ShootPhotoMode shootPhotoMode;
    private CameraKey ssdClipNameKey;
    private CameraKey ssdLicenseKey;
    private CameraKey ssdColorKey;
    private int secondLeftInSSD = 0;
    private CameraSSDVideoLicense ssdLicense;
    private String ssdClipFileName;
    private String ssdColorName;
    private TextView clipInfo;
    private TextView ssdFormatInfo;
    private TextView ssdStatusInfo;
    private TextView capacityTitle;
    private TextView capacityValue;
    private ImageView ssdIcon;
    private ImageView ssdStateIcon;
    /**
     * True while the saving animation runs, so repeated SAVING updates do not restart it and
     * repeated other states do not clear it again.
     */
    private boolean isSSDRecording;
    /**
     * Built once by getSSDSavingAnim and shared by every start of the blink.
     */
    private Animation recordingAnim = null;

    public CameraConfigSSDWidget(Context context) {
        this(context, null, 0);
    }

    public CameraConfigSSDWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraConfigSSDWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected BaseWidgetAppearances getWidgetAppearances() {
        if (this.widgetAppearances == null) {
            this.widgetAppearances = new CameraConfigSSDAppearances();
        }
        return this.widgetAppearances;
    }

    /**
     * Only the keys passed to addDependentKey are registered as dependencies.
     */
    @Override
    public void initKey() {
        // Each key is kept in a field because transformValue and updateWidget tell updates apart
        // by comparing the incoming key against these fields.
        isSSDSupportedKey = CameraKey.create(CameraKey.IS_SSD_SUPPORTED);
        ssdResolutionAndFrameRateKey = CameraKey.create(CameraKey.SSD_VIDEO_RESOLUTION_AND_FRAME_RATE);
        ssdRemainingSpaceKey = CameraKey.create(CameraKey.SSD_REMAINING_SPACE_IN_MB);
        ssdClipNameKey = CameraKey.create(CameraKey.SSD_CLIP_FILE_NAME);
        cameraModeKey = CameraKey.create(CameraKey.MODE);
        cameraShootPhotoModeKey = CameraKey.create(CameraKey.SHOOT_PHOTO_MODE);
        ssdOperationStateKey = CameraKey.create(CameraKey.SSD_OPERATION_STATE);
        ssdAvailableRecordingTimeKey = CameraKey.create(CameraKey.SSD_AVAILABLE_RECORDING_TIME_IN_SECONDS);
        ssdLicenseKey = CameraKey.create(CameraKey.ACTIVATE_SSD_VIDEO_LICENSE);
        ssdColorKey = CameraKey.create(CameraKey.SSD_COLOR);
        // All ten keys created above are registered here, in the order they are listed.
        addDependentKey(isSSDSupportedKey);
        addDependentKey(ssdResolutionAndFrameRateKey);
        addDependentKey(ssdRemainingSpaceKey);
        addDependentKey(cameraModeKey);
        addDependentKey(cameraShootPhotoModeKey);
        addDependentKey(ssdOperationStateKey);
        addDependentKey(ssdAvailableRecordingTimeKey);
        addDependentKey(ssdClipNameKey);
        addDependentKey(ssdLicenseKey);
        addDependentKey(ssdColorKey);
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyle) {
        super.initView(context, attrs, defStyle);
        // Loaded here so the lookups in transformValue and convertResolutionAndFrameRateToString
        // have their tables before any redraw.
        resolutionNameArray = getResources().getStringArray(R.array.camera_video_resolution_name_array);
        frameRateStringArray = getResources().getStringArray(R.array.camera_video_frame_rate_real_value_array);
        ssdColorArray = getResources().getStringArray(R.array.camera_ssd_color_array);
        clipInfo = findViewById(R.id.ssd_clip_info_tv);
        ssdFormatInfo = findViewById(R.id.ssd_format_info);
        ssdStatusInfo = findViewById(R.id.ssd_status_info);
        capacityTitle = findViewById(R.id.ssd_capacity_title);
        capacityValue = findViewById(R.id.ssd_capacity_value);
        ssdIcon = findViewById(R.id.ssd_icon);
        ssdStateIcon = findViewById(R.id.ssd_status_icon);
    }

    @Override
    public void transformValue(Object value, DJIKey key) {
        // Each branch casts to the type expected for that key; the unboxing casts to boolean, long
        // and int throw NullPointerException on a null value.
        if (key.equals(isSSDSupportedKey)) {
            isSSDSupported = (boolean) value;
        } else if (key.equals(ssdResolutionAndFrameRateKey)) {
            resolutionAndFrameRate = (ResolutionAndFrameRate) value;
        } else if (key.equals(ssdRemainingSpaceKey)) {
            ssdRemainingSpace = (long) value;
        } else if (key.equals(cameraModeKey)) {
            cameraMode = (SettingsDefinitions.CameraMode) value;
        } else if (key.equals(cameraShootPhotoModeKey)) {
            shootPhotoMode = (SettingsDefinitions.ShootPhotoMode) value;
        } else if (key.equals(ssdOperationStateKey)) {
            ssdOperationState = (SSDOperationState) value;
        } else if (key.equals(ssdAvailableRecordingTimeKey)) {
            secondLeftInSSD = (int) value;
        } else if (key.equals(ssdClipNameKey)) {
            // The clip name object is stored as its toString text, ready for updateClipInfo to
            // join with the color name.
            ssdClipFileName = ((SettingsDefinitions.SSDClipFileName) value).toString();
        } else if (key.equals(ssdLicenseKey)) {
            ssdLicense = (CameraSSDVideoLicense) value;
        } else if (key.equals(ssdColorKey)) {
            // The converter may return null, and the index is checked against the array length; in
            // either failing case ssdColorName keeps its previous value. With five color names,
            // index 2 picks the third entry.
            Integer intValue = SsdColorConverter.convert((SettingsDefinitions.SSDColor) value);
            if (intValue != null) {
                if (ssdColorArray != null && intValue < ssdColorArray.length) {
                    ssdColorName = ssdColorArray[intValue];
                }
            }
        }
    }

    /**
     * Sets the status text and SSD icon for the state, then uses isError to choose the layout.
     * Error states show only the status text and hide the format line and capacity. Other states
     * hide the status text and show the format line. For example, FULL shows the full message
     * alone, while IDLE shows format and capacity.
     */
    protected void updateSSDStatus(SSDOperationState operationState) {
        boolean isError = false;
        switch (operationState){
            // UNKNOWN and NOT_FOUND set the no-SSD text, but they are not errors, so that text is
            // hidden; the capacity views are hidden separately below.
            case UNKNOWN:
            case NOT_FOUND:
                ssdStatusInfo.setText(R.string.ssd_status_error_nossd);
                ssdIcon.setImageResource(R.drawable.ic_camera_config_ssd_no);
                isError = false;
                break;
            case POOR_CONNECTION:
                ssdStatusInfo.setText(R.string.ssd_status_poor_connection);
                ssdIcon.setImageResource(R.drawable.ic_camera_config_ssd_slow);
                isError = true;
                break;
            case FULL:
                ssdStatusInfo.setText(R.string.ssd_status_full);
                ssdIcon.setImageResource(R.drawable.ic_camera_config_ssd_slow);
                isError = true;
                break;
            case INITIALIZING:
                ssdStatusInfo.setText(R.string.ssd_status_init);
                ssdIcon.setImageResource(R.drawable.ic_camera_config_ssd);
                isError = true;
                break;
            case FORMATTING:
                ssdStatusInfo.setText(R.string.ssd_status_formatting);
                ssdIcon.setImageResource(R.drawable.ic_camera_config_ssd);
                isError = true;
                break;
            case ERROR:
                ssdStatusInfo.setText(R.string.ssd_status_verify_failed);
                ssdIcon.setImageResource(R.drawable.ic_camera_config_ssd_no);
                isError = true;
                break;
            case SWITCHING_LICENSE:
                // In RAW burst photo mode, switching license counts as normal and leaves the text
                // and icon unchanged; in any other mode it shows the switching message as an
                // error.
                if (shootPhotoMode == SettingsDefinitions.ShootPhotoMode.RAW_BURST && cameraMode == SettingsDefinitions.CameraMode.SHOOT_PHOTO) {
                    isError = false;
                } else {
                    ssdStatusInfo.setText(R.string.ssd_status_switching_mode);
                    ssdIcon.setImageResource(R.drawable.ic_camera_config_ssd);
                    isError = true;
                }
                break;
            case FORMATTING_REQUIRED:
                ssdStatusInfo.setText(R.string.ssd_status_need_format);
                ssdIcon.setImageResource(R.drawable.ic_camera_config_ssd_slow);
                isError = true;
                break;
            // No text is set here because the status line is hidden for non-error states.
            case IDLE:
                ssdIcon.setImageResource(R.drawable.ic_camera_config_ssd);
                isError = false;
                break;
            case SAVING:
                ssdStatusInfo.setText(R.string.camera_ssd_saving);
                ssdIcon.setImageResource(R.drawable.ic_camera_config_ssd);
                isError = false;
                break;
        }

        if (isError) {
            ssdStatusInfo.setVisibility(VISIBLE);
            ssdFormatInfo.setVisibility(GONE);
            capacityTitle.setVisibility(GONE);
            capacityValue.setVisibility(GONE);
        } else {
            // Among non-error states, only UNKNOWN and NOT_FOUND hide capacity, since there is no
            // SSD to measure.
            if (operationState == SSDOperationState.UNKNOWN || operationState == SSDOperationState.NOT_FOUND) {
                capacityTitle.setVisibility(GONE);
                capacityValue.setVisibility(GONE);
            } else {
                capacityTitle.setVisibility(VISIBLE);
                capacityValue.setVisibility(VISIBLE);
            }
            ssdStatusInfo.setVisibility(GONE);
            ssdFormatInfo.setVisibility(VISIBLE);
        }
    }

    @Override
    public void updateWidget(DJIKey key) {
        if (key.equals(isSSDSupportedKey)) {
            // Hides the whole widget, not just its children, when the camera reports no SSD
            // support.
            int supported = isSSDSupported ? VISIBLE : GONE;
            setVisibility(supported);
        } else if (key == ssdLicenseKey) {
            updateCapacityTitle(ssdLicense);
        } else if (key == ssdRemainingSpaceKey) {
            updateCapacityValue(ssdRemainingSpace);
        } else if (key == ssdClipNameKey || key == ssdColorKey) {
            updateClipInfo();
        } else if (key == ssdResolutionAndFrameRateKey) {
            // The resolution and frame rate are read from the value that transformValue just
            // stored for this key.
            ssdFormatInfo.setText(convertResolutionAndFrameRateToString(resolutionAndFrameRate.getResolution(), resolutionAndFrameRate.getFrameRate()));
        } else if (key == ssdOperationStateKey) {
            // The status layout and the blinking icon are both driven by the same cached state.
            updateSSDStatus(ssdOperationState);
            updateSSDStateIcon(ssdOperationState);
        }
    }

    /**
     * Uses "Null" for any part whose table is missing, whose enum is null or whose index is out of
     * range. NO_SSD_VIDEO returns only its resolution name, with no frame rate. For example, a
     * resolution value of 3 and a frame rate value of 5 give resolutionNameArray[3] + "/" +
     * frameRateStringArray[5].
     */
    private String convertResolutionAndFrameRateToString(SettingsDefinitions.VideoResolution resolution, SettingsDefinitions.VideoFrameRate frameRate) {
        String resolutionName = "Null";
        String fps = "Null";
        if (resolutionNameArray != null && resolution != null && resolution.value() < resolutionNameArray.length) {
            resolutionName = resolutionNameArray[resolution.value()];
        }

        if (resolution == SettingsDefinitions.VideoResolution.NO_SSD_VIDEO) {
            return resolutionName;
        }
        if (frameRateStringArray != null && frameRate != null && frameRate.value() < frameRateStringArray.length) {
            fps = frameRateStringArray[frameRate.value()];
        }

        return resolutionName + "/" + fps;
    }

    private Animation getSSDSavingAnim() {
        if (recordingAnim == null) {
            // Fades from full opacity to 0.1 over 800 ms and reverses endlessly, so the icon
            // blinks until clearAnimation is called.
            recordingAnim = new AlphaAnimation(1, 0.1F);
            recordingAnim.setDuration(800);
            recordingAnim.setRepeatMode(Animation.REVERSE);
            recordingAnim.setRepeatCount(Animation.INFINITE);
        }
        return recordingAnim;
    }

    private void updateCapacityTitle(CameraSSDVideoLicense license) {
        // The plain capacity title is the default for a null license or any license not matched
        // below.
        int id = R.string.card_title_capacity;
        if (license == CameraSSDVideoLicense.LicenseKeyTypeCinemaDNG) {
            id = R.string.camera_ssd_video_license_cdng;
        } else if (license == CameraSSDVideoLicense.LicenseKeyTypeProRes422HQ) {
            id = R.string.camera_ssd_video_license_422hq;
        } else if (license == CameraSSDVideoLicense.LicenseKeyTypeProRes4444XQ) {
            id = R.string.camera_ssd_video_license_4444xq;
        }
        capacityTitle.setText(id);
    }

    private void updateCapacityValue(long mb) {
        // Uses integer division, so 2560 MB shows "2G", while exactly 1024 MB fails the strict
        // test and shows "1024M".
        if (mb > 1024) {
            capacityValue.setText(String.valueOf(mb / 1024) + "G");
        } else {
            capacityValue.setText(String.valueOf(mb) + "M");
        }
    }

    private void updateClipInfo() {
        // Called when either the clip name or the color changes, so both cached values are shown
        // together with a space between them.
        clipInfo.setText(ssdClipFileName + " " + ssdColorName);
    }

    private void updateSSDStateIcon(SSDOperationState ssdOperationState) {
        // Acts only on transitions: it starts the blink when entering SAVING and clears and hides
        // the icon when leaving it, with the flag tracking which side the icon is on.
        if (ssdOperationState == SSDOperationState.SAVING) {
            if (!isSSDRecording) {
                isSSDRecording = true;
                ssdStateIcon.setVisibility(VISIBLE);
                ssdStateIcon.startAnimation(getSSDSavingAnim());
            }
        } else {
            if (isSSDRecording) {
                ssdStateIcon.clearAnimation();
                ssdStateIcon.setVisibility(GONE);
                isSSDRecording = false;
            }
        }
    }
}
