/*
 * Each key is registered with an implementation, for example DeepLinkManager with an
 * IDeepLinkComponentAPI in CovidScreens.
 */
package com.brivitra.patientengagement.core.component;

/**
 * The keys under which components register their APIs with ComponentAPIProvider.
 */
public enum ComponentAPIKey {
    WebUploadBridging,
    DeepLinkManager,
    HomePage,
    ProblemList,
    Medications,
    MedicationsBridging,
    HappeningSoon,
    CareTeam,
    TestResults,
    Education,
    Questionnaires,
    ContinuingCare
}
