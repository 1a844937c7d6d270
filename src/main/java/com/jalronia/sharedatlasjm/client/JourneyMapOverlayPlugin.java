/*
 * Draws each explored chunk from ClientExploredChunks as a colored polygon on the JourneyMap
 * fullscreen map, and adds one button that toggles the coloring and one that cycles its opacity.
 * The constructor publishes INSTANCE for the static refresh entry points, and initialize then
 * stores the API. Overlays are drawn only while mapping is active. Each refresh compares the
 * chunks near the player with shownOverlays, showing new ones and removing those that left view; a
 * forced refresh clears everything first.
 */
package com.jalronia.sharedatlasjm.client;

import com.jalronia.sharedatlasjm.SharedAtlasJM;
import com.jalronia.sharedatlasjm.server.ExploredChunk;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.IClientPlugin;
import journeymap.api.v2.client.display.Context;
import journeymap.api.v2.client.display.DisplayType;
import journeymap.api.v2.client.display.PolygonOverlay;
import journeymap.api.v2.client.event.FullscreenDisplayEvent;
import journeymap.api.v2.client.event.MappingEvent;
import journeymap.api.v2.client.fullscreen.IThemeButton;
import journeymap.api.v2.client.model.MapPolygon;
import journeymap.api.v2.client.model.ShapeProperties;
import journeymap.api.v2.client.util.PolygonHelper;
import journeymap.api.v2.common.JourneyMapPlugin;
import journeymap.api.v2.common.event.ClientEventRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

@JourneyMapPlugin(apiVersion = "2.0.0")
public class JourneyMapOverlayPlugin implements IClientPlugin {
    // Ce plugin ajoute des icônes Theme dans la barre de la full map.
    // Limite l'affichage à une zone proche du joueur.
    private static final int MAX_VISIBLE_DISTANCE_CHUNKS = 192;
    /**
     * Minimum gap, in milliseconds, between two non-forced refreshes.
     */
    private static final long REFRESH_COOLDOWN_MS = 2500;


    /**
     * Static handle used by the static refresh methods, which return without effect while it is
     * still null.
     */
    private static JourneyMapOverlayPlugin INSTANCE;

    private IClientAPI api;
    private boolean mappingActive;
    /**
     * Overlays currently shown, keyed like the ClientExploredChunks entries, so reconcile can tell
     * which ones to add or remove.
     */
    private final Map<String, PolygonOverlay> shownOverlays = new ConcurrentHashMap<>();
    private IThemeButton toggleButton;
    private IThemeButton opacityButton;
    /**
     * Set while code toggles the button itself, so the click callback ignores any call that this
     * triggers.
     */
    private boolean updatingToggleButton;
    private long lastRefreshMs = 0;

    public JourneyMapOverlayPlugin() {
        INSTANCE = this;
    }

    public static JourneyMapOverlayPlugin getInstance() {
        return INSTANCE;
    }

    public IClientAPI getApi() {
        return api;
    }

    @Override
    public void initialize(IClientAPI jmAPI) {
        this.api = jmAPI;
        ClientEventRegistry.MAPPING_EVENT.subscribe(SharedAtlasJM.MODID, this::onMappingEvent);
        ClientEventRegistry.ADDON_BUTTON_DISPLAY_EVENT.subscribe(SharedAtlasJM.MODID, this::onAddonButtonDisplay);
        SharedAtlasJM.LOGGER.info("JourneyMap API initialisée pour SharedAtlasJM");
        // This forced refresh does nothing until a MAPPING_STARTED event sets mappingActive.
        forceRefreshOverlays();
    }

    @Override
    public String getModId() {
        return SharedAtlasJM.MODID;
    }

    private void onAddonButtonDisplay(FullscreenDisplayEvent.AddonButtonDisplayEvent event) {
        try {
            toggleButton = event.getThemeButtonDisplay().addThemeToggleButton(
                    "Chunks colorés ON",
                    "Chunks colorés OFF",
                    ResourceLocation.fromNamespaceAndPath(SharedAtlasJM.MODID, "textures/gui/sharedatlas_button.png"),
                    ClientConfig.coloredChunksEnabled(),
                    button -> {
                        if (updatingToggleButton) {
                            return;
                        }
                        // The new state is the inverse of the saved setting, and the setter
                        // already forces an overlay rebuild.
                        boolean newState = !ClientConfig.coloredChunksEnabled();
                        ClientConfig.setColoredChunksEnabled(newState);
                        setButtonState(newState);
                    }
            );
            setButtonState(ClientConfig.coloredChunksEnabled());
            opacityButton = event.getThemeButtonDisplay().addThemeToggleButton(
                    "Opacité chunks",
                    "Opacité chunks",
                    ResourceLocation.fromNamespaceAndPath(SharedAtlasJM.MODID, "textures/gui/sharedatlas_button.png"),
                    false,
                    button -> {
                        // This toggle button is reset to untoggled after each click so it behaves
                        // as a push button, and its tooltip shows the new percentage, for example
                        // 35% for 0.35.
                        ClientConfig.cycleOverlayOpacity();
                        setOpacityButtonTooltip();
                        try {
                            button.setToggled(false);
                        } catch (Throwable ignored) {
                        }
                    }
            );
            setOpacityButtonTooltip();
        } catch (Throwable t) {
            SharedAtlasJM.LOGGER.warn("SharedAtlasJM: impossible d'ajouter le bouton JourneyMap", t);
        }
    }

    private void setButtonState(boolean enabled) {
        if (toggleButton == null) {
            return;
        }
        try {
            updatingToggleButton = true;
            toggleButton.setToggled(enabled);
        } catch (Throwable ignored) {
        } finally {
            updatingToggleButton = false;
        }

        // The tooltip update has its own try, so a failed setToggled does not stop it.
        try {
            if (enabled) {
                toggleButton.setTooltip(new String[]{
                        "SharedAtlasJM",
                        "Chunks colorés activés",
                        "Clique pour les cacher",
                        "Survole un chunk coloré pour voir qui l'a exploré"
                });
            } else {
                toggleButton.setTooltip(new String[]{
                        "SharedAtlasJM",
                        "Chunks colorés désactivés",
                        "Clique pour les afficher"
                });
            }
        } catch (Throwable ignored) {
        }
    }

    private void setOpacityButtonTooltip() {
        if (opacityButton == null) {
            return;
        }
        try {
            opacityButton.setToggled(false);
            opacityButton.setTooltip(new String[]{
                    "SharedAtlasJM",
                    "Opacité des chunks : " + ClientConfig.overlayOpacityPercent() + "%",
                    "Clique pour changer l'opacité",
                    "Cycle : 15% / 25% / 35% / 50% / 70%"
            });
        } catch (Throwable ignored) {
        }
    }

    private void onMappingEvent(MappingEvent event) {
        // MAPPING_STARTED marks the map active and rebuilds everything, and MAPPING_STOPPED drops
        // every overlay.
        if (event.getStage() == MappingEvent.Stage.MAPPING_STARTED) {
            mappingActive = true;
            forceRefreshOverlays();
        } else if (event.getStage() == MappingEvent.Stage.MAPPING_STOPPED) {
            mappingActive = false;
            clearOverlays();
        }
    }

    public static void requestRefreshOverlays() {
        JourneyMapOverlayPlugin plugin = INSTANCE;
        if (plugin == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Requests inside the cooldown are dropped, not queued. After a refresh at 1000 ms, a
        // request at 3000 ms is skipped (2000 < 2500) and one at 3600 ms proceeds.
        if (now - plugin.lastRefreshMs < REFRESH_COOLDOWN_MS) {
            return;
        }
        plugin.lastRefreshMs = now;
        plugin.reconcileOverlays(false);
    }

    public static void forceRefreshOverlays() {
        JourneyMapOverlayPlugin plugin = INSTANCE;
        if (plugin == null) {
            return;
        }
        // Stamping the time here also blocks ordinary requests for the next 2.5 seconds.
        plugin.lastRefreshMs = System.currentTimeMillis();
        plugin.reconcileOverlays(true);
    }

    private void reconcileOverlays(boolean forceRebuild) {
        // Nothing is drawn before initialize has run or while mapping is stopped.
        if (api == null || !mappingActive) {
            return;
        }

        // With coloring off, every overlay is removed and the toggle is shown as off.
        if (!ClientConfig.coloredChunksEnabled()) {
            clearOverlays();
            setButtonState(false);
            return;
        }

        setButtonState(true);
        setOpacityButtonTooltip();

        if (!api.playerAccepts(SharedAtlasJM.MODID, DisplayType.Polygon)) {
            return;
        }

        // Existing overlays keep the ShapeProperties they were built with, so only a full rebuild
        // applies a new opacity.
        if (forceRebuild) {
            // Après une synchro complète ou un changement d'opacité, on reconstruit tout.
            clearOverlays();
        }

        ClientView view = currentView();
        Set<String> desired = new HashSet<>();

        for (ExploredChunk chunk : ClientExploredChunks.all()) {
            // Chunks outside the player's area or dimension stay out of desired, so the sweep
            // below removes them once the player moves away.
            if (!isVisibleInCurrentView(chunk, view)) {
                continue;
            }

            String key = ClientExploredChunks.key(chunk);
            desired.add(key);

            if (shownOverlays.containsKey(key)) {
                continue;
            }

            // A chunk whose overlay fails is not recorded, so the next refresh tries it again.
            // This also catches a dimension id that ResourceLocation.parse rejects.
            try {
                PolygonOverlay overlay = createChunkOverlay(chunk);
                api.show(overlay);
                shownOverlays.put(key, overlay);
            } catch (Throwable t) {
                SharedAtlasJM.LOGGER.warn("Impossible d'afficher l'overlay du chunk {} {} {}", chunk.dimension(), chunk.chunkX(), chunk.chunkZ(), t);
            }
        }

        // Iterates over a copy of the keys while removing entries from the map.
        for (String key : new HashSet<>(shownOverlays.keySet())) {
            if (!desired.contains(key)) {
                PolygonOverlay overlay = shownOverlays.remove(key);
                if (overlay != null) {
                    try {
                        api.remove(overlay);
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
    }

    private void clearOverlays() {
        // Tracked overlays are removed one by one, then removeAll clears any other polygon
        // registered under the mod id. The map is emptied even when there is no API.
        if (api != null) {
            for (PolygonOverlay overlay : shownOverlays.values()) {
                try {
                    api.remove(overlay);
                } catch (Throwable ignored) {
                }
            }
            try {
                api.removeAll(SharedAtlasJM.MODID, DisplayType.Polygon);
            } catch (Throwable ignored) {
            }
        }
        shownOverlays.clear();
    }

    private static ClientView currentView() {
        Minecraft mc = Minecraft.getInstance();
        // A null view makes every chunk count as visible, in any dimension.
        if (mc == null || mc.player == null || mc.level == null) {
            return null;
        }
        ChunkPos pos = mc.player.chunkPosition();
        String dim = mc.level.dimension().location().toString();
        return new ClientView(dim, pos.x, pos.z);
    }

    /**
     * The visible area is a square reaching 192 chunks each way on both axes. With the player at
     * chunk (10, -5), chunk (202, 100) is shown (dx 192, dz 105) but chunk (203, 100) is not.
     */
    private static boolean isVisibleInCurrentView(ExploredChunk chunk, ClientView view) {
        if (view == null) {
            return true;
        }
        if (!chunk.dimension().equals(view.dimension)) {
            return false;
        }
        return Math.abs(chunk.chunkX() - view.chunkX) <= MAX_VISIBLE_DISTANCE_CHUNKS
                && Math.abs(chunk.chunkZ() - view.chunkZ) <= MAX_VISIBLE_DISTANCE_CHUNKS;
    }

    private record ClientView(String dimension, int chunkX, int chunkZ) {
    }

    private static PolygonOverlay createChunkOverlay(ExploredChunk chunk) {
        // Masks off the top byte, so 0xFF3366CC becomes 0x3366CC, leaving plain RGB for both
        // stroke and fill.
        int rgb = chunk.color() & 0x00FFFFFF;
        ResourceKey<Level> dimension = dimensionKey(chunk.dimension());

        ShapeProperties shapeProps = new ShapeProperties()
                .setStrokeWidth(1f)
                .setStrokeColor(rgb)
                .setStrokeOpacity(Math.min(0.95f, ClientConfig.overlayOpacity() + 0.35f))
                .setFillColor(rgb)
                .setFillOpacity(ClientConfig.overlayOpacity());

        MapPolygon polygon = PolygonHelper.createChunkPolygon(chunk.chunkX(), 70, chunk.chunkZ());

        PolygonOverlay overlay = new PolygonOverlay(
                SharedAtlasJM.MODID,
                dimension,
                shapeProps,
                polygon
        );

        // The overlay appears only on the fullscreen map, and its title carries the explorer's
        // name and the chunk coordinates.
        overlay.setOverlayGroupName("SharedAtlasJM - Exploration partagée")
                .setTitle("Exploré par : " + chunk.playerName() + "\nChunk " + chunk.chunkX() + ", " + chunk.chunkZ())
                .setLabel(null) // Pas de texte centré sur le chunk ; l'explorateur est visible au survol.
                .setActiveUIs(Context.UI.Fullscreen)
                .setDisplayOrder(500);

        return overlay;
    }

    /**
     * Turns a stored dimension id string back into the Level registry key that PolygonOverlay
     * needs.
     */
    private static ResourceKey<Level> dimensionKey(String id) {
        ResourceLocation location = ResourceLocation.parse(id);
        return ResourceKey.create(Registries.DIMENSION, location);
    }
}
