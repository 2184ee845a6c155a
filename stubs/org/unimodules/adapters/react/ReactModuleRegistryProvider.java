// Stand-in for the unimodules ReactModuleRegistryProvider: holds the unimodule packages.
package org.unimodules.adapters.react;

import org.unimodules.core.interfaces.Package;

import java.util.List;

public class ReactModuleRegistryProvider {
    /**
     * Both arguments are ignored here, unlike unimodules.
     */
    public ReactModuleRegistryProvider(List<Package> packages, List<?> singletonModules) {
    }
}
