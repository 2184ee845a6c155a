/*
 * The typed outcome of a call: the read value on success, the whole ServiceResult on failure.
 */
package epic.mychart.android.library.utilities;

import epic.mychart.android.library.customobjects.ServiceResult;

/**
 * Code to run on the main thread when a ServiceTask returns.
 */
public interface ResultCallback<T> {

    void onSuccess(T result);

    void onFailure(ServiceResult result);
}
