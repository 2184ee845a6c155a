// Stand-in for the WPAPI library's web view manager: builds a portal URL from the server URL, the
// query and the parameters for the signed-in user.
package epic.mychart.android.library.api.webview;

import android.app.Activity;
import android.net.Uri;

import epic.mychart.android.library.api.general.WPError;
import epic.mychart.android.library.api.prelogin.WPAPIServer;
import epic.mychart.android.library.api.user.WPAPIUserManager;

import java.util.Map;
import java.util.TreeMap;

public class WPAPIWebViewManager {
    public interface IWPCreateMyChartUrlCallback {
        void onUrlCreated(IWPMyChartUrlResponse response);

        void onUrlCreationFailed(WPError error);
    }

    public interface IWPMyChartUrlResponse {
        String getMyChartUrl();
    }

    public static void startJumpTokenLaunchLock() {
        // Nothing to lock: the stand-in launches no jump token.
    }

    public static void createCustomMyChartUrlForMode(Activity activity, String query, Map<String, String> parameters,
                                                     IWPCreateMyChartUrlCallback callback) {
        if (!WPAPIUserManager.isLoggedIn()) {
            callback.onUrlCreationFailed(new WPError());
            return;
        }
        Uri.Builder builder = Uri.parse(WPAPIServer.getInterconnectUrl()).buildUpon().appendEncodedPath(query);
        for (Map.Entry<String, String> parameter : new TreeMap<>(parameters).entrySet()) {
            builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
        }
        String url = builder.build().toString();
        callback.onUrlCreated(() -> url);
    }
}
