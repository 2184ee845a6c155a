// Stand-in for the WPAPI library's person.
package epic.mychart.android.library.api.shared;

public interface IWPPerson {
    String getAccountId();
}
