/*
 * Drains a blocking queue of listener events, dispatching each one and queuing any write message
 * it returns on the receiver. After the loop ends, it reports its end through
 * responseThreadTerminated.
 */
package com.quatatec.responsecardsdk.internal;

import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ListenerEventRunnable implements Runnable {

    private final static Logger LOGGER = LoggerFactory.getLogger(ListenerEventRunnable.class);
    private HidReceiver hidReceiver;
    private BlockingQueue<ListenerEvent> queue;

    public ListenerEventRunnable(HidReceiver hidReceiver, BlockingQueue<ListenerEvent> queue) {
        this.hidReceiver = hidReceiver;
        this.queue = queue;
    }

    @Override
    public void run() {
        // Reaching shutdown ends the loop only once the queue is empty; take still blocks, so a
        // waiting thread needs a new event or an interrupt.
        while (hidReceiver.getReceiverState() != ReceiverState.SHUTDOWN_RESPONSE_QUEUE_THREAD
                || queue.size() > 0) {
            try {
                ListenerEvent listenerEvent = queue.take();
                HidReceiver.sendListenerEvent(listenerEvent);
                byte[] writeMessage = listenerEvent.getWriteMessage();
                if (writeMessage != null) {
                    hidReceiver.queueWriteMessage(writeMessage);
                }
            } catch (InterruptedException e) {
                // An interrupt ends the loop even with events still queued; any other exception is
                // only logged, so one failing event does not stop the thread.
                break;
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
        hidReceiver.responseThreadTerminated();
        LOGGER.debug("Presentation Response Thread Terminated!");
    }
}
