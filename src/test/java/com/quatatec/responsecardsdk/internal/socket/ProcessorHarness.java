package com.quatatec.responsecardsdk.internal.socket;

import static org.junit.Assert.assertNotNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Runs a RequestMessageProcessor as the socket server does: request lines in, messages out.
 */
class ProcessorHarness {
    final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    final BlockingQueue<Message> responses = new LinkedBlockingQueue<>();
    final RequestMessageProcessor processor =
            new RequestMessageProcessor(requests, responses, new SocketServer());
    private final Thread thread = new Thread(processor);

    ProcessorHarness() {
        thread.setDaemon(true);
        thread.start();
    }

    /** Sends a request line and returns the next answer of the given type, as the client reads it. */
    JsonObject request(String line, String type) throws InterruptedException {
        requests.offer(line);
        return next(type);
    }

    /** Returns the next message of the given type, skipping pushed messages of other types. */
    JsonObject next(String type) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Message message = responses.poll(100, TimeUnit.MILLISECONDS);
            if (message != null) {
                JsonObject json = JsonParser.parseString(message.serialize()).getAsJsonObject();
                if (type.equals(json.get("type").getAsString())) {
                    return json;
                }
            }
        }
        assertNotNull("no " + type + " message", null);
        return null;
    }

    static String error(JsonObject answer) {
        return answer.getAsJsonObject("message").get("errorMessage").getAsString();
    }

    void stop() {
        thread.interrupt();
    }
}
