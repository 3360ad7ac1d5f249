/*
 * Builds each receiver model on a device from device02() or device03(a, b, c), runs the handshake
 * in the constructor, and checks the stored id, firmware, channel and state. It also covers later
 * channel calls, a rerun of the handshake, and close. written(device, bytes...) counts the frames
 * written that match the given bytes. waitFor takes a condition that becomes true on another
 * thread.
 */
package com.quatatec.responsecardsdk.internal;

import static com.quatatec.responsecardsdk.internal.StandInReceivers.device02;
import static com.quatatec.responsecardsdk.internal.StandInReceivers.device03;
import static com.quatatec.responsecardsdk.internal.StandInReceivers.waitFor;
import static com.quatatec.responsecardsdk.internal.StandInReceivers.written;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.ReceiverDeviceStandIn;

public class HidReceiverTest {

    /**
     * The handshake runs in the constructor, so these values are already set once it returns;
     * channel 1 is what every device here reports at the start.
     */
    private static void assertHandshake(HidReceiver receiver, String model, String id, String firmware) {
        assertEquals(model, receiver.getModel());
        assertEquals(id, receiver.getId());
        assertEquals(firmware, receiver.getFirmwareVersion());
        assertEquals(1, receiver.getChannel());
        assertEquals(ReceiverState.PRESENTATION_STOPPED, receiver.getReceiverState());
    }

    @Test
    public void handshakeOfEachModelTakesIdFirmwareAndChannel() {
        assertHandshake(new HidReceiver02(device02()), "RRRF-02", "123456", "1.2");
        assertHandshake(new HidReceiverIr(device02()), "RRHID-02", "123456", "1.2");
        // device03(0, 4, 8) reports firmware "0.4.8", against "1.2" and a six-digit id on the 02
        // device.
        assertHandshake(new HidReceiver03(device03(0, 4, 8)), "RRRF-03", "12345678", "0.4.8");
        assertHandshake(new HidReceiver04(device03(0, 4, 8)), "RRRF-04", "12345678", "0.4.8");
        assertHandshake(new HidReceiverLr(device03(0, 4, 8)), "RRLR-02", "12345678", "0.4.8");
    }

    @Test
    public void handshakeUnlocksThe03Family() {
        ReceiverDeviceStandIn device = device03(0, 4, 8);
        new HidReceiver03(device);
        // Exactly one matching frame, with 0x04 at byte 2, the kind whose lock event the handshake
        // waits for.
        assertEquals(1, written(device, 0x00, 0x0F, 0x04, 0x00, 0x07));
    }

    @Test
    public void setChannelChangesTheChannel() {
        HidReceiver receiver = new HidReceiver02(device02());
        // setChannel returns only after the channel request's wait, so getChannel sees 41 without
        // any polling.
        receiver.setChannel(41);
        assertEquals(41, receiver.getChannel());
        receiver.setChannel(7);
        assertEquals(7, receiver.getChannel());
    }

    @Test
    public void channelCheckFollowsFirmwareAndAnswersBusyOrFree() {
        // Per these cases, 0.3.2 lacks the check while 0.3.3 and 0.10.0 have it, so the minor
        // version compares as a number: 10 is above 3.
        assertFalse(new HidReceiver03(device03(0, 3, 2)).isChannelInUseSupported());
        assertTrue(new HidReceiver03(device03(0, 10, 0)).isChannelInUseSupported());
        ReceiverDeviceStandIn device = device03(0, 3, 3);
        // Channel 1 is the current channel after the handshake, so isCurrentChannelInUse and
        // isChannelInUse(1) both answer true, and channel 5 answers false.
        device.setChannelBusy(1);
        HidReceiver receiver = new HidReceiver03(device);
        assertTrue(receiver.isChannelInUseSupported());
        assertTrue(receiver.isCurrentChannelInUse());
        assertTrue(receiver.isChannelInUse(1));
        assertFalse(receiver.isChannelInUse(5));
    }

    @Test
    public void channelCheckIsRefusedOnRrhid02() {
        HidReceiver receiver = new HidReceiverIr(device02());
        // The call throws rather than returning false.
        RuntimeException refusal = assertThrows(RuntimeException.class, () -> receiver.isChannelInUse(1));
        assertEquals("Receiver Model RRHID-02 does not support channel in use", refusal.getMessage());
    }

    @Test
    public void receiverLicenseFormatOfTheStandInIsInvalid() {
        assertFalse(new HidReceiver03(device03(0, 4, 8)).validateReceiverLicenseFormat());
    }

    @Test
    public void nakMakesTheReceiverReinitialise() {
        ReceiverDeviceStandIn device = device03(0, 4, 8);
        HidReceiver receiver = new HidReceiver03(device);
        // The channel changes behind the receiver's back; only a new handshake learns it.
        device.write(new byte[] {0x00, 0x07, 0x02, 0x63, 0x30, 0x30, '2', '3', 0x03});
        // The receiver handshakes again on another thread, so the test polls instead of asserting
        // at once.
        device.sendFromClicker(new byte[] {0x03, 0x02, 0x15, 0x03});
        // A count of 2 means the constructor's handshake plus the new one.
        waitFor("second handshake", () -> written(device, 0x00, 0x05, 0x04, 0x00, 0x02) == 2);
        waitFor("end of handshake", () -> receiver.getReceiverState() == ReceiverState.PRESENTATION_STOPPED);
        // 23 is learned only through the new handshake's channel request.
        assertEquals(23, receiver.getChannel());
        assertEquals("12345678", receiver.getId());
    }

    @Test
    public void closeLocksTheReceiverAndClosesTheDevice() {
        ReceiverDeviceStandIn device = device02();
        HidReceiver receiver = new HidReceiver02(device);
        // close waits for the write queue to drain before closing, so the last frame written is
        // the lock frame.
        receiver.close();
        assertTrue(device.isClosed());
        assertEquals(ReceiverState.DISCONNECTED, receiver.getReceiverState());
        assertArrayEquals(new byte[] {0x00, 0x05, 0x02, 0x4c, 0x05, 0x30, 0x03},
                device.getWritten().get(device.getWritten().size() - 1));
    }
}
