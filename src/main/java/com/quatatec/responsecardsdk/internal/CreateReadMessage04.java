/*
 * Uses CreateReadMessage03's splitting and reassembly unchanged, only forwarding the queues and
 * HID receiver to it.
 */
package com.quatatec.responsecardsdk.internal;

import java.util.concurrent.BlockingQueue;

class CreateReadMessage04 extends CreateReadMessage03 {

    CreateReadMessage04(BlockingQueue<byte[]> rawQueue, BlockingQueue<ReadMessage> readMessageQueue, HidReceiver hidReceiver) {
        super(rawQueue, readMessageQueue, hidReceiver);
    }
}
