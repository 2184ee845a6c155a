/*
 * Loads the patient's health cards for the chosen record types and organizations, then offers them
 * to other apps through a share chooser, showing progress in a single centred TextView.
 * newInstance packs the inputs into the arguments, and onCreateView builds the message view with a
 * loading text. onViewCreated starts HealthCardsResponse.loadHealthCards: its complete listener
 * calls exportHealthCards and its error listener shows the failure text. Both listeners write to
 * the same message field, so the load is started only after onCreateView has set it.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.model.HealthCardsResponse;
import com.brivitra.patientengagement.infectioncontrol.model.InfectionControlStatus;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlActions.CovidRecordType;

import java.util.HashSet;

/**
 * Exports the patient's health cards: loads the cards of the chosen record types and hands them
 * to a wallet app.
 */
public class CovidLabResultsFragment extends Fragment {
    /** The type of a SMART Health Card file, which wallet apps open. */
    static final String HEALTH_CARD_TYPE = "application/smart-health-card";
    private static final String KEY_PATIENT_CONTEXT = ".infectioncontrol.CovidLabResultsFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_RECORD_TYPES = ".infectioncontrol.CovidLabResultsFragment.KEY_RECORD_TYPES";
    private static final String KEY_VACCINE_ORG = ".infectioncontrol.CovidLabResultsFragment.KEY_VACCINE_ORG";
    private static final String KEY_TEST_RESULT_ORG = ".infectioncontrol.CovidLabResultsFragment.KEY_TEST_RESULT_ORG";

    /**
     * Set in onCreateView, then updated by the load listeners to show the loading, failure or done
     * text.
     */
    private TextView messageText;

    public static CovidLabResultsFragment newInstance(PatientContext patientContext, HashSet<CovidRecordType> recordTypes,
                                                      PEOrganizationInfo vaccineOrg, PEOrganizationInfo testResultOrg, InfectionControlStatus status) {
        CovidLabResultsFragment fragment = new CovidLabResultsFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        // Stored as a Serializable HashSet and read back as a raw HashSet<?>, which is enough for
        // the contains checks on the enum values.
        args.putSerializable(KEY_RECORD_TYPES, recordTypes);
        args.putParcelable(KEY_VACCINE_ORG, vaccineOrg);
        // Either organization may be null; onViewCreated then sends a null provider id for that
        // record type.
        args.putParcelable(KEY_TEST_RESULT_ORG, testResultOrg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        messageText = new TextView(requireContext());
        messageText.setGravity(Gravity.CENTER);
        // Double general padding on every side around the centred message.
        int padding = (int) getResources().getDimension(R.dimen.wp_general_padding_double);
        messageText.setPadding(padding, padding, padding, padding);
        messageText.setText(R.string.wp_infection_control_wallet_export_loading);
        return messageText;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = requireArguments();
        // The set must not be null, because contains is called on it directly below.
        HashSet<?> recordTypes = (HashSet<?>) args.getSerializable(KEY_RECORD_TYPES);
        PEOrganizationInfo vaccineOrg = args.getParcelable(KEY_VACCINE_ORG);
        PEOrganizationInfo testResultOrg = args.getParcelable(KEY_TEST_RESULT_ORG);
        // Each include flag is true when its record type was chosen, and each provider id comes
        // from the matching organization or is null; the request is built, given its listeners,
        // and then run.
        HealthCardsResponse.loadHealthCards(args.getParcelable(KEY_PATIENT_CONTEXT),
                        recordTypes.contains(CovidRecordType.VACCINE), vaccineOrg == null ? null : vaccineOrg.getOrganizationID(),
                        recordTypes.contains(CovidRecordType.TEST_RESULT), testResultOrg == null ? null : testResultOrg.getOrganizationID())
                .setCompleteListener(this::exportHealthCards)
                .setErrorListener(error -> messageText.setText(R.string.wp_infection_control_wallet_export_failed))
                .run();
    }

    /**
     * A null response or blank card text counts as a failure. Otherwise the cards are sent only
     * while the fragment is still added, because startActivity and getString need an attached
     * fragment; a detached fragment drops the result without a message.
     */
    private void exportHealthCards(HealthCardsResponse response) {
        if (response == null || StringUtils.isNullOrWhiteSpace(response.getJsonWrappedHealthCards())) {
            messageText.setText(R.string.wp_infection_control_wallet_export_failed);
        } else if (isAdded()) {
            // An ACTION_SEND intent typed with HEALTH_CARD_TYPE, so the chooser offers apps that
            // accept that type, carrying the JSON-wrapped cards as EXTRA_TEXT.
            Intent intent = new Intent(Intent.ACTION_SEND).setType(HEALTH_CARD_TYPE)
                    .putExtra(Intent.EXTRA_TEXT, response.getJsonWrappedHealthCards());
            startActivity(Intent.createChooser(intent, getString(R.string.wp_infection_control_wallet_export_button)));
            // The done text is shown as soon as the chooser starts, whatever the user then picks.
            messageText.setText(R.string.wp_infection_control_wallet_export_done);
        }
    }
}
