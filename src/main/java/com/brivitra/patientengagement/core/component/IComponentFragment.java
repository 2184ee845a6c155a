package com.brivitra.patientengagement.core.component;

/**
 * Fragment within a component.
 */
public interface IComponentFragment {

    /**
     *  Notify that a necessary retained change has occurred.
     */
    void onRetainedConfigurationChange();

    /**
     * Check whether the fragment can be closed at the moment.
     */
    default boolean canClose() {
        // Defaults to false, so a fragment cannot be closed unless it overrides this.
        return false;
    }

    boolean handleBackNavigation();

}
