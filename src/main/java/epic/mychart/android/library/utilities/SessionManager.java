/*
 * Static access to the session and to a default page size of 25. The session itself lives in
 * ContextProvider, and nothing is stored here.
 */
package epic.mychart.android.library.utilities;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * The signed-in session, which the host sets through ContextProvider; its organization holds the
 * server URL that service requests go to.
 */
public class SessionManager {

    private static final int DEFAULT_MAX_RESULTS = 25;

    /**
     * @return The current session, or null when no one is signed in.
     */
    public static UserContext getCurrentSession() {
        // Read afresh on every call, so a context set or cleared later shows up at once.
        return ContextProvider.get().getContext();
    }

    /**
     * @return The page size of a request whose caller gives none.
     */
    public static int getDefaultMaxResults() {
        return DEFAULT_MAX_RESULTS;
    }
}
