// Stand-in for the WPAPI library's error.
package epic.mychart.android.library.api.general;

public class WPError {
    private final String message;

    public WPError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
