/*
 * Hosts component fragments in one container under a toolbar that acts as the action bar.
 * launchComponentFragment either shows an ALERT DialogFragment on top or replaces the container's
 * fragment. It pushes onto the back stack only when a fragment was already there.
 * closeComponentFragment and the back button unwind that stack and finish the activity once
 * nothing is left to pop. The pop-up flag is only stored and read back, and web service failures
 * appear as a long toast.
 */
package org.pelrovel.patient.examples;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * A host for components: a toolbar showing the component's title over a container into which
 * components are launched, each drill-down on the back stack; alerts show as dialogs.
 */
public class ComponentHostActivity extends AppCompatActivity implements IComponentHost {
    /**
     * Generated once when the class loads and shared with the example code, which finds the
     * container through it.
     */
    static final int CONTAINER_ID = View.generateViewId();

    /**
     * False until setAllowPopUpInterruptions is called.
     */
    private boolean _allowPopUpInterruptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        root.addView(toolbar);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        // A height of 0 with weight 1 makes the container fill whatever the toolbar leaves.
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Set after setContentView so the toolbar becomes the action bar, which is what makes
        // setTitle show on it.
        setSupportActionBar(toolbar);
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType type) {
        launchComponentFragment(fragment, type, null);
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType type, Pair<View, String>[] sharedElements) {
        // An ALERT whose fragment is not a DialogFragment falls through and is pushed like a
        // DRILLDOWN.
        if (type == NavigationType.ALERT && fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).show(getSupportFragmentManager(), null);
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(CONTAINER_ID, fragment);
        // The first fragment is not put on the back stack, so closing it finishes the activity
        // instead of leaving the container empty.
        if (getSupportFragmentManager().findFragmentById(CONTAINER_ID) != null) {
            transaction.addToBackStack(null);
        }
        // A null array adds no shared-element transitions.
        if (sharedElements != null) {
            for (Pair<View, String> sharedElement : sharedElements) {
                transaction.addSharedElement(sharedElement.first, sharedElement.second);
            }
        }
        // commit() runs later and throws once state is saved, which is what
        // canCommitFragmentTransactions lets callers check first.
        transaction.commit();
    }

    @Override
    public void closeComponentFragment(int result) {
        // Example: launch A, then B, and the back stack holds 1 entry. The first close pops back
        // to A, and closing A sets the result and finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            setResult(result);
            finish();
        }
    }

    @Override
    public boolean canCommitFragmentTransactions() {
        // True until the fragment manager has saved state, for example after onSaveInstanceState.
        return !getSupportFragmentManager().isStateSaved();
    }

    @Override
    public void setComponentTitle(String title) {
        setTitle(title);
    }

    @Override
    public void setAllowPopUpInterruptions(boolean shouldAllow) {
        _allowPopUpInterruptions = shouldAllow;
    }

    @Override
    public boolean allowPopUpInterruptions() {
        return _allowPopUpInterruptions;
    }

    @Override
    public boolean handleWebServiceTaskFailed(WebServiceFailedException ex) {
        Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        // Reports the failure as handled.
        return true;
    }

    @Override
    public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException ex) {
        handleWebServiceTaskFailed(ex);
        // RESULT_CANCELED is used only when the back stack is empty. Otherwise this just pops to
        // the previous fragment.
        closeComponentFragment(RESULT_CANCELED);
        return true;
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(CONTAINER_ID);
        // A component fragment returning true from handleBackNavigation consumes the press.
        // Anything else gets the default, which pops the back stack or finishes.
        if (!(current instanceof IComponentFragment) || !((IComponentFragment) current).handleBackNavigation()) {
            super.onBackPressed();
        }
    }
}
