// Stand-in for the unimodules Package interface: a unimodule package (it has no modules here).
package org.unimodules.core.interfaces;

/**
 * Declares no methods here, unlike unimodules' default module factories.
 */
public interface Package {
}
