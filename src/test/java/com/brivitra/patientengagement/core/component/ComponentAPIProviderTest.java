/*
 * Checks the provider singleton's registration rules in one pass. A key can be registered only
 * once and a null object is refused. get returns the object only when the requested interface
 * matches, and otherwise null. The first registration must still be the one returned after the
 * second attempt fails.
 */
package com.brivitra.patientengagement.core.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComponentAPIProviderTest {

    @Test
    public void registersOnceAndGetsByType() throws Exception {
        ComponentAPIProvider provider = ComponentAPIProvider.getComponentAPIProvider();
        IMedicationsBridgingComponentAPI first = () -> true;
        provider.register(ComponentAPIKey.MedicationsBridging, first);
        try {
            // The cast gives the lambda its interface type.
            provider.register(ComponentAPIKey.MedicationsBridging, (IMedicationsBridgingComponentAPI) () -> false);
            fail();
        } catch (Exception e) {
            assertEquals("An object is already registered for type: MedicationsBridging", e.getMessage());
        }
        try {
            provider.register(ComponentAPIKey.ContinuingCare, null);
            fail();
        } catch (Exception e) {
            assertEquals("The object is null", e.getMessage());
        }
        assertSame(first, provider.get(ComponentAPIKey.MedicationsBridging, IMedicationsBridgingComponentAPI.class));
        // Same key with another interface gives null rather than an exception.
        assertNull(provider.get(ComponentAPIKey.MedicationsBridging, IDeepLinkComponentAPI.class));
        // The refused null registration left ContinuingCare empty.
        assertNull(provider.get(ComponentAPIKey.ContinuingCare, IContinuingCareComponentAPI.class));
    }
}
