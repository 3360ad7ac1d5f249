/*
 * Uses CreateReadMessage03's splitting and reassembly unchanged, only forwarding the queues and
 * HID receiver to it.
 */
package com.quatatec.responsecardsdk.internal;

import java.util.concurrent.BlockingQueue;

class CreateReadMessageLr extends CreateReadMessage03{

    CreateReadMessageLr(BlockingQueue<byte[]> rawQueue, BlockingQueue<ReadMessage> readMessageQueue, HidReceiver hidReceiver) {
        super(rawQueue, readMessageQueue, hidReceiver);
    }

}
