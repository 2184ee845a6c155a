// Stand-in for the expo LocationPackage: an empty unimodule package.
package expo.modules.location;

import org.unimodules.core.interfaces.Package;

/**
 * Provides no modules here, unlike expo's location package.
 */
public class LocationPackage implements Package {
}
