/*
 * Makes error toasts from a string resource or from text; the caller still has to call show on the
 * result.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts that report an error to the user.
 */
public class ToastUtil {

    public static Toast makeErrorText(Context context, int resId, int duration) {
        return makeErrorText(context, context.getString(resId), duration);
    }

    public static Toast makeErrorText(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
