// Stand-in for the WPAPI library's deep-link manager: the app's listener is asked when an epichttp
// link is opened, and one link can be stored until it is cleared.
package epic.mychart.android.library.api.general;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class WPAPIDeepLinkManager {
    private static IWPDeepLinkActionListener listener;
    private static String storedDeepLink;

    public interface IWPDeepLinkActionListener {
        boolean onDeepLinkAction(Map<String, String> deepLinkParameters);
    }

    public static void setDeepLinkActionListener(IWPDeepLinkActionListener actionListener) {
        listener = actionListener;
    }

    /**
     * Opens an epichttp link as the library does: the app's listener answers whether it handled it.
     */
    public static boolean openDeepLink(String url) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("url", url);
        return listener != null && listener.onDeepLinkAction(parameters);
    }

    public static void setEpicMyChartDeepLink(String url) {
        storedDeepLink = url;
    }

    public static boolean hasEpicMyChartDeepLink() {
        return storedDeepLink != null;
    }

    public static Map<String, String> getEpicMyChartDeepLinkInfo() {
        Map<String, String> info = new HashMap<>();
        if (storedDeepLink != null) {
            info.put("feature", Uri.parse(storedDeepLink).getHost());
        }
        return info;
    }

    public static void clearEpicMyChartDeepLink() {
        storedDeepLink = null;
    }
}
