// Stand-in for Minecraft's ClipContext: the block and fluid modes of a line-of-sight check.
package net.minecraft.world.level;

/**
 * Holds only some of Minecraft's block and fluid modes.
 */
public class ClipContext {
    public enum Block {
        COLLIDER,
        VISUAL
    }

    public enum Fluid {
        NONE
    }
}
