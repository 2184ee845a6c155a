// Stand-in for the expo FileSystemPackage: an empty unimodule package.
package expo.modules.filesystem;

import org.unimodules.core.interfaces.Package;

/**
 * Provides no modules here, unlike expo's file system package.
 */
public class FileSystemPackage implements Package {
}
