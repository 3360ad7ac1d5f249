/*
 * Reads HID reports until the receiver state becomes DISCONNECTED, trims each to its declared
 * packet length and offers it to the raw queue that the parsers consume. An IOException marks the
 * receiver DISCONNECTED and ends the loop, while any other exception is logged and reading goes
 * on.
 */
package com.quatatec.responsecardsdk.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Queue;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class reads messages from the hid device and places them in a raw message queue.
 *
 */
class ReadRawMessages implements Runnable, MessageProperties {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReadRawMessages.class);
    private Queue<byte[]> rawQueue;
    private HidReceiver hidReceiver;
    private static final int READ_TIMEOUT = 200;

    /**
     * 
     * @param rawQueue
     * @param hidReceiver
     */
    ReadRawMessages(Queue<byte[]> rawQueue, HidReceiver hidReceiver) {
        this.rawQueue = rawQueue;
        this.hidReceiver = hidReceiver;
    }

    @Override
    public void run() {
        byte[] data = new byte[65];
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        while (hidReceiver.getReceiverState() != ReceiverState.DISCONNECTED) {
            try {
                // Waits up to 200 ms for a report; a count of zero means nothing arrived.
                int count = hidReceiver.readHidMessage(data, READ_TIMEOUT);
                if (count > 0) {
                    bs.write(data, 0, count);
                    byte[] receivedMessage = bs.toByteArray();
                    // Keeps bytes up to and including the packet-size index offset; a size byte of
                    // 10 keeps 11 bytes.
                    receivedMessage = ArrayUtils.subarray(receivedMessage, 0,
                            receivedMessage[INDEX_HID_PACKET_SIZE] + 1);
                    // The regex splits the hex string into two-character byte pairs.
                    LOGGER.debug("IN --> " + Arrays
                            .toString(Hex.encodeHexString(receivedMessage)
                                    .toUpperCase().split("(?<=\\G..)")));
                    rawQueue.offer(receivedMessage);
                    // Clearing the stream keeps the next report from being joined to this one.
                    bs.reset();
                }
            } catch (IOException e) {
                hidReceiver.setReceiverState(ReceiverState.DISCONNECTED);
                break;
            } catch (Exception ex) {
                LOGGER.error(ex.getMessage(), ex);
            }
        }
        // Runs on every exit path so threads waiting on the latch see that this reader stopped.
        hidReceiver.decrementReadWriteLatch();
        LOGGER.debug("Read Raw Messages Thread Terminated!");
    }
}
