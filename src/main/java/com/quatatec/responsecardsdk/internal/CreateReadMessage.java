package com.quatatec.responsecardsdk.internal;

import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class CreateReadMessage implements Runnable, MessageProperties {
  private static final Logger LOGGER = LoggerFactory.getLogger(CreateReadMessage.class);

  private BlockingQueue<byte[]> rawQueue;
  private BlockingQueue<ReadMessage> readMessageQueue;
  private HidReceiver hidReceiver;

  CreateReadMessage(BlockingQueue<byte[]> rawQueue, BlockingQueue<ReadMessage> readMessageQueue,
      HidReceiver hidReceiver) {
    this.rawQueue = rawQueue;
    this.readMessageQueue = readMessageQueue;
    this.hidReceiver = hidReceiver;
  }

  @Override
  public void run() {

    // The state is checked only between messages, so a thread blocked in take() exits through
    // interruption.
    while (hidReceiver.getReceiverState() != ReceiverState.DISCONNECTED) {
      try {
        createReadMessage(rawQueue.take());
      } catch (InterruptedException e) {
        // Interruption ends the loop, while any other failure is logged and the loop goes on.
        break;
      } catch (Exception e) {
        LOGGER.error(e.getMessage(), e);
      }
    }

    // The latch is decremented on every exit path of the loop, so the waiter is always released.
    hidReceiver.decrementReadWriteLatch();
    LOGGER.debug("Create Read Message Thread Terminated!");
  }

  /**
   * Returns the next raw message.
   *
   * @return the next raw message, or null if it could not be taken from the queue.
   */
  protected byte[] getNextRawMessage(){
    // This blocks like run() does. On interruption it returns null and keeps the interrupt, so
    // run() stops at its next take().
    try {
      return rawQueue.take();
    } catch (Exception e) {
      Thread.currentThread().interrupt();
      return null;
    }
  }  
  
  /**
   * Places a read message onto the read message queue so that it may be processed by the message
   * processor.
   *
   * @param readMessage
   *     the read message to queue.
   */
  protected void offerReadMessage(ReadMessage readMessage) {
    // offer is used, so if the queue is full the message is silently dropped instead of blocking.
    readMessageQueue.offer(readMessage);
  }

  /**
   * Creates a new read message which will contain one or more messages b2 and b3.
   *
   * @param messages
   *     the byte arrays containing the messages (b2 and b3) to add to the read message.
   *
   * @return read message.
   */
  protected ReadMessage getReadMessage(byte[]... messages) {
    ReadMessage readMessage = new ReadMessage();

    for (byte[] message : messages) {
      // Each array is added with the flag false, in argument order; passing no arrays yields an
      // empty message.
      readMessage.addMessage(message, false);
    }

    return readMessage;
  }

  /**
   * Takes the raw message bytes and creates a read message which will be placed on the read message
   * queue.
   *
   * @param message
   *     the raw message to place on the read message queue.
   */
  protected abstract void createReadMessage(byte[] message);

  /**
   * Takes the raw message bytes and processes it. A read message may be created to be processed by
   * the message processor.
   *
   * @param message
   *     the receiver message to process.
   */
  protected abstract void offerReadMessage(byte[] message);
}
