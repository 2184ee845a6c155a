/*
 * Each constant ties a numeric type to an INI and a security point, which
 * InlineEducationContextProvider reads to check access.
 */
package com.brivitra.patientengagement.core.inlineeducation;

/**
 * The kinds of record that inline education is offered for: the type sent to the server, the INI
 * of the record whose ID identifies the item, and the security point the patient needs.
 */
public enum InlineEducationContext {
    DIAGNOSES(1, "DGN", "PROBLEMLIST"),
    MEDICATIONS(2, "MED", "MEDICATIONS"),
    LAB_RESULTS(3, "LAB", "TESTRESULTS"),
    PROCEDURES(4, "PRC", "PROCEDURES"),
    ALLERGIES(5, "ALG", "ALLERGIES"),
    IMMUNIZATIONS(6, "IMM", "IMMUNIZATIONS"),
    /**
     * The keyword kinds reuse their base kind's INI and security point and differ only in the
     * value, so KEYWORD_DIAGNOSES needs PROBLEMLIST just as DIAGNOSES does.
     */
    KEYWORD_DIAGNOSES(7, "DGN", "PROBLEMLIST"),
    KEYWORD_LAB_RESULTS(8, "LAB", "TESTRESULTS");

    private final int _value;
    private final String _ini;
    /**
     * Package-private with no getter, so only this package can read it.
     */
    final String _securityPoint;

    InlineEducationContext(int value, String ini, String securityPoint) {
        _value = value;
        _ini = ini;
        _securityPoint = securityPoint;
    }

    public int getValue() {
        return _value;
    }

    public String getINI() {
        return _ini;
    }
}
