package com.quatatec.responsecardsdk.internal;

import static org.junit.Assert.fail;

import com.quatatec.responsecardsdk.receiver.Receiver;
import com.quatatec.responsecardsdk.selfpaced.SelfPacedSetting;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ReceiverDeviceStandIn;

/**
 * Builds receivers of each model on the stand-in device, as the manager does after the licence,
 * and makes, for tests of other packages, the calls that the licence-checked code makes next.
 */
public final class StandInReceivers {
    static final byte[] ID_02 = {0x12, 0x34, 0x56};
    static final byte[] ID_03 = {0x12, 0x34, 0x56, 0x78};

    private StandInReceivers() {
    }

    /** An RRRF-03 receiver on the given stand-in. */
    public static Receiver receiver03(ReceiverDeviceStandIn device) {
        return new HidReceiver03(device);
    }

    public static void startPresentation(Receiver receiver, Question question) {
        ((HidReceiver) receiver).startPresentation(question);
    }

    public static void enableParticipantMessages(Receiver receiver) {
        ((HidReceiver) receiver).enableParticipantMessages();
    }

    /** What SelfPaced.startLogins does past its licence check. */
    public static void startSelfPacedLogins(Receiver receiver, SelfPacedSetting setting) {
        HidReceiver.setSelfPacedSetting(setting);
        ((HidReceiver) receiver).startSelfPacedLogins();
    }

    static ReceiverDeviceStandIn device02() {
        return new ReceiverDeviceStandIn(ID_02, new byte[] {'1', '2'});
    }

    public static ReceiverDeviceStandIn device03(int major, int minor, int patch) {
        return new ReceiverDeviceStandIn(ID_03, new byte[] {(byte) major, (byte) minor, (byte) patch});
    }

    /**
     * A serial frame from a clicker: length, 0x02, type, length, the six-character device id at 4
     * to 9, then the given bytes and 0x03.
     */
    public static byte[] clicker(int type, String deviceId, int... rest) {
        byte[] frame = new byte[rest.length + 11];
        frame[0] = (byte) (frame.length - 1);
        frame[1] = 0x02;
        frame[2] = (byte) type;
        frame[3] = frame[0];
        System.arraycopy(deviceId.getBytes(), 0, frame, 4, 6);
        for (int i = 0; i < rest.length; i++) {
            frame[10 + i] = (byte) rest[i];
        }
        frame[frame.length - 1] = 0x03;
        return frame;
    }

    /** The given text as bytes, padded with spaces to the given length. */
    public static int[] text(String text, int length) {
        int[] bytes = new int[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = i < text.length() ? text.charAt(i) : ' ';
        }
        return bytes;
    }

    /** Joins byte runs into one. */
    public static int[] join(int[]... runs) {
        int[] joined = new int[0];
        for (int[] run : runs) {
            int[] next = java.util.Arrays.copyOf(joined, joined.length + run.length);
            System.arraycopy(run, 0, next, joined.length, run.length);
            joined = next;
        }
        return joined;
    }

    /** Waits, bounded, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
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
    public static long written(ReceiverDeviceStandIn device, int... prefix) {
        return device.getWritten().stream().filter(frame -> startsWith(frame, prefix)).count();
    }

    /** Waits, bounded, until more than `before` frames with the prefix are written; returns the last. */
    public static byte[] lastWritten(ReceiverDeviceStandIn device, long before, int... prefix) {
        waitFor("frame written", () -> written(device, prefix) > before);
        List<byte[]> frames = device.getWritten();
        int last = frames.size() - 1;
        while (!startsWith(frames.get(last), prefix)) {
            last--;
        }
        return frames.get(last);
    }

    public static boolean startsWith(byte[] frame, int... prefix) {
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
