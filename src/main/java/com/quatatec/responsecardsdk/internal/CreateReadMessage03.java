/*
 * Splits a packet holding several back-to-back messages into single messages. Each message gets
 * its size as a prefix and goes out through the inherited offerReadMessage.
 */
package com.quatatec.responsecardsdk.internal;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CreateReadMessage03 extends CreateReadMessage02 {
    private static final Logger LOGGER = LoggerFactory.getLogger(CreateReadMessage03.class);

    CreateReadMessage03(BlockingQueue<byte[]> rawQueue, BlockingQueue<ReadMessage> readMessageQueue, HidReceiver hidReceiver) {
        super(rawQueue, readMessageQueue, hidReceiver);
    }

    @Override
    protected void createReadMessage(byte[] bytes) {
        // A packet is passed on unsplit when byte 1 is 0x04, when it has no byte 3, or when its
        // count in byte 0 does not exceed the first message's end at byte 3.
        if (bytes[1] == (byte) 0x04 || bytes.length <= 3 || bytes[0] <= bytes[3]) {
            offerReadMessage(bytes);
        } else {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int start = ArrayUtils.indexOf(bytes, STX, 1);
            int end = bytes[3];
            if (start < 0 || start + 2 >= bytes.length) {
                return;
            }
            byte messageSize = bytes[start + 2];

            // With count 20, STX at 1 and bytes[3]=10, bytes 1 to 10 are copied first. Then start
            // becomes 11 and the size is read from byte 13, say 8, so end becomes 18, and since 20
            // >= 18, bytes 11 to 18 follow.
            while (bytes[0] >= end) {
                // Stops at a size that is zero, negative as a signed byte, or runs past the array.
                if (start < 0 || messageSize <= 0 || start + messageSize > bytes.length) {
                    LOGGER.debug("MM03 --> invalid message size " + messageSize + " at " + start);
                    break;
                }
                byteArrayOutputStream.write(messageSize);
                byteArrayOutputStream.write(bytes, start, messageSize);
                LOGGER.debug("MM03 --> "
                        + Arrays.toString(Hex.encodeHexString(byteArrayOutputStream.toByteArray())
                                .toUpperCase().split("(?<=\\G..)")));
                offerReadMessage(byteArrayOutputStream.toByteArray());
                byteArrayOutputStream.reset();

                start = end + 1;
                // When the next size byte is out of range, the previous size is reused.
                if ((start) < bytes[0] && start + 2 < bytes.length) {
                    messageSize = bytes[start + 2];
                }
                end += messageSize;
            }
        }

    }
}
