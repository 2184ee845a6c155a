// Stand-in for the WPAPI library's server setting: the portal server URL, on loopback by default.
package epic.mychart.android.library.api.prelogin;

public class WPAPIServer {
    private static String interconnectUrl = "http://127.0.0.1:8080/Portal";

    public static void setInterconnectTestingUrl(String url) {
        interconnectUrl = url;
    }

    public static String getInterconnectUrl() {
        return interconnectUrl;
    }
}
