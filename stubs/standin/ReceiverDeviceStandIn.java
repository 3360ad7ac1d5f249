/*
 * Stand-in for a USB audience-response receiver (no receiver exists on these machines). It
 * replaces the native HID device: it answers the handshake, channel, lock, channel-in-use and
 * licence-format frames of both frame families, records every frame written, and hands out the
 * frames that a test queues as if a clicker had sent them. Its licence format is never valid.
 */
package standin;

import com.codeminders.hidapi.HIDDevice;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ReceiverDeviceStandIn extends HIDDevice {
    private final byte[] id;
    private final byte[] firmwareVersion;
    private final byte[] seed = {0x11, 0x22, 0x33, 0x44};
    private final Set<Integer> busyChannels = new HashSet<>();
    private final BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
    private final List<byte[]> written = new CopyOnWriteArrayList<>();
    private volatile int channel = 1;
    private volatile boolean closed;

    /**
     * @param id the id bytes it reports: 3 for the 02 family, 4 for the 03 family.
     * @param firmwareVersion two ASCII digits for the 02 family, three numbers for the 03 family.
     */
    public ReceiverDeviceStandIn(byte[] id, byte[] firmwareVersion) {
        super(0);
        this.id = id;
        this.firmwareVersion = firmwareVersion;
    }

    /** Queues a frame as if a clicker had sent it: byte 0 is the length of the rest. */
    public void sendFromClicker(byte[] frame) {
        frames.offer(frame);
    }

    /** Marks a channel as used by another receiver. */
    public void setChannelBusy(int busyChannel) {
        busyChannels.add(busyChannel);
    }

    public List<byte[]> getWritten() {
        return written;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public int write(byte[] data) {
        written.add(data.clone());
        if (data.length > 3 && data[2] == 0x02) {
            answer02(data[3], data);
        } else if (data.length > 4 && data[2] == 0x04 && data[3] == 0x00) {
            answer03(data[4], data);
        }
        return data.length;
    }

    private void answer02(byte command, byte[] data) {
        if (command == 0x43) {
            frames.offer(frame02(0x43, id));
        } else if (command == 0x76) {
            frames.offer(frame02(0x7a, firmwareVersion));
        } else if (command == 0x63 && data[4] == 0x31) {
            frames.offer(frame02(0x72, String.format("%03d", channel).getBytes()));
        } else if (command == 0x63 && data[4] == 0x30) {
            channel = Integer.parseInt(new String(data, 5, 3));
        }
    }

    private void answer03(byte command, byte[] data) {
        switch (command) {
            case 0x02:
                byte[] idAndSeed = Arrays.copyOf(id, id.length + seed.length);
                System.arraycopy(seed, 0, idAndSeed, id.length, seed.length);
                frames.offer(frame03(command, idAndSeed));
                break;
            case 0x04:
                frames.offer(frame03(command, firmwareVersion));
                break;
            case 0x06:
            case 0x07:
                frames.offer(frame03(command, new byte[] {0x06}));
                break;
            case 0x12:
                frames.offer(frame03(command, new byte[] {(byte) (busyChannels.contains((int) data[5]) ? 0xff : 0x00)}));
                break;
            case 0x09:
                byte[] licenseFormat = new byte[60];
                Arrays.fill(licenseFormat, (byte) 0xff);
                frames.offer(frame03(command, licenseFormat));
                break;
            default:
        }
    }

    private static byte[] frame02(int command, byte[] data) {
        byte[] frame = new byte[data.length + 5];
        frame[0] = (byte) (frame.length - 1);
        frame[1] = 0x02;
        frame[2] = (byte) command;
        frame[3] = frame[0];
        System.arraycopy(data, 0, frame, 4, data.length);
        frame[frame.length - 1] = 0x03;
        return frame;
    }

    private static byte[] frame03(byte command, byte[] data) {
        byte[] frame = new byte[data.length + 4];
        frame[0] = (byte) (frame.length - 1);
        frame[1] = 0x04;
        frame[3] = command;
        System.arraycopy(data, 0, frame, 4, data.length);
        return frame;
    }

    @Override
    public int read(byte[] buffer) {
        return readTimeout(buffer, Integer.MAX_VALUE);
    }

    @Override
    public int readTimeout(byte[] buffer, int milliseconds) {
        if (closed) {
            return -1;
        }
        try {
            byte[] frame = frames.poll(milliseconds, TimeUnit.MILLISECONDS);
            if (frame == null) {
                return 0;
            }
            System.arraycopy(frame, 0, buffer, 0, frame.length);
            return frame.length;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 0;
        }
    }

    @Override
    public void close() {
        closed = true;
    }
}
