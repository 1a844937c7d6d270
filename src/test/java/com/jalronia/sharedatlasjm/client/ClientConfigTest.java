/*
 * Tests ClientConfig's settings file. Each case goes through startGame, which points the client at
 * a temporary game folder, writes the file when given lines and clears ClientConfig's private
 * static loaded flag by reflection, so the next getter reads the file again. Method-name order
 * puts the defaults case ahead of the opacity case.
 */
package com.jalronia.sharedatlasjm.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client settings file, read afresh in each case as at the game's start. The defaults hold
 * only before the first read of this JVM, so that case runs first.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ClientConfigTest {
    /**
     * A fresh folder per test, so the first case finds no settings file.
     */
    @TempDir
    Path game;

    @Test
    void defaultsWhenTheFileIsMissingAndBothKeysAreWrittenOnAChange() throws Exception {
        startGame(null);
        assertTrue(ClientConfig.coloredChunksEnabled());
        assertEquals(0.35f, ClientConfig.overlayOpacity());

        ClientConfig.setColoredChunksEnabled(false);
        Properties saved = saved();
        assertEquals("false", saved.getProperty("coloredChunksEnabled"));
        // Changing one setting writes both keys, the untouched opacity included.
        assertEquals("0.35", saved.getProperty("overlayOpacity"));
    }

    @Test
    void opacityIsClampedOnLoadAndOnSetAndFallsBackWhenItDoesNotParse() throws Exception {
        startGame("overlayOpacity=2");
        // 2 is clamped down to 0.90 and 0.01 up to 0.05, so loaded opacity stays within 0.05 to
        // 0.90.
        assertEquals(0.90f, ClientConfig.overlayOpacity());
        startGame("overlayOpacity=0.01");
        assertEquals(0.05f, ClientConfig.overlayOpacity());

        startGame("coloredChunksEnabled=false\noverlayOpacity=abc");
        // abc does not parse, so opacity falls back to 0.35, while the other key in the same file
        // is still read, as checked below.
        assertEquals(0.35f, ClientConfig.overlayOpacity());
        ClientConfig.setOverlayOpacity(0.01f);
        assertEquals(0.05f, ClientConfig.overlayOpacity());
        ClientConfig.setOverlayOpacity(2f);
        assertEquals(0.90f, ClientConfig.overlayOpacity());
        assertFalse(ClientConfig.coloredChunksEnabled());
        // Setting the opacity rewrites the file and keeps the toggle's false.
        assertEquals("false", saved().getProperty("coloredChunksEnabled"));
    }

    /** A new game start: the file holds these lines (none when null) and is read again. */
    private void startGame(String lines) throws Exception {
        Minecraft.getInstance().gameDirectory = game.toFile();
        // With null no file is written, so the folder stays without one.
        if (lines != null) {
            Files.createDirectories(configFile().getParent());
            Files.writeString(configFile(), lines);
        }
        Field loaded = ClientConfig.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        // A null target sets the static field.
        loaded.setBoolean(null, false);
    }

    private Properties saved() throws Exception {
        Properties saved = new Properties();
        try (Reader in = Files.newBufferedReader(configFile())) {
            saved.load(in);
        }
        return saved;
    }

    private Path configFile() {
        return game.resolve("config").resolve("sharedatlasjm-client.properties");
    }
}
