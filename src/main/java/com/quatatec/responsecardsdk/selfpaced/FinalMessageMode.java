package com.quatatec.responsecardsdk.selfpaced;

/**
 * Final Message Mode.
 */
public enum FinalMessageMode {
    /**
     * Do not display the final message.
     */
    OFF,
    /**
     * Display the final message and prompt the user for permission to send the responses.
     * 
     */
    ON_WITH_PROMPT,
    /**
     * Do not prompt the user for permission to send the responses, but display the final message.
     */
    ON_WITHOUT_PROMPT

}
