/*
 * Robolectric tests that build the controls on the host activity's frame and drive them with
 * clicks, key values set through KeyManager, events on UXSDKEventBus, and the main looper. They
 * then check what the controls show or send. idle() runs the queued main-looper work, so posted
 * events and layout land before each assert.
 */
package dji.ux.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dji.common.bus.UXSDKEventBus;
import dji.common.camera.SettingsDefinitions.CameraMode;
import dji.common.camera.SettingsDefinitions.PhotoAspectRatio;
import dji.common.flightcontroller.ObstacleDetectionSector;
import dji.common.flightcontroller.ObstacleDetectionSector.WarningLevel;
import dji.common.gimbal.Rotation;
import dji.common.gimbal.RotationMode;
import dji.keysdk.CameraKey;
import dji.keysdk.KeyManager;
import dji.sdk.gimbal.Gimbal;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.ux.R;
import dji.ux.WidgetHost;
import dji.ux.list.ExpandableSettingsAdapter;
import dji.ux.list.ItemAdapter;
import dji.ux.model.ChildValue;
import dji.ux.model.ExpandableGroup;
import dji.ux.model.ListItem;
import dji.ux.model.base.Appearance;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.model.base.ViewAppearance;
import dji.ux.widget.FocusExposureSwitchWidget.ControlMode;

/**
 * Job U1, the controls' building blocks: dialog, grid, cross hair, gimbal joystick, radar
 * section, list adapters and the appearance tables.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlViewsTest extends WidgetHost {

    /**
     * Clicking the right button hands the listener the button index 1 and leaves the dialog open.
     * The left button, which has no listener here, closes it.
     */
    @Test
    public void imageDialogHandsButtonsToItsListenersOrCloses() {
        final ImageDialog dialog = new ImageDialog(activity);
        // A one-element array lets the lambda write back the index it receives.
        final int[] which = {-1};
        dialog.setTitleStr("Title").setLeftBtnText("No").setRightBtnText("Yes")
                .setRightBtnClickListener((d, w) -> which[0] = w);
        dialog.show();
        // The divider between the buttons is expected to be shown while both buttons have text.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.imageview_divider).getVisibility());
        dialog.findViewById(R.id.imageview_button_right).performClick();
        assertEquals(1, which[0]);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.imageview_button_left).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void gridLineDrawsTheGridTheBusAsksForInsideThePhoto() {
        // Photo mode and the 4:3 ratio are set before the grid is added, so they are in place when
        // it attaches.
        KeyManager.getInstance().setValue(CameraKey.create(CameraKey.MODE), CameraMode.SHOOT_PHOTO, null);
        KeyManager.getInstance().setValue(CameraKey.create(CameraKey.PHOTO_ASPECT_RATIO), PhotoAspectRatio.RATIO_4_3, null);
        final GridLine grid = add(new GridLine(activity), 1920, 1080);
        // The grid stays hidden until a grid event comes over the bus.
        assertEquals(View.GONE, grid.getVisibility());
        UXSDKEventBus.getInstance().post(new Events.GridLineEvent(Events.GridLineEvent.TYPE_PARALLEL));
        idle();
        assertEquals(View.VISIBLE, grid.getVisibility());
        final List<Float> xs = new ArrayList<>();
        // This Canvas records only vertical lines, whose start and end x are equal, so horizontal
        // grid lines never enter xs.
        grid.draw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                if (startX == stopX) xs.add(startX);
            }
        });
        // A 4:3 photo on 1920 x 1080: the image spans x 240..1679, split in three.
        assertEquals(2, xs.size());
        // Worked numbers: the span 240..1679 is 1439 wide, and a third of it is 479.67. The lines
        // then fall at 240 + 479.67 = 719.67 and 240 + 959.33 = 1199.33, checked to within 0.1.
        assertEquals(719.7f, xs.get(0), 0.1f);
        assertEquals(1199.3f, xs.get(1), 0.1f);
    }

    @Test
    public void crossHairCentresOnTheTapAndKeepsTheMode() {
        final CrossHair crossHair = new CrossHair(activity);
        root.addView(crossHair);
        idle();
        // Read after idle() has laid the view out. A zero width would make the centring checks
        // below pass trivially.
        final int size = crossHair.getWidth();
        assertTrue(size > 0);
        // clickEvent returns the mode it was given. A tap at x 300 puts the left edge at 300 -
        // size/2, which centres the cross hair on the tap.
        assertEquals(ControlMode.AUTO_FOCUS, crossHair.clickEvent(ControlMode.AUTO_FOCUS, 300, 200, 1000, 600));
        assertEquals(300 - size / 2, crossHair.getTranslationX(), 0.5f);
        assertEquals(ControlMode.SPOT_METER, crossHair.clickEvent(ControlMode.SPOT_METER, 500, 400, 1000, 600));
        // The second tap at y 400 puts the top edge at 400 - size/2. The 0.5 tolerance covers the
        // integer halving of an odd size.
        assertEquals(400 - size / 2, crossHair.getTranslationY(), 0.5f);
    }

    /**
     * After a tap, the view is detached and the looper runs 2 s, and the background must still be
     * there. Once re-attached, 3 more seconds must clear it.
     */
    @Test
    public void crossHairAnimationEndingWhileDetachedFadesOutOnceAttachedAgain() {
        final CrossHair crossHair = new CrossHair(activity);
        root.addView(crossHair);
        idle();
        crossHair.clickEvent(ControlMode.AUTO_FOCUS, 300, 200, 1000, 600);
        root.removeView(crossHair);
        // idleFor moves the paused main looper's clock ahead and runs the delayed work that falls
        // due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(crossHair.getBackground());
        root.addView(crossHair);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(crossHair.getBackground());
    }

    @Test
    public void gimbalControlPointTurnsTheGimbalAtTheDragSpeed() throws Exception {
        // The product is connected first so that getProduct() has a gimbal for the control to
        // drive.
        DJISDKManager.getInstance().startConnectionToProduct();
        final Gimbal gimbal = DJISDKManager.getInstance().getProduct().getGimbal();
        final GimbalControlPoint point = add(new GimbalControlPoint(activity), 600, 600);
        point.show(100, 100);
        assertTrue(point.isVisible());
        // A drag 64 px to the right of the point shown at (100, 100). The test expects a yaw speed
        // of 4 for this drag.
        point.onMove(164, 100);
        // Polls up to 500 times 10 ms, 5 s in all, because the rotation reaches the gimbal off
        // this thread.
        for (int i = 0; i < 500 && (gimbal.getLastRotation() == null || gimbal.getLastRotation().getYaw() != 4f); i++) {
            Thread.sleep(10);
        }
        point.onMoveEnd();
        final Rotation rotation = gimbal.getLastRotation();
        assertEquals(RotationMode.SPEED, rotation.getMode());
        assertEquals(4f, rotation.getYaw(), 0f);
        // Pitch is expected to stay at Float.MAX_VALUE for a purely sideways drag.
        assertEquals(Float.MAX_VALUE, rotation.getPitch(), 0f);
        point.hide();
        assertFalse(point.isVisible());
    }

    @Test
    public void radarSectionShowsTheNearestObstacleAndTheLevelsItHasImagesFor() {
        // Inflated with root as the parent for its layout parameters but not attached, then added
        // on the next line.
        final View radar = LayoutInflater.from(activity).inflate(R.layout.widget_radar, root, false);
        root.addView(radar);
        final MultiAngleRadarSectionViewHolder holder = new MultiAngleRadarSectionViewHolder(
                new int[]{R.id.radar_forward_0, R.id.radar_forward_1, R.id.radar_forward_2},
                R.id.forward_distance, R.id.forward_arrow, R.id.radar_forward_disabled, radar);
        // Four sectors. The nearest is 1.5 m, and that distance is the one the text must show.
        holder.setSectors(new ObstacleDetectionSector[]{
                new ObstacleDetectionSector(5f, WarningLevel.LEVEL_1), new ObstacleDetectionSector(2.5f, WarningLevel.LEVEL_3),
                new ObstacleDetectionSector(7f, WarningLevel.LEVEL_0), new ObstacleDetectionSector(1.5f, WarningLevel.LEVEL_5)});
        holder.update();
        // String.format uses the default locale here as well, so the check holds where the decimal
        // mark is a comma.
        assertEquals(String.format("%.1f m", 1.5f), ((TextView) radar.findViewById(R.id.forward_distance)).getText().toString());
        // The test expects the second image's drawable at level 3 for these sectors.
        assertEquals(3, ((ImageView) radar.findViewById(R.id.radar_forward_1)).getDrawable().getLevel());
        // A null sector array must show the disabled image and hide the level images.
        holder.setSectors(null);
        holder.update();
        assertEquals(View.VISIBLE, radar.findViewById(R.id.radar_forward_disabled).getVisibility());
        assertEquals(View.GONE, radar.findViewById(R.id.radar_forward_0).getVisibility());
    }

    @Test
    public void itemAdapterBindsRowsAndHandsTapsToItsListener() {
        final List<Object> taps = new ArrayList<>();
        // The listener appends the item and then the view, so each tap adds two entries.
        final ItemAdapter adapter = new ItemAdapter((item, view) -> taps.addAll(Arrays.asList(item, view)));
        final ListItem toggle = ListItem.create(0, "Toggle", null, 0);
        toggle.type = ListItem.Type.SWITCH_BUTTON_TYPE;
        // A value of 1 is expected to bind the switch as checked.
        toggle.value = 1;
        final ListItem action = ListItem.create(0, "Card", "8 GB", 0xFF00FF00, "Format");
        adapter.addItem(toggle);
        adapter.addItem(action);
        final RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        add(list, 1000, 1000);
        final View toggleRow = list.findViewHolderForAdapterPosition(0).itemView;
        final SwitchButton switchButton = toggleRow.findViewById(R.id.list_item_value_switch_button);
        assertTrue(switchButton.isChecked());
        final View actionRow = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Format", ((TextView) actionRow.findViewById(R.id.action_button)).getText().toString());

        // Cleared so that only this tap's entries are compared.
        taps.clear();
        // A click on the whole row, not on the switch, must flip the switch and report the toggle
        // item with the switch view.
        toggleRow.performClick();
        assertFalse(switchButton.isChecked());
        assertEquals(Arrays.asList(toggle, switchButton), taps);
        taps.clear();
        actionRow.findViewById(R.id.action_button).performClick();
        // For the action button, only the item is checked, at index 0.
        assertSame(action, taps.get(0));

        // The looper runs so the rebind from the selection change happens before the selected
        // state is read.
        adapter.setSelectedPosition(1);
        idle();
        assertTrue(list.findViewHolderForAdapterPosition(1).itemView.isSelected());
    }

    @Test
    public void expandableSettingsKeepOptionRowsAndSeekBarsApart() {
        final ExpandableGroup options = new ExpandableGroup();
        options.type = 1;
        options.name = "White balance";
        for (String text : new String[]{"Auto", "Sunny", "Cloudy", "Indoor"}) {
            final ChildValue value = new ChildValue();
            value.text = text;
            options.children.add(value);
        }
        final ExpandableGroup seekBars = new ExpandableGroup();
        seekBars.type = 2;
        seekBars.name = "Exposure";
        final ChildValue ev = new ChildValue();
        ev.min = -10;
        ev.max = 10;
        ev.value = 5;
        ev.suffix = "EV";
        seekBars.children.add(ev);
        final List<ChildValue> changed = new ArrayList<>();
        final ExpandableSettingsAdapter adapter = new ExpandableSettingsAdapter(activity);
        adapter.setValueListener(new ExpandableSettingsAdapter.OnValueChangeListener() {
            @Override
            public void onValueChanged(ExpandableGroup group, ChildValue value, boolean fromUser) {
                changed.add(value);
            }

            @Override
            public void onTrackingStarted(ExpandableGroup group, ChildValue value) {
            }

            @Override
            public void onValueCommitted(ExpandableGroup group, ChildValue value) {
            }
        });
        adapter.setGroups(Arrays.asList(options, seekBars));
        final ExpandableListView list = add(new ExpandableListView(activity), 1000, 2000);
        list.setAdapter(adapter);
        // The four options are expected to fill two child rows.
        assertEquals(2, adapter.getChildrenCount(0));
        // Expanding and collapsing hands recycled child rows back to the list.
        for (int step = 0; step < 4; step++) {
            if (step % 2 == 0) {
                list.expandGroup(0);
                list.expandGroup(1);
            } else {
                list.collapseGroup(step == 1 ? 0 : 1);
            }
            idle();
        }
        // Collapsing and expanding group 1 again rebinds its seek bar row from recycled views
        // before the checks.
        list.collapseGroup(1);
        list.expandGroup(1);
        idle();
        // The label joins the value and the suffix: 5 and "EV" give "5EV". findViewById returns
        // the first match, which is the only seek bar row here.
        assertEquals("5EV", ((TextView) list.findViewById(R.id.expandable_child_sb_tv)).getText().toString());
        assertTrue(changed.contains(ev));
        // With group 0 expanded, list children 0 to 2 are its header and its two option rows.
        // Child 2 is therefore the second option row, which must show the fourth option, "Indoor".
        assertEquals("Indoor", ((TextView) list.getChildAt(2).findViewById(R.id.child_value1)).getText().toString());
    }

    @Test
    public void appearanceTablesNameViewsOfTheirMainLayouts() throws Exception {
        final String pkg = "dji.ux.model.widgetappearance";
        // Turning the resource URL into a File needs the package to be a directory on disk, as it
        // is for test classes, not an entry inside a jar.
        final File dir = new File(getClass().getClassLoader().getResource(pkg.replace('.', '/')).toURI());
        int tables = 0;
        for (String file : dir.list()) {
            // Nested classes, whose file names contain "$", are skipped, so only top-level tables
            // are loaded.
            if (file.contains("$")) continue;
            final BaseWidgetAppearances appearances = (BaseWidgetAppearances) Class
                    .forName(pkg + "." + file.replace(".class", "")).getDeclaredConstructor().newInstance();
            final View layout = LayoutInflater.from(activity).inflate(appearances.getMainAppearance().getResId(), root, false);
            for (Appearance element : appearances.getElementAppearances()) {
                final int id = ((ViewAppearance) element).getResId();
                // The message names the file and the resource entry, so a failure shows which
                // table points at a view its layout lacks.
                assertNotNull(file + ": " + activity.getResources().getResourceEntryName(id), layout.findViewById(id));
            }
            tables++;
        }
        // The count stops a scan that finds fewer or more tables from passing unnoticed.
        assertEquals(16, tables);
    }
}
