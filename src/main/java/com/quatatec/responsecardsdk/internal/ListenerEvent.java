package com.quatatec.responsecardsdk.internal;

import com.quatatec.responsecardsdk.Device;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.binary.Hex;

/**
 * An object that parses the message from the base station and the sends the event to the appropriate listener method.
 *
 */
abstract class ListenerEvent implements MessageProperties {
    /**
     * Set by parse(); null until parse() has run.
     */
    protected Device device;
    /**
     * Shared by every event; maps a device ID to the custom ID applied during parsing.
     */
    protected static ConcurrentHashMap<String, String> QT_ALIAS_MAP = new ConcurrentHashMap<String, String>();

    public abstract void send();

    public abstract byte[] getWriteMessage();

    /**
     * Only the first message is used for the device; subclasses handle the rest of the messages.
     */
    public void parse(byte[]... messages) {
        parseDevice(messages[0]);
    }
    
    private void parseDevice(byte[] message) {
        device = new Device();
        // Bytes 4 to 9 (end index exclusive) become the six-character device ID, decoded with the
        // default charset.
        device.setId(new String(Arrays.copyOfRange(message, INDEX_START_DEVICE_ID, INDEX_END_DEVICE_ID)));
        if (QT_ALIAS_MAP.containsKey(device.getId())) {
            device.setCustomId(QT_ALIAS_MAP.get(device.getId()));
        }
    }

    /**
     * Converts a byte array to an integer by reading its bytes as one hexadecimal number.
     * @param hexBytes The byte array
     * @return The converted integer
     */
    public static int hexByteArrayToInt(byte[] hexBytes) {
        // Bytes are read as one big-endian hex number, e.g. {0x01, 0x02} gives "0102", which is
        // 258.
        return Integer.parseInt(Hex.encodeHexString(hexBytes), 16);
    }

    /**
     * Converts a byte to an unsigned integer.
     * @param hexByte the byte
     * @return The unsigned integer
     */
    public static int hexByteToInt(byte hexByte) {
        return (hexByte & 0xff);
    }
    
    /**
     * Both message-ID bytes must be 0x00 for a start message and 0xff for a final message.
     */
    protected boolean isStartMessage(byte[] message) {
        return message[INDEX_START_MULTI_MESSAGE_1] == MULTIPLE_MESSAGES_START_MESSAGE
            && message[INDEX_START_MULTI_MESSAGE_2] == MULTIPLE_MESSAGES_START_MESSAGE;
    }
    
    protected boolean isFinalMessage(byte[] message) {
        return message[INDEX_START_MULTI_MESSAGE_1] == MULTIPLE_MESSAGES_FINAL_MESSAGE
            && message[INDEX_START_MULTI_MESSAGE_2] == MULTIPLE_MESSAGES_FINAL_MESSAGE;
    }
    
    /**
     * Reads bytes 10 and 11 as a 16-bit ID, e.g. 0x00 0x03 gives 3.
     */
    protected int getMultiMessageMessageId(byte[] message) {
        message = Arrays.copyOfRange(message, INDEX_START_MULTI_MESSAGE_1, INDEX_START_MULTI_MESSAGE_2 + 1);
        return hexByteArrayToInt(message);
    }

    /**
     * Fragment IDs must run 1, 2, 3 and so on. A repeated ID is skipped, and any gap or reordering
     * returns null.
     */
    protected byte[] getMultiMessageBytes(List<byte[]> messages, int totalLength, int payloadStartIndex, int payloadLength) {
        // The buffer is rounded up to whole payloads, so it may hold trailing bytes beyond
        // totalLength.
        byte[] bytes = new byte[getMultiMessageBytesSize(totalLength, payloadLength)];
        int previousMessageId = 0;
        int startIndex = 0;
        for (byte[] message : messages) {
            int messageId = getMultiMessageMessageId(message);
            if (messageId == previousMessageId + 1) {
                previousMessageId = messageId;
                System.arraycopy(message, payloadStartIndex, bytes, startIndex, payloadLength);
                startIndex += payloadLength;
            } else if (messageId == previousMessageId) {
                // duplicate message check
            } else {
                bytes = null;
                break;
            }
        }
        return bytes;
    }
    
    /**
     * For example, totalLength 37 and payloadLength 16 give ceil(2.3125) × 16 = 48. A totalLength
     * of zero or less reserves one payload.
     */
    private int getMultiMessageBytesSize(int totalLength, int payloadLength) {
        int responseBytesSize = 0;
        if (totalLength > 0) {
            responseBytesSize = (int) Math.ceil((double) totalLength / payloadLength) * payloadLength;
        } else {
            responseBytesSize = payloadLength;
        }
        return responseBytesSize;
    }

    /*
    * The checksum is the low byte of the sum of all unsigned bytes.
    */
    protected boolean isValidChecksum(byte[] bytes, byte checksum) {
        boolean isValid = false;
        if (bytes != null) {
            int total = 0;
            for (int i = 0; i < bytes.length; i++) {
                total += hexByteToInt(bytes[i]);
            }
            // Only the low eight bits count; e.g. 0xff + 0x02 = 257 compares as 0x01. A null array
            // is never valid.
            if ((byte) total == checksum) {
                isValid = true;
            }
        }
        return isValid;
    }
}
