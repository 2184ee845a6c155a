/*
 * Pairs an encounter with the patient context its requests run under; with no setters or
 * constructors, its fields are filled only by reflection, as Gson does.
 */
package com.brivitra.patientengagement.core.session;

/**
 * A hospital encounter of a patient. Built from data (read by Gson).
 */
public class EncounterContext {

    /**
     * The inline education encounter request is sent under this context.
     */
    private PatientContext patientContext;
    private Encounter encounter;

    public PatientContext getPatientContext() {
        return patientContext;
    }

    public Encounter getEncounter() {
        return encounter;
    }

    public static class Encounter {

        private String identifier;
        private String universalIdentifier;

        public String getIdentifier() {
            return identifier;
        }

        public String getUniversalIdentifier() {
            return universalIdentifier;
        }
    }
}
