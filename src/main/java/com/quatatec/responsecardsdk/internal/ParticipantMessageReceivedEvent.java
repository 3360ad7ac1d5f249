package com.quatatec.responsecardsdk.internal;

import com.quatatec.responsecardsdk.presentation.PresentationListener;
import com.quatatec.responsecardsdk.selfpaced.SelfPacedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.Charsets;

/**
 * Handles an incoming participant message received command to notify
 * the registered listeners that a participant message was sent. Whenever an end user
 * sends a message via their response device this is the class that will be used.
 * 
 * Wrong response notifications arrive as a single message. For these the message
 * is set to a question mark.
 */
class ParticipantMessageReceivedEvent extends ListenerEvent {
	/**
	 * The message from the participant.
	 */
    private String participantMessage;
    /**
     * The total length of the message.
     */
    private int totalLength;
    /**
     * The checksum value.
     */
    private byte checksum;
    
    /**
     * Used for carrying out validating checksum.
     */
    private boolean validChecksum = false;
    /**
     * Whether this is a valid message or not.
     */
    private boolean send = false;
    
    /**
     * The message reported for a wrong response notification.
     */
    private static final String QUESTION_MESSAGE = "?";
    
	/**
	 * Returns the expected length of the response assuming well formed messages.
	 *
	 * @return the length of the expected length of the response
	 */
	public int getTotalLength() {
		return totalLength;
	}
    
    /**
     * Returns the checksum value assuming well formed messages.
     *
     * @return the CHECKSUM of the message
     */
    public byte getChecksum() {
        return checksum;
    }
    
    /**
     * Returns the message from the participant.
     * 
     * @return the message from the participant
     */
    public String getParticipantMessage() {
        return participantMessage;
    }

	/**
     * {@inheritDoc}
     */
    @Override
    public void parse(byte[]... messages) {
    	super.parse(messages);
    	
    	/**
    	 * A single message is a wrong response notification, which carries
    	 * no checksum.
    	 */
		if (messages.length == 1) {
			// A single message carries no checksum, so it never reaches the checksum check below.
			parseSingleMessage(messages[0]);
		} else {
			parseMultiMessage(messages);
		}
    }
    
    /**
     * Handles a single message, which is a wrong response notification.
     * 
     * @param message the incoming single message
     */
    private void parseSingleMessage(byte[] message) {
    	// Only the two recognised values at index 2 set the message; any other single message
    	// leaves send false and nothing is delivered.
    	if (message[INDEX_COMMAND] == DEVICE_SINGLE_RESPONSE ||
    			message[INDEX_COMMAND] == MODE_PARTICIPANT_MESSAGE_XR) {
			participantMessage = QUESTION_MESSAGE;
			send = true;
    	}
    }
    
    /**
     * Parses a multi message to get the message sent back from the end user.
     * 
     * @param messages the incoming messages
     */
    private void parseMultiMessage(byte[]... messages) {
    	// At least three messages are needed, a start, one or more body messages and a final one;
    	// otherwise nothing is parsed and send stays false.
    	if ((messages.length > 2) && isStartMessage(messages[0])) {
			parseStartMessage(messages[0]);
			
			// The final message is taken from the end of the array, so the body is everything
			// strictly between the first and the last.
			byte[] finalMessage = messages[(messages.length - 1)];
			
			// If the last message is not a final message, the body is ignored and no event is
			// sent.
			if (isFinalMessage(finalMessage)) {
				parseFinalMessage(finalMessage);
				
				List<byte[]> messageMessages = new ArrayList<byte[]>();
				for (int i = 1; i < (messages.length - 1); i++) {
					messageMessages.add(messages[i]);
				}
				
				parseParticipantMessageMessages(messageMessages);
			}
		}
    }
    
    /**
     * Handles the parsing of the initial message passed from the parse method.
     * 
     * @param message the message to parse
     */
	private void parseStartMessage(byte[] message) {
		parseLength(message);
	}
	
	/**
	 * Pulls the total length of message out.
	 * 
	 * @param message the message to parse
	 */
	private void parseLength(byte[] message) {
		// Bytes 12 to 15 hold the length as four ASCII hex digits, e.g. "001A" gives 26; non-hex
		// text throws NumberFormatException.
		message = Arrays.copyOfRange(message, INDEX_PARTICIPANT_MESSAGE_LENGTH_START,
				INDEX_PARTICIPANT_MESSAGE_LENGTH_END);
		totalLength = Integer.parseInt(new String(message, Charsets.US_ASCII), 16);
    }
	
	/**
	 * Handles the parsing of the final message passed from the parse method.
	 * 
	 * @param message the message to parse
	 */
	private void parseFinalMessage(byte[] message) {
		parseChecksum(message);
	}
    
    /**
     * Pulls the checksum value out.
     * 
     * @param message the message to parse
     */
    private void parseChecksum(byte[] message) {
    	// The checksum is the single byte at index 15 of the final message.
    	checksum = message[15];
    }
    
    /**
     * Handles the parsing of the participant messages.
     * 
     * @param messageMessages the messages to parse
     */
    private void parseParticipantMessageMessages(List<byte[]> messageMessages) {
    	// Body bytes are collected from index 12 up to 16 of each message, limited to totalLength,
    	// so the start message must be parsed before this runs.
    	byte[] messageBytes = getMultiMessageBytes(messageMessages, totalLength,
    			INDEX_PARTICIPANT_MESSAGE_MESSAGE_START, PARTICIPANT_MESSAGE_MESSAGE_LENGTH);
		// The checksum is checked before parsing; the order matters because
		// parseParticipantMessage reads validChecksum.
		validChecksum = isValidChecksum(messageBytes, checksum);
		parseParticipantMessage(messageBytes);
    }
    
	/**
	 * Extracts the participants message from the message and stores it.
	 * 
	 * @param messageBytes the message to parse
	 */
    private void parseParticipantMessage(byte[] messageBytes) {
		if (validChecksum) {
			// Trailing padding is removed by trim, so a body made only of spaces yields an empty
			// message.
			participantMessage = new String(messageBytes, Charsets.US_ASCII).trim();
			send = true;
		}
    }

	/**
     * {@inheritDoc}
     */
    @Override
    public void send() {
    	if (send) {
			PresentationListener presentationListener = HidReceiver.getPresentationListener();
			SelfPacedListener selfPacedListener = HidReceiver.getSelfPacedListener();
	
			// The presentation listener takes precedence; the self paced listener is notified only
			// when no presentation listener is set.
			if (presentationListener != null) {
				presentationListener.participantMessageReceivedEvent(device, participantMessage);
			} else if (selfPacedListener != null) {
				selfPacedListener.participantMessageReceivedEvent(device, participantMessage);
			}
    	}
    }
	
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[] getWriteMessage() {
		return null;
	}
}
