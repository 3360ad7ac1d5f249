/*
 * Drains a queue of outbound Message objects onto the socket server's output one at a time, for as
 * long as the server's continueListeningToClient flag stays set and the thread is not interrupted.
 * Each message goes out as a single space byte followed by its serialized text and a newline. A
 * message taken from the queue is held until its text is written, so after an IOException or other
 * exception the same message is sent again on a later pass, space included. A SHUTDOWN message, or
 * an interrupt while waiting on the queue, ends the loop without writing anything.
 */
package com.quatatec.responsecardsdk.internal.socket;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class WriteResponseRunnable implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(WriteResponseRunnable.class);

    private BlockingQueue<Message> outboundQueue;
    private AbstractSocketServer socketServer;

    WriteResponseRunnable(BlockingQueue<Message> outboundQueue, AbstractSocketServer socketServer) {
        this.outboundQueue = outboundQueue;
        this.socketServer = socketServer;
    }

    @Override
    public void run() {
        Message message = null;
        while (socketServer.continueListeningToClient && !Thread.interrupted()) {
            // Until the output stream is connected the loop goes round again at once, without
            // taking from the queue.
            if (!socketServer.isOutputStreamConnected()) {
                continue;
            }
            try {
                if (message == null) {
                    message = outboundQueue.take();
                }
                if (message == null) {
                    continue;
                }
                if (message.getType() == ResponseType.SHUTDOWN) {
                    break;
                }
                try {
                    //Each message is preceded by a space character.
                    socketServer.writeData(32);
                } catch (IOException ioe) {
                    LOGGER.error("writing space threw exception", ioe);
                    socketServer.interrupt();
                    continue;
                }
                try {
                    String msg = message.serialize() + "\n";
                    LOGGER.debug("sending:" + msg);
                    socketServer.writeData(msg);
                    message = null;
                } catch (IOException ioe) {
                    LOGGER.error("write results message threw exception", ioe);
                    socketServer.interrupt();
                    continue;
                }
            } catch (InterruptedException e) {
                //Interrupted while waiting on the queue
                break;
            } catch (Exception e) {
                LOGGER.error("exception processing queue", e);
                continue;
            }
        }
        LOGGER.debug("shuttting down");
    }

}
