package com.quatatec.responsecardsdk.selfpaced;

/**
 * The User ID Prompt mode. This can have the value of OFF, ON, or ON_DEFAULT_PREVIOUS_ID.
 */
public enum UserIdPromptMode {
    /**
     * Do not prompt for a user ID.
     */
    OFF,

    /**
     * Prompt for the user ID.
     */
    ON,

    /**
     * Prompt for the user ID, defaulting to the previous user ID.
     */
    ON_DEFAULT_PREVIOUS_ID
}
