/*
 * Keeps two client-only display settings in a properties file under the game directory's config
 * folder: whether explored chunks are colored, and their fill opacity. Every getter and setter
 * calls load first, so the file is read lazily on first use. Each setter stores the value,
 * rewrites the whole file and forces the JourneyMap overlays to rebuild, so the change shows at
 * once.
 */
package com.jalronia.sharedatlasjm.client;

import com.jalronia.sharedatlasjm.SharedAtlasJM;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.client.Minecraft;

/**
 * Préférences purement client. Elles sont stockées dans le dossier config du
 * joueur (.minecraft/config/sharedatlasjm-client.properties), donc chaque
 * utilisateur garde son choix local, même si le serveur partage l'exploration.
 */
public final class ClientConfig {
    private static boolean coloredChunksEnabled = true;
    private static float overlayOpacity = 0.35f;
    /**
     * Guards load so the file is read at most once while this class stays loaded.
     */
    private static boolean loaded = false;

    private ClientConfig() {
    }

    public static boolean coloredChunksEnabled() {
        load();
        return coloredChunksEnabled;
    }

    public static void setColoredChunksEnabled(boolean enabled) {
        load();
        coloredChunksEnabled = enabled;
        save();
        JourneyMapOverlayPlugin.forceRefreshOverlays();
    }

    public static void toggleColoredChunks() {
        setColoredChunksEnabled(!coloredChunksEnabled());
    }

    public static float overlayOpacity() {
        load();
        return overlayOpacity;
    }

    public static int overlayOpacityPercent() {
        return Math.round(overlayOpacity() * 100.0f);
    }

    public static void setOverlayOpacity(float opacity) {
        load();
        // Opacity is clamped to 0.05 to 0.90, the same range load applies; for example, 1.2 is
        // stored as 0.90.
        if (opacity < 0.05f) opacity = 0.05f;
        if (opacity > 0.90f) opacity = 0.90f;
        overlayOpacity = opacity;
        save();
        JourneyMapOverlayPlugin.forceRefreshOverlays();
    }

    /**
     * Steps through 0.25, 0.35, 0.50 and 0.70, then wraps to 0.15. For example, 0.35 fails the
     * 0.34 test, passes the 0.49 test and becomes 0.50, while 0.70 falls through every test to
     * 0.15.
     */
    public static void cycleOverlayOpacity() {
        float current = overlayOpacity();
        float next;
        if (current < 0.20f) next = 0.25f;
        else if (current < 0.34f) next = 0.35f;
        else if (current < 0.49f) next = 0.50f;
        else if (current < 0.69f) next = 0.70f;
        else next = 0.15f;
        setOverlayOpacity(next);
    }

    private static void load() {
        if (loaded) {
            return;
        }
        // The flag is set before reading, so a missing or unreadable file is not tried again and
        // the field defaults stay in force.
        loaded = true;

        Path file = configFile();
        if (!Files.exists(file)) {
            return;
        }

        try (InputStream in = Files.newInputStream(file)) {
            Properties props = new Properties();
            props.load(in);
            // Any value other than a case-insensitive "true" reads as false, while a missing key
            // keeps true.
            coloredChunksEnabled = Boolean.parseBoolean(props.getProperty("coloredChunksEnabled", "true"));
            try {
                overlayOpacity = Float.parseFloat(props.getProperty("overlayOpacity", "0.35"));
                if (overlayOpacity < 0.05f) overlayOpacity = 0.05f;
                if (overlayOpacity > 0.90f) overlayOpacity = 0.90f;
            } catch (NumberFormatException ignored) {
                overlayOpacity = 0.35f;
            }
        } catch (IOException e) {
            SharedAtlasJM.LOGGER.warn("SharedAtlasJM: impossible de lire la config client", e);
        }
    }

    private static void save() {
        Path file = configFile();
        try {
            // Creates the config folder on the first save, then overwrites the file with both
            // keys.
            Files.createDirectories(file.getParent());
            Properties props = new Properties();
            props.setProperty("coloredChunksEnabled", Boolean.toString(coloredChunksEnabled));
            props.setProperty("overlayOpacity", Float.toString(overlayOpacity));
            try (OutputStream out = Files.newOutputStream(file)) {
                props.store(out, "SharedAtlasJM client options");
            }
        } catch (IOException e) {
            SharedAtlasJM.LOGGER.warn("SharedAtlasJM: impossible de sauvegarder la config client", e);
        }
    }

    private static Path configFile() {
        return Minecraft.getInstance()
                .gameDirectory
                .toPath()
                .resolve("config")
                .resolve("sharedatlasjm-client.properties");
    }
}
