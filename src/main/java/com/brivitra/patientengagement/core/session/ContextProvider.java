/*
 * A process-wide singleton that holds the signed-in user's context; it is null until setContext is
 * first called, and setContext also accepts null.
 */
package com.brivitra.patientengagement.core.session;

/**
 * Holds the current user context, which the host sets when a user signs in.
 */
public class ContextProvider {

    private static final ContextProvider sContextProvider = new ContextProvider();

    private UserContext _context;

    public static ContextProvider get() {
        return sContextProvider;
    }

    public UserContext getContext() {
        return _context;
    }

    public void setContext(UserContext context) {
        _context = context;
    }

    /**
     * @return The current organization's theme, or null when no one is signed in.
     */
    public static IPETheme getThemeForCurrentOrganization() {
        UserContext context = get().getContext();
        // A missing context and a missing organization both give null, so callers must handle a
        // null theme.
        return context == null || context.getOrganization() == null ? null : context.getOrganization().getTheme();
    }
}
