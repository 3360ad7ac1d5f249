/*
 * Reassembles HID packets into whole device messages and queues them as ReadMessage objects.
 * createReadMessage keeps only packets with STX after byte 0 and pulls more raw packets through
 * getNextRawMessage. Essay-style messages are read until their declared length is reached, and
 * other messages until ETX. offerReadMessage then collects multi-part messages per device in
 * deviceMap, from a start marker to a final marker, and wraps any other message alone. Each merge
 * rewrites byte 0 as the count of bytes after it.
 */
package com.quatatec.responsecardsdk.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CreateReadMessage02 extends CreateReadMessage {
    private static final Logger LOGGER = LoggerFactory.getLogger(CreateReadMessage02.class);
    /**
     * Unfinished multi-part messages keyed by device id, kept across calls from a start packet
     * until its final packet or a later start for the same device.
     */
    private Map<String, ReadMessage> deviceMap = new HashMap<>();

    CreateReadMessage02(BlockingQueue<byte[]> rawQueue, BlockingQueue<ReadMessage> readMessageQueue, HidReceiver hidReceiver) {
        super(rawQueue, readMessageQueue, hidReceiver);
    }

    @Override
    protected void createReadMessage(byte[] bytes) {
        // A packet with no STX after index 0 is dropped without output.
        int start = ArrayUtils.indexOf(bytes, STX, 1);

        if (start != -1) {
            // A packet shorter than three bytes is joined with the next raw packet before its
            // command byte is read.
            bytes = initializeByteArray(bytes, 3);
            if (bytes[INDEX_COMMAND] == ESSAY || bytes[INDEX_COMMAND] == SELF_PACED_FINAL_SEND
                    || bytes[INDEX_COMMAND] == SELF_PACED_RESPONSE) {
                bytes = createEssayReadMessageBytes(bytes);
            } else {
                bytes = createReadMessageBytes(bytes);
            }
            offerReadMessage(bytes);
        }
    }


    /**
     * Appends each packet's bytes after its length byte until a packet ends in ETX; payloads of 5
     * and 3 bytes give a 9-byte array with byte 0 set to 8.
     */
    private byte[] createReadMessageBytes(byte[] bytes) {
        boolean isEND = isEndMessage(bytes);
        if (!isEND) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(0);
            int start = 1;
            while (!isEND) {
                // A failed write is only logged, and the loop still moves on to the next packet.
                try {
                    byteArrayOutputStream.write(bytes, start, bytes.length - 1);
                } catch (final Exception e) {
                    LOGGER.error(e.getMessage(), e);
                }
                bytes = getNextRawMessage();
                isEND = isEndMessage(bytes);
                start = 1;
            }
            byteArrayOutputStream.write(bytes, start, bytes.length - 1);
            bytes = byteArrayOutputStream.toByteArray();
            // The cast keeps only the low eight bits, so totals above 127 read as negative.
            bytes[0] = (byte) (bytes.length - 1);
            LOGGER.debug("MM02 --> "
                    + Arrays.toString(Hex.encodeHexString(bytes).toUpperCase().split("(?<=\\G..)")));
        }
        return bytes;
    }

    /**
     * Counts down the unsigned length at INDEX_MESSAGE_LENGTH by each packet's byte 0. With length
     * 20 and 8-byte packets, two are appended, leaving 4, and the third (8, not below 4) is
     * appended after the loop.
     */
    private byte[] createEssayReadMessageBytes(byte[] bytes) {
        bytes = initializeByteArray(bytes, 4);
        int start = 1;
        int length = bytes[INDEX_MESSAGE_LENGTH] & 0xff;
        if (bytes[0] < length) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(0);
            while (bytes[0] < length) {
                try {
                    byteArrayOutputStream.write(bytes, start, bytes.length - 1);
                } catch (final Exception e) {
                    LOGGER.error(e.getMessage(), e);
                }
                length -= bytes[0];
                bytes = getNextRawMessage();
                start = 1;
            }
            byteArrayOutputStream.write(bytes, start, bytes.length - 1);
            bytes = byteArrayOutputStream.toByteArray();
            bytes[0] = (byte) (bytes.length - 1);
            LOGGER.debug("MM02 --> "
                    + Arrays.toString(Hex.encodeHexString(bytes).toUpperCase().split("(?<=\\G..)")));

        }
        return bytes;
    }

    /**
     * Reads one extra packet and skips its length byte, so [1,A] plus [2,B,C] gives [3,A,B,C].
     */
    private byte[] initializeByteArray(byte[] bytes, int minimumLength) {
        try {
            if (bytes.length < minimumLength) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byteArrayOutputStream.write(bytes);
                bytes = getNextRawMessage();
                byteArrayOutputStream.write(bytes, 1, bytes.length - 1);
                bytes = byteArrayOutputStream.toByteArray();
                bytes[0] = (byte) (bytes.length - 1);
            }
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }

        return bytes;
    }

    /**
     * Arrays longer than two bytes that isMultiMessage accepts go to per-device reassembly; any
     * other array becomes a one-element ReadMessage.
     */
    @Override
    protected void offerReadMessage(byte[] message) {
        if (message.length > 2 && isMultiMessage(message)) {
            if (isMultiMessage(message)) {
                handleMultipleMessages(message);
            } else {
                LOGGER.info("UNKNOWN MESSAGE!!");
            }
        } else {
            final byte[][] messageByteArray = {message};
            offerReadMessage(getReadMessage(messageByteArray));
        }
    }

    /**
     * A start packet discards any pending message for that device, and a non-start packet with
     * nothing pending goes out alone. Otherwise the packet is appended, and a final packet removes
     * the entry and queues it. On an exception, the packet is only logged.
     */
    protected void handleMultipleMessages(byte[] message) {
        try {
            String deviceId = parseDeviceId(message);
            ReadMessage readMessage = deviceMap.get(deviceId);

            final boolean isStart = isStartMessage(message);

            if (readMessage != null && isStart) {
                deviceMap.remove(deviceId);
                readMessage = null;
            }

            if (readMessage == null && !isStart) {
                final byte[][] messageByteArray = {message};
                offerReadMessage(getReadMessage(messageByteArray));
            } else {

                if (readMessage == null) {
                    readMessage = new ReadMessage();
                    deviceMap.put(deviceId, readMessage);
                }

                readMessage.addMessage(message, true);

                if (isFinalMessage(message)) {
                    readMessage = deviceMap.remove(deviceId);
                    offerReadMessage(readMessage);
                }
            }
        } catch (final Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    protected String parseDeviceId(byte[] message) {
        // Uses the platform default charset; the end index is exclusive.
        return new String(Arrays.copyOfRange(message, INDEX_START_DEVICE_ID, INDEX_END_DEVICE_ID));
    }

    protected boolean isStartMessage(byte[] message) {
        return message[INDEX_START_MULTI_MESSAGE_1] == MULTIPLE_MESSAGES_START_MESSAGE
                && message[INDEX_START_MULTI_MESSAGE_2] == MULTIPLE_MESSAGES_START_MESSAGE;
    }

    protected boolean isFinalMessage(byte[] message) {
        return message[INDEX_START_MULTI_MESSAGE_1] == MULTIPLE_MESSAGES_FINAL_MESSAGE
                && message[INDEX_START_MULTI_MESSAGE_2] == MULTIPLE_MESSAGES_FINAL_MESSAGE;
    }

    protected boolean isMultiMessageIdMessage(byte[] message) {
        // Read unsigned, so marker values 0 to 31 count as id packets.
        return (0xff & message[INDEX_START_MULTI_MESSAGE_1]) < 32;
    }

    protected boolean isEndMessage(byte[] bytes) {
        // The size byte serves as an index: the message ends when the byte there is ETX.
        return bytes[bytes[INDEX_HID_PACKET_SIZE]] == ETX;
    }

    /**
     * By && precedence, ESSAY, SELF_PACED_FINAL_SEND and MODE_PARTICIPANT_MESSAGE always match,
     * and SELF_PACED_RESPONSE matches only with a start, final or id marker.
     */
    protected boolean isMultiMessage(byte[] message) {
        return (message[INDEX_COMMAND] == ESSAY || message[INDEX_COMMAND] == SELF_PACED_FINAL_SEND
                || message[INDEX_COMMAND] == SELF_PACED_RESPONSE
                && (isStartMessage(message) || isFinalMessage(message)
                        || isMultiMessageIdMessage(message))
                || message[INDEX_COMMAND] == MODE_PARTICIPANT_MESSAGE);
    }


}
