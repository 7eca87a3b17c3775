// Stand-in for Minecraft's AbstractClientPlayer: a player as a client draws it.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Avatar;

public class AbstractClientPlayer extends Avatar {
    public AbstractClientPlayer(ClientLevel level, GameProfile gameProfile) {
    }
}
