package com.quatatec.responsecardsdk.selfpaced;

import com.quatatec.responsecardsdk.internal.BaseSelfPaced;

/**
 * Self-Paced Mode.
 */
public final class SelfPaced extends BaseSelfPaced {

    private boolean loginsStarted = false;
    private boolean questionsStarted = false;

    /**
     * Gets SelfPaced Settings.
     * @return selfPacedSetting Self-Paced Settings.
     */
    public SelfPacedSetting getSelfPacedSetting() {
        return selfPacedSetting;
    }

    /**
     * Sets the self-paced mode settings.
     * 
     * @param selfPacedSetting
     *            The self-paced mode settings.
     */
    public void setSelfPacedSetting(final SelfPacedSetting selfPacedSetting) {
        // A null argument throws NullPointerException here, after the field has already been
        // assigned.
        this.selfPacedSetting = selfPacedSetting;

        //Update the listener
        this.setSelfPacedListener(selfPacedSetting.getSelfPacedListener());
    }

    /**
     * Start logins.
     * 
     * Preconditions for this method:
     * 1. The {@link #setSelfPacedSetting setSelfPacedSetting} needs to be called first with settings that contain
     *    at least one receiver and a {@link SelfPacedListener}.
     * 2. The license type feature set needs to be set to include Self-Paced Mode.
     * 
     * @throws SelfPacedSettingMissingException
     *             if the settings, receivers or {@link SelfPacedListener} haven't been set first.
     */
    @Override
    public void startLogins() {
        // Validation runs before the base call, so a missing setting or license type fails before
        // any receiver state changes.
        validateSelfPaced();
        validateLicenseType();
        super.startLogins();
        loginsStarted = true;
    }

    /**
     * Start questions.
     * 
     * Preconditions for this method:
     * 1. The {@link #startLogins() startLogins} method needs to be called first.
     * 2. The license type feature set needs to be set to include Self-Paced Mode.
     */
    @Override
    public void startQuestions() {
        // Only the license is checked here; the setting is assumed to have been validated by
        // startLogins.
        validateLicenseType();
        super.startQuestions();
        questionsStarted = true;
    }

    /**
     * Stop questions.
     */
    @Override
    public void stopQuestions() {
        super.stopQuestions();
        // The flag is cleared only after the base call returns; if it throws, the flag stays true.
        questionsStarted = false;
    }

    /**
     * Stop logins.
     * 
     * Preconditions for this method:
     * 1. The {@link #startLogins() startLogins} method needs to be called first.
     * 
     */
    @Override
    public void stopLogins() {
        super.stopLogins();
        loginsStarted = false;
    }
    /**
     * enables the receivers for sending and receiving participant messages.
     * 
     * {@link #setSelfPacedSetting setSelfPacedSetting} <b>should</b> be called before calling this method.
     */
    public void enableParticipantMessages() {
        validateSelfPaced();
        validateLicenseType();
        super.enableParticipantMessages(selfPacedSetting.getReceivers());
    }

    /**
     * disables the receivers for sending and receiving participant messages.
     */
    public void disableParticipantMessages() {
        // Tolerates a missing setting so the disable can be called unconditionally during cleanup.
        if (selfPacedSetting != null) {
            super.disableParticipantMessages(selfPacedSetting.getReceivers());
        }
    }

    /**
     * enables the receivers for sending and receiving presenter commands.
     * 
     * {@link #setSelfPacedSetting setSelfPacedSetting} <b>should</b> be called before calling this method.
     */
    public void enablePresenterCard() {
        validateSelfPaced();
        validateLicenseType();
        super.enablePresenterCard(selfPacedSetting.getReceivers());        
    }

    /**
     * disables the receivers for sending and receiving presenter commands.
     */
    public void disablePresenterCard() {
        if (selfPacedSetting != null) {
            super.disablePresenterCard(selfPacedSetting.getReceivers());
        }
    }

    /**
     * Rejects a missing setting, a null or empty receiver list and a missing listener, each with
     * its own exception.
     */
    private void validateSelfPaced() {
        if (selfPacedSetting == null) {
            throw new SelfPacedSettingMissingException();
        }
        if (selfPacedSetting.getReceivers() == null || selfPacedSetting.getReceivers().size() == 0) {
            throw new SelfPacedSettingMissingException("Receiver is required!");            
        }
        if (selfPacedSetting.getSelfPacedListener() == null) {
            throw new SelfPacedSettingMissingException("SelfPacedListener is required!");
        }        
    }
}
