// Stand-in for Minecraft's ChunkPos: the column of 16x16 blocks an entity stands in.
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {
}
