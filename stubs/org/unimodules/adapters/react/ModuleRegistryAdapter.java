// Stand-in for the unimodules ModuleRegistryAdapter: a ReactPackage with no native modules here.
package org.unimodules.adapters.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public class ModuleRegistryAdapter implements ReactPackage {
    public ModuleRegistryAdapter(ReactModuleRegistryProvider moduleRegistryProvider) {
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Always empty in this stub, unlike unimodules, which builds modules from the provider.
        return Collections.emptyList();
    }
}
