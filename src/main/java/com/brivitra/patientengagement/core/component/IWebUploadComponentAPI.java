/*
 * Web upload API: given an activity and the accepted types, a component may take a file request
 * and deliver the chosen Uris.
 */
package com.brivitra.patientengagement.core.component;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;

public interface IWebUploadComponentAPI extends IComponentAPI {

    /**
     * @return Whether the component handles the file request; the callback then gets the files.
     */
    boolean handleCapture(Activity activity, ValueCallback<Uri[]> filePathCallback, String[] acceptTypes);
}
