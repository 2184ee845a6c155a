// Stand-in for the WPAPI library's entry point: keeps the application context and the activity
// that an idle timeout returns to.
package epic.mychart.android.library.api.general;

import android.app.Activity;
import android.content.Context;

public class WPAPIMyChartLibrary {
    private static WPAPIMyChartLibrary library;
    private final Context context;
    private Class<? extends Activity> idleTimeoutActivityClass;

    private WPAPIMyChartLibrary(Context context) {
        this.context = context;
    }

    public static void initializeMyChartLibrary(Context context) {
        library = new WPAPIMyChartLibrary(context.getApplicationContext());
    }

    public static WPAPIMyChartLibrary getMyChartLibrary() {
        return library;
    }

    public Context getContext() {
        return context;
    }

    public Class<? extends Activity> getIdleTimeoutActivityClass() {
        return idleTimeoutActivityClass;
    }

    public void setIdleTimeoutActivityClass(Class<? extends Activity> activityClass) {
        idleTimeoutActivityClass = activityClass;
    }
}
