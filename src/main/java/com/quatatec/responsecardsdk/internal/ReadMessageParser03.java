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
        if ((byte) rawMessage[2] == 0x0) {
            switch ((byte) rawMessage[3]) {
                case (byte) 0x2:
                    // The seed is bytes 8 to 11 and the id is bytes 4 to 7, hex-encoded into eight
                    // characters.
                    hidReceiver.setSeed(Arrays.copyOfRange(rawMessage, 8, 12));
                    hidReceiver.setId(
                            Hex.encodeHexString(Arrays.copyOfRange(rawMessage, 4, 8)));
                    break;
                case (byte) 0x4:
                    hidReceiver.setFirmwareVersion(parseFirmwareVersion(rawMessage));
                    break;
                case (byte) 0x6:
                    // Command 0x6 locks when byte 4 is 0x6, while command 0x7 locks when byte 4 is
                    // anything but 0x6, so the two commands read the same byte the opposite way.
                    hidReceiver.lockEvent((rawMessage[4] == (byte) 0x6));
                    break;
                case (byte) 0x7:
                    hidReceiver.lockEvent((rawMessage[4] != (byte) 0x6));
                    break;
                case (byte) 0x9:
                    // The license format is bytes 4 to 63, so the frame must be at least 64 bytes.
                    hidReceiver.setReceiverLicenseFormat(Arrays.copyOfRange(rawMessage, 4, 64));
                    break;
                case (byte) 0x12:
                    parseGetChannelInUseMessage(rawMessage);
                    break;
                case (byte) 0x41:
                    if (rawMessage[4] == (byte) 0x15) {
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
        ver.append(rawMessage[4]).append('.');
        ver.append(rawMessage[5]).append('.');
        ver.append(rawMessage[6]);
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
        if (rawMessage[4] != (byte) 0x6) {
            boolean channelInUse = false;
            if (rawMessage[4] == (byte) 0xff) {
                channelInUse = true;
            }
            hidReceiver.setChannelInUse(channelInUse);
        }
    }   
}
