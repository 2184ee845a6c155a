// Stand-in for the WPAPI library's idle timer (a sign-in service and portal host that can't be had
// here): it counts the resets that user activity makes.
package epic.mychart.android.library.api.timer;

public class WPAPIIdleTimer {
    private static int resetCount;

    public static void resetTimer() {
        resetCount++;
    }

    public static int getResetCount() {
        return resetCount;
    }
}
