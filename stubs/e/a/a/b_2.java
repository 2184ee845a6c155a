// Stand-in for the unimodule package listed first in ModulePackageList: an empty package.
package e.a.a;

import org.unimodules.core.interfaces.Package;

public class b_2 implements Package {
}
