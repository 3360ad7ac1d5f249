package com.quatatec.responsecardsdk.selfpaced;

import com.quatatec.responsecardsdk.receiver.Receiver;

import java.util.List;

/**
 * Self-Paced Settings.
 */
public interface SelfPacedSetting {

    /**
     * The SelfPacedListener.
     * @return The SelfPacedListener.
     */
    SelfPacedListener getSelfPacedListener();

    /**
     * The receivers to put into self-paced mode.
     * @return The list of receivers to put into self-paced mode.
     */
    List<Receiver> getReceivers();

    /**
     * Determines whether or not to prompt the user for their User ID.
     * 
     * @return Whether or not to prompt the user for their User ID.
     */
    UserIdPromptMode isDisplayUserIdPrompt();
    
    /**
     * The keypad input mode for user ID (if applicable).
     * 
     * This can be set to NUMERIC to only allow numbers from the keypad.
     * 
     * @return The keypad input mode for User IDs.
     */
    KeypadInputMode getUserIdKeypadInputMode();

    /**
     * Determines whether or not to display the initial message.
     * 
     * @return Determines whether or not to display the initial message.
     */
    boolean isDisplayInitialMessage();
    
    /**
     * Determines whether or not to prompt the user for the version. 
     * @return Determines whether or not to prompt the user for the version.
     */
    boolean isDisplayVersionPrompt();

    /**
     * The keypad input mode for version (if applicable).
     * 
     * This can be set to ALPHA_NUMERIC and NUMERIC.
     * 
     * @return The keypad input mode for versions (if applicable).
     */
    KeypadInputMode getVersionKeypadInputMode();   
    
    /**
     * Determines whether or not to display the final message, prompt for final send, both, or neither.  This can have the value of OFF, ON_WITH_PROMPT, and ON_WITHOUT_PROMPT.
     * 
     * @return Determines whether or not to display the final message, prompt for final send, or both.
     */
    FinalMessageMode isDisplayFinalMessage();
}
