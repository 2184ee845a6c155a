/*
 * A base AppCompatActivity that gives subclasses one loading dialog, held by the support fragment
 * manager, and a shared error toast for failed service results.
 */
package epic.mychart.android.library.customactivities;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.core.ui.LoadingDialog;
import com.brivitra.patientengagement.core.utilities.ToastUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ServiceResult;

/**
 * An activity that runs service tasks: it shows the loading dialog while one runs and reports
 * the service errors that the task's callback leaves unhandled.
 */
public class MyChartActivity extends AppCompatActivity {

    public void showLoadingDialog(String message) {
        // The dialog is added through this activity's support fragment manager, and
        // hideLoadingDialog uses the same manager to dismiss it.
        LoadingDialog.showLoadingDialog(false, message, null, null, getSupportFragmentManager(), null);
    }

    public void hideLoadingDialog() {
        LoadingDialog.dismissLoadingDialog(getSupportFragmentManager());
    }

    /**
     * @param showMessage Whether to tell the user that the request failed.
     */
    public void handleServiceError(ServiceResult result, boolean showMessage) {
        // With showMessage false nothing is shown; otherwise a long error toast appears.
        if (showMessage) {
            ToastUtil.makeErrorText(this, R.string.wp_service_error, Toast.LENGTH_LONG).show();
        }
    }
}
