/*
 * Keeps one process-wide registry that maps ComponentAPIKey values to IComponentAPI
 * implementations, reached through the eagerly created singleton. Callers register an
 * implementation once per key and later fetch it with get, which checks the stored object against
 * the requested class.
 */
package com.brivitra.patientengagement.core.component;

import java.util.HashMap;

/**
 * Provides access to component APIs without requiring those components as dependencies.
 */
public class ComponentAPIProvider {

    private static final ComponentAPIProvider sComponentAPIProvider = new ComponentAPIProvider();

    public static ComponentAPIProvider getComponentAPIProvider() {
        return sComponentAPIProvider;
    }

    private HashMap<ComponentAPIKey, IComponentAPI> _components;

    private ComponentAPIProvider() {
        _components = new HashMap<>();
    }

    /**
     * Returns null when nothing is registered for the key or the stored object is not an instance
     * of type, so every caller must null-check.
     */
    public <T extends IComponentAPI> T get(ComponentAPIKey key, Class<T> type) {
        if (_components.containsKey(key)) {
            IComponentAPI obj = _components.get(key);
            if(type.isInstance(obj)) {
                return type.cast(obj);
            }
        }
        return null;
    }

    public void register(ComponentAPIKey key, IComponentAPI obj) throws Exception {
        if(_components.containsKey(key)) {
            throw new Exception("An object is already registered for type: " + key);
        } else if(obj == null) {
            throw new Exception("The object is null");
        } else {
            _components.put(key, obj);
        }
    }

}
