/*
 * Allows a context only when the patient holds that context's security point; for example,
 * LAB_RESULTS needs TESTRESULTS.
 */
package com.brivitra.patientengagement.core.inlineeducation;

import com.brivitra.patientengagement.core.session.IPEPerson;

/**
 * Which inline education a patient may see.
 */
public class InlineEducationContextProvider {

    public static boolean hasSecurityPointForContext(InlineEducationContext context, IPEPerson patient) {
        return patient.hasSecurityPoint(context._securityPoint);
    }
}
