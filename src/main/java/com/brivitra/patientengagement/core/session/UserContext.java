/*
 * Holds the organization the signed-in user is in, filled from data and exposed through its
 * interface.
 */
package com.brivitra.patientengagement.core.session;

/**
 * The signed-in user's session: the organization signed in to. Built from data (read by Gson).
 */
public class UserContext {

    private PEOrganization organization;

    public IPEOrganization getOrganization() {
        return organization;
    }
}
