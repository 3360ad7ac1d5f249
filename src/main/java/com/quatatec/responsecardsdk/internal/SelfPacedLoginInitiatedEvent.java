/*
 * Decodes a device's self-paced login message into battery level, software version, language,
 * previous token and an optional custom id. It then asks the self-paced listener for a mode and a
 * new token, and builds the reply. parse must run first, then send, then getWriteMessage, because
 * the reply reads the mode and token that send stores in fields.
 */
package com.quatatec.responsecardsdk.internal;

import com.quatatec.responsecardsdk.selfpaced.SelfPacedMode;

import java.util.Arrays;

import org.apache.commons.codec.Charsets;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

class SelfPacedLoginInitiatedEvent extends SelfPacedEvent {
	
	private static final char SOFTWARE_VERSION_SEPARATOR = '.';
	
	private SelfPacedMode selfPacedMode;
	private String lastSelfPacedToken;
	private String selfPacedToken;

	@Override
	public void parse(final byte[]... bytes) {
		final byte[] rawMessage = bytes[0];
		super.parse(rawMessage);

		// Each reader copies a fixed index range of the raw message and writes its result onto
		// device, after the base parse has run.
		parseBatteryLevel(rawMessage);
		parseSoftwareVersion(rawMessage);
		parseLanguage(rawMessage);
		parseSelfPacedToken(rawMessage);
		parseCustomId(rawMessage);		
	}

	private void parseCustomId(final byte[] rawMessage) {
		// A custom id is taken only when the hardware revision byte is not a space and the device
		// id has no alias yet, so the first alias stored for an id is kept.
		if (rawMessage[INDEX_SELF_PACED_HW_REV] != SPACE && !QT_ALIAS_MAP.containsKey(device.getId())) {
			// Masking with 0xFF reads the byte as unsigned, so 0xC8 gives "200" rather than "-56".
			final String customId = Integer.toString(rawMessage[INDEX_SELF_PACED_CUSTOM_ID] & 0xFF);
			QT_ALIAS_MAP.put(device.getId(), customId);
			device.setCustomId(customId);
		}
	}

	private void parseBatteryLevel(final byte[] rawMessage) {
		final byte[] batteryLevel = Arrays.copyOfRange(rawMessage, INDEX_SELF_PACED_BATTERY_LEVEL_START,
				INDEX_SELF_PACED_BATTERY_LEVEL_END);
        // The byte order is reversed before conversion, and the result is divided by 1000, so a
        // converted value of 3700 is stored as 3.7.
        ArrayUtils.reverse(batteryLevel);
		device.setBatteryLevel(hexByteArrayToInt(batteryLevel) / 1000.0);
	}

	private void parseSoftwareVersion(final byte[] rawMessage) {
		final byte[] versionBytes = Arrays.copyOfRange(rawMessage, INDEX_SELF_PACED_SOFTWARE_VERSION_START,
				INDEX_SELF_PACED_SOFTWARE_VERSION_END);
		final StringBuilder version = new StringBuilder();
		final byte[] ver = new byte[1];
		for (int i = 0; i < versionBytes.length; i++) {
			final byte versionNumber = versionBytes[i];
			ver[0] = versionNumber;
			version.append(hexByteArrayToInt(ver));
			// A separator follows every number and the last one is cut off below, so bytes
			// converting to 1, 2 and 5 give "1.2.5".
			version.append(SOFTWARE_VERSION_SEPARATOR);
		}
		device.setSoftwareVersion(version.substring(0, version.length() - 1));
	}

	private void parseLanguage(final byte[] rawMessage) {
		final byte[] languageBytes = Arrays.copyOfRange(rawMessage, INDEX_SELF_PACED_LANGUAGE_START,
				INDEX_SELF_PACED_LANGUAGE_END);
		device.setLanguage(new String(languageBytes, Charsets.US_ASCII));
	}

	private void parseSelfPacedToken(final byte[] rawMessage) {
		final byte[] lastSelfPacedTokenBytes = Arrays.copyOfRange(rawMessage, INDEX_SELF_PACED_LAST_TOKEN_START,
				INDEX_SELF_PACED_LAST_TOKEN_END);
		lastSelfPacedToken = new String(lastSelfPacedTokenBytes, Charsets.US_ASCII);
	}
	
	public String getLastSelfPacedToken() {
		return lastSelfPacedToken;
	}

	@Override
	public void send() {
		selfPacedMode = HidReceiver.getSelfPacedListener().loginInitiatedEvent(device);
		selfPacedToken = HidReceiver.getSelfPacedListener().selfPacedTokenEvent(device, lastSelfPacedToken);
	}

	@Override
	public byte[] getWriteMessage() {
		final byte[] message = getSelfPacedResponseMessage(SELF_PACED_LOGIN_INITIATED);
		final byte highBits = getSettingHighBits(selfPacedMode);
		final byte lowBits = getSettingLowBits();
		// The token is left-padded with zeros to six characters and exactly six bytes are copied,
		// so "42" goes out as "000042".
		final byte[] tokenBytes = StringUtils.leftPad(selfPacedToken, 6, '0').getBytes(Charsets.US_ASCII);

		message[INDEX_SELF_PACED_RESPONSE_SETTING_HIGH_BITS] = highBits;
		message[INDEX_SELF_PACED_RESPONSE_SETTING_LOW_BITS] = lowBits;
		System.arraycopy(tokenBytes, 0, message, INDEX_SELF_PACED_TOKEN_START, 6);
		
		return message;
	}
}
