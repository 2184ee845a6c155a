// Stand-in for the WPAPI library's user manager: the signed-in person is kept until logout.
package epic.mychart.android.library.api.user;

import epic.mychart.android.library.api.shared.IWPPerson;

public class WPAPIUserManager {
    private static IWPPerson user;

    public static IWPPerson getUser() {
        return user;
    }

    public static boolean isLoggedIn() {
        return user != null;
    }

    public static void setUser(IWPPerson person) {
        user = person;
    }
}
