/*
 * hasSecurityPoint takes a point name such as TESTRESULTS, as InlineEducationContext passes.
 */
package com.brivitra.patientengagement.core.session;

/**
 * A person whose record the app shows.
 */
public interface IPEPerson {

    boolean hasSecurityPoint(String securityPoint);

    String getNowContextId();

    String getNickname();
}
