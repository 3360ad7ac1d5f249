package com.quatatec.responsecardsdk.internal;

import java.util.Arrays;

import org.apache.commons.codec.binary.Hex;

/**
 * Wraps a write message allowing the ability to provide information about how long this
 * message lived on the write queue.
 *
 */
class WriteMessage {
    private byte[] message;
    private long createdTime;

    public WriteMessage(final byte[] message) {
        this.message = message;
        // The time is taken here, so toString shows how long the message waited before being
        // logged.
        createdTime = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();

        builder.append("OUT --> ");
        // Splits the hex string into two-character pairs so each byte is printed as one element.
        builder.append(Arrays.toString(Hex.encodeHexString(message).toUpperCase().split("(?<=\\G..)")));
        builder.append(" -- On Queue ").append(System.currentTimeMillis() - createdTime).append("ms");

        return builder.toString();
    }

    public byte[] getMessage() {
        return message;
    }
}
