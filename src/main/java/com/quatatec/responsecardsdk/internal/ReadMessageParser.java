package com.quatatec.responsecardsdk.internal;

import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract class for the parsers that take in read messages off the queue
 * and send these messages off for processing and ultimately notifying any
 * registered listeners.
 */
abstract class ReadMessageParser implements Runnable, MessageProperties {
	private static final Logger LOGGER = LoggerFactory.getLogger(ReadMessageParser.class);
	
	/**
	 * The inbound queue.
	 */
	private BlockingQueue <ReadMessage> readQueue; 
	/**
     * The receiver this parser works for.
     */
	protected HidReceiver hidReceiver;
	
	protected ReadMessageParser(HidReceiver hidReceiver, BlockingQueue <ReadMessage> readQueue) {
		this.readQueue = readQueue;
		this.hidReceiver = hidReceiver;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		boolean shutdown = false;
		
		// The loop also ends when the receiver enters the parser shutdown state, but that state is
		// only seen after take returns a message.
		while (!shutdown && (hidReceiver.getReceiverState() != ReceiverState.SHUTDOWN_READ_MESSAGE_PARSER_THREADS)) {
			try {
				final ReadMessage readMessage = readQueue.take();
				parseMessages(readMessage.getMessages());
			} catch (InterruptedException interruptedException) {
				shutdown = true;
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		
		// The latch is counted down on every exit, letting the receiver wait for all parser
		// threads to finish.
		hidReceiver.decrementReadMessageParserLatch();
		LOGGER.debug("Read Message Parser Thread Terminated!");
	}
	
	/**
	 * Parses the given messages into zero or more events based on the message
	 * contents.
	 * 
	 * @param messages the messages that need to be parsed
	 */
	protected abstract void parseMessages(List<byte[]> messages);
}
