package dji.ux.widget.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import dji.common.camera.ExposureSettings;
import dji.common.camera.SettingsDefinitions;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.ux.base.BaseCameraConfigWidget;

/**
 * This widget displays the current camera ISO value.
 * When the exposure sensitivity mode is EI, this widget displays the current camera EI value.
 */
public class CameraConfigISOAndEIWidget extends BaseCameraConfigWidget {

    //region Fields
    private static final String ISO_TEXT = "ISO";
    /**
     * Shown as the ISO value when ISO is FIXED and no real ISO has been reported.
     */
    private static final String LOCKED_ISO_VALUE = "500";
    private CameraKey currentExposureValueKey;
    private CameraKey currentISOKey;
    private CameraKey exposureSensitivityKey;
    private CameraKey eiValueKey;
    private SettingsDefinitions.ISO iso;
    private boolean isEIEnabled;
    private int eiValue;
    private int realISO;
    //endregion

    //region Constructor
    public CameraConfigISOAndEIWidget(Context context){
        this(context, null, 0);
    }

    public CameraConfigISOAndEIWidget(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public CameraConfigISOAndEIWidget(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }
    //endregion

    //region Life Cycle
    @Override
    protected String getTitle() { return ISO_TEXT; }

    @Override
    public void initKey() {
        currentExposureValueKey = CameraKey.create(CameraKey.EXPOSURE_SETTINGS);
        currentISOKey = CameraKey.create(CameraKey.ISO);
        exposureSensitivityKey = CameraKey.create(CameraKey.EXPOSURE_SENSITIVITY_MODE);
        eiValueKey = CameraKey.create(CameraKey.EI_VALUE);

        // Each key must be registered here for its updates to reach transformValue and
        // updateWidget.
        addDependentKey(currentExposureValueKey);
        addDependentKey(currentISOKey);
        addDependentKey(exposureSensitivityKey);
        addDependentKey(eiValueKey);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void updateWidget(DJIKey djiKey) {
        if (isEIEnabled){
            titleText.setText(dji.ux.R.string.camera_ei);
            // In EI mode an EI_VALUE update or the switch to EI rewrites the value text; updates
            // from the ISO keys change the title but leave the EI value shown.
            if(djiKey.equals(eiValueKey) || djiKey.equals(exposureSensitivityKey)) {
                valueText.setText(String.valueOf(eiValue));
            }
        } else {
            titleText.setText(dji.ux.R.string.camera_exposure_iso_title);
            // A null iso (ISO key not yet received) falls through to the numeric branch and shows
            // realISO.
            if (iso == SettingsDefinitions.ISO.AUTO) {
                valueText.setText(SettingsDefinitions.ISO.AUTO.name());
            } else {
                if (iso == SettingsDefinitions.ISO.FIXED) {
                    titleText.setText(dji.ux.R.string.camera_exposure_locked_iso_title);
                }
                // FIXED with realISO still 0 means no exposure settings have arrived yet, so the
                // constant locked value is shown instead of "0".
                if (iso == SettingsDefinitions.ISO.FIXED && realISO == 0) {
                    // Locked ISO with no reported value: show the default locked value
                    valueText.setText(LOCKED_ISO_VALUE);
                } else {
                    valueText.setText(String.valueOf(realISO));
                }
            }
        }
    }

    @Override
    public void transformValue(Object obj, DJIKey djiKey) {
        // transformValue only stores state; updateWidget reads these fields afterwards, so each
        // branch must store its value before the text is rebuilt.
        if (djiKey.equals(currentExposureValueKey)){
            ExposureSettings exposureSettings = (ExposureSettings) obj;
            realISO = exposureSettings.getISO();
        } else if (djiKey.equals(currentISOKey)){
            iso = (SettingsDefinitions.ISO) obj;
        } else if(djiKey.equals(exposureSensitivityKey)){
            SettingsDefinitions.ExposureSensitivityMode exposureSensitivity = (SettingsDefinitions.ExposureSensitivityMode) obj;
            // Any mode other than EI, including null, is treated as ISO mode.
            isEIEnabled = (exposureSensitivity == SettingsDefinitions.ExposureSensitivityMode.EI);
        } else if(djiKey.equals(eiValueKey)){
            // Unboxing throws NullPointerException if the EI_VALUE update carries null.
            eiValue = (Integer) obj;
        }
    }
    //endregion
}
