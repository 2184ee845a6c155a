// Stand-in for the expo PermissionsPackage: an empty unimodule package.
package expo.modules.permissions;

import org.unimodules.core.interfaces.Package;

/**
 * Provides no modules here, unlike expo's permissions package.
 */
public class PermissionsPackage implements Package {
}
