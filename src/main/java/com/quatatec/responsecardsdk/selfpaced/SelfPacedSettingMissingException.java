package com.quatatec.responsecardsdk.selfpaced;

/**
 * Thrown when the self-paced settings, or a required part of them, are missing.
 */
public class SelfPacedSettingMissingException extends RuntimeException {

    /** Default constructor.
     */
    public SelfPacedSettingMissingException() {
        // Used when the whole setting is missing; the message-taking constructor names the missing
        // part.
        super();
    }
    
    /** Constructor which sets a message.
     * @param message The message.
     */
    public SelfPacedSettingMissingException(final String message) {
        super(message);
    }
}
