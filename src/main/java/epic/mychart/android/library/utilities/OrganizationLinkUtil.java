/*
 * Holds LinkStatus, the per-organization outcome that OrganizationInfo reads.
 */
package epic.mychart.android.library.utilities;

public class OrganizationLinkUtil {

    /**
     * The outcome of linking one organization, as the server names it in the community link header.
     */
    public enum LinkStatus {
        Success,
        Failed
    }
}
