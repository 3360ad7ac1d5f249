package com.quatatec.responsecardsdk.internal;

import com.quatatec.responsecardsdk.Device;
import com.quatatec.responsecardsdk.Participant;
import com.quatatec.responsecardsdk.Response;
import com.quatatec.responsecardsdk.question.MultipleChoiceType;
import com.quatatec.responsecardsdk.question.MultipleResponseMultipleChoice;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * This class parses response card version 2 raw messages from the rawQueue and places a receiver
 * message into the readMessageQueue.
 *
 */
class ReadMessageParser02 extends ReadMessageParser {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReadMessageParser02.class);

    ReadMessageParser02(HidReceiver hidReceiver, BlockingQueue<ReadMessage> readQueue) {
        super(hidReceiver, readQueue);
    }

    @Override
    protected void parseMessages(List<byte[]> rawMessages) {
        // A single raw message is routed by its endpoint byte; two or more are treated as one
        // logical message spanning several reports.
        int messagesSize = rawMessages.size();
        if (messagesSize == 1) {
            parseMessage(rawMessages.get(0));
        } else {
            parseMultipleMessages(rawMessages, messagesSize);
        }
    }

    /**
     * Processes single raw messages from response cards.
     *
     * @param rawMessage
     */
    protected void parseMessage(byte[] rawMessage) {
        // Byte 1 selects the endpoint: 0x2 is the serial endpoint, 0x4 the single-message
        // endpoint. Any other value is dropped without logging.
        switch (rawMessage[PROTOCOL_INDEX]) {
            case (byte)0x2:
                 processSerialMessage(rawMessage);
                 break;
            case (byte)0x4:
                processSingleMessage(rawMessage);
                break;
            default:
        }
    }
    
    /**
     * Process the NAK message from the response card.
     * 
     * @param rawMessage
     */
    private void processNak(byte[] rawMessage) {
        // A NAK triggers reinitialization only outside INITIALIZING and only when byte 0 is 0x03,
        // so a NAK during initialization cannot start another reinitialization.
        if ((hidReceiver.getReceiverState() != ReceiverState.INITIALIZING) && rawMessage[0] == 0x03) {
            LOGGER.warn("Received NAK, will reinitialize receiver if possible");
            hidReceiver.reinitializeReceiver();
        } else {
            LOGGER.warn("Received NAK while initializing receiver");
        }
    }

    /**
     * Process a message when sent to a serial endpoint.
     *
     * @param rawMessage
     */
    protected void processSerialMessage(byte[] rawMessage) {
        // Byte 2 is the message type. A type with no case here falls through to
        // processSingleMessage, which also ignores types it does not know.
        switch (rawMessage[INDEX_COMMAND]) {
            case MODE_PRESENTER_CARD:
                parsePresenterCardData(rawMessage);
                break;
            case COMMAND_PARTICIPANT_ID:
            case DEVICE_SINGLE_RESPONSE:
                parseDeviceSingleResponse(rawMessage);
                break;
            case SELF_PACED_RESPONSE:
                parseSelfPacedResponse(rawMessage);
                break;
            case DEVICE_MULTI_RESPONSE_ALPHA:
            case DEVICE_MULTI_RESPONSE_NUMERIC:
            case DEVICE_MULTI_RESPONSE_XR:
                parseDeviceMultiResponse(rawMessage);
                break;
            case COMMAND_SHORT_ANSWER:
            case DEVICE_NUMERIC_RESPONSE:
                parseDeviceShortAnswerOrNumericResponse(rawMessage);
                break;
            case COMMAND_PRESENTATION_LOGINS:
                parsePresentationLoginMessage(rawMessage);
                break;
            case COMMAND_REQUEST_CUSTOM_ID:
                parseCustomIdMessage(rawMessage);
                break;
            case SELF_PACED_QUESTION_BLOCK:
                parseSelfPacedQuestionBlock(rawMessage);
                break;
            case SELF_PACED_MESSAGE:
                parseSelfPacedMessage(rawMessage);
                break;
            case SELF_PACED_FINAL_SEND:
                parseSelfPacedFinalSendMessages(rawMessage);
                break;
            case MODE_PARTICIPANT_MESSAGE_XR:
                parseParticipantMessageMessages(rawMessage);
                break;
            case GET_CHANNEL_RESPONSE:
                // The channel arrives as three ASCII digits, and parseChannel throws
                // NumberFormatException if they are not digits.
                hidReceiver.setChannelInternally(parseChannel(rawMessage));
                break;
            case NAK:
                // After logging the NAK, execution continues into the default branch on purpose,
                // so the message is still offered to processSingleMessage.
                processNak(rawMessage);
                // falls through
            default:
                processSingleMessage(rawMessage);
                break;
        }
    }

    /**
     * Parses the result of a 04 serial message.
     *
     * @param rawMessage
     */
    protected void processSingleMessage(byte[] rawMessage) {
        switch (rawMessage[INDEX_COMMAND]) {
            case GET_DEVICE_ID:
                // The receiver id is bytes 4 to 6, hex-encoded into six characters.
                hidReceiver.setId(Hex.encodeHexString(
                        Arrays.copyOfRange(rawMessage, INDEX_START_RECEIVER_ID, INDEX_END_RECEIVER_ID)));
                break;
            case GET_VERSION_RESPONSE:
                hidReceiver.setFirmwareVersion(parseFirmwareVersion(rawMessage));
                break;
            default:
        }
    }

    /**
     * Parse response card messages that span multiple raw response messages.
     *
     * @param rawMessages
     * @param messagesSize
     */
    private void parseMultipleMessages(List<byte[]> rawMessages, int messagesSize) {
        // Only the first message's type byte selects the parser; the types of the later messages
        // are not checked.
        switch (rawMessages.get(0)[INDEX_COMMAND]) {
            case SELF_PACED_FINAL_SEND:
                parseSelfPacedFinalSendMessages(convertMessageListToArray(rawMessages));
                break;
            case ESSAY:
                parseEssayMessages(rawMessages);
                break;
            case MODE_PARTICIPANT_MESSAGE:
                parseParticipantMessageMessages(
                        convertMessageListToArray(rawMessages));
                break;
            case SELF_PACED_RESPONSE:
                parseSelfPacedEssayMessages(convertMessageListToArray(rawMessages));
                break;
            default:
        }
    }

    /**
     * Parses essay questions.
     *
     * @param essayMessages
     */
    protected void parseEssayMessages(List<byte[]> essayMessages) {
        StringBuilder sb = new StringBuilder();
        Response response = new Response();
        int essayMessageSize = 0;
        for (byte[] rawMessage : essayMessages) {
            // The start message carries the total essay length as four ASCII digits at bytes 12 to
            // 15; a non-digit value throws NumberFormatException.
            if (isMultiMessageStartMessage(rawMessage)) {
                essayMessageSize = Integer.parseInt(
                        new String(Arrays.copyOfRange(rawMessage, INDEX_ESSAY_MESSAGE_SIZE_START,
                                INDEX_ESSAY_MESSAGE_SIZE_END)));
            } else if (isMultiMessageFinalMessage(rawMessage)) {
                // The event is queued only when the 0xFFFF final marker arrives. Without a final
                // message nothing is queued, and the device and participant stay null if no last
                // chunk was seen.
                response.setResponse(sb.toString());
                ResponseReceivedEvent evt = new ResponseReceivedEvent();
                evt.setResponse(response);
                hidReceiver.queueListenerEvent(evt);
            } else {
                // Each middle message holds up to 16 characters at bytes 12 to 27. For a length of
                // 40, two full chunks of 16 are read, then 8 from the last one.
                if (essayMessageSize > 16) {
                    sb.append(ResponseCharacterMapConverter
                            .convertResponse(Arrays.copyOfRange(rawMessage, INDEX_START_ESSAY_MESSAGE,
                                    INDEX_END_ESSAY_MESSAGE)));
                    essayMessageSize -= 16;
                } else {
                    sb.append(ResponseCharacterMapConverter.convertResponse(
                            Arrays.copyOfRange(rawMessage, INDEX_START_ESSAY_MESSAGE,
                                    INDEX_START_ESSAY_MESSAGE + essayMessageSize)));
                    // Device and participant are taken from the last data chunk, the one that
                    // holds the remainder.
                    response.setDevice(getResponseDevice(rawMessage));
                    response.setParticipant(getResponseParticipant(rawMessage));
                }
            }
        }
    }

    /**
     * Parses the self paced final message.
     *
     * @param rawMessages
     */
    protected void parseSelfPacedFinalSendMessages(byte[]... rawMessages) {

        SelfPacedFinalSendEvent evt = new SelfPacedFinalSendEvent();
        sendSelfPacedEvent(evt, rawMessages);
    }

    /**
     * Parses a self paced essay question.
     *
     * @param rawMessages
     */
    protected void parseSelfPacedEssayMessages(byte[]... rawMessages) {       

        SelfPacedEssayResponseReceivedEvent evt = new SelfPacedEssayResponseReceivedEvent();
        sendSelfPacedEvent(evt, rawMessages);
    }

    /**
     * Parses participant messages.
     *
     * @param rawMessages
     */
    protected void parseParticipantMessageMessages(byte[]... rawMessages) {
        if (hidReceiver.isParticipantMessageEnabled()) {
            ParticipantMessageReceivedEvent evt = new ParticipantMessageReceivedEvent();
            sendListenerEvent(evt, rawMessages);
        }
    }

    /**
     * Converts a list of bytes into an array of bytes.
     *
     * @param rawMessages
     * @return
     */
    private byte[][] convertMessageListToArray(List<byte[]> rawMessages) {
        byte[][] specificMessages = new byte[rawMessages.size()][];
        for (int i = 0; i < rawMessages.size(); i++) {
            specificMessages[i] = rawMessages.get(i);
        }
        return specificMessages;
    }

    /**
     *
     * @param rawMessage
     * @return
     */
    private boolean isMultiMessageStartMessage(byte[] rawMessage) {
        // Bytes 10 and 11 form a sequence marker: 0x0000 marks the start message and 0xFFFF the
        // final one.
        return rawMessage[INDEX_START_MULTI_MESSAGE_1] == MULTIPLE_MESSAGES_START_MESSAGE
                && rawMessage[INDEX_START_MULTI_MESSAGE_2] == MULTIPLE_MESSAGES_START_MESSAGE;
    }

    /**
     *
     * @param rawMessage
     * @return
     */
    private boolean isMultiMessageFinalMessage(byte[] rawMessage) {
        return rawMessage[INDEX_START_MULTI_MESSAGE_1] == MULTIPLE_MESSAGES_FINAL_MESSAGE
                && rawMessage[INDEX_START_MULTI_MESSAGE_2] == MULTIPLE_MESSAGES_FINAL_MESSAGE;
    }

    /**
     *
     * @param rawMessage
     * @return
     */
    protected boolean isMultiMessageIdMessage(byte[] rawMessage) {
        // Sequence markers below 32 count as part of a multi-message transfer.
        return (rawMessage[INDEX_START_MULTI_MESSAGE_1] & 0xff) < 32;
    }

    /**
     *
     * @param rawMessage
     * @return
     */
    protected boolean isMultiMessage(byte[] rawMessage) {
        // For type 0x82, only frames that carry a multi-message marker count as multi-message;
        // other 0x82 frames are single self paced responses.
        return rawMessage[INDEX_COMMAND] == ESSAY
                || rawMessage[INDEX_COMMAND] == SELF_PACED_FINAL_SEND
                || (rawMessage[INDEX_COMMAND] == SELF_PACED_RESPONSE
                    && (isMultiMessageStartMessage(rawMessage)
                            || isMultiMessageFinalMessage(rawMessage) 
                            || isMultiMessageIdMessage(rawMessage)));
    }

    /**
     *
     * @param rawMessage
     * @return
     */
    protected String parseFirmwareVersion(byte[] rawMessage) {
        StringBuilder ver = new StringBuilder();
        // Version 2 reports its firmware version as two ASCII characters, for example '1','2'
        // becomes "1.2".
        ver.append((char) rawMessage[INDEX_GET_VERSION_MAJOR]).append('.');
        ver.append((char) rawMessage[INDEX_GET_VERSION_MINOR]);
        return ver.toString();
    }

    /**
     * Parses the response card's channel.
     *
     * @param rawMessage
     * @return
     */
    protected int parseChannel(byte[] rawMessage) {
        byte[] channel = Arrays.copyOfRange(rawMessage, INDEX_START_GET_CHANNEL, INDEX_END_GET_CHANNEL);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < channel.length; i++) {
            sb.append((char) channel[i]);
        }
        return Integer.parseInt(sb.toString());
    }

    /**
     * Parses short answer and numeric question responses.
     *
     * @param rawMessage
     */
    protected void parseDeviceShortAnswerOrNumericResponse(byte[] rawMessage) {
        queueResponse(rawMessage, getShortAnswerOrNumericResponse(rawMessage));
    }

    /**
     * Parses presentation multi-select, multiple response questions.
     *
     * @param rawMessage
     */
    protected void parseDeviceMultiResponse(byte[] rawMessage) {
        queueResponse(rawMessage, getPresentationMultiResponse(rawMessage));
    }

    /**
     * Parses a single response message.
     *
     * @param rawMessage
     */
    protected void parseDeviceSingleResponse(byte[] rawMessage) {
        // A 12-byte 0x6b frame with 0x3f at byte 10 is a participant question, not an answer to
        // the current question.
        if (!isParticipantQuestionResponse(rawMessage)) {
            queueResponse(rawMessage, getResponseString(rawMessage));
        } else {
            //participant
            parseParticipantMessageMessages(rawMessage);
        }
    }

    /**
     * Identifies a raw message from a response card as a participant question message.
     *
     * @param rawMessages
     * @return
     */
    protected boolean isParticipantQuestionResponse(byte[] rawMessages) {
        return rawMessages[INDEX_COMMAND] == DEVICE_SINGLE_RESPONSE
                && rawMessages.length == PARTICIPANT_QUESTION_MESSAGE_LENGTH
                && rawMessages[INDEX_SINGLE_RESPONSE] == PARTICIPANT_QUESTION_RESPONSE;
    }

    /**
     * Adds the messageResponse to the Response object along with the DeviceId
     *
     * @param rawMessage
     * @param messageResponse
     */
    private void queueResponse(byte[] rawMessage, String messageResponse) {
        // A null response means there is no question or the answer was invalid, so nothing is
        // queued.
        if (messageResponse != null && isValidSessionMessage(rawMessage)) {
            Response response = new Response();
            response.setDevice(getResponseDevice(rawMessage));
            response.setParticipant(getResponseParticipant(rawMessage));
                
            response.setResponse(messageResponse);
            ResponseReceivedEvent evt = new ResponseReceivedEvent();
            evt.setResponse(response);
            hidReceiver.queueListenerEvent(evt);
            // Any response received during a session from a device not marked logged in triggers a
            // presentation login request.
            checkPresentationLoginStatus(response.getDevice());
        }
    }

    /**
     * Returns true if the message is valid for the current session ID, otherwise returns false.
     *
     * @param rawMessage
     * @return
     */
    private boolean isValidSessionMessage(byte[] rawMessage) {
        // While a session id is set, only frames longer than 12 bytes are accepted; with no
        // session every frame is accepted.
        return (hidReceiver.getSessionId() == null) || (hidReceiver.getSessionId() != null
                && rawMessage.length > 12);
    }

    /**
     * If the device status is not logged in, a presentation login request 
     * will be executed to enable the device's id.
     * @param device
     */
    private void checkPresentationLoginStatus(Device device) {
        if (hidReceiver.getSessionId() != null 
                && PresentationLoginEvent.getDeviceLoginStatus().get(device.getId()) != Boolean.TRUE) {
            hidReceiver.enablePresentationLogin();
        }
    }
    
    /**
     * Returns a Device, parsed out of the raw message.
     *
     * @param rawMessage
     * @return
     */
    protected Device getResponseDevice(byte[] rawMessage) {
        Device device = new Device();
        // The device id is bytes 4 to 9, read as a six-character string.
        device.setId(new String(Arrays.copyOfRange(rawMessage, INDEX_START_DEVICE_ID, INDEX_END_DEVICE_ID)));
        return device;
    }

    /**
     * Get the response specified by the message object based on the type of Response Card.
     *
     * @param rawMessage
     * @return
     */
    protected String getResponseString(byte[] rawMessage) {
        String messageResponse = null;
        if (hidReceiver.isQuestion()) {
            messageResponse = getPresentationResponse(rawMessage);
        }
        return messageResponse;
    }

    /**
     * Parses presentation multi-select, multiple response questions.
     *
     * @param rawMessage
     * @return
     */
    protected String getPresentationMultiResponse(byte[] rawMessage) {
        String response = null;
        if (isValidMultiResponse(rawMessage)) {
            // The cast assumes the current question is a BaseMultipleChoice.
            BaseMultipleChoice multipleChoice = (BaseMultipleChoice) hidReceiver.getQuestion();

            int pos = 12;
            StringBuilder multiResponse = new StringBuilder();

            //The message is space delimited for multi-response responses. 32 is the space's ascii value
            int ascii = rawMessage[pos++];
            // Choice digits begin at byte 12 and run up to an ASCII space. If no space is present,
            // the loop reads past the end and throws ArrayIndexOutOfBoundsException. For digits
            // '1','3' followed by a space, the result is the responses for choices 1 and 3 joined
            // by a comma.
            while (ascii != SPACE) {
                if (multiResponse.length() > 0) {
                    multiResponse.append(',');
                }
                multiResponse
                        .append(
                                multipleChoice.getResponse(Character.getNumericValue(ascii)));
                ascii = rawMessage[pos++];
            }
            response = multiResponse.toString();
        }
        return response;
    }

    /**
     * Validates the Multi Response response to determine if the Response card used the proper
     * options.
     *
     * @param rawMessage
     * @return
     */
    private boolean isValidMultiResponse(byte[] rawMessage) {
        boolean isValid = false;
        // Type 0x6d answers are accepted only for zero-based numeric questions that allow
        // duplicates; every other multi type is accepted as is.
        if (rawMessage[INDEX_COMMAND] == DEVICE_MULTI_RESPONSE_XR) {
            MultipleResponseMultipleChoice multiResponse =
                    (MultipleResponseMultipleChoice) hidReceiver.getQuestion();
            isValid = multiResponse.getType() == MultipleChoiceType.NUMERIC_ZERO_BASED
                    && multiResponse
                    .isAllowDuplicates();
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Returns the short answer or numeric response.
     *
     * @param rawMessage
     * @return
     */
    protected String getShortAnswerOrNumericResponse(byte[] rawMessage) {
        return ResponseCharacterMapConverter
                .convertResponse(Arrays.copyOfRange(rawMessage, INDEX_START_SHORT_ANSWER_MESSAGE,
                        INDEX_END_SHORT_ANSWER_MESSAGE)).trim();
    }

    /**
     * Determines what type of question the raw message is associated with and get
     * the response.
     *
     * @param rawMessage
     * @return
     */
    protected String getPresentationResponse(byte[] rawMessage) {
        String response = null;
        BaseMultipleChoice multipleChoice = (BaseMultipleChoice) hidReceiver.getQuestion();
        int pos = INDEX_SINGLE_RESPONSE;
        // The answer digit is at byte 10, or at byte 27 for a 29-byte frame.
        if (rawMessage.length == 29) {
            pos = 27;
        }
        int ascii = Character.getNumericValue(rawMessage[pos]);
        response = multipleChoice.getResponse(ascii);
        return response;
    }

    /**
     * Returns a Participant based on the message.
     *
     * @param rawMessage
     * @return
     */
    protected Participant getResponseParticipant(byte[] rawMessage) {
        Participant participant = null;
        switch (rawMessage[INDEX_COMMAND]) {

            case COMMAND_PARTICIPANT_ID:
                participant = new Participant();
                // Only type 0x84 carries a participant id, at bytes 12 to 26; every other type
                // gives a null participant.
                participant.setId(new String(Arrays.copyOfRange(rawMessage, 12, 27)).trim());
                break;
            default:
        }
        return participant;
    }

    /**
     * Sends the byte array to PresenterCardCommandReceivedEvent for parsing.
     *
     * @param rawMessage
     */
    protected void parsePresenterCardData(byte[] rawMessage) {
        if (hidReceiver.isPresenterCardEnabled()) {
            PresenterCardCommandReceivedEvent evt = new PresenterCardCommandReceivedEvent();
            sendListenerEvent(evt,rawMessage);

        }
    }

    /**
     * Determines what type of self paced event occurred.
     *
     * @param rawMessage
     */
    protected void parseSelfPacedMessage(byte[] rawMessage) {
        SelfPacedEvent event = null;
        switch (rawMessage[INDEX_SELF_PACED_SUB_COMMAND]) {
            case SELF_PACED_INITIAL_MESSAGE:
                event = new SelfPacedInitialMessageEvent();
                break;
            case SELF_PACED_FINAL_MESSAGE:
                event = new SelfPacedFinalMessageEvent();
                break;
            case SELF_PACED_QUESTION_LIST_DESCRIPTION:
                event = new SelfPacedQuestionListDescriptionEvent();
                break;
            case SELF_PACED_QUESTION_COUNT:
                event = new SelfPacedQuestionCountEvent();
                break;
            case SELF_PACED_VERIFY_USER_ID:
                event = new SelfPacedVerifyUserIdEvent();
                break;
            case SELF_PACED_VERIFY_VERSION:
                event = new SelfPacedVerifyVersionEvent();
                break;
            case SELF_PACED_LOGIN_INITIATED:
                event = new SelfPacedLoginInitiatedEvent();
                break;
            case SELF_PACED_STARTING_QUESTIONS:
                event = new SelfPacedStartingQuestionsEvent();
                break;
            case SELF_PACED_LOGIN_CANCELLED:
                event = new SelfPacedLoginCancelledEvent();
                break;
            case SELF_PACED_WAITING_TO_START:
                event = new SelfPacedWaitingToStartEvent();
                break;
            default:
        }
        // An unknown self paced subtype leaves event null, and sendSelfPacedEvent then drops it.
        sendSelfPacedEvent(event, rawMessage);
    }

    /**
     * Sends the byte array of rawMessage to SelfPacedEvent for parsing..
     *
     * @param event
     * @param rawMessages
     */
    private void sendSelfPacedEvent(SelfPacedEvent event, byte[]... rawMessages) {
        if (event != null) {
            event.parse(rawMessages);
            hidReceiver.queueSelfPacedEvent(event);
        }
    }
    
    /**
     * Sends the byte array of rawMessage to the ListenerEvent for parsing.
     *
     * @param event
     * @param rawMessage
     */
    private void sendListenerEvent(ListenerEvent event, byte[]... rawMessage) {
        if (event != null) {
            event.parse(rawMessage);
            hidReceiver.queueListenerEvent(event);
        }
    }

    /**
     * Given a self paced question block raw message from a v2 response card, add the question block event to the
     * self paced queue.
     *
     * @param rawMessage
     */
    protected void parseSelfPacedQuestionBlock(byte[] rawMessage) {

        SelfPacedQuestionBlockEvent evt = new SelfPacedQuestionBlockEvent();
        sendSelfPacedEvent(evt, rawMessage);
    }

    /**
     * Parses a self paced response.
     *
     * @param rawMessage
     */
    protected void parseSelfPacedResponse(byte[] rawMessage) {
        // Multi-message 0x82 frames are skipped here; they are handled as an essay once grouped in
        // parseMultipleMessages.
        if (!isMultiMessage(rawMessage)) {

            SelfPacedResponseReceivedEvent spResponse = new SelfPacedResponseReceivedEvent();
            sendSelfPacedEvent(spResponse, rawMessage);
        }
    }

    /**
     * Parses the result of a SAI presentation login request.
     *
     * @param rawMessage
     */
    protected void parsePresentationLoginMessage(byte[] rawMessage) {
        if (hidReceiver.getSessionId() != null) {
            PresentationLoginEvent evt = new PresentationLoginEvent();
            evt.setSessionId(hidReceiver.getSessionId());
            sendListenerEvent(evt, rawMessage);
        }
    }

    /**
     * Occurs when SAI presentation login, login is true and custom Id is enabled. 
     * @param rawMessage
     */
    protected void parseCustomIdMessage(byte[] rawMessage) {
        if (hidReceiver.getQtSessionId() != null) {
            Device device = getResponseDevice(rawMessage);
            String deviceId = device.getId();
            // The first custom id seen for a device is kept; later messages do not replace it.
            if (!ListenerEvent.QT_ALIAS_MAP.containsKey(deviceId)) {
                // The custom id is byte 27 read as unsigned, so 0xC8 becomes "200".
                String customId = Integer.toString(rawMessage[INDEX_CUSTOM_ID] & 0xff);
                ListenerEvent.QT_ALIAS_MAP.put(deviceId, customId);                
            }
            byte[] customMessage = new byte[]{0x0, 0x24, 0x2, 0x54, 0x0, 0x0,
                0x0, 0x0, 0x0, 0x0, 0x61, 0x0, 0x0, 0x20, 0x20, 0x20, 0x20,
                0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20,
                0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x3};
            // The device id is left-padded with '0' to six characters and written to bytes 4 to 9
            // of the reply. An id longer than six characters is cut to its first six bytes.
            System.arraycopy(StringUtils.leftPad(deviceId, 6, '0')
                    .getBytes(), 0, customMessage, 4, 6);
            // The first two bytes of the session id are written to bytes 11 and 12.
            System.arraycopy(hidReceiver.getQtSessionId(), 0, customMessage, 11, 2);
            hidReceiver.queueWriteMessage(customMessage);
        }
    }
}
