// Stand-in for React Native's ReactRootView: no JS screens run here, so it shows the component's
// name and its launch options as plain text where they would be.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.TreeSet;

public class ReactRootView extends FrameLayout {
    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
                                      Bundle initialProperties) {
        StringBuilder text = new StringBuilder(moduleName);
        if (initialProperties != null) {
            for (String key : new TreeSet<>(initialProperties.keySet())) {
                text.append('\n').append(key).append(": ").append(initialProperties.get(key));
            }
        }
        TextView textView = new TextView(getContext());
        textView.setText(text);
        removeAllViews();
        addView(textView);
    }
}
