// Stand-in for Minecraft: the client game, its folder and its local player; the host sets the fields.
package net.minecraft.client;

import java.io.File;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public File gameDirectory = new File(".");
    public Player player;
    public Level level;

    public static Minecraft getInstance() {
        return INSTANCE;
    }
}
