/*
 * Passes IR responses on whole and leaves every other packet to CreateReadMessage02's reassembly.
 */
package com.quatatec.responsecardsdk.internal;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CreateReadMessageIr extends CreateReadMessage02{
    private static final Logger LOGGER = LoggerFactory.getLogger(CreateReadMessageIr.class);

    CreateReadMessageIr(BlockingQueue<byte[]> rawQueue, BlockingQueue<ReadMessage> readMessageQueue, HidReceiver hidReceiver) {
        super(rawQueue, readMessageQueue, hidReceiver);
    }

    @Override
    protected void createReadMessage(byte[] bytes) {
        // An IR response has a size byte equal to IR_RESPONSE_LENGTH and ends with carriage return
        // then line feed at bytes 8 and 9. The size test runs first, so bytes 8 and 9 are read
        // only for matching packets.
        if(bytes[INDEX_HID_PACKET_SIZE] == IR_RESPONSE_LENGTH
                && bytes[9] == LINE_FEED
                    && bytes[8] == CARRIAGE_RETURN){
        LOGGER.debug("MMIR --> "
                + Arrays.toString(Hex.encodeHexString(bytes)
                .toUpperCase().split("(?<=\\G..)")));
        offerReadMessage(bytes);
        } else {
        super.createReadMessage(bytes);
        }
    }

}
