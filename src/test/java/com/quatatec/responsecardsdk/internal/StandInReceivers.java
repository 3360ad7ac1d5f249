package com.quatatec.responsecardsdk.internal;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import standin.ReceiverDeviceStandIn;

/**
 * Builds receivers of each model on the stand-in device, as the manager does after the licence.
 */
final class StandInReceivers {
    static final byte[] ID_02 = {0x12, 0x34, 0x56};
    static final byte[] ID_03 = {0x12, 0x34, 0x56, 0x78};

    private StandInReceivers() {
    }

    static ReceiverDeviceStandIn device02() {
        return new ReceiverDeviceStandIn(ID_02, new byte[] {'1', '2'});
    }

    static ReceiverDeviceStandIn device03(int major, int minor, int patch) {
        return new ReceiverDeviceStandIn(ID_03, new byte[] {(byte) major, (byte) minor, (byte) patch});
    }

    /** Waits, bounded, until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Counts the frames written whose bytes begin with the given prefix. */
    static long written(ReceiverDeviceStandIn device, int... prefix) {
        return device.getWritten().stream().filter(frame -> startsWith(frame, prefix)).count();
    }

    static boolean startsWith(byte[] frame, int... prefix) {
        if (frame.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (frame[i] != (byte) prefix[i]) {
                return false;
            }
        }
        return true;
    }
}
