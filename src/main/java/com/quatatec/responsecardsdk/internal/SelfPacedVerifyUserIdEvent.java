/*
 * Reads a user id from a device message and asks the self-paced listener whether that participant
 * is valid. The answer is encoded in the setting high bits of the reply, so send must run before
 * getWriteMessage.
 */
package com.quatatec.responsecardsdk.internal;

import com.quatatec.responsecardsdk.Participant;

import java.util.Arrays;

class SelfPacedVerifyUserIdEvent extends SelfPacedEvent {
	
	private Participant participant;
	private boolean isValidParticipant;
	
	@Override
	public void parse(final byte[]... bytes) {
		final byte[] rawMessage = bytes[0];
		super.parse(rawMessage);
		
		parseUserId(rawMessage);
	}

	private void parseUserId(final byte[] rawMessage) {
		participant = new Participant();
		// The id bytes are decoded with the platform default charset, and surrounding spaces are
		// trimmed.
		participant.setId(new String(Arrays.copyOfRange(rawMessage, INDEX_SELF_PACED_USER_ID_START, INDEX_SELF_PACED_USER_ID_END)).trim());
	}

	public Participant getParticipant() {
		return participant;
	}

	@Override
	public void send() {
		isValidParticipant = HidReceiver.getSelfPacedListener().isValidParticipant(device, participant);
	}

	@Override
	public byte[] getWriteMessage() {
		final byte[] message = getSelfPacedResponseMessage(SELF_PACED_VERIFY_USER_ID);
		final byte highBits = getSettingHighBits(isValidParticipant);
		final byte lowBits = getSettingLowBits();
		
		message[INDEX_SELF_PACED_RESPONSE_SETTING_HIGH_BITS] = highBits;
		message[INDEX_SELF_PACED_RESPONSE_SETTING_LOW_BITS] = lowBits;
		
		return message;
	}
}
