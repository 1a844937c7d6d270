/*
 * Tests the plug-in's overlays and buttons. The plug-in is started once on a shared in-memory map.
 * Each case drives it through the client's player and level, the static chunk cache and
 * JourneyMap's mapping and button-bar events. It then reads back the map's overlays, the button
 * labels and tooltips, and the settings file in the temporary game folder. The refresh delay is
 * tested by moving the plug-in's private lastRefreshMs back through reflection instead of waiting.
 */
package com.jalronia.sharedatlasjm.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalronia.sharedatlasjm.server.ExploredChunk;
import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import journeymap.api.v2.client.display.PolygonOverlay;
import journeymap.api.v2.client.event.FullscreenDisplayEvent;
import journeymap.api.v2.client.event.MappingEvent;
import journeymap.api.v2.client.fullscreen.ThemeButtonDisplay;
import journeymap.api.v2.common.event.ClientEventRegistry;
import journeymap.client.InMemoryMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The full-screen map: JourneyMap creates the plug-in and hands it the in-memory map; the client
 * cache is fed as the network handlers feed it.
 */
class JourneyMapOverlayPluginTest {
    private static final String OVERWORLD = "minecraft:overworld";
    /**
     * Chunk 1,-1 is within reach of a player at chunk 0,0.
     */
    private static final ExploredChunk NEAR = new ExploredChunk(OVERWORLD, 1, -1, "Alice", 0x88123456);
    /**
     * Shared by every case, since the plug-in is handed it only once.
     */
    private static final InMemoryMap MAP = new InMemoryMap();

    /**
     * Static because the BeforeAll method uses it.
     */
    @TempDir
    static Path game;

    @BeforeAll
    static void startClient() {
        Minecraft.getInstance().gameDirectory = game.toFile();
        new JourneyMapOverlayPlugin().initialize(MAP);
    }

    @Test
    void theMapShowsEachNearbyChunkOfThePlayersDimensionWhileMapping() {
        Minecraft.getInstance().player = null;
        // Stopping first clears anything an earlier case drew; chunks added while not mapping draw
        // nothing.
        mapping(MappingEvent.Stage.MAPPING_STOPPED);
        ClientExploredChunks.replaceAll(List.of(
                new ExploredChunk(OVERWORLD, 192, -192, "Alice", 0x88123456),
                new ExploredChunk(OVERWORLD, 192, -192, "Bob", 0x88654321),
                new ExploredChunk(OVERWORLD, 193, 0, "Alice", 0x88123456),
                new ExploredChunk("minecraft:the_nether", 0, 0, "Alice", 0x88123456),
                new ExploredChunk("Bad Id", 0, 0, "Alice", 0x88123456)));
        assertTrue(MAP.overlays().isEmpty());

        // With no player in a world yet, every chunk shows but the one whose dimension id does not parse.
        mapping(MappingEvent.Stage.MAPPING_STARTED);
        // Four of the five entries: "Bad Id" is not a valid dimension id.
        assertEquals(4, MAP.overlays().size());

        standAtOrigin();
        // Mapping restarted with the player at chunk 0,0 of the overworld: the nether entry goes,
        // and so does 193,0 while 192,-192 stays, which fits a reach of 192 chunks along each
        // axis.
        mapping(MappingEvent.Stage.MAPPING_STARTED);
        assertEquals(List.of("Exploré par : Alice\nChunk 192, -192", "Exploré par : Bob\nChunk 192, -192"),
                MAP.overlays().stream().map(PolygonOverlay::getTitle).sorted().toList());
        PolygonOverlay bob = MAP.overlays().stream().filter(o -> o.getTitle().contains("Bob")).findAny().orElseThrow();
        assertEquals(OVERWORLD, bob.getDimension().location().toString());
        // The corner is the chunk's block position, 192 × 16 = 3072 and -192 × 16 = -3072, at
        // height 70.
        assertEquals(new BlockPos(3072, 70, -3072), bob.getOuterArea().points().get(0));
        // The fill colour keeps the low 24 bits: 0x88654321 gives 0x654321.
        assertEquals(0x654321, bob.getShapeProperties().getFillColor());
        // The default opacity from the settings.
        assertEquals(0.35f, bob.getShapeProperties().getFillOpacity());

        mapping(MappingEvent.Stage.MAPPING_STOPPED);
        assertTrue(MAP.overlays().isEmpty());
    }

    @Test
    void newChunksRefreshTheMapAtMostEveryTwoAndAHalfSeconds() throws Exception {
        mapOneChunkNearThePlayer();

        ClientExploredChunks.add(OVERWORLD, 2, 2, "Alice", 0x88123456);
        // Added within 2.5 s of the last refresh, the chunk is not drawn yet.
        assertEquals(1, MAP.overlays().size());

        // 2.5 s pass, with no real wait: the last refresh is moved back in time.
        Field lastRefresh = JourneyMapOverlayPlugin.class.getDeclaredField("lastRefreshMs");
        lastRefresh.setAccessible(true);
        lastRefresh.setLong(JourneyMapOverlayPlugin.getInstance(), System.currentTimeMillis() - 2_500L);
        ClientExploredChunks.add(OVERWORLD, 3, 3, "Alice", 0x88123456);
        // Once the delay has passed, the next addition redraws both waiting chunks: NEAR plus 2,2
        // and 3,3 make 3.
        assertEquals(3, MAP.overlays().size());

        // A second colour for a known chunk and player is ignored; a full sync rebuilds the map at once.
        ClientExploredChunks.add(OVERWORLD, 1, -1, "Alice", 0x88FFFFFF);
        ClientExploredChunks.replaceAll(List.copyOf(ClientExploredChunks.all()));
        assertEquals(3, MAP.overlays().size());
        // Every overlay keeps 0x123456, so the later colour for 1,-1 was not taken.
        assertTrue(MAP.overlays().stream().allMatch(o -> o.getShapeProperties().getFillColor() == 0x123456));
    }

    @Test
    void theToggleButtonHidesAndShowsTheColouredChunks() throws Exception {
        mapOneChunkNearThePlayer();
        ThemeButtonDisplay.ToggleButton toggle = fullscreen().buttons().get(0);
        assertEquals("Chunks colorés ON", toggle.label());

        toggle.click();
        // Switching off removes the overlays at once and saves the setting.
        assertTrue(MAP.overlays().isEmpty());
        assertEquals("Chunks colorés OFF", toggle.label());
        assertEquals("Chunks colorés désactivés", toggle.tooltip().get(1));
        assertTrue(Files.readString(configFile()).contains("coloredChunksEnabled=false"));
        ClientExploredChunks.replaceAll(List.of(NEAR));
        // While switched off, even a full sync draws nothing.
        assertTrue(MAP.overlays().isEmpty());

        toggle.click();
        // Switching back on redraws from the cache.
        assertEquals(1, MAP.overlays().size());
        assertTrue(toggle.isToggled());
        assertEquals("Chunks colorés activés", toggle.tooltip().get(1));
        assertTrue(Files.readString(configFile()).contains("coloredChunksEnabled=true"));
    }

    @Test
    void eachOpacityClickRebuildsTheMapWithTheNextStep() throws Exception {
        mapOneChunkNearThePlayer();
        ThemeButtonDisplay.ToggleButton opacity = fullscreen().buttons().get(1);

        // From the default 0.35 the steps run 0.50, 0.70, then wrap to 0.15, 0.25 and back to
        // 0.35.
        for (float step : new float[] {0.50f, 0.70f, 0.15f, 0.25f, 0.35f}) {
            opacity.click();
            assertEquals(step, MAP.overlays().get(0).getShapeProperties().getFillOpacity());
            // The tooltip shows the rounded percentage, for example 0.15 gives 15%.
            assertEquals("Opacité des chunks : " + Math.round(step * 100) + "%", opacity.tooltip().get(1));
            // The opacity button is not shown as toggled after a click.
            assertFalse(opacity.isToggled());
            assertTrue(Files.readString(configFile()).contains("overlayOpacity=" + step));
        }
    }

    private static void mapOneChunkNearThePlayer() {
        standAtOrigin();
        ClientExploredChunks.replaceAll(List.of(NEAR));
        mapping(MappingEvent.Stage.MAPPING_STARTED);
    }

    private static void standAtOrigin() {
        // A client-side Player with a random UUID; only its dimension and chunk matter here.
        Player player = new Player(new GameProfile(UUID.randomUUID(), "Alice"));
        player.moveTo(new Level(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(OVERWORLD))), new ChunkPos(0, 0));
        Minecraft.getInstance().player = player;
        // The level is set along with the player, as a client in a world would have it.
        Minecraft.getInstance().level = player.level();
    }

    private static void mapping(MappingEvent.Stage stage) {
        ClientEventRegistry.MAPPING_EVENT.fire(new MappingEvent(stage));
    }

    private static ThemeButtonDisplay fullscreen() {
        ThemeButtonDisplay buttonBar = new ThemeButtonDisplay();
        ClientEventRegistry.ADDON_BUTTON_DISPLAY_EVENT.fire(new FullscreenDisplayEvent.AddonButtonDisplayEvent(buttonBar));
        return buttonBar;
    }

    private static Path configFile() {
        return game.resolve("config").resolve("sharedatlasjm-client.properties");
    }
}
