/*
 * Keeps the infection-control status in LiveData inside a ViewModel, so it survives configuration
 * changes and observers receive each fetch. The first getStatus creates the holder and starts a
 * fetch. Later calls return the same holder without refetching, and refreshStatus starts a new
 * fetch into it. Success publishes the status and failure publishes null, so observers must treat
 * null as an error.
 */
package com.brivitra.patientengagement.infectioncontrol.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

public class InfectionControlViewModel extends ViewModel {

    /**
     * Created lazily by getStatus and null until then.
     */
    private MutableLiveData<InfectionControlStatus> statusData;

    private void fetchStatus(PatientContext patientContext) {
        WebService<InfectionControlStatus> statusWebService = InfectionControlStatus.loadStatus(patientContext);
        statusWebService.setCompleteListener(new OnWebServiceCompleteListener<InfectionControlStatus>() {
            @Override
            public void onWebServiceComplete(InfectionControlStatus infectionControlStatus) {
                // LiveData.setValue is only legal on the main thread, so these listeners must be
                // invoked there.
                statusData.setValue(infectionControlStatus);
            }
        });

        statusWebService.setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                statusData.setValue(null);
            }
        });
        statusWebService.run();
    }

    public LiveData<InfectionControlStatus> getStatus(PatientContext patientContext) {
        if (statusData == null) {
            statusData = new MutableLiveData<>();
            fetchStatus(patientContext);
        }
        return statusData;
    }

    /**
     * Must follow getStatus: before that, statusData is null and either callback would throw on
     * setValue.
     */
    public void refreshStatus(PatientContext patientContext) {
        fetchStatus(patientContext);
    }
}
