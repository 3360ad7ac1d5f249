/*
 * Starts ResponseCardSdkSocket in a separate JVM with the test class path and checks what a client
 * sees over real sockets on 127.0.0.1. With no arguments the program prints a message and ends; on
 * a port already taken it exits with 255. A running server answers each newline-ended JSON request
 * with one JSON line, survives a client closing its side, refuses a made-up license without
 * stopping, and exits with 0 on SHUTDOWN. Tests that start a server destroy the process at the
 * end.
 */
package com.quatatec.responsecardsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Runs the socket program as a client would meet it.
 */
public class ResponseCardSdkSocketTest {

    private static Process start(String... args) throws Exception {
        // Surefire sets this property during Maven runs; the JVM's own class path is the fallback
        // elsewhere.
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // Four fixed slots come before the arguments: the java binary, -cp, the class path and the
        // main class. For example, start("00", "5000") builds six entries.
        String[] command = new String[args.length + 4];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        command[1] = "-cp";
        command[2] = classPath;
        command[3] = ResponseCardSdkSocket.class.getName();
        System.arraycopy(args, 0, command, 4, args.length);
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    @Test
    public void withoutArgumentsItDoesNotStart() throws Exception {
        Process process = start();
        BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // redirectErrorStream merges stderr into this stream, so the message is read here wherever
        // it was printed.
        assertEquals("Could not start Socket.", output.readLine());
        assertTrue(process.waitFor(30, TimeUnit.SECONDS));
    }

    @Test
    public void portInUseEndsTheProgram() throws Exception {
        try (ServerSocket taken = new ServerSocket(0)) {
            // The port is still held by the open ServerSocket, so the program cannot bind it.
            Process process = start("00", String.valueOf(taken.getLocalPort()));
            try {
                assertTrue("program did not end", process.waitFor(30, TimeUnit.SECONDS));
                assertEquals(255, process.exitValue());
            } finally {
                process.destroyForcibly();
            }
        }
    }

    /**
     * Retries every 100 ms for up to 30 s, because the child JVM needs time to bind; a failed
     * assertion ends the loop.
     */
    private static Socket connect(int port) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                return new Socket("127.0.0.1", port);
            } catch (java.io.IOException notYet) {
                assertTrue("server did not start", System.currentTimeMillis() < end);
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void serverRefusesAMadeUpLicenseAndShutsDown() throws Exception {
        int port;
        // Port 0 lets the system pick a free port, which is closed again so the program can bind
        // it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Process process = start("00", String.valueOf(port));
        try {
            try (Socket first = connect(port)) {
                // Requests end with a newline and answers are read with readLine, one message per
                // line.
                first.getOutputStream().write("{\"type\":\"GET_ALL_RECEIVERS\"}\n".getBytes(StandardCharsets.UTF_8));
                BufferedReader in = new BufferedReader(new InputStreamReader(first.getInputStream(), StandardCharsets.UTF_8));
                assertEquals("{\"message\":[],\"type\":\"LIST_RECEIVERS\"}", in.readLine().trim());
                // A client that closes its side has the connection closed by the server.
                first.shutdownOutput();
                first.setSoTimeout(10000);
                // -1 is end of stream; the 10 s socket timeout stops this read from blocking
                // forever.
                assertEquals(-1, in.read());
            }
            // A second connection shows the server still accepts clients after the first one
            // closed.
            try (Socket client = connect(port)) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                Writer out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8);
                out.write("{\"type\":\"LICENSE\",\"message\":{\"salt\":\"00ff\",\"license\":\"Made up;20991231\","
                        + "\"checksum\":\"0000\",\"featureSet\":3}}\n");
                out.flush();
                assertEquals("{\"message\":{\"success\":false,\"errorMessage\":\"INVALID_LICENSE_EXCEPTION\"},"
                        + "\"type\":\"LICENSE\"}", in.readLine().trim());
                // The server keeps answering after refusing the license.
                out.write("{\"type\":\"GET_ALL_RECEIVERS\"}\n");
                out.flush();
                assertEquals("{\"message\":[],\"type\":\"LIST_RECEIVERS\"}", in.readLine().trim());
                out.write("{\"type\":\"SHUTDOWN\"}\n");
                out.flush();
                assertTrue("program did not end", process.waitFor(30, TimeUnit.SECONDS));
                // Exit value 0 here, against 255 when the port was taken.
                assertEquals(0, process.exitValue());
            }
        } finally {
            // In finally, so a failed assertion does not leave the child JVM running.
            process.destroyForcibly();
        }
    }
}
