package dji.ux.widget;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import dji.common.error.DJIError;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.SetCallback;
import dji.sdk.base.BaseProduct;
import dji.sdk.camera.Camera;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.ux.R;
import dji.ux.base.FrameLayoutWidget;
import dji.ux.internal.LineChartView;
import dji.ux.model.widgetappearance.HistogramAppearances;
import dji.ux.model.base.BaseWidgetAppearances;

/**
 * Histogram Widget
 * 预览图像的分布图
 * Displays the real-time histogram of the camera image.
 */
public class HistogramWidget extends FrameLayoutWidget implements View.OnClickListener, View.OnTouchListener {

    //region Fields
    private static final boolean SUPPORT_DRAG = true;
    private static final String TAG = "HistogramWidget";
    /**
     * Holds 58 points: source indices 3 through 60 of each camera histogram update.
     */
    private final float[] data = new float[58];
    private ImageView closeButton;
    private LineChartView chartView;
    private Camera camera;
    private HistogramAppearances widgetAppearances;
    private DJIKey histogramEnabledKey;
    private boolean isVisible;

    private boolean mIsDragging = false;

    private int mDeltaX = 0;

    private int mDeltaY = 0;

    //endregion
    private static final int INDEX_START = 3;
    /**
     * This constant is unused. The copy's end is fixed by the literal 61 in copyData.
     */
    private static final int INDEX_END = 3;

    //region Constructor
    public HistogramWidget(@NonNull Context context) {
        this(context, null);
    }

    public HistogramWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HistogramWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    //endregion

    //region Helpers
    private static void copyData(float[] data, short[] shorts) {

        // Copies shorts[3..60] into data[0..57], for example shorts[3] into data[0]. The incoming
        // array must have at least 61 elements.
        for (int i = INDEX_START; i < 61; i++) {
            data[i - INDEX_START] = shorts[i];
        }
    }

    private Camera getCameraInstance() {
        // The camera is cached after the first non-null lookup. It stays null while no product is
        // connected and is looked up again on the next call.
        if (camera == null && DJISDKManager.getInstance() != null){
            BaseProduct product = DJISDKManager.getInstance().getProduct();
            if (product != null) {
                camera = product.getCamera();
            }
        }

        return camera;
    }

    private void initCamera() {
        camera = getCameraInstance();
        if (camera != null) {
            // The same data array is reused and handed to the chart on every update, so each
            // update overwrites the previous values in place.
            camera.setHistogramCallback(new Camera.HistogramCallback() {
                @Override
                public void onUpdate(short[] shorts) {
                    copyData(data, shorts);
                    chartView.setData(data);
                }
            });
        }
    }

    private void setWidgetState(boolean isShown) {
        if (isShown) {
            // Retries camera setup when the widget is shown after being created before a product
            // was available.
            if (camera == null) {
                initCamera();
            }
        }
        setVisibility(isShown ? View.VISIBLE : View.GONE);
    }
    //endregion

    //region Customizations

    /**
     * Get the color of the background for the histogram graph.
     *
     * @return Color of background
     */
    @ColorInt
    public int getHistogramBackgroundColor() {
        return this.chartView.getBackgroundColor();
    }

    /**
     * Get the color of the fill for the histogram graph.
     *
     * @return Color of the fill
     */
    @ColorInt
    public int getHistogramFillColor() {
        return this.chartView.getFillColor();
    }

    /**
     * Get the color of the grid for the histogram graph.
     *
     * @return Color of the grid
     */
    @ColorInt
    public int getHistogramGridColor() {
        return this.chartView.getGridColor();
    }

    /**
     * Get the color of the histogram graph's line.
     *
     * @return Color of line
     */
    @ColorInt
    public int getHistogramLineColor() {
        return this.chartView.getLineColor();
    }

    /**
     * Determines if the close button is shown in the widget.
     *
     * @return True if the close button is shown, false if not
     */
    public boolean isCloseButtonShown() {
        return this.closeButton.getVisibility() == View.VISIBLE;
    }

    /**
     * Determines if the histogram graph is drawn cubic or not.
     *
     * @return True if cubic, false if not
     */
    public boolean isDrawnCubic() {
        return this.chartView.getDrawCubic();
    }

    /**
     * Determines if the histogram graph grid is drawn or not.
     *
     * @return True if drawn, false if not
     */
    public boolean isGridDrawn() {
        return this.chartView.getDrawGrid();
    }

    @Override
    protected BaseWidgetAppearances getWidgetAppearances() {
        if (widgetAppearances == null) {
            widgetAppearances = new HistogramAppearances();
        }
        return widgetAppearances;
    }

    /**
     * Set the color of the background for the histogram graph.
     *
     * @param color Color to set the background to
     */
    public void setHistogramBackgroundColor(@ColorInt int color) {
        this.chartView.setBackgroundColor(color);
    }

    /**
     * Set the color of the fill for the histogram graph.
     *
     * @param color Color to set the fill to
     */
    public void setHistogramFillColor(@ColorInt int color) {
        this.chartView.setFillColor(color);
    }

    /**
     * Set the color of the grid for the histogram graph.
     *
     * @param color Color to set the grid to
     */
    public void setHistogramGridColor(@ColorInt int color) {
        this.chartView.setGridColor(color);
    }

    /**
     * Set the color of the histogram graph's line.
     *
     * @param color Color to set the line to
     */
    public void setHistogramLineColor(@ColorInt int color) {
        this.chartView.setLineColor(color);
    }


    /**
     * Set whether the widget's close button is shown or not.
     *
     * @param isShown True if shown, false if not
     */
    public void setShouldShowCloseButton(boolean isShown) {
        this.closeButton.setVisibility(isShown ? View.VISIBLE : View.GONE);
    }

    //endregion

    //region LifeCycle
    @Override
    public void initKey() {
        histogramEnabledKey = CameraKey.create(CameraKey.HISTOGRAM_ENABLED);

        addDependentKey(histogramEnabledKey);
    }

    @Override
    public void initView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);
        chartView = findViewById(R.id.fpv_camera_chart_line);
        closeButton = findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this);

        setOnTouchListener(this);
        // The preview editor has no SDK, so camera setup is skipped there.
        if (!isInEditMode()) {
            initCamera();
        }
    }

    @Override
    public void onClick(View v) {
        if (KeyManager.getInstance() == null) {
            return;
        }
        // Hides the widget locally, then writes false to the camera key. On failure the
        // visibility is restored from the last reported value.
        setWidgetState(false);
        KeyManager.getInstance().setValue(histogramEnabledKey, false, new SetCallback() {
            @Override
            public void onSuccess() {
                // Ignore
            }

            @Override
            public void onFailure(@NonNull DJIError djiError) {
                setWidgetState(isVisible);
            }
        });
    }



    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set again on each attach, as each detach clears it; the preview editor has no SDK.
        if (!isInEditMode()) {
            initCamera();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (camera != null) {
            // Clearing the callback stops camera updates from reaching a detached chart view;
            // onAttachedToWindow sets it again.
            camera.setHistogramCallback(null);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        if (!SUPPORT_DRAG) {
            return true;
        }
        //setX->绝对坐标系
        //getX->相对坐标系
        //getRawX->相对(0,0)绝对坐标系
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mIsDragging = true;
                // Records the touch offset inside the view, so the view's top-left follows the
                // finger at the same offset during the drag.
                mDeltaX = (int) event.getX();
                mDeltaY = (int) event.getY();
                // Keep the parent from intercepting the drag
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsDragging) {
                    // Raw screen coordinates are used because the view moves during the drag,
                    // which would skew view-relative coordinates.
                    setX(event.getRawX() - mDeltaX);
                    setY(event.getRawY() - mDeltaY);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    mIsDragging = false;
                }
                break;
        }
        // Consuming every event keeps the gesture here, so touches do not pass to views
        // underneath.
        return true;
    }

    //endregion

    //region Actions

    /**
     * Set whether the histogram should be drawn cubic or not.
     *
     * @param isDrawnCubic True if cubic, false if not
     */
    public void setShouldDrawCubic(boolean isDrawnCubic) {
        this.chartView.setDrawCubic(isDrawnCubic);
    }

    /**
     * Set whether the histogram's grid should be drawn or not.
     *
     * @param isDrawn True if drawn, false if not
     */
    public void setShouldDrawGrid(boolean isDrawn) {
        this.chartView.setDrawGrid(isDrawn);
    }


    //endregion

    //region Updates
    @Override
    public void transformValue(Object o, DJIKey key) {
        if (key.equals(histogramEnabledKey)) {
            isVisible = (boolean) o;
        }
    }

    @Override
    public void updateWidget(DJIKey changedKey) {
        if (changedKey.equals(histogramEnabledKey)) {
            // Only the enabled key drives visibility. A push of true from the camera shows the
            // widget again.
            setWidgetState(isVisible);
        }
    }

    //endregion

}
