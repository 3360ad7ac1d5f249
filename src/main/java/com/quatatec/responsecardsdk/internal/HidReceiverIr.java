/*
 * Adapts the shared logic of HidReceiver02 to the RRHID-02 model. It plugs in IR-specific reader
 * and parser objects built over the inherited queues, and answers each presentation-setting hook
 * with an empty byte array. Seed, self-paced and channel-in-use requests throw a RuntimeException,
 * and channel changes are reported as not allowed. Closing marks the receiver DISCONNECTED,
 * pauses, and then closes the HID handle.
 */
package com.quatatec.responsecardsdk.internal;

import com.codeminders.hidapi.HIDDevice;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An object that represents an RRHID-02 receiver.
 *
 */
class HidReceiverIr extends HidReceiver02 {

    /**
     * USB vendor and product ID pair for this model, visible to other classes in the package.
     */
    static final int VID = 0x04d8;
    static final int PID = 0xFF2A;
    private final static Logger LOGGER = LoggerFactory.getLogger(HidReceiverIr.class);
    private static final String MODEL = "RRHID-02";
    /**
     * Returned by getChannelTimeout in place of the inherited value.
     */
    private static final int GET_CHANNEL_TIMEOUT = 1000;

    public HidReceiverIr(HIDDevice hidDevice) {
        super(hidDevice);
    }

    @Override
    public String getModel() {
        return MODEL;
    }

    @Override
    protected CreateReadMessage getCreateReadMessage() {
        // The reader gets both rawQueue and readQueue, and the parser below gets the same
        // readQueue, which is what links the two.
        return new CreateReadMessageIr(rawQueue, readQueue, this);
    }

    @Override
    protected ReadMessageParser getReadMessageParser() {
        return new ReadMessageParserIr(this, readQueue);
    }

    @Override
    protected boolean is02Receiver() {
        return false;
    }

    @Override
    void stopPresentation() {
        super.stopPresentation();
        // Cleared only after the superclass has finished stopping, so no question stays set for
        // this model once a presentation ends.
        question = null;
    }

    @Override
    protected byte[] getEnablePresenterCardMessage() {
        // Each hook from here down to getDisablePresentationLoginMessage returns a new empty array
        // instead of command bytes for this model.
        return new byte[0];
    }

    @Override
    protected byte[] getDisablePresenterCardMessage() {
        return new byte[0];
    }

    @Override
    protected byte[] getDisableAllPresentationMessage() {
        return new byte[0];
    }

    @Override
    protected byte[] getPresentationModeMessage(byte presentationMode, boolean enabled) {
        return new byte[0];
    }

    @Override
    protected byte[] getEnableParticipantMessagesMessage() {
        return new byte[0];
    }

    @Override
    protected byte[] getDisableParticipantMessagesMessage() {
        return new byte[0];
    }

    @Override
    protected byte[] getEnableParticipantMessageXrMessage() {
        return new byte[0];
    }

    @Override
    protected byte[] getDisableParticipantMessageXrMessage() {
        return new byte[0];
    }

    @Override
    protected byte[] getStartPresentationMessage() {
        return new byte[0];
    }

    @Override
    protected byte[] getStopPresentationMessage() {
        return new byte[0];
    }

    @Override
    protected byte[] getEnableInvalidResponsesMessage() {
        return new byte[0];
    }

    @Override
    protected byte[] getDisableInvalidResponsesMessage() {
        return new byte[0];
    }

    @Override
    protected byte[] getEnableRequestCustomIdMessage() {
        return new byte[0];
    }

    @Override
    protected byte[] getDisableRequestCustomIdMessage() {
        return new byte[0];
    }

    @Override
    protected byte[] getEnablePresentationLoginMessage() {
        return new byte[0];
    }

    @Override
    protected byte[] getDisablePresentationLoginMessage() {
        return new byte[0];
    }

    @Override
    void setSeed(byte[] seed) {
        // The seed hook, the self-paced hooks and getChannelInUseMessage below throw an unchecked
        // RuntimeException naming the model, so callers get an error instead of a message.
        throw new RuntimeException("Receiver Model " + MODEL + " does not support seed");
    }

    @Override
    protected byte[] getStartSelfPacedLoginsMessage() {
        throw new RuntimeException("Receiver Model " + MODEL + " does not support selfpaced");
    }

    @Override
    protected byte[] getStopSelfPacedLoginsMessage() {
        throw new RuntimeException("Receiver Model " + MODEL + " does not support selfpaced");
    }

    @Override
    protected byte[] getStartSelfPacedQuestionsMessage() {
        throw new RuntimeException("Receiver Model " + MODEL + " does not support selfpaced");
    }

    @Override
    protected byte[] getStopSelfPacedQuestionsMessage() {
        throw new RuntimeException("Receiver Model " + MODEL + " does not support selfpaced");
    }

    @Override
    protected byte[] getChannelInUseMessage(int channel) {
        throw new RuntimeException("Receiver Model " + MODEL + " does not support channel in use");
    }

    @Override
    public boolean isChannelChangeAllowed() {
        return false;
    }

    @Override
    void close() {
        // The state is set to DISCONNECTED before the pause and the device close, so that change
        // comes first.
        setReceiverState(ReceiverState.DISCONNECTED);
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            // An interrupted pause is logged and the interrupt flag is set again, and the device
            // is still closed below.
            LOGGER.error(e.getMessage(), e);
            Thread.currentThread().interrupt();
        }
        try {
            hidDevice.close();
        } catch (IOException e) {
            // A failed close is only logged, so close never passes a checked exception to its
            // caller.
            LOGGER.error(e.getMessage(), e);
        }
    }

    @Override
    protected int getChannelTimeout() {
        return GET_CHANNEL_TIMEOUT;
    }
}
