// Stand-in for Minecraft's ServerLevel: the server's players and its chunk source.
package net.minecraft.server.level;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerLevel {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache(new ChunkMap(this));

    public List<ServerPlayer> players() {
        return players;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }
}
