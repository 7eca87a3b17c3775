/*
 * Starts the client side by loading the config before starting the tracker, because the tracker
 * reads its UDP port from that config.
 */
package io.github.torlefen.headtrack.tracking.client;

import io.github.torlefen.headtrack.config.HeadTrackConfig;

public final class HeadTrackClient {
    public static void initClient() {
        HeadTrackConfig.initClient();
        HeadTracker.INSTANCE.start();
    }

    private HeadTrackClient() {
        throw new IllegalStateException("Utility class");
    }
}
