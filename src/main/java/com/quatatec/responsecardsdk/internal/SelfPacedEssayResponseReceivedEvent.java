/*
 * Reassembles a self-paced essay answer that arrives over several HID messages and hands it to the
 * self-paced listener. parse expects a start message carrying the hex total length and the
 * question number, one or more body messages holding the text, and a final message holding the
 * checksum. The body payloads are joined, checked against the checksum and wrapped as an Essay
 * Response. send reports the response only when that check passed.
 */
package com.quatatec.responsecardsdk.internal;

import com.quatatec.responsecardsdk.Response;
import com.quatatec.responsecardsdk.question.Essay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.Charsets;

/**
 * Self Paced Essay response received event.
 */
class SelfPacedEssayResponseReceivedEvent extends SelfPacedEvent {

    /**
     * Stays false unless a full start, body and final set was parsed and the checksum matched, so
     * send does nothing for any shorter or malformed set.
     */
    private boolean validChecksum = false;
    private int totalLength;
    private byte checksum;
    private int questionIndex;
    private Response response;

    public int getTotalLength() {
        return totalLength;
    }

    public byte getChecksum() {
        return checksum;
    }

    public int getQuestionIndex() {
        return questionIndex;
    }

    public Response getResponse() {
        return response;
    }

    @Override
    public void parse(byte[]... messages) {

        super.parse(messages);

        // Fewer than three messages cannot hold a start, at least one body message and a final, so
        // they are ignored.
        if(messages.length > 2) {
            if (isStartMessage(messages[0])) {
                parseStartMessage(messages[0]);
                byte[] finalMessage = messages[messages.length - 1];
                if (isFinalMessage(finalMessage)) {
                    parseFinalMessage(finalMessage);
                    List<byte[]> responseMessages = new ArrayList<>();
                    for(int i = 1; i < messages.length - 1; i++) {
                        responseMessages.add(messages[i]);
                    }
                    parseResponseMessages(responseMessages);
                }
            }
        }
    }

    private void parseStartMessage(byte[] message) {
        parseLength(message);
        parseQuestionIndex(message);
    }

    private void parseLength(byte[] message) {
        message = Arrays.copyOfRange(message, INDEX_SELF_PACED_ESSAY_RESPONSE_LENGTH_START,
                INDEX_SELF_PACED_ESSAY_RESPONSE_LENGTH_END);
        // The length field is ASCII hex text, so bytes spelling "1A" give a total length of 26.
        totalLength = Integer.parseInt(new String(message, Charsets.US_ASCII), 16);
    }

    private void parseQuestionIndex(byte[] message) {
        // Subtracts one from the decoded question number, so a value of 1 becomes question index
        // 0.
        questionIndex = hexByteToInt(message[INDEX_SELF_PACED_ESSAY_QUESTION_NUMBER]) - 1;
    }

    private void parseFinalMessage(byte[] message) {
        parseChecksum(message);
    }

    private void parseChecksum(byte[] message) {
        checksum = message[INDEX_SELF_PACED_CHECKSUM];
    }

    private void parseResponseMessages(List<byte[]> responseMessages) {
        // Joins the body payloads using totalLength with the shared payload offset and chunk size;
        // the checksum is tested on the joined bytes before they are turned into a Response.
        byte[] responseBytes = getMultiMessageBytes(responseMessages, totalLength, INDEX_SELF_PACED_RESPONSES_START,
                SELF_PACED_RESPONSES_LENGTH);
        validChecksum = isValidChecksum(responseBytes, checksum);
        parseResponse(responseBytes);
    }

    private void parseResponse(byte[] responseBytes) {
        if(responseBytes != null) {
            response = SelfPacedResponseReceivedEvent.getResponse(responseBytes, new Essay());
            response.setDevice(device);
            response.setQuestionIndex(questionIndex);
        }
    }

    @Override
    public void send() {
        if(validChecksum) {
            HidReceiver.getSelfPacedListener().responseReceivedEvent(response);
        }
    }
}
