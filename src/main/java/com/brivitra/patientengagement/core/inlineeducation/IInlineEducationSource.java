/*
 * Lets inline education code ask any record item for its kind, its record ID and an optional
 * search term.
 */
package com.brivitra.patientengagement.core.inlineeducation;

/**
 * An item that inline education can be fetched for: its kind, its record ID and an optional
 * search term.
 */
public interface IInlineEducationSource {

    InlineEducationContext getInlineEducationContext();

    String getInlineEducationContextID();

    String getInlineEducationSearchTerm();
}
