/*
 * Builds the byte commands for an RRRF-02 receiver by overriding the message hooks of HidReceiver.
 * It covers lock, unlock, device id, version, channel, presentation, login and custom-id commands.
 * Most commands are fixed arrays framed as a zero byte, a length byte, STX, a command code,
 * arguments and ETX. The rest are assembled per call from the channel, the current question, the
 * participant-message flag or a random two-byte session id. getEnablePresentationLoginMessage
 * stores sessionId, and getEnableRequestCustomIdMessage reuses it as qtSessionId when it is set.
 * Received bytes go to a CreateReadMessage02 and a ReadMessageParser02 built over the inherited
 * rawQueue and readQueue.
 */
package com.quatatec.responsecardsdk.internal;

import com.codeminders.hidapi.HIDDevice;
import com.quatatec.responsecardsdk.question.MultipleChoiceType;
import com.quatatec.responsecardsdk.question.SingleResponseMultipleChoice;
import com.quatatec.responsecardsdk.question.TrueFalse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Random;

import org.apache.commons.codec.Charsets;
import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class HidReceiver02 extends HidReceiver {

	/**
	 * USB vendor and product identifiers of this model, package-private so other classes in the
	 * package can read them.
	 */
	static final int VID = 0X04D8;
	static final int PID = 0XFEAF;

	private static final Logger LOGGER = LoggerFactory.getLogger(HidReceiver02.class);

	private static final String MODEL = "RRRF-02";

	private static final char PARTICIPANT_QUESTION_KEY = '?';

	/**
	 * Shared frame layout: byte 0 is 0x00 and byte 1 counts the bytes after the first two (5 for
	 * this 7-byte array), followed by STX, the command, its arguments and ETX.
	 */
	private static final byte[] MESSAGE_LOCK = { 0X00, 0X05, STX, LOCK, 0X05, MODE_SET, ETX };
	private static final byte[] MESSAGE_GET_DEVICE_ID = { 0X00, 0X05, STX, GET_DEVICE_ID, 0X05, MODE_GET, ETX };
	/**
	 * Prefix only: getUnlockMessage appends 18 hex characters and ETX, making 25 bytes in all,
	 * which matches the declared 0x17 (23) following bytes.
	 */
	private static final byte[] MESSAGE_UNLOCK = { 0X00, 0X17, STX, UNLOCK, 0X17, MODE_SET };
	private static final byte[] MESSAGE_GET_VERSION = { 0X00, 0X04, STX, GET_VERSION, 0X30, ETX };
	private static final byte[] MESSAGE_GET_CHANNEL = { 0x00, 0x04, STX, GET_CHANNEL, MODE_GET, ETX };
	/**
	 * Prefix only: getSetChannelMessage appends a '0' and two channel digits before ETX, making 9
	 * bytes in all, which matches the length byte 0x07.
	 */
	private static final byte[] MESSAGE_SET_CHANNEL = { 0x00, 0x07, STX, SET_CHANNEL, MODE_SET };

	/**
	 * Prefix only: getPresentationModeMessage appends the mode byte, an ASCII '1' or '0' and ETX,
	 * making 7 bytes to match the length byte 5.
	 */
	private static final byte[] MESSAGE_PRESENTATION_MODE = { 0x00, 0x05, STX, PRESENTATION };
	private static final byte[] MESSAGE_START_PRESENTATION = { 0x00, 0x05, STX, PRESENTATION,
			COMMAND_PRESENTATION, MODE_ENABLE, ETX };
	private static final byte[] MESSAGE_STOP_PRESENTATION = { 0x00, 0x05, STX, PRESENTATION,
			COMMAND_PRESENTATION, MODE_DISABLE, ETX };
	private static final byte[] MESSAGE_PRESENTATION_DISABLE_ALL = { 0x00, 0x05, STX,
			PRESENTATION, PRESENTATION_ALL, MODE_DISABLE, ETX };
	private static final byte[] MESSAGE_ENABLE_PARTICIPANT_MESSAGE = { 0x00, 0x05, STX,
			PRESENTATION, MODE_PARTICIPANT_MESSAGE, MODE_ENABLE, ETX };
	private static final byte[] MESSAGE_DISABLE_PARTICIPANT_MESSAGE = { 0x00, 0x05, STX,
			PRESENTATION, MODE_PARTICIPANT_MESSAGE, MODE_DISABLE, ETX };
	private static final byte[] MESSAGE_ENABLE_PARTICIPANT_MESSAGE_XR = { 0x00, 0x05, STX,
			PRESENTATION, MODE_PARTICIPANT_MESSAGE_XR, MODE_ENABLE, ETX };
	private static final byte[] MESSAGE_DISABLE_PARTICIPANT_MESSAGE_XR = { 0x00, 0x05, STX,
			PRESENTATION, MODE_PARTICIPANT_MESSAGE_XR, MODE_DISABLE, ETX };	
	private static final byte[] MESSAGE_ENABLE_PRESENTER_CARD_MESSAGE = { 0x00, 0x05, STX,
			PRESENTATION, MODE_PRESENTER_CARD, MODE_ENABLE, ETX };
	private static final byte[] MESSAGE_DISABLE_PRESENTER_CARD_MESSAGE = { 0x00, 0x05, STX,
			PRESENTATION, MODE_PRESENTER_CARD, MODE_DISABLE, ETX };	
	private static final byte[] MESSAGE_START_SELF_PACED_LOGINS = { 0x00, 0x05, STX, PRESENTATION,
			COMMAND_SELF_PACED_LOGINS, MODE_ENABLE, ETX };
	private static final byte[] MESSAGE_STOP_SELF_PACED_LOGINS = { 0x00, 0x05, STX, PRESENTATION,
			COMMAND_SELF_PACED_LOGINS, MODE_DISABLE, ETX };
	private static final byte[] MESSAGE_START_SELF_PACED_QUESTIONS = { 0x00, 0x05, STX,
			PRESENTATION, COMMAND_SELF_PACED_QUESTIONS, MODE_ENABLE, ETX };
	private static final byte[] MESSAGE_STOP_SELF_PACED_QUESTIONS = { 0x00, 0x05, STX,
			PRESENTATION, COMMAND_SELF_PACED_QUESTIONS, MODE_DISABLE, ETX };
	/**
	 * The last byte is a placeholder that getChannelInUseMessage overwrites with the requested
	 * channel.
	 */
	private static final byte[] MESSAGE_GET_CHANNEL_IN_USE = { 0x00, 0x04, PROTOCOL_PACKET, COMMAND_1,
			GET_CHANNEL_IN_USE, 0x00 };
	/**
	 * Per-byte keys mixed into the unlock payload by getUnlockData, one entry per device id byte
	 * used.
	 */
	private static final byte[] SECRET_KEY_1 = { 0x00, 0x00, 0x00 };
	private static final byte[] SECRET_KEY_2 = { 0x00, 0x00, 0x00 };

	// Session id range; the top values are reserved
	private static final int SESSION_ID_RANGE_START = 2;
	/**
	 * Evaluates to 65535, the largest unsigned 16-bit value, because a session id is sent as two
	 * bytes.
	 */
	private static final int SESSION_ID_RANGE_END = Short.MAX_VALUE * 2 + 1;
	private static final int SESSION_ID_RANGE_END_RESERVED = 16;

	// 6 second timeout to get channel
	private static final int GET_CHANNEL_TIMEOUT = 6000;

	public HidReceiver02(final HIDDevice hidDevice) {
		super(hidDevice);
	}

	@Override
	public String getModel() {
		return MODEL;
	}

	@Override
	protected byte[] getDeviceIdMessage() {
		return MESSAGE_GET_DEVICE_ID;
	}

	@Override
	protected CreateReadMessage getCreateReadMessage() {
		// A new reader stage is created on each call, sharing this receiver's rawQueue and
		// readQueue.
		return new CreateReadMessage02(rawQueue, readQueue, this);
	}

	@Override
	protected ReadMessageParser getReadMessageParser() {
		return new ReadMessageParser02(this, readQueue);
	}

	@Override
	protected byte[] getLockMessage() {
		return MESSAGE_LOCK;
	}

	@Override
	protected byte[] getUnlockMessage(byte[] deviceId) {

		byte[] unlockMessage = null;

		try {
			// OutputStream.write(byte[]) declares IOException, so the catch is needed even though
			// writes to a ByteArrayOutputStream only go to memory.
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byteArrayOutputStream.write(MESSAGE_UNLOCK);
			byteArrayOutputStream.write(getUnlockData(deviceId));
			byteArrayOutputStream.write(ETX);
			unlockMessage = byteArrayOutputStream.toByteArray();
		} catch (IOException e) {
			String message = "Unable to unlock receiver. ID: " + getId();
			LOGGER.error(message, e);
			// The failure is rethrown unchecked, carrying the receiver id in the message and
			// without the original cause.
			throw new RuntimeException(message);
		}
		return unlockMessage;
	}

	/**
	 * Returns 9 bytes in two parts: bytes 0-2 and 6-8 are random, and bytes 3-5 hide the device
	 * id. deviceId must hold at least 3 bytes, or the loop throws ArrayIndexOutOfBoundsException.
	 */
	private byte[] getUnlockData(byte[] deviceId) {
		byte[] unlockData = new byte[9];
		// A new Random is created per call, so every unlock message carries different random
		// bytes.
		Random random = new Random();

		for (int i = 0; i < 3; i++) {
			// fill first and third group of 3 bytes with randoms
			unlockData[i] = (byte) random.nextInt();
			unlockData[i + 6] = (byte) random.nextInt();

			// add device id bytes to block of unlockData
			// XOR key bytes with random unlockData bytes then XOR the
			// result with the respective device id byte.
			// The key which this is XOR'd with changes for each byte.

			unlockData[i + 3] = (byte) (deviceId[i] ^ (SECRET_KEY_1[i] ^ unlockData[i]));
			// The addition wraps modulo 256 when cast back to byte, so the middle group depends on
			// both the first and the third random group.
			unlockData[i + 3] = (byte) (unlockData[i + 3] + (SECRET_KEY_2[i] ^ unlockData[i + 6]));
		}

		// Commons Codec writes each byte as two lowercase hex characters, so the 9 bytes become
		// the 18 ASCII characters that the unlock prefix length counts on.
		unlockData = Hex.encodeHexString(unlockData).getBytes();

		return unlockData;
	}

	@Override
	protected byte[] getFirmwareVersionMessage() {
		return MESSAGE_GET_VERSION;
	}

	@Override
	protected boolean is02Receiver() {
		return true;
	}

	@Override
	void setSeed(byte[] seed) {
		// This model has no seed-based unlock, so the call fails at runtime instead of being
		// ignored.
		throw new RuntimeException("Receiver Model " + MODEL + " does not support seed");
	}

	@Override
	protected byte[] getChannelMessage() {
		return MESSAGE_GET_CHANNEL;
	}

	@Override
	protected byte[] getSetChannelMessage(int channel) {
		// The channel is sent as ASCII digits after a '0'. For example, channel 7 becomes
		// '0','0','7' and channel 42 becomes '0','4','2', so any channel from 0 to 99 yields three
		// digits.
		byte[] message = null;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byteArrayOutputStream.write(MESSAGE_SET_CHANNEL);
			byteArrayOutputStream.write(0x30); // Channel prefix
			if (channel < 10) {
				byteArrayOutputStream.write(0x30);
			}
			byteArrayOutputStream.write(String.valueOf(channel).getBytes());
			byteArrayOutputStream.write(ETX);
			message = byteArrayOutputStream.toByteArray();
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
			throw new RuntimeException(e.getMessage());
		}
		return message;
	}

	@Override
	protected byte[] getPresentationModeMessage(byte presentationMode, boolean enabled) {
		byte[] message = null;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byteArrayOutputStream.write(MESSAGE_PRESENTATION_MODE);
			byteArrayOutputStream.write(presentationMode);
			// The flag is sent as an ASCII character, not as a binary 1 or 0.
			byteArrayOutputStream.write(enabled ? '1' : '0');
			byteArrayOutputStream.write(ETX);
			message = byteArrayOutputStream.toByteArray();
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
			throw new RuntimeException(e.getMessage());
		}
		return message;
	}

	@Override
	protected byte[] getStartPresentationMessage() {
		return MESSAGE_START_PRESENTATION;
	}

	@Override
	protected byte[] getStopPresentationMessage() {
		return MESSAGE_STOP_PRESENTATION;
	}

	@Override
	protected byte[] getDisableAllPresentationMessage() {
		return MESSAGE_PRESENTATION_DISABLE_ALL;
	}

	@Override
	protected byte[] getEnableParticipantMessagesMessage() {
		return MESSAGE_ENABLE_PARTICIPANT_MESSAGE;
	}

	@Override
	protected byte[] getDisableParticipantMessagesMessage() {
		return MESSAGE_DISABLE_PARTICIPANT_MESSAGE;
	}
	
	@Override
	protected byte[] getEnableParticipantMessageXrMessage() {
		return MESSAGE_ENABLE_PARTICIPANT_MESSAGE_XR;
	}

	@Override
	protected byte[] getDisableParticipantMessageXrMessage() {
		return MESSAGE_DISABLE_PARTICIPANT_MESSAGE_XR;
	}

	@Override
	protected byte[] getEnablePresenterCardMessage() {
		return MESSAGE_ENABLE_PRESENTER_CARD_MESSAGE;
	}

	@Override
	protected byte[] getDisablePresenterCardMessage() {
		return MESSAGE_DISABLE_PRESENTER_CARD_MESSAGE;
	}
	
	@Override
	protected byte[] getEnablePresentationLoginMessage() {
		// Every enable draws a new session id and stores it in sessionId, replacing the previous
		// one.
		generateSessionId();

		//@formatter:off
		final byte[] message = new byte[] {
				0,
				0x06,
				PROTOCOL_PACKET,
				COMMAND_1,
				MODE_PRESENTATION_LOGINS,
				MODE_PRESENTATION_LOGINS_ENABLE,
				sessionId[0],
				sessionId[1]
		};
		//@formatter:on
		return message;
	}

	private void generateSessionId() {
		Random randomGenerator = new Random();
		// Generate random integers in range 2 - range end reserved
		int[] randomInts = new int[1];
		// nextInt(65535 - 16 - 2) returns 0..65516, so adding 2 gives ids from 2 to 65518, which
		// leaves out 0, 1 and the top 17 values.
		randomInts[0] = randomGenerator.nextInt(SESSION_ID_RANGE_END - SESSION_ID_RANGE_END_RESERVED - SESSION_ID_RANGE_START) + SESSION_ID_RANGE_START;
		// The int is written big-endian into 4 bytes and only the low two are kept. For example,
		// 1000 (0x000003E8) becomes {0x03, 0xE8}.
		sessionId = ByteBuffer.allocate(4).putInt(randomInts[0]).array();
		sessionId = Arrays.copyOfRange(sessionId, 2, 4);
	}

	/**
	 * SPACE fills the session id slots here, and sessionId is left unchanged, so a later
	 * generateQtSessionId still reuses it.
	 */
	@Override
	protected byte[] getDisablePresentationLoginMessage() {
		//@formatter:off
		final byte[] message = new byte[]{
				0x00,
				0x06,
				PROTOCOL_PACKET,
				COMMAND_1,
				MODE_PRESENTATION_LOGINS,
				MODE_PRESENTATION_LOGINS_DISABLE,
				SPACE,
				SPACE
		};

		//@formatter:on
		return message;
	}

	@Override
	protected byte[] getEnableInvalidResponsesMessage() {
		return getInvalidResponsesMessage(true);
	}

	@Override
	protected byte[] getDisableInvalidResponsesMessage() {
		return getInvalidResponsesMessage(false);
	}

	/**
	 * Returns null when getValidResponseBytes is empty, for example when the question is of
	 * another type and participant messages are off.
	 */
	private byte[] getInvalidResponsesMessage(boolean enabled) {
		byte[] invalidResponseMessage = null;
		byte[] validResponses = getValidResponseBytes();
		final int validResponseCount = validResponses.length;

		if (validResponseCount > 0) {
			// The array holds seven header bytes, the responses and ETX. The responses are copied
			// in at INDEX_VALID_RESPONSES.
			invalidResponseMessage = new byte[8 + validResponseCount];
			invalidResponseMessage[0] = 0x00;
			// The length byte counts everything after the first two bytes. With 4 valid responses
			// the array has 12 bytes and this byte is 10.
			invalidResponseMessage[1] = (byte)(invalidResponseMessage.length - 2);
			invalidResponseMessage[2] = STX;
			invalidResponseMessage[3] = PRESENTATION;
			invalidResponseMessage[4] = MODE_INVALID_RESPONSES;
			invalidResponseMessage[5] = (byte) (enabled ? '1' : '0');
			// The count is encoded as one ASCII character, so four responses give '4'.
			invalidResponseMessage[6] = (byte) ('0' + validResponseCount);
			invalidResponseMessage[invalidResponseMessage.length - 1] = ETX;
			System.arraycopy(validResponses, 0, invalidResponseMessage, INDEX_VALID_RESPONSES, validResponseCount);
		}

		return invalidResponseMessage;
	}

	/**
	 * Builds the accepted keys as ASCII digits: 1..N for a single-response multiple choice, 0..N-1
	 * for NUMERIC_ZERO_BASED, and "12" for true/false. Other question types add no digits, because
	 * start 1 exceeds end 0. For example, four zero-based choices give "0123", plus '?' when
	 * participant messages are enabled.
	 */
	private byte[] getValidResponseBytes() {
		StringBuilder validResponses = new StringBuilder();
		int start = 1;
		int end = 0;
		if (question instanceof SingleResponseMultipleChoice) {
			SingleResponseMultipleChoice singleResponseMultipleChoice = (SingleResponseMultipleChoice) question;
			end = singleResponseMultipleChoice.getAnswerChoiceCount();
			if (singleResponseMultipleChoice.getType() == MultipleChoiceType.NUMERIC_ZERO_BASED) {
				start = 0;
				end--;
			}
		} else if (question instanceof TrueFalse) {
			end = 2;
		}

		for (int i = start; i <= end; i++) {
			// i % 10 keeps each choice to one character, so a tenth choice is sent as '0'.
			validResponses.append(i % 10);
		}
		if (participantMessageEnabled) {
			validResponses.append(PARTICIPANT_QUESTION_KEY);
		}

		return validResponses.toString().getBytes(Charsets.US_ASCII);
	}

	@Override
	protected byte[] getStartSelfPacedLoginsMessage() {
		return MESSAGE_START_SELF_PACED_LOGINS;
	}

	@Override
	protected byte[] getStopSelfPacedLoginsMessage() {
		return MESSAGE_STOP_SELF_PACED_LOGINS;
	}

	@Override
	protected byte[] getStartSelfPacedQuestionsMessage() {
		return MESSAGE_START_SELF_PACED_QUESTIONS;
	}

	@Override
	protected byte[] getStopSelfPacedQuestionsMessage() {
		return MESSAGE_STOP_SELF_PACED_QUESTIONS;
	}

	@Override
	protected byte[] getChannelInUseMessage(int channel) {
		// Stores the channel's low byte into the static array and returns that same array rather
		// than a copy.
		MESSAGE_GET_CHANNEL_IN_USE[5] = (byte) channel;

		return MESSAGE_GET_CHANNEL_IN_USE;
	}

	@Override
	boolean isValidChannelCheckReceiver() {
		//This model does not support the channel check
		return false;
	}

	@Override
	protected byte[] getEnableRequestCustomIdMessage() {
		// The id goes into qtSessionId, and the message sends its two bytes.
		generateQtSessionId();

		//@formatter:off
		final byte[] message = new byte[] {
				0,
				0x06,
				PROTOCOL_PACKET,
				COMMAND_1,
				MODE_REQUEST_CUSTOM_ID,
				MODE_REQUEST_CUSTOM_ID_ENABLE,
				qtSessionId[0],
				qtSessionId[1]
		};
		//@formatter:on
		return message;
	}

	private void generateQtSessionId() {
		// When sessionId is null, a new id is drawn with the same 2..65518 range and big-endian
		// low-two-byte encoding as generateSessionId.
		if (sessionId == null) {
			Random randomGenerator = new Random();
			// Generate random integers in range 2 - range end reserved
			int[] randomInts = new int[1];
			randomInts[0] = randomGenerator
					.nextInt(SESSION_ID_RANGE_END - SESSION_ID_RANGE_END_RESERVED - SESSION_ID_RANGE_START) + SESSION_ID_RANGE_START;
			qtSessionId = ByteBuffer.allocate(4).putInt(randomInts[0]).array();
			qtSessionId = Arrays.copyOfRange(qtSessionId, 2, 4);
		} else {
			//Use same session id for presentations and quick tally
			qtSessionId = sessionId;
		}
	}

	@Override
	protected byte[] getDisableRequestCustomIdMessage() {
		// Only qtSessionId is cleared and sessionId stays, so the next enable takes sessionId
		// again if it is set.
		qtSessionId = null;
		//@formatter:off
		final byte[] message = new byte[]{
				0x00,
				0x06,
				PROTOCOL_PACKET,
				COMMAND_1,
				MODE_REQUEST_CUSTOM_ID,
				MODE_REQUEST_CUSTOM_ID_DISABLE,
				SPACE,
				SPACE
		};

		//@formatter:on
		return message;
	}

	@Override
	protected void setReceiverLicenseFormat(byte[] receiverLicenseFormat) {
		//Not supported by this Receiver Model
	}

	@Override
	protected boolean validateReceiverLicenseFormat() {
		//Not supported by this Receiver Model
		return true;
	}

	@Override
	protected int getChannelTimeout() {
		return GET_CHANNEL_TIMEOUT;
	}

	@Override
	public boolean isChannelChangeAllowed() {
		return true;
	}
	
}
