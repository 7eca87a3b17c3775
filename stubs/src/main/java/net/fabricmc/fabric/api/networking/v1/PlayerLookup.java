// Stand-in for Fabric API's PlayerLookup: the players that track a player, the players that see its chunk but itself.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;

import net.minecraft.server.level.ServerPlayer;

public final class PlayerLookup {
    /**
     * Counts the players that see the chunk; Fabric API reads the entity tracker instead.
     */
    public static Collection<ServerPlayer> tracking(ServerPlayer player) {
        return player.level().getChunkSource().chunkMap.getPlayers(player.chunkPosition(), false).stream()
                .filter(other -> other != player)
                .toList();
    }

    private PlayerLookup() {
    }
}
