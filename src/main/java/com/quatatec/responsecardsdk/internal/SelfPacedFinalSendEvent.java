/*
 * Handles a keypad's self-paced final send, in which all answers arrive together. A set beginning
 * with a start message is parsed fully: the hex length, joined body payloads and checksum decide
 * validChecksum, the payload is split on the response delimiter into one Response per question in
 * the device's stored QuestionList, and the outcome is remembered per device for three seconds. A
 * set beginning with a final message only reuses that remembered outcome, so a repeat gets the
 * same acknowledgement without notifying the listener again.
 */
package com.quatatec.responsecardsdk.internal;

import com.quatatec.responsecardsdk.Response;
import com.quatatec.responsecardsdk.selfpaced.QuestionList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.Charsets;

/**
 * Self Paced Final Send Event.
 */
class SelfPacedFinalSendEvent extends SelfPacedEvent {

    private boolean validChecksum = false;
    /**
     * Set only by a full parse, so send reaches the listener once per full final send and never
     * for a final-only repeat.
     */
    private boolean send = false;
    private int totalLength;
    private byte checksum;
    private List<Response> responses = new ArrayList<>();

    /**
     * Static and keyed by device id; each full parse replaces that device's previous result.
     */
    private static ConcurrentHashMap<String, SelfPacedFinalSendResult> SELF_PACED_FINAL_SEND_RESULT_MAP = new ConcurrentHashMap<>();

    public int getTotalLength() {
        return totalLength;
    }

    public byte getChecksum() {
        return checksum;
    }

    public List<Response> getResponses() {
        return responses;
    }

    @Override
    public void parse(byte[]... messages) {

        super.parse(messages);

        // A first message that is neither start nor final leaves validChecksum false, so the reply
        // carries 0 and nothing is sent.
        if(isStartMessage(messages[0])) {
            parseCompleteFinalSend(messages);
        } else if(isFinalMessage(messages[0])){
            parseIncompleteFinalSend(messages);
        }
    }

    /**
     * Parse final sends with both Start and Final messages along with messages containing responses
     *
     * @param messages messages to parse
     */
    private void parseCompleteFinalSend(byte[]... messages) {
        if(messages.length > 2) {

            parseStartMessage(messages[0]);

            byte[] finalMessage = messages[messages.length - 1];

            if(isFinalMessage(finalMessage)) {
                parseFinalMessage(finalMessage);
                List<byte[]> responseMessages = new ArrayList<>();
                for(int i = 1; i < messages.length - 1; i++) {
                    responseMessages.add(messages[i]);
                }
                parseResponseMessages(responseMessages);
            }
        }
    }

    /**
     * Parse final sends with only Final message (no responses available)
     *
     * @param messages messages to parse
     */
    private void parseIncompleteFinalSend(byte[]... messages) {
        // Without a stored result, or once it is three seconds old, validChecksum stays false and
        // the reply reports 0.
        SelfPacedFinalSendResult selfPacedFinalSendResult = SELF_PACED_FINAL_SEND_RESULT_MAP.get(device.getId());

        if(selfPacedFinalSendResult != null) {
            validChecksum = selfPacedFinalSendResult.isValid();
        }
    }

    private void parseStartMessage(byte[] message) {
        parseLength(message);
    }

    private void parseLength(byte[] message) {
        message = Arrays.copyOfRange(message, INDEX_SELF_PACED_FINAL_SEND_LENGTH_START,
                INDEX_SELF_PACED_FINAL_SEND_LENGTH_END);
        totalLength = Integer.parseInt(new String(message, Charsets.US_ASCII), 16);
    }

    private void parseFinalMessage(byte[] message) {
        parseChecksum(message);
    }

    private void parseChecksum(byte[] message) {
        checksum = message[INDEX_SELF_PACED_CHECKSUM];
    }

    private void parseResponseMessages(List<byte[]> responseMessages) {
        byte[] responseBytes = getMultiMessageBytes(responseMessages, totalLength, INDEX_SELF_PACED_RESPONSES_START,
                SELF_PACED_RESPONSES_LENGTH);
        validChecksum = isValidChecksum(responseBytes, checksum);
        parseResponses(responseBytes);

        send = validChecksum;
        SELF_PACED_FINAL_SEND_RESULT_MAP.put(device.getId(), new SelfPacedFinalSendResult(validChecksum));
    }

    private void parseResponses(byte[] responseBytes) {
        if(responseBytes != null && validChecksum) {
            QuestionList questionList = QUESTION_LIST_MAP.get(device.getId());
            List<Question> questions = questionList != null ? questionList.getQuestions() : null;
            int startIndex = 0;
            int questionIndex = 0;

            // A delimiter is appended so the last answer, which has no trailing delimiter, is cut
            // like the others; payload x D y becomes x D y D, giving segments x and y for
            // questions 0 and 1.
            byte[] bytes = Arrays.copyOf(responseBytes, responseBytes.length + 1);
            bytes[bytes.length - 1] = SELF_PACED_RESPONSE_DELIMITER;

            for(int i = 0; i < bytes.length; i++) {
                if(bytes[i] == SELF_PACED_RESPONSE_DELIMITER) {
                    // Stops when no question list is stored or every question already has a
                    // response, dropping extra segments; with no list the listener still gets an
                    // empty list when the checksum is valid.
                    if(questions == null || responses.size() >= questions.size()) {
                        break;
                    }
                    Question question = questions.get(responses.size());
                    Response response = SelfPacedResponseReceivedEvent.getResponse(Arrays.copyOfRange(bytes, startIndex, i), question);
                    response.setDevice(device);
                    // questionIndex always equals responses.size() here, matching the question
                    // just taken from the list.
                    response.setQuestionIndex(questionIndex);

                    responses.add(response);
                    startIndex = i + 1;
                    questionIndex++;
                }
            }
        }
    }

    @Override
    public void send() {
        if(send) {
            HidReceiver.getSelfPacedListener().finalSendEvent(device, responses);
        }
    }

    @Override
    public byte[] getWriteMessage() {
        byte[] message = getSelfPacedResponseMessage(SELF_PACED_FINAL_SEND);
        // Reports the checksum outcome as 1 for valid and 0 otherwise.
        message[INDEX_SELF_PACED_RESPONSE_FINAL_SEND_IS_VALID] = (byte) (validChecksum ? 1 : 0);

        return message;
    }

    private class SelfPacedFinalSendResult{
        private Date timestamp;
        private boolean valid;
        private static final int EXPIRATION_MILLISECONDS = 3000;

        public SelfPacedFinalSendResult() {
            this(false);
        }

        public SelfPacedFinalSendResult(boolean valid) {
            setValid(valid);
        }

        /**
         * Valid only if set true and read within EXPIRATION_MILLISECONDS of the last setValid; a
         * result stored at time 0 reads true at 2999 ms and false at 3000 ms.
         */
        public boolean isValid() {
            Date currentTimestamp = new Date();
            // Return true within EXPIRATION_MILLISECONDS, else return false
            return valid && ((currentTimestamp.getTime() - timestamp.getTime()) < EXPIRATION_MILLISECONDS);
        }

        public void setValid(boolean valid) {
            this.valid = valid;
            // Each setValid restarts the three-second window.
            timestamp = new Date();
        }
    }
}
