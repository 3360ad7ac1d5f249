package com.quatatec.responsecardsdk.selfpaced;

/**
 * Display message to be sent to the device.
 */
public final class DisplayMessage {
    /**
     * Returned instead of null so callers never have to null-check the message lines.
     */
    private static final String DEFAULT_MESSAGE = "";

    private String topMessage;
    private String bottomMessage;

    /**
     * Default constructor.
     */
    public DisplayMessage() {

    }

    /**
     * Constructor.
     * 
     * @param topMessage
     *            Message to display on first line of device.
     * @param bottomMessage
     *            Message to display on the second line of device.
     */
    public DisplayMessage(final String topMessage, final String bottomMessage) {
        // Nulls are stored as given; the getters substitute the empty default.
        this.topMessage = topMessage;
        this.bottomMessage = bottomMessage;
    }

    /**
     * Message to display on first line of device.
     * 
     * @return Text for first line.
     */
    public String getTopMessage() {
        return topMessage != null ? topMessage : DEFAULT_MESSAGE;
    }

    /**
     * Message to display on first line of device.
     * 
     * @param topMessage
     *            Text for first line.
     */
    public void setTopMessage(final String topMessage) {
        this.topMessage = topMessage;
    }

    /**
     * Message to display on second line of device.
     * 
     * @return Text for second line.
     */
    public String getBottomMessage() {
        return bottomMessage != null ? bottomMessage : DEFAULT_MESSAGE;
    }

    /**
     * Message to display on second line of device.
     * 
     * @param bottomMessage
     *            Text for second line.
     */
    public void setBottomMessage(final String bottomMessage) {
        this.bottomMessage = bottomMessage;
    }
}
