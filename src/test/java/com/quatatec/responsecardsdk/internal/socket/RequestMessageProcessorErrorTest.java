/*
 * Sends a RequestMessageProcessor, through ProcessorHarness, requests that must fail, and checks
 * the errorMessage of each answer; one test instead runs a SocketServer on a local port with real
 * sockets. No receiver is added in these tests, so any receiver id is unknown and receiver lists
 * come back empty. An answer that never arrives fails the test after the harness's 10-second wait
 * instead of hanging it.
 */
package com.quatatec.responsecardsdk.internal.socket;

import static com.quatatec.responsecardsdk.internal.StandInReceivers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

public class RequestMessageProcessorErrorTest {
    /**
     * JUnit 4 creates a new instance for each test method, so each test gets its own queues and
     * processor thread, and stop interrupts that thread afterwards.
     */
    private final ProcessorHarness harness = new ProcessorHarness();

    @After
    public void stop() {
        harness.stop();
    }

    @Test
    public void lineThatIsNotJsonIsAParsingError() throws Exception {
        assertEquals("JSON_PARSING_EXCEPTION",
                ProcessorHarness.error(harness.request("not json", "RESPONSE")));
        // The braces close once too often; the whole line is parsed as one JSON document, so the
        // extra brace alone makes it a parsing error.
        assertEquals("JSON_PARSING_EXCEPTION", ProcessorHarness.error(
                harness.request("{\"type\":\"GET_ALL_RECEIVERS\"}}", "RESPONSE")));
        // A valid request after the bad lines still gets its LIST_RECEIVERS answer, so the
        // processor thread keeps reading after a parsing error.
        harness.request("{\"type\":\"GET_ALL_RECEIVERS\"}", "LIST_RECEIVERS");
    }

    @Test
    public void licenseWithoutMessageIsAnsweredAsEmpty() throws Exception {
        assertEquals("EMPTY_REQUEST_MESSAGE",
                ProcessorHarness.error(harness.request("{\"type\":\"LICENSE\"}", "LICENSE")));
    }

    @Test
    public void stopWithoutPresentationIsRefused() throws Exception {
        assertEquals("PRESENTATION_NOT_STARTED", ProcessorHarness.error(
                harness.request("{\"type\":\"STOP_PRESENTATION\"}", "STOP_PRESENTATION")));
    }

    @Test
    public void startPresentationForUnknownReceiverIsRefused() throws Exception {
        String line = "{\"type\":\"START_PRESENTATION\",\"message\":{\"receivers\":[{\"id\":\"00aa11\"}],"
                + "\"question\":{\"questionType\":\"TRUE_FALSE\"}}}";
        assertEquals("NO_RECEIVERS_FOUND_EXCEPTION",
                ProcessorHarness.error(harness.request(line, "START_PRESENTATION")));
    }

    /**
     * Sets a 10-second read timeout, sends one newline-terminated GET_ALL_RECEIVERS request and
     * returns a UTF-8 line reader over the replies.
     */
    private static BufferedReader ask(Socket client) throws Exception {
        client.setSoTimeout(10000);
        client.getOutputStream().write("{\"type\":\"GET_ALL_RECEIVERS\"}\n".getBytes(StandardCharsets.UTF_8));
        return new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
    }

    @Test
    public void aFailedWriteLeavesOneListener() throws Exception {
        int port;
        // Port 0 lets the system pick a free port; the socket is closed at once so the server can
        // bind that port itself.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        SocketServer server = new SocketServer();
        server.connect("00", port);
        try {
            try (Socket first = new Socket("127.0.0.1", port)) {
                waitFor("first client", server::isOutputStreamConnected);
            }
            // The interrupt is sent only once the server reports that the first client is gone.
            waitFor("first client gone", () -> !server.isOutputStreamConnected());
            // What the writer does when a write fails because the client has gone.
            server.interrupt();
            try (Socket second = new Socket("127.0.0.1", port); Socket third = new Socket("127.0.0.1", port)) {
                // With no receivers the list is empty; the line is compared exactly, leading space
                // included.
                assertEquals(" {\"message\":[],\"type\":\"LIST_RECEIVERS\"}", ask(second).readLine());
                BufferedReader thirdIn = ask(third);
                // One listener serves one client at a time: the third waits for the second.
                third.setSoTimeout(1000);
                assertThrows(SocketTimeoutException.class, thirdIn::readLine);
                second.close();
                third.setSoTimeout(10000);
                assertEquals(" {\"message\":[],\"type\":\"LIST_RECEIVERS\"}", thirdIn.readLine());
            }
        } finally {
            // Clears the server's listening flag even when an assertion above has failed.
            server.continueListeningToClient = false;
        }
    }
}
