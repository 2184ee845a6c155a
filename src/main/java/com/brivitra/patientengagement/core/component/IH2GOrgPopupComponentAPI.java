/*
 * Declares a component API that builds an error popup DialogFragment from a list of organizations
 * and a person's full name, with an overload taking a linking-flow flag.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import java.util.List;

public interface IH2GOrgPopupComponentAPI extends IComponentAPI {
    DialogFragment getH2gErrorPopup(List<PEOrganizationInfo> h2gOrganizationList, String personFullName);
    DialogFragment getH2gErrorPopup(List<PEOrganizationInfo> h2gOrganizationList, String personFullName, boolean isErrorInLinkingFlow);
}
