/*
 * Reads a version string from a device message, has the self-paced listener judge it in send, and
 * returns the verdict in the setting high bits of the reply built afterwards.
 */
package com.quatatec.responsecardsdk.internal;

import java.util.Arrays;

class SelfPacedVerifyVersionEvent extends SelfPacedEvent {

	private String version;
	private boolean isValidVersion;

	@Override
	public void parse(final byte[]... bytes) {
		final byte[] rawMessage = bytes[0];
		super.parse(rawMessage);
		
		parseVersion(rawMessage);
	}

	private void parseVersion(final byte[] rawMessage) {
		// Decoded with the platform default charset and trimmed of padding spaces.
		version = new String(Arrays.copyOfRange(rawMessage, INDEX_SELF_PACED_VERSION_START, INDEX_SELF_PACED_VERSION_END)).trim();
	}

	public String getVersion() {
		return version;
	}

	@Override
	public void send() {
		isValidVersion = HidReceiver.getSelfPacedListener().isValidVersion(device, version);
	}

	@Override
	public byte[] getWriteMessage() {
		final byte[] message = getSelfPacedResponseMessage(SELF_PACED_VERIFY_VERSION);
		final byte highBits = getSettingHighBits(isValidVersion);
		final byte lowBits = getSettingLowBits();
		
		message[INDEX_SELF_PACED_RESPONSE_SETTING_HIGH_BITS] = highBits;
		message[INDEX_SELF_PACED_RESPONSE_SETTING_LOW_BITS] = lowBits;
		
		return message;
	}
}
