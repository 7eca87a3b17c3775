// Stand-in for Minecraft's DeltaTracker. The stand-in game draws its frames on whole ticks,
// so the part of a tick that has passed is always a whole one.
package net.minecraft.client;

public class DeltaTracker {
    public float getGameTimeDeltaPartialTick(boolean runsNormally) {
        return 1.0F;
    }
}
