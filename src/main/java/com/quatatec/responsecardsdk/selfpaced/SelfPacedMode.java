package com.quatatec.responsecardsdk.selfpaced;

/**
 * The self paced modes which can be set a response to a login.
 */
public enum SelfPacedMode {
    /**
     * Indicates the device is entering new questions to be answered.
     */
    NEW,
    
    /**
     * Indicates the device was reported previously as finished, but the new question list is the same as
     * before and so can be resent.
     */
    RESEND,
    
    /**
     * Indicates the device is resuming a session after it was logged out.
     */
    RESUME,
    
    /**
     * Indicates the device is not able to continue.
     */
    INELIGIBLE
}
