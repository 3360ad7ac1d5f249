package com.quatatec.responsecardsdk.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Class designed to hold incoming inbound messages until we are ready to
 * process them.
 */
class ReadMessage {
	/**
	 * Stores all messages coming into the device.
	 */
	private List<byte[]> messages;
	/**
	 * Stores the creation time for this message in milliseconds.
	 */
	private long createdTime;
	/**
	 * Stores the last count in the request list.
	 */
	private byte messageCount = -1;
	
	ReadMessage() {
		createdTime = System.currentTimeMillis();
		messages = new ArrayList<byte[]>();
	}

	/**
	 * Gets the list of all messages for this read request.
	 * 
	 * @return return the list of Messages returned as a list of bytes
	 */
	public List<byte[]> getMessages() {
		return messages;
	}

	/**
	 * Adds a message to the given read request. This also checks if a message should
	 * be added to the message stack or skipped.
	 * 
	 * @param message to add to the read request
	 * @param isOrdered whether the message that is arriving is coming in with
	 * ordered values or not
	 */
	public void addMessage(byte[] message, boolean isOrdered) {
		// An ordered message whose byte 11 equals the last accepted count is a repeat and is
		// dropped; counting starts at -1, so the first expected value is 0.
		if (!isOrdered || (isOrdered && messageCount != message[11])) {
			messages.add(message);
			if (isOrdered) {
				messageCount = message[11];
			}
		}
	}
}
