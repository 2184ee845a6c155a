/*
 * Lists the unimodule packages that MainApplication wraps in its ReactModuleRegistryProvider.
 */
package org.pelrovel.patient.packages;

import e.a.a.b_2;

import expo.modules.filesystem.FileSystemPackage;
import expo.modules.imageloader.ImageLoaderPackage;
import expo.modules.location.LocationPackage;
import expo.modules.permissions.PermissionsPackage;

import org.unimodules.core.interfaces.Package;

import java.util.Arrays;
import java.util.List;

public class ModulePackageList {
  public List<Package> getPackages() {
    // Arrays.asList returns a fixed-size list, so callers cannot add or remove packages from it.
    return Arrays.<Package>asList(
        new b_2(),
        new FileSystemPackage(),
        new ImageLoaderPackage(),
        new LocationPackage(),
        new PermissionsPackage()
    );
  }
}
