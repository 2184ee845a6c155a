/*
 * Converts dp to pixels with the display's density, so 10 dp at density 2.5 gives 25.0.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen measures.
 */
public class UiUtil {

    public static float convertDPtoPX(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
