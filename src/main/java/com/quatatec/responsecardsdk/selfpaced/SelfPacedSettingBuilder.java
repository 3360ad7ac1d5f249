package com.quatatec.responsecardsdk.selfpaced;

import com.quatatec.responsecardsdk.receiver.Receiver;

import java.util.List;

/**
 * Self-Paced Settings builder.
 */
public final class SelfPacedSettingBuilder implements SelfPacedSetting {

    /**
     * Listener and receivers start null; SelfPaced.validateSelfPaced rejects a setting where
     * either is null or the list is empty.
     */
    private SelfPacedListener selfPacedListener;
    /**
     * The list is kept by reference, so later changes by the caller are seen by SelfPaced.
     */
    private List<Receiver> receivers;
    private UserIdPromptMode displayUserIdPrompt = UserIdPromptMode.OFF;
    private KeypadInputMode userIdKeypadInputMode = KeypadInputMode.ALPHA_NUMERIC;
    private boolean displayInitialMessage = false;
    private boolean displayVersionPrompt = false;
    private KeypadInputMode versionKeypadInputMode = KeypadInputMode.ALPHA_NUMERIC;
    private FinalMessageMode displayFinalMessage = FinalMessageMode.OFF;

    /**
     * Build the Self paced settings.
     * @return The self-paced settings.
     */
    public SelfPacedSetting build() {
        // Returns this same mutable builder rather than a snapshot, so setters called after build
        // still change the settings in use.
        return this;
    }

    /**
     * Sets the SelfPacedListener.
     * @param selfPacedListener self-paced listener
     * @return The self-paced setting builder.
     */
    public SelfPacedSettingBuilder setSelfPacedListener(final SelfPacedListener selfPacedListener) {
        this.selfPacedListener = selfPacedListener;
        return this;
    }

    /**
     * Set list of receivers to put into self-paced mode.
     * @param receivers Set list of receivers to put into self-paced mode.
     * @return The self-paced setting builder.
     */
    public SelfPacedSettingBuilder setReceivers(final List<Receiver> receivers) {
        this.receivers = receivers;
        return this;
    }
    
    /**
     * Gets the SelfPacedListener.
     * @return The SelfPacedListener.
     */
    @Override
    public SelfPacedListener getSelfPacedListener() {
        return selfPacedListener;
    }

    /**
     * Gets the list of receivers to put into self-paced mode.
     * @return The list of receivers to put into self-paced mode.
     */
    @Override
    public List<Receiver> getReceivers() {
        return receivers;
    }

    /**
     * Determines whether or not to prompt the user for their User ID.
     * 
     * The default for this setting is OFF.
     * 
     * @return Determines whether or not to prompt the user for their User ID.
     */
    @Override 
    public UserIdPromptMode isDisplayUserIdPrompt() {
        return displayUserIdPrompt;
    }

    /**
     * Determines whether or not to prompt the user for their User ID and if the default should be shown.
     *
     * The default for this setting is OFF.
     *
     * @param userIdPromptMode Whether or not to prompt for and show default User ID prompt.
     * @return The self-paced setting builder.
     */
    public SelfPacedSettingBuilder setDisplayUserIdPrompt(final UserIdPromptMode userIdPromptMode) {
        // No null check; a null mode is stored and returned as is.
        this.displayUserIdPrompt = userIdPromptMode;
        return this;
    }

    /**
     * The keypad input mode for user ID (if applicable).
     * 
     * The default for this setting is ALPHA_NUMERIC.
     * 
     * @return The keypad input mode for User IDs.
     */
    @Override
    public KeypadInputMode getUserIdKeypadInputMode() {
        return userIdKeypadInputMode;
    }

    /**
     * The keypad input mode for user ID (if applicable).
     * 
     * This can be set to NUMERIC to only allow numbers from the keypad.
     * 
     * @param userIdKeypadInputMode The keypad input mode for User IDs.
     * @return The self-paced setting builder.
     */
    public SelfPacedSettingBuilder setUserIdKeypadInputMode(final KeypadInputMode userIdKeypadInputMode) {
        this.userIdKeypadInputMode = userIdKeypadInputMode;
        return this;
    }

    /**
     * Determines whether or not to display the initial message.
     * 
     * The default for this setting is false.
     * 
     * @return Determines whether or not to display the initial message.
     */
    @Override
    public boolean isDisplayInitialMessage() {
        return displayInitialMessage;
    }

    /**
     * Determines whether or not to display the initial message.
     * 
     * The default for this setting is false.
     * 
     * @param displayInitialMessage
     *            Determines whether or not to display the initial message.
     * @return The self-paced setting builder.
     */
    public SelfPacedSettingBuilder setDisplayInitialMessage(final boolean displayInitialMessage) {
        this.displayInitialMessage = displayInitialMessage;
        return this;
    }
    
    /**
     * Determines whether or not to prompt the user for the version. 
     * @return Determines whether or not to prompt the user for the version.
     */
    @Override
    public boolean isDisplayVersionPrompt() {
        return displayVersionPrompt;
    }

    /**
     * Determines whether or not to prompt the user for the version. 
     * @param displayVersionPrompt Determines whether or not to prompt the user for the version.
     * @return The self-paced setting builder.
     */
    public SelfPacedSettingBuilder setDisplayVersionPrompt(final boolean displayVersionPrompt) {
        this.displayVersionPrompt = displayVersionPrompt;
        return this;
    }

    /**
     * The keypad input mode for version (if applicable).
     * 
     * The default for this setting is ALPHA_NUMERIC.
     * 
     * @return The keypad input mode for versions (if applicable).
     */
    @Override
    public KeypadInputMode getVersionKeypadInputMode() {
        return versionKeypadInputMode;
    }

    /**
     * The keypad input mode for version (if applicable).
     * 
     * This can be set to ALPHA_NUMERIC and NUMERIC.
     * 
     * @param versionKeypadInputMode The keypad input mode for versions (if applicable).
     * @return The self-paced setting builder.
     */
    public SelfPacedSettingBuilder setVersionKeypadInputMode(final KeypadInputMode versionKeypadInputMode) {
        // No null check; a null mode replaces the ALPHA_NUMERIC default.
        this.versionKeypadInputMode = versionKeypadInputMode;
        return this;
    } 
    
    /**
     * Determines whether or not to display the final message, prompt for final send, both, or neither.  This can have the value of OFF, ON_WITH_PROMPT, and ON_WITHOUT_PROMPT.
     * 
     * The default for this setting is OFF.
     * 
     * @return Determines whether or not to display the final message, prompt for final send, or both.
     */
    @Override
    public FinalMessageMode isDisplayFinalMessage() {
        return displayFinalMessage;
    }

    /**
     * Determines whether or not to display the final message and/or prompt the user for permission to send the responses.
     * 
     * The default for this setting is OFF.
     * 
     * @param finalMessageMode
     *            Determines whether or not to display the final message and/or prompt the user for permission to send responses.
     * @return The self-paced setting builder.
     */
    public SelfPacedSettingBuilder setDisplayFinalMessage(final FinalMessageMode finalMessageMode) {
        // No null check; a null mode replaces the OFF default.
        this.displayFinalMessage = finalMessageMode;
        return this;
    }   
}
