/*
 * Sends a spoken announcement of a string resource through the accessibility manager, only while a
 * service such as TalkBack is running.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

/**
 * Speaks to the user through an accessibility service such as TalkBack.
 */
public class AccessibilityUtil {

    /**
     * Announces the text when an accessibility service is on; does nothing otherwise.
     */
    public static void announceWithTalkBack(Context context, int resId) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // The manager may be null, and sending an event while it is disabled throws, so both are
        // checked first.
        if (manager != null && manager.isEnabled()) {
            AccessibilityEvent event = new AccessibilityEvent(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.getText().add(context.getString(resId));
            manager.sendAccessibilityEvent(event);
        }
    }
}
