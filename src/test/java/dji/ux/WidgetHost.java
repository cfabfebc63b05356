package dji.ux;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import dji.common.error.DJIError;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.GetCallback;

/**
 * The host's part for the controls' tests: an activity whose frame the tests add views to, and
 * the values that the aircraft reports.
 */
public abstract class WidgetHost {

    protected Activity activity;
    protected FrameLayout root;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so added views attach to a
        // live window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    @After
    public void tearDown() {
        // Detaches views after each test, so their detach handling runs before the next test.
        root.removeAllViews();
    }

    protected <T extends View> T add(T view, int width, int height) {
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        // Runs the queued main-looper tasks, so layout and posted work finish before the view is
        // returned.
        idle();
        return view;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The value that the aircraft reports for a key, or null when it reports none. */
    public static Object value(DJIKey key) {
        // value[0] is read right after getValue. A callback that runs later, or a failure, leaves
        // null.
        final Object[] value = new Object[1];
        KeyManager.getInstance().getValue(key, new GetCallback() {
            @Override
            public void onSuccess(Object result) {
                value[0] = result;
            }

            @Override
            public void onFailure(DJIError error) {
            }
        });
        return value[0];
    }
}
