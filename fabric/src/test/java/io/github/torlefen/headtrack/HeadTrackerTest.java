/*
 * Tests when the tracker accepts and drops a UDP pose stream. A pose appears only after the stream
 * has run for 300 ms, and it goes away when the stream stops or stops changing. Packets of another
 * length leave it untouched.
 */
package io.github.torlefen.headtrack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import io.github.torlefen.headtrack.config.HeadTrackConfig;
import io.github.torlefen.headtrack.tracking.client.HeadPose;

import org.junit.jupiter.api.Test;

class HeadTrackerTest extends HeadTrackTest {

    @Test
    void streamGivesThePoseAfter300msIgnoresOtherLengthsAndEndsWhenItStops() throws Exception {
        // The base setup leaves translation at 0, which would zero the centimetre fields checked
        // below.
        HeadTrackConfig.translationSensitivity = 1.0F;
        noPose();
        openTrack.start(1, 2, 3, 30, 10, 5);
        Thread.sleep(100);
        assertNull(currentPose());
        Thread.sleep(300);
        HeadPose pose = currentPose();
        assertEquals(30, pose.yaw(), EPS);
        assertEquals(10, pose.pitch(), EPS);
        assertEquals(5, pose.roll(), EPS);
        assertEquals(1, pose.xCm(), EPS);
        assertEquals(2, pose.yCm(), EPS);
        assertEquals(3, pose.zCm(), EPS);

        openTrack.stop();
        // Seven numbers make a packet of a different length. The yaw must stay at 30, showing that
        // the packet was ignored.
        openTrack.send(0, 0, 0, 99, 0, 0, 0);
        Thread.sleep(20);
        assertEquals(30, currentPose().yaw(), EPS);
        Thread.sleep(300);
        assertNull(currentPose());
    }

    @Test
    void unchangedPoseForOverOneSecondIsAStalledTracker() throws Exception {
        noPose();
        // 70 identical packets sent 20 ms apart span about 1.4 s. The pose is still there at
        // packet 20, about 0.4 s in, and gone once the same values have repeated for over a
        // second.
        for (int packet = 0; packet < 70; packet++) {
            openTrack.send(0, 0, 0, 30, 0, 0);
            if (packet == 20) {
                assertNotNull(currentPose());
            }
            Thread.sleep(20);
        }
        assertNull(currentPose());
    }
}
