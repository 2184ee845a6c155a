/*
 * Reports whether the current configuration lays views out right to left, as for Arabic or Hebrew.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.view.View;

/**
 * Locale checks for layouts that mirror in right-to-left languages.
 */
public class LocaleUtil {

    public static boolean isRightToLeft(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
