package com.quatatec.responsecardsdk.internal;

import com.quatatec.responsecardsdk.Device;
import com.quatatec.responsecardsdk.Response;
import com.quatatec.responsecardsdk.question.MultipleChoice;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class parses response card IR raw messages from the rawQueue and places a receiver
 * message into the readMessageQueue.
 *
 */
class ReadMessageParserIr extends ReadMessageParser02 {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReadMessageParserIr.class);

    ReadMessageParserIr(HidReceiver hidReceiver, BlockingQueue<ReadMessage> readQueue) {
        super(hidReceiver, readQueue);
    }

    /**
     * Processes single raw messages from response cards.
     *
     * @param rawMessage
     */
    @Override
    protected void parseMessage(byte[] rawMessage) {
        // A frame with 0x09 at byte 0, CR at byte 8 and LF at byte 9 is an IR answer; any other
        // frame is parsed as version 2.
        if (rawMessage[INDEX_HID_PACKET_SIZE] == IR_RESPONSE_LENGTH && rawMessage[9] == LINE_FEED
                && rawMessage[8] == CARRIAGE_RETURN) {
            parseDeviceSingleResponse(rawMessage);
        } else {
            super.parseMessage(rawMessage);
        }
    }

    /**
     * Parses the response of a multiple choice question.
     *
     * @param rawMessage
     */
    @Override
    protected void parseDeviceSingleResponse(byte[] rawMessage) {
        
        // Unlike version 2, there is no session check and no login check here.
        String messageResponse = getResponseString(rawMessage);
        if (messageResponse != null) {
            Response response = new Response();
            response.setDevice(getResponseDevice(rawMessage));
            response.setParticipant(getResponseParticipant(rawMessage));

            response.setResponse(messageResponse);
            ResponseReceivedEvent evt = new ResponseReceivedEvent();
            evt.setResponse(response);
            hidReceiver.queueListenerEvent(evt);
        }
    }

    /**
     * Determines what type of question the raw message is associated with and get
     * the response.
     *
     * @param rawMessage
     * @return
     */
    @Override
    protected String getResponseString(byte[] rawMessage) {
        String messageResponse = null;
        if (hidReceiver.isQuestion()) {
            messageResponse = getPresentationResponse(rawMessage);
        }
        return messageResponse;
    }

    /**
     * Determines what type of question the raw message is associated with and get
     * the response.
     *
     * @param rawMessage
     * @return
     */
    @Override
    protected String getPresentationResponse(byte[] rawMessage) {
        String response = null;
        // IR answers are used only for MultipleChoice questions; for any other question type null
        // is returned and nothing is queued.
        if (hidReceiver.getQuestion() instanceof MultipleChoice) {
            BaseMultipleChoice multipleChoice = (BaseMultipleChoice) hidReceiver.getQuestion();

            // The answer digit is byte 7.
            int ascii = Character.getNumericValue(rawMessage[INDEX_IR_RESPONSE]);
            response = multipleChoice.getResponse(ascii);
        }
        return response;
    }

    @Override
    protected Device getResponseDevice(byte[] rawMessage) {
        Device device = new Device();
        // The IR device id is bytes 1 to 6.
        device.setId(new String(Arrays.copyOfRange(rawMessage, INDEX_START_IR_DEVICE_ID, INDEX_END_IR_DEVICE_ID)));
        return device;
    }

}
