package com.quatatec.responsecardsdk.internal;

import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 *This class parses response card raw messages from the rawQueue and places a receiver
 * message into the readMessageQueue.
 *
 */
class ReadMessageParserLr extends ReadMessageParser03 {

    /**
     * The inherited version 3 parsing applies unchanged.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ReadMessageParserLr.class);

    ReadMessageParserLr(HidReceiver hidReceiver, BlockingQueue<ReadMessage> readQueue) {
        super(hidReceiver, readQueue);
    }

  
}
