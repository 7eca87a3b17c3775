// Stand-in for OpenTrack's "UDP over network" output: sends a head pose to this machine's loopback on a port,
// as 48-byte packets of six native-order doubles (x, y, z in cm, yaw, pitch, roll in degrees).
// While it streams, the yaw wavers by a thousandth of a degree, as a real tracker's does.
package standin.opentrack;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class OpenTrack {
    private static final long PACKET_INTERVAL_MILLIS = 10L;

    private final DatagramSocket socket;
    private final InetSocketAddress target;
    private volatile double[] pose;
    private Thread streamer;

    public OpenTrack(int port) throws SocketException {
        socket = new DatagramSocket();
        target = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
    }

    /**
     * Sends as many doubles as given, so a packet need not be 48 bytes; OpenTrack's own output
     * always sends six.
     */
    public void send(double... values) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * Double.BYTES).order(ByteOrder.nativeOrder());
        for (double value : values) {
            buffer.putDouble(value);
        }
        socket.send(new DatagramPacket(buffer.array(), buffer.capacity(), target));
    }

    // Streams x, y, z, yaw, pitch, roll until stopped; a new pose replaces the one streamed.
    public synchronized void start(double... values) {
        pose = values.clone();
        if (streamer == null) {
            streamer = Thread.ofPlatform().daemon().name("OpenTrack").start(this::stream);
        }
    }

    public synchronized void stop() throws InterruptedException {
        pose = null;
        if (streamer != null) {
            streamer.join();
            streamer = null;
        }
    }

    private void stream() {
        try {
            for (int packet = 0; ; packet++) {
                double[] values = pose;
                if (values == null) {
                    return;
                }
                double[] wavering = values.clone();
                wavering[3] += (packet % 2) * 0.001;
                send(wavering);
                Thread.sleep(PACKET_INTERVAL_MILLIS);
            }
        } catch (IOException | InterruptedException exception) {
            pose = null;
        }
    }
}
