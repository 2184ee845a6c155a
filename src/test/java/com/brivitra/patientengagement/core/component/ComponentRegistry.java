/*
 * Empties the provider singleton's _components map through reflection, so each test can start with
 * nothing registered.
 */
package com.brivitra.patientengagement.core.component;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The registry keeps its components for the whole test run and can't unregister: tests that
 * register start and end with an empty one.
 */
public class ComponentRegistry {
    public static void clear() throws Exception {
        Field field = ComponentAPIProvider.class.getDeclaredField("_components");
        // setAccessible lets the test reach the field whatever its access modifier.
        field.setAccessible(true);
        ((Map<?, ?>) field.get(ComponentAPIProvider.getComponentAPIProvider())).clear();
    }
}
