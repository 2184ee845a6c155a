// Stand-in for the WPAPI library's access answer.
package epic.mychart.android.library.api.general;

public enum WPAccessResult {
    ACCESS_ALLOWED,
    NOT_LOGGED_IN
}
