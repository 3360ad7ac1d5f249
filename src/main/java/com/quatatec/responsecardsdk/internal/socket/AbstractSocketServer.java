/*
 * Runs a TCP server that serves one client at a time. connect opens a ServerSocket and starts
 * three single-thread pools: one accepts connections and reads lines, one runs
 * RequestMessageProcessor, and one runs WriteResponseRunnable. Each non-empty line from the client
 * goes into requestQueue; the processor turns it into Message objects on responseQueue, which the
 * writer drains and sends back through writeData. The current connection's reader and writer sit
 * in volatile fields shared by these threads and are set to null whenever the connection ends.
 * connect must run before shutdown or interrupt, since both use the pools and socket it creates.
 */
package com.quatatec.responsecardsdk.internal.socket;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class creates a server socket and processes incoming request messages.
 * 
 */
class AbstractSocketServer {
    /**
     * The logger for this class.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractSocketServer.class);

    /** Container for the version of this API */
    private String version;

    /**
     * Bound in connect; closing it in shutdown unblocks the listener's accept.
     */
    private ServerSocket serversocket;
    /**
     * Set by the listener thread for each accepted connection and read by other threads, hence
     * volatile; null means no client is attached.
     */
    private volatile BufferedReader inputStream = null;
    private volatile DataOutputStream outputStream = null;

    /**
     * Raw request lines from the client, taken by RequestMessageProcessor; responseQueue carries
     * its replies to WriteResponseRunnable.
     */
    private BlockingQueue<String> requestQueue = null;
    private BlockingQueue<Message> responseQueue = null;

    /**
     * Each pool below has one thread; requestListener is kept so interrupt can tell whether the
     * listener task has ended.
     */
    private ExecutorService requestThreadPool;
    private Future<?> requestListener;
    private ExecutorService processThreadPool;
    private ExecutorService responseThreadPool;
    /**
     * The boolean for when all connection threads should be terminated.
     */
    // CHECKSTYLE:OFF
    protected volatile boolean continueListeningToClient = true;
    // CHECKSTYLE:ON

    protected boolean isOutputStreamConnected() {
        return outputStream != null;
    }

    protected void writeData(String data) throws IOException {
        // Reads the volatile field once so the null check and the write use the same stream even
        // if another thread clears it in between.
        DataOutputStream stream = outputStream;
        if (stream != null) {
            // getBytes encodes with the platform default charset.
            stream.write(data.getBytes());
            stream.flush();
        } else {
            throw new IOException("DataOutputStream is null");
        }
    }

    protected void writeData(int data) throws IOException {
        outputStream.write(data);
    }

    public void connect(String version, int port) throws IOException {
        this.version = version;
        // Queues and worker threads start before the socket is bound, so they already exist if
        // binding fails and the exception is rethrown.
        initialize();
        try {
            serversocket = new ServerSocket(port);
            try {
                serversocket.setReuseAddress(true);
            } catch (SocketException se) {
                LOGGER.warn("ServerSocket threw exception setting reuse", se);
            }
            requestThreadPool = Executors.newFixedThreadPool(1);
            requestListener = requestThreadPool.submit(this.new RequestListenerRunnable());

        } catch (Exception e) {
            LOGGER.error("Unable to start Http Server on port " + port
                    + ". Verify that the port is not already in use.");
            // Precise rethrow keeps the original exception, which the throws IOException clause
            // allows because the try block throws no other checked type.
            throw e;
        }
    }

    void shutdown() {
        // Cleared first so the listener loop ends when the socket close below makes accept throw.
        continueListeningToClient = false;
        requestThreadPool.shutdown();
        try {
            serversocket.close();
            continueListeningToClient = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (requestQueue != null) {
            requestQueue.clear();
        }
        if (!processThreadPool.isShutdown()) {
            processThreadPool.shutdown();
        }
        if (responseQueue != null) {
            responseQueue.clear();
        }
        if (!responseThreadPool.isShutdown()) {
            responseThreadPool.shutdown();
        }
        // Ends the JVM with status 0, so control never returns to the caller.
        System.exit(0);
    }

    void interrupt() {
        // Clearing both streams makes the processRequests loop stop after its current read and
        // makes isOutputStreamConnected report false.
        inputStream = null;
        outputStream = null;
        // shutdown lets a running listener finish but refuses new tasks, which is why a fresh pool
        // is built before resubmitting.
        requestThreadPool.shutdown();
        // The running listener goes back to accept once the broken connection's read ends, so a
        // new one is started only if it has ended.
        if (requestListener.isDone()) {
            requestThreadPool = Executors.newFixedThreadPool(1);
            requestListener = requestThreadPool.submit(this.new RequestListenerRunnable());
        }
    }

    private void initialize() {
        initializeQueues();
        initializeThreadPools();
        startThreads();
    }

    private void initializeThreadPools() {
        processThreadPool = Executors.newFixedThreadPool(1);
        responseThreadPool = Executors.newFixedThreadPool(1);
    }

    private void initializeQueues() {
        requestQueue = new LinkedBlockingQueue<String>();
        responseQueue = new LinkedBlockingQueue<Message>();
    }

    private void startThreads() {
        processThreadPool
                .submit(new RequestMessageProcessor(requestQueue, responseQueue, this));
        responseThreadPool.submit(new WriteResponseRunnable(responseQueue, this));
    }

    /**
     * This class represents the receive thread that listens for connections on the
     * socket and reads the requests of each accepted connection
     */
    private class RequestListenerRunnable implements Runnable {
        public void run() {
            while (continueListeningToClient) {
                // try-with-resources closes the client socket once processRequests returns, then
                // the loop goes back to accept the next connection.
                try (Socket sock = serversocket.accept()) {
                    LOGGER.debug("connection on port " + sock.getLocalPort());
                    inputStream = new BufferedReader(new InputStreamReader(sock.getInputStream()));
                    outputStream = new DataOutputStream(sock.getOutputStream());
                    processRequests(sock);

                } catch (InterruptedIOException ex) {
                    LOGGER.warn("InterruptedIOException : " + ex.getMessage());
                } catch (IOException e) {
                    // Also reached when shutdown closes the server socket during accept; the loop
                    // then ends because the flag is already false.
                    LOGGER.error("I/O error initialising connection thread: " + e.getMessage());
                }
            }
            LOGGER.info("RequestListenerRunnable shutting down");
            inputStream = null;
            outputStream = null;

        }
    }

    private void processRequests(Socket clientSocket) {
        try {
            // Socket.isConnected stays true after a connection is made, so in practice the loop
            // ends on a null read, a cleared inputStream or an exception.
            while (clientSocket.isConnected() && inputStream != null) {
                String request = inputStream.readLine();
                // Empty lines are dropped and reading goes on; only null, meaning end of stream,
                // ends the loop.
                if (request != null && request.length() > 0) {
                    // offer on an unbounded LinkedBlockingQueue returns at once without blocking.
                    requestQueue.offer(request);
                } else if (request == null) {
                    LOGGER.debug("received null, socket has been closed by client.");
                    break;
                }
            }
            LOGGER.warn("processRequests: socket is not connected, "
                    + "returning for a new accept.");
            inputStream = null;
            outputStream = null;
        } catch (Exception e) {
            LOGGER.warn("Exception in processRequests", e);
            inputStream = null;
            outputStream = null;
        }
    }
}
