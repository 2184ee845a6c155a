/*
 * Launches MainActivity in a Robolectric test with an intent like the launcher's. The activity is
 * run through setup(), and then its visible view tree and any showing dialog are printed through
 * print(). ComponentHostExample reuses print().
 */
package org.pelrovel.patient.examples;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelrovel.patient.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as the launcher does: MainApplication, then MainActivity with the launch intent,
 * whose extras come from -DINITIAL_ROUTE_NAME and -DSHOW_SPLASH; prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The extra is added only when the property is set, so an unset property leaves it absent
        // rather than null.
        if (System.getProperty("INITIAL_ROUTE_NAME") != null) {
            intent.putExtra("INITIAL_ROUTE_NAME", System.getProperty("INITIAL_ROUTE_NAME"));
        }
        // Always added. Boolean.getBoolean is true only when the property equals "true", ignoring
        // case, so it defaults to false.
        intent.putExtra("SHOW_SPLASH", Boolean.getBoolean("SHOW_SPLASH"));
        // setup() takes the activity through create, start and resume and makes it visible before
        // printing.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        System.out.println("== screen");
        print(activity.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog on top");
            print(dialog.getWindow().getDecorView(), "");
        }
    }

    /**
     * Walks the tree depth first and skips a view that is not VISIBLE together with all its
     * children. The indent is passed down unchanged, so every line gets the caller's indent.
     */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ProgressBar) {
            System.out.println(indent + "[progress]");
        }
        // Buttons and edit fields are TextViews too, so their non-empty text is printed. Each
        // newline in the text is followed by the indent.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace("\n", "\n" + indent));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
