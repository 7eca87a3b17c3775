/*
 * Receives OpenTrack head pose datagrams on a daemon thread, filters them in acceptPacket, and
 * publishes the accepted pose through an atomic reference that currentPose reads. start and
 * reconfigure run under lifecycleLock. Each start increments a generation counter, so an older
 * receiver thread sees it is stale, stops quietly and leaves newer state alone in its cleanup.
 * currentPose freezes the pose while any screen is open, blends back to the live pose over a
 * configured time after the screen closes, then applies sensitivity scaling.
 */
package io.github.torlefen.headtrack.tracking.client;

import io.github.torlefen.headtrack.HeadTrack;
import io.github.torlefen.headtrack.config.HeadTrackConfig;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Minecraft;

public final class HeadTracker {
    public static final HeadTracker INSTANCE = new HeadTracker();
    public static final int DEFAULT_PORT = 4242;

    /**
     * Six doubles make 48 bytes. The receive buffer is one byte larger, so an oversized datagram
     * arrives with length 49 and is rejected rather than silently cut to 48.
     */
    private static final int PACKET_BYTES = Double.BYTES * 6;
    private static final long MAX_POSE_AGE_MILLIS = 250L;
    /**
     * A gap longer than this between packets starts a new stream. Each new stream is withheld for
     * its first MIN_TRACKING_STREAM_MILLIS, and a pose that stays unchanged for more than
     * MAX_UNCHANGED_POSE_MILLIS is withdrawn.
     */
    private static final long MAX_TRACKING_PACKET_GAP_MILLIS = 300L;
    private static final long MIN_TRACKING_STREAM_MILLIS = 300L;
    private static final long MAX_UNCHANGED_POSE_MILLIS = 1_000L;
    private static final double MIN_USEFUL_POSE_DELTA = 0.0001;

    private final Object lifecycleLock = new Object();
    private final AtomicReference<HeadPose> latestPose = new AtomicReference<>();
    private DatagramSocket socket;
    private Thread receiverThread;
    /**
     * started is true while a receiver is meant to run, and the receiver's cleanup can clear it.
     * hasStarted records that start was called at least once, so reconfigure does nothing before
     * the first start.
     */
    private boolean started;
    private boolean hasStarted;
    /**
     * Incremented on every start and stop. A receiver compares it with the value captured at its
     * creation to know whether it is still current.
     */
    private int generation;
    private long lastReceivedAtMillis;
    private long trackingStreamStartedAtMillis;
    private long unchangedPoseStartedAtMillis;
    private HeadPose lastReceivedPose;
    private boolean menuFreezeActive;
    private HeadPose menuFrozenPose;
    private HeadPose menuReleaseStartPose;
    private long menuReleaseStartedAtMillis;

    private HeadTracker() {
    }

    /**
     * Returns early only while a receiver is running. After a bind failure the receiver clears
     * started, so calling start again retries.
     */
    public void start() {
        synchronized (lifecycleLock) {
            if (started) {
                return;
            }
            hasStarted = true;
            startLocked();
        }
    }

    /**
     * Stops and restarts the receiver so that a changed port in the config takes effect.
     */
    public void reconfigure() {
        synchronized (lifecycleLock) {
            if (!hasStarted) {
                return;
            }
            stopLocked();
            startLocked();
        }
    }

    /**
     * Caller must hold lifecycleLock. The generation is captured before the thread starts, so the
     * thread can never see a newer value as its own.
     */
    private void startLocked() {
        started = true;
        resetTrackingState();
        int port = HeadTrackConfig.openTrackUdpPort();
        int receiverGeneration = ++generation;
        Thread thread = new Thread(() -> receiveLoop(port, receiverGeneration), "HeadTrack UDP Receiver");
        receiverThread = thread;
        // A daemon thread does not keep the JVM alive at exit.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Closing the socket makes a blocked receive throw a SocketException. The generation bump
     * makes isRunning false first, so that exception is not logged as a failure.
     */
    private void stopLocked() {
        started = false;
        generation++;
        resetTrackingState();
        if (socket != null) {
            socket.close();
            socket = null;
        }
        if (receiverThread != null) {
            receiverThread.interrupt();
        }
    }

    private boolean isRunning(int receiverGeneration) {
        synchronized (lifecycleLock) {
            return started && generation == receiverGeneration;
        }
    }

    public Optional<HeadPose> currentPose() {
        long nowMillis = System.currentTimeMillis();
        Optional<HeadPose> pose = currentRawPose(nowMillis);
        // On the first frame with a screen open, the pose is frozen to whatever is currently
        // shown: the in-progress release blend if there is one, otherwise the raw pose, which may
        // be null.
        if (HeadTrackConfig.freezeHeadTrackingInMenus() && isMenuOpen()) {
            if (!menuFreezeActive) {
                menuFrozenPose = currentMenuReleasePose(pose.orElse(null), nowMillis)
                    .or(() -> pose)
                    .orElse(null);
                menuFreezeActive = true;
            }
            // Any release blend is dropped while the menu stays open, so the next blend starts
            // when the menu closes.
            menuReleaseStartPose = null;
            menuReleaseStartedAtMillis = 0L;
            return scaledPose(menuFrozenPose);
        }

        // Leaving a menu: blend from the frozen pose back to the live pose.
        if (menuFreezeActive) {
            menuFreezeActive = false;
            menuReleaseStartPose = menuFrozenPose;
            menuReleaseStartedAtMillis = nowMillis;
            menuFrozenPose = null;
        }

        // While a release blend is active, it replaces the raw pose until currentMenuReleasePose
        // ends it.
        if (menuReleaseStartPose != null) {
            return currentMenuReleasePose(pose.orElse(null), nowMillis).map(this::scalePose);
        }
        menuFrozenPose = null;
        return pose.map(this::scalePose);
    }

    private Optional<HeadPose> currentRawPose(long nowMillis) {
        HeadPose pose = latestPose.get();
        if (pose != null && pose.isFresh(nowMillis, MAX_POSE_AGE_MILLIS)) {
            return Optional.of(pose);
        }
        return Optional.empty();
    }

    /**
     * With releaseMillis 400 and 100 ms elapsed, the amount is 0.25, so yaw blends from a frozen
     * 10 toward a live 30 as 15. Once elapsed reaches releaseMillis, or the config value is 0 or
     * less, the blend state is cleared and the live pose is returned. With no live pose mid-blend,
     * the start pose is held.
     */
    private Optional<HeadPose> currentMenuReleasePose(HeadPose livePose, long nowMillis) {
        HeadPose startPose = menuReleaseStartPose;
        if (startPose == null) {
            return Optional.empty();
        }

        int releaseMillis = HeadTrackConfig.menuFreezeReleaseMillis();
        long elapsedMillis = nowMillis - menuReleaseStartedAtMillis;
        if (releaseMillis <= 0 || elapsedMillis >= releaseMillis) {
            menuReleaseStartPose = null;
            menuReleaseStartedAtMillis = 0L;
            return Optional.ofNullable(livePose);
        }

        if (livePose == null) {
            return Optional.of(startPose);
        }

        return Optional.of(startPose.interpolated(livePose, elapsedMillis / (double) releaseMillis));
    }

    private Optional<HeadPose> scaledPose(HeadPose pose) {
        if (pose == null) {
            return Optional.empty();
        }
        return Optional.of(scalePose(pose));
    }

    private HeadPose scalePose(HeadPose pose) {
        // Sensitivities are read from the config on every call, so changes apply on the next
        // frame.
        return pose.scaled(HeadTrackConfig.rotationSensitivity(), HeadTrackConfig.translationSensitivity());
    }

    private static boolean isMenuOpen() {
        // Any open screen counts as a menu.
        return Minecraft.getInstance().gui.screen() != null;
    }

    private void receiveLoop(int port, int receiverGeneration) {
        DatagramSocket receiverSocket = null;
        try {
            // The socket is bound on the receiver thread. The check under the lock then detects a
            // stop or reconfigure that happened during binding, and returns so that finally closes
            // the new socket.
            receiverSocket = new DatagramSocket(port);
            synchronized (lifecycleLock) {
                if (!started || generation != receiverGeneration) {
                    return;
                }
                socket = receiverSocket;
            }
            HeadTrack.LOGGER.info("Listening for OpenTrack UDP head pose data on port {}", port);

            byte[] data = new byte[PACKET_BYTES + 1];
            DatagramPacket packet = new DatagramPacket(data, data.length);
            while (isRunning(receiverGeneration) && !Thread.currentThread().isInterrupted()) {
                // receive shrinks the packet length to each datagram's size. Without this reset,
                // one short datagram would cap every later read.
                packet.setLength(data.length);
                receiverSocket.receive(packet);
                // Only datagrams of exactly 48 bytes are decoded; all others are skipped.
                if (packet.getLength() != PACKET_BYTES) {
                    continue;
                }
                acceptPacket(data);
            }
        } catch (SocketException exception) {
            if (isRunning(receiverGeneration)) {
                HeadTrack.LOGGER.warn("Could not bind OpenTrack UDP port {}", port, exception);
            }
        } catch (IOException exception) {
            if (isRunning(receiverGeneration)) {
                HeadTrack.LOGGER.warn("OpenTrack UDP receiver stopped", exception);
            }
        } finally {
            // Shared fields are cleared only if they still belong to this receiver. started is
            // cleared only when no newer generation exists, which lets start retry after a failed
            // bind.
            synchronized (lifecycleLock) {
                if (socket == receiverSocket) {
                    socket = null;
                }
                if (receiverThread == Thread.currentThread()) {
                    receiverThread = null;
                    if (generation == receiverGeneration) {
                        started = false;
                    }
                }
            }
            if (receiverSocket != null && !receiverSocket.isClosed()) {
                receiverSocket.close();
            }
        }
    }

    /**
     * Runs only on the receiver thread. On the first packet, lastReceivedAtMillis is 0, so it
     * always opens a new stream. For example, a stream starting at 1000 publishes nothing before
     * 1300, and if the pose then stays within the delta threshold past 1000 ms, latestPose is
     * cleared until it moves.
     */
    private void acceptPacket(byte[] data) {
        long receivedAtMillis = System.currentTimeMillis();
        // A long gap between packets starts a new tracking stream.
        if (receivedAtMillis - lastReceivedAtMillis > MAX_TRACKING_PACKET_GAP_MILLIS) {
            trackingStreamStartedAtMillis = receivedAtMillis;
            unchangedPoseStartedAtMillis = receivedAtMillis;
            lastReceivedPose = null;
            latestPose.set(null);
        }

        HeadPose pose = decode(data, receivedAtMillis);
        // The unchanged-pose timer restarts whenever any one of the six components moves by at
        // least MIN_USEFUL_POSE_DELTA.
        if (lastReceivedPose == null || hasUsefulPoseDelta(lastReceivedPose, pose)) {
            unchangedPoseStartedAtMillis = receivedAtMillis;
        }
        lastReceivedAtMillis = receivedAtMillis;
        lastReceivedPose = pose;

        if (receivedAtMillis - trackingStreamStartedAtMillis < MIN_TRACKING_STREAM_MILLIS) {
            return;
        }

        // A pose that has not changed for too long is treated as a stalled tracker.
        if (receivedAtMillis - unchangedPoseStartedAtMillis > MAX_UNCHANGED_POSE_MILLIS) {
            latestPose.set(null);
            return;
        }

        latestPose.set(pose);
    }

    /**
     * Clears both the stream filter and the menu freeze state, so a restarted receiver begins with
     * a new warm-up and no frozen pose.
     */
    private void resetTrackingState() {
        lastReceivedAtMillis = 0L;
        trackingStreamStartedAtMillis = 0L;
        unchangedPoseStartedAtMillis = 0L;
        lastReceivedPose = null;
        menuFreezeActive = false;
        menuFrozenPose = null;
        menuReleaseStartPose = null;
        menuReleaseStartedAtMillis = 0L;
        latestPose.set(null);
    }

    private static boolean hasUsefulPoseDelta(HeadPose previousPose, HeadPose pose) {
        return Math.abs(pose.yaw() - previousPose.yaw()) >= MIN_USEFUL_POSE_DELTA
            || Math.abs(pose.pitch() - previousPose.pitch()) >= MIN_USEFUL_POSE_DELTA
            || Math.abs(pose.roll() - previousPose.roll()) >= MIN_USEFUL_POSE_DELTA
            || Math.abs(pose.xCm() - previousPose.xCm()) >= MIN_USEFUL_POSE_DELTA
            || Math.abs(pose.yCm() - previousPose.yCm()) >= MIN_USEFUL_POSE_DELTA
            || Math.abs(pose.zCm() - previousPose.zCm()) >= MIN_USEFUL_POSE_DELTA;
    }

    // Packet layout: six native-order doubles x, y, z, yaw, pitch, roll.
    private static HeadPose decode(byte[] data, long receivedAtMillis) {
        // Values are read in the packet's order and passed to the record in its yaw-first order.
        // Native byte order is used, matching the sender's machine only when both share an
        // endianness.
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        double xCm = buffer.getDouble();
        double yCm = buffer.getDouble();
        double zCm = buffer.getDouble();
        double yaw = buffer.getDouble();
        double pitch = buffer.getDouble();
        double roll = buffer.getDouble();
        return new HeadPose(yaw, pitch, roll, xCm, yCm, zCm, receivedAtMillis);
    }
}
