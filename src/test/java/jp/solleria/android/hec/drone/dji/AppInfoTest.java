/*
 * Starts the app's start screen through `Host`, moves to the flight screen, and picks the info
 * item of the setting pop-up. It then builds the activity that item started and compares its
 * version text with the package's `versionName`.
 */
package jp.solleria.android.hec.drone.dji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * A9: the info item of the flight screen's setting pop-up opens the app info with the app's
 * version.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

    @Test
    public void theInfoItemShowsTheVersion() throws Exception {
        final Context app = Host.prepare();
        Setting.saveMisc(app, false, 30_000L, 30_000L, 30_000L, 50F, true);
        final StartActivity start = Host.launch(new Intent(Intent.ACTION_MAIN)).get();
        final FlightActivity flight = Host.startFlight(start).get();

        flight.findViewById(R.id.setting).performClick();
        // The menu item is clicked by calling the pop-up's listener through its shadow. The latest
        // pop-up is the one the setting button just opened.
        final PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.info));
        // The started activity is not run by itself. It is built and set up from the intent the
        // flight screen started.
        final Intent intent = shadowOf(flight).getNextStartedActivity();
        final AppInfoActivity info = Robolectric.buildActivity(AppInfoActivity.class, intent).setup().get();

        final String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals(version, ((TextView) info.findViewById(R.id.version)).getText().toString());
    }
}
