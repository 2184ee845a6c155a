// Stand-in for the WPAPI library's error.
package epic.mychart.android.library.api.general;

public class WPError {
}
