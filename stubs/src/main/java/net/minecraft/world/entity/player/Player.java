// Stand-in for Minecraft: a player, standing in one chunk of one level.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class Player {
    public int tickCount;
    private final GameProfile gameProfile;
    private Level level;
    private ChunkPos chunkPosition;

    public Player(GameProfile gameProfile) {
        this.gameProfile = gameProfile;
    }

    /** Host side: puts the player in that level, in that chunk. */
    public void moveTo(Level level, ChunkPos chunkPosition) {
        this.level = level;
        this.chunkPosition = chunkPosition;
    }

    public ChunkPos chunkPosition() {
        return chunkPosition;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return gameProfile.getId();
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }
}
