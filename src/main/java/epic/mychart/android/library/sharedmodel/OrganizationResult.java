/*
 * A plain holder filled through setters: the raw response text, the failed organizations as
 * OrganizationInfo entries, and a details string. Nothing here is checked or derived.
 */
package epic.mychart.android.library.sharedmodel;

import java.util.List;

/**
 * The reply to a request that links organizations, with those that failed to link.
 */
public class OrganizationResult {

    private String _response;
    /**
     * This is null until it is set. The getter returns the stored list itself, not a copy.
     */
    private List<OrganizationInfo> _failedOrganizations;
    private String _details;

    public String getResponse() {
        return _response;
    }

    public void setResponse(String response) {
        _response = response;
    }

    public List<OrganizationInfo> getFailedOrganizations() {
        return _failedOrganizations;
    }

    public void setFailedOrganizations(List<OrganizationInfo> failedOrganizations) {
        _failedOrganizations = failedOrganizations;
    }

    public String getDetails() {
        return _details;
    }

    public void setDetails(String details) {
        _details = details;
    }
}
