// Stand-in for Minecraft's ChunkMap: which players see a chunk.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    private static final int VIEW_DISTANCE = 10;

    private final ServerLevel level;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    // The players within view distance of the chunk; with boundaryOnly, those at its edge.
    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean boundaryOnly) {
        return level.players().stream().filter(player -> {
            ChunkPos at = player.chunkPosition();
            int distance = Math.max(Math.abs(at.x() - pos.x()), Math.abs(at.z() - pos.z()));
            return boundaryOnly ? distance == VIEW_DISTANCE : distance <= VIEW_DISTANCE;
        }).toList();
    }
}
