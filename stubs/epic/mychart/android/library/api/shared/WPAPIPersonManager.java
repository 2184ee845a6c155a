// Stand-in for the WPAPI library's person manager: the current person is the signed-in one.
package epic.mychart.android.library.api.shared;

import epic.mychart.android.library.api.user.WPAPIUserManager;

public class WPAPIPersonManager {
    public static IWPPerson getCurrentPerson() {
        return WPAPIUserManager.getUser();
    }
}
