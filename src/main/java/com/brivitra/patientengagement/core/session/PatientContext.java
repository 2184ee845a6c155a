/*
 * Carries the patient being viewed, the organization holding the record and the proxy flag, read
 * from data and passed between components as a Parcel. Getters expose the interface types rather
 * than the concrete classes.
 */
package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The patient whose record is shown, with the organization that holds it; a proxy when the
 * patient is not the signed-in user. Built from data (read by Gson).
 */
public class PatientContext implements Parcelable {

    private PEOrganization organization;
    private PEPerson patient;
    private boolean proxy;

    /**
     * Field order must match writeToParcel: organization, patient, then the flag; each nested
     * object is read with its own class loader so the Parcel can rebuild it.
     */
    protected PatientContext(Parcel in) {
        organization = in.readParcelable(PEOrganization.class.getClassLoader());
        patient = in.readParcelable(PEPerson.class.getClassLoader());
        proxy = in.readInt() != 0;
    }

    public IPEOrganization getOrganization() {
        return organization;
    }

    public IPEPerson getPatient() {
        return patient;
    }

    public boolean isPatientProxy() {
        return proxy;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(organization, flags);
        dest.writeParcelable(patient, flags);
        // Stored as 1 or 0 and read back as true for any non-zero int.
        dest.writeInt(proxy ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PatientContext> CREATOR = new Creator<PatientContext>() {
        @Override
        public PatientContext createFromParcel(Parcel in) {
            return new PatientContext(in);
        }

        @Override
        public PatientContext[] newArray(int size) {
            return new PatientContext[size];
        }
    };
}
