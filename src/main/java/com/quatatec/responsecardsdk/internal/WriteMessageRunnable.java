/*
 * Drains the write queue on its own thread, writing each message to the receiver's HID device. It
 * stops when the receiver is disconnected, a write fails or the thread is interrupted.
 */
package com.quatatec.responsecardsdk.internal;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class WriteMessageRunnable implements Runnable {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(WriteMessageRunnable.class);
	
	private BlockingQueue<WriteMessage> queue;
	private HidReceiver hidReceiver;

	WriteMessageRunnable(final BlockingQueue<WriteMessage> queue, final HidReceiver hidReceiver) {
		this.queue = queue;
		this.hidReceiver = hidReceiver;
	}

	/**
	 * Will continuously empty the write queue, using the received hid device to send messages
	 */
	@Override
	public void run() {
		// The state is checked only between messages; take blocks, so a disconnect while the queue
		// is empty is seen only after the next message or an interrupt.
		WHILE: while (hidReceiver.getReceiverState() != ReceiverState.DISCONNECTED) {
			try {
				final WriteMessage messageWrapper = queue.take();
				final byte[] message = messageWrapper.getMessage();
				
				hidReceiver.writeHidMessage(message);
				LOGGER.debug(messageWrapper.toString());
			} catch (final IOException e) {
				// An I/O failure or an interruption ends the loop; any other exception is logged
				// and the next message is taken.
				break WHILE;
			} catch (final InterruptedException e) {
				break WHILE;
			}
			catch (final Exception e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		// Runs once on every exit path, so the receiver's read/write latch is always counted down.
		hidReceiver.decrementReadWriteLatch();

		LOGGER.debug("Write Message Thread Terminated!");
	}

}
