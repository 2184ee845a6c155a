/*
 * Parses one entry into a LinkStatus and keeps only the status; the identifier before the colon is
 * dropped.
 */
package epic.mychart.android.library.sharedmodel;

import epic.mychart.android.library.utilities.OrganizationLinkUtil.LinkStatus;

/**
 * One organization of a community link header: "identifier:status", the status a LinkStatus name.
 */
public class OrganizationInfo {

    private LinkStatus _linkStatus;

    public OrganizationInfo(String organizationString) {
        // A limit of 2 splits only at the first colon, so "A:Success:x" gives the status
        // "Success:x", which valueOf rejects; with no colon the status stays null.
        String[] parts = organizationString.split(":", 2);
        if (parts.length == 2) {
            try {
                _linkStatus = LinkStatus.valueOf(parts[1]);
            } catch (IllegalArgumentException e) {
                // An unknown status is left null, which counts as not linked.
            }
        }
    }

    public LinkStatus getLinkStatus() {
        return _linkStatus;
    }
}
