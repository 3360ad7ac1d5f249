package com.quatatec.responsecardsdk.internal;

import com.quatatec.responsecardsdk.Device;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * This class parses raw response card version 3 messages from the rawQueue and places a receiver
 * message into the readMessageQueue.
 *
 */
class ReadMessageParser03 extends ReadMessageParser02 {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReadMessageParser03.class);
   
    ReadMessageParser03(HidReceiver hidReceiver, BlockingQueue<ReadMessage> readQueue) {
        super(hidReceiver, readQueue);
    }

    /**
     * Parses the result of a version 3 response card.
     *
     * @param rawMessage
     */
    @Override
    protected void processSingleMessage(byte[] rawMessage) {
        // Version 3 single messages are handled only when byte 2 is zero; byte 3 then selects the
        // command.
        if (rawMessage[INDEX_COMMAND_1] == COMMAND_1) {
            switch (rawMessage[INDEX_COMMAND_2]) {
                case GET_DEVICE_ID_2:
                    // The seed is bytes 8 to 11 and the id is bytes 4 to 7, hex-encoded into eight
                    // characters.
                    hidReceiver.setSeed(Arrays.copyOfRange(rawMessage, INDEX_START_SEED, INDEX_END_SEED));
                    hidReceiver.setId(Hex.encodeHexString(
                            Arrays.copyOfRange(rawMessage, INDEX_START_GET_RECEIVER_ID, INDEX_END_GET_RECEIVER_ID)));
                    break;
                case GET_VERSION_2:
                    hidReceiver.setFirmwareVersion(parseFirmwareVersion(rawMessage));
                    break;
                case LOCK_2:
                    // Command 0x6 locks when byte 4 is 0x6, while command 0x7 locks when byte 4 is
                    // anything but 0x6, so the two commands read the same byte the opposite way.
                    hidReceiver.lockEvent(rawMessage[INDEX_ACK] == ACK);
                    break;
                case UNLOCK_2:
                    hidReceiver.lockEvent(rawMessage[INDEX_ACK] != ACK);
                    break;
                case GET_LICENSE_FORMAT:
                    // The license format is bytes 4 to 63, so the frame must be at least 64 bytes.
                    hidReceiver.setReceiverLicenseFormat(Arrays.copyOfRange(rawMessage, 4, 64));
                    break;
                case GET_CHANNEL_IN_USE:
                    parseGetChannelInUseMessage(rawMessage);
                    break;
                case MODE_REQUEST_CUSTOM_ID:
                    if (rawMessage[INDEX_ACK] == NAK) {
                        LOGGER.warn(
                                "Receiver cannot use CustomId, need firmware equal to or greater than 0.4");
                    }
                    break;
                default:
            }
        }
    }

    /**
     * Returns a Device, parsed out of the raw message. This method makes sure that QTs are set to 
     * the CustomId to avoid issues with ambiguous QT IDs.
     *
     * @param rawMessage
     * @return
     */
    @Override
    protected Device getResponseDevice(byte[] rawMessage) {
        Device device = super.getResponseDevice(rawMessage);
        // If a custom id was recorded for this device, it is attached so devices with the same id
        // can be told apart.
        if (ListenerEvent.QT_ALIAS_MAP.containsKey(device.getId())) {
            device.setCustomId(ListenerEvent.QT_ALIAS_MAP.get(device.getId()));
        }
        return device;
    }

    /**
     * Parses response card messages that span multiple raw response messages.
     *
     * @param rawMessages
     * @param messagesSize
     */
    private void processMultipleMessages(List<byte[]> rawMessages, int messagesSize) {
        for (int i = 0; i < messagesSize; i++) {
            processSingleMessage(rawMessages.get(i));
        }
    }

    /**
     * Parses out the firmware version from the given raw message.
     *
     * @param rawMessage
     * @return
     */
    @Override
    protected String parseFirmwareVersion(byte[] rawMessage) {
        StringBuilder ver = new StringBuilder();
        // Version 3 reports the version as numeric bytes, for example 0,4,1 becomes "0.4.1"; bytes
        // above 127 print as negative numbers.
        ver.append(rawMessage[INDEX_VERSION_MAJOR]).append('.');
        ver.append(rawMessage[INDEX_VERSION_MINOR]).append('.');
        ver.append(rawMessage[INDEX_VERSION_PATCH]);
        return ver.toString();
    }
    
    /**
     * Parses out the byte array to understand if request was successful or not and sets 
     * whether the channel is in use on the receiver. 
     *
     * @param rawMessage
     */
    private void parseGetChannelInUseMessage(byte[] rawMessage) {
        // A value of 0x6 in byte 4 leaves the state unchanged; 0xff means in use, and any other
        // value means not in use.
        if (rawMessage[INDEX_CHANNEL_IN_USE_CHANNEL] != ACK) {
            boolean channelInUse = false;
            if (rawMessage[INDEX_CHANNEL_IN_USE_CHANNEL] == CHANNEL_IS_IN_USE) {
                channelInUse = true;
            }
            hidReceiver.setChannelInUse(channelInUse);
        }
    }   
}
