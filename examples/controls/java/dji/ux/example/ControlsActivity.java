/*
 * Builds a screen in code, with no layout file, as two vertical columns. The camera widgets sit on
 * the left in a column of fixed width, and the RTK status and pre-flight checklist panels sit on
 * the right. Every widget is created with the activity as its context and added in the order it is
 * shown.
 */
package dji.ux.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import dji.ux.internal.GridLine;
import dji.ux.panel.PreFlightCheckListPanel;
import dji.ux.panel.RTKStatusPanel;
import dji.ux.widget.FocusExposureSwitchWidget;
import dji.ux.widget.FocusModeWidget;
import dji.ux.widget.HistogramWidget;
import dji.ux.widget.ManualFocusWidget;
import dji.ux.widget.config.CameraConfigISOAndEIWidget;
import dji.ux.widget.config.CameraConfigSSDWidget;
import dji.ux.widget.controls.CameraControlsWidget;

/**
 * A caller of the controls library: a screen that places the camera controls in a column
 * beside the RTK and pre-flight checklist panels.
 */
public class ControlsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout camera = new LinearLayout(this);
        camera.setOrientation(LinearLayout.VERTICAL);
        camera.addView(new FocusModeWidget(this));
        camera.addView(new FocusExposureSwitchWidget(this));
        // The manual focus widget gets an explicit size of 100 by 300 pixels. The other camera
        // widgets take the vertical LinearLayout defaults: the full width of the column and their
        // own content height.
        camera.addView(new ManualFocusWidget(this, null), 100, 300);
        camera.addView(new CameraControlsWidget(this));
        camera.addView(new CameraConfigISOAndEIWidget(this));
        camera.addView(new CameraConfigSSDWidget(this));
        camera.addView(new HistogramWidget(this));
        camera.addView(new GridLine(this));

        LinearLayout panels = new LinearLayout(this);
        panels.setOrientation(LinearLayout.VERTICAL);
        // Each panel gets a fixed pixel size: 1000 by 1200 for RTK status and 1000 by 2000 for the
        // checklist.
        panels.addView(new RTKStatusPanel(this), 1000, 1200);
        panels.addView(new PreFlightCheckListPanel(this), 1000, 2000);

        // The default horizontal orientation places the two columns side by side. The camera
        // column is 600 pixels wide and as tall as the screen, and the panels column takes the
        // default parameters.
        LinearLayout screen = new LinearLayout(this);
        screen.addView(camera, 600, LinearLayout.LayoutParams.MATCH_PARENT);
        screen.addView(panels);
        setContentView(screen);
    }
}
