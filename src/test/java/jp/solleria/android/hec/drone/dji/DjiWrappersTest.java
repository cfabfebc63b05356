/*
 * Checks under Robolectric that DjiWrappers routes key reads and subscriptions to a ValueListener,
 * and routes SDK registration and product connection to the given callbacks. A read of a key with
 * no value yet fails. A product counts as connected only after startConnectionToProduct.
 */
package jp.solleria.android.hec.drone.dji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import dji.common.error.DJIError;
import dji.keysdk.KeyManager;
import dji.sdk.sdkmanager.DJISDKManager;

@RunWith(RobolectricTestRunner.class)
public class DjiWrappersTest {

    @Test
    public void valueListenersHearTheDeviceAndItsFailures() {
        final List<Integer> values = new ArrayList<>();
        final List<DJIError> failures = new ArrayList<>();
        final ValueListener listener = ValueListeners.make(Integer.class, values::add, failures::add);

        // No value is set for the key yet, so this read reaches the failure callback and values
        // stays empty.
        DjiWrappers.getValue(DjiKeys.CHARGE_REMAINING_IN_PERCENT, listener);
        assertEquals(1, failures.size());

        DjiWrappers.addListener(DjiKeys.CHARGE_REMAINING_IN_PERCENT, listener);
        KeyManager.getInstance().setValue(DjiKeys.CHARGE_REMAINING_IN_PERCENT, 42, null);
        DjiWrappers.getValue(DjiKeys.CHARGE_REMAINING_IN_PERCENT, listener);
        // Two 42s: one from the subscription firing on setValue and one from the later getValue.
        assertEquals(List.of(42, 42), values);
    }

    @Test
    public void initializeSdkReportsSuccessAndTheConnectedProduct() {
        final List<String> events = new ArrayList<>();
        DjiWrappers.initializeSdk(RuntimeEnvironment.getApplication(), () -> events.add("registered"),
                error -> events.add("error " + error), () -> events.add("product"));
        // Registration reports at once, but the product callback waits until a connection is
        // started.
        assertEquals(List.of("registered"), events);

        DJISDKManager.getInstance().startConnectionToProduct();
        // Only after the connection does the product callback fire, and only then do the model,
        // camera and flight-assistant getters return objects.
        assertEquals(List.of("registered", "product"), events);
        assertNotNull(DjiWrappers.getModel());
        assertTrue(DjiWrappers.getCamera() != null && DjiWrappers.getFlightAssistant() != null);
    }

}
