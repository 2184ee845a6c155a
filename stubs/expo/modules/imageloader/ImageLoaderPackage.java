// Stand-in for the expo ImageLoaderPackage: an empty unimodule package.
package expo.modules.imageloader;

import org.unimodules.core.interfaces.Package;

/**
 * Provides no modules here, unlike expo's image loader package.
 */
public class ImageLoaderPackage implements Package {
}
