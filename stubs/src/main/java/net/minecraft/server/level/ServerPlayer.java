// Stand-in for Minecraft's ServerPlayer: a player on the server, with its connection to its client.
package net.minecraft.server.level;

import net.minecraft.network.Connection;
import net.minecraft.world.entity.Avatar;

public class ServerPlayer extends Avatar {
    public final Connection connection = new Connection(this);
    private final ServerLevel level;

    public ServerPlayer(ServerLevel level) {
        this.level = level;
        level.players().add(this);
    }

    public ServerLevel level() {
        return level;
    }
}
