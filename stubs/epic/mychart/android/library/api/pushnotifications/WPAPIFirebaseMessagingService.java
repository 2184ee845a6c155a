// Stand-in for the WPAPI library's push message service: a plain service, as no push service runs
// on this host.
package epic.mychart.android.library.api.pushnotifications;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WPAPIFirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
