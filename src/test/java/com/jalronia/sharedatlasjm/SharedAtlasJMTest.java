/*
 * Tests the server side and the network end to end. The mod is loaded once as NeoForge loads it,
 * server start, login, tick and stop events are posted to the NeoForge bus, and payloads come back
 * through the loopback network into the static client cache. Each case gets a new world folder,
 * and the cache is emptied before each case because it outlives them. Saving is checked by reading
 * the CSV file in the world folder, and the save delay by moving a private timestamp back through
 * reflection instead of waiting.
 */
package com.jalronia.sharedatlasjm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalronia.sharedatlasjm.client.ClientExploredChunks;
import com.jalronia.sharedatlasjm.network.ChunkBatchPayload;
import com.jalronia.sharedatlasjm.network.ExploredChunkPayload;
import com.jalronia.sharedatlasjm.network.FullSyncPayload;
import com.jalronia.sharedatlasjm.server.ExploredChunk;
import com.jalronia.sharedatlasjm.server.ExploredChunkStore;
import com.mojang.authlib.GameProfile;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The server and the network, with the mod loaded as NeoForge loads it and the loopback
 * network of the stand-ins carrying its payloads to the client cache.
 */
class SharedAtlasJMTest {
    private static final String OVERWORLD = "minecraft:overworld";

    /**
     * A new folder per test, so the CSV file is absent at the start of each.
     */
    @TempDir
    Path world;

    /**
     * Runs once for the class; the handlers the mod puts on the global NeoForge bus then serve
     * every test.
     */
    @BeforeAll
    static void loadMod() {
        IEventBus modBus = BusBuilder.builder().build();
        new SharedAtlasJM(modBus);
        modBus.post(new RegisterPayloadHandlersEvent());
    }

    @BeforeEach
    void emptyClientCache() {
        // The cache is static, so entries from an earlier test would otherwise leak in.
        ClientExploredChunks.replaceAll(List.of());
    }

    @Test
    void eachPayloadReachesTheClientCache() {
        PacketDistributor.sendToAllPlayers(new ExploredChunkPayload(OVERWORLD, 3, -7, "Alice", 0x88123456));
        // The first entry per dimension, chunk and player wins.
        PacketDistributor.sendToAllPlayers(new ChunkBatchPayload(List.of(
                new ExploredChunk(OVERWORLD, 3, -7, "Alice", 0x88FFFFFF), new ExploredChunk(OVERWORLD, 3, -7, "Bob", 2))));
        // Alice keeps the colour of the single payload, 0x88123456, over the batch's second
        // colour, while Bob's entry for the same chunk is added beside hers.
        assertEquals(Set.of(new ExploredChunk(OVERWORLD, 3, -7, "Alice", 0x88123456), new ExploredChunk(OVERWORLD, 3, -7, "Bob", 2)),
                Set.copyOf(ClientExploredChunks.all()));

        PacketDistributor.sendToAllPlayers(new FullSyncPayload(List.of(new ExploredChunk("minecraft:the_end", 0, 1, "Carol", 1))));
        // A full sync replaces the cache instead of merging with it: only Carol's entry remains.
        assertEquals(List.of(new ExploredChunk("minecraft:the_end", 0, 1, "Carol", 1)), List.copyOf(ClientExploredChunks.all()));
    }

    @Test
    void savedExplorationIsLoadedAndSentToTheJoiningPlayer() throws Exception {
        // The second line lacks the colour field; the assertion below expects only the complete
        // first line, its hex colour read as 0x88a0b0c0, to reach the client.
        Files.write(csv(), List.of("minecraft:overworld,1,-2,Bob,88a0b0c0", "minecraft:overworld,5,6,Bob"));
        MinecraftServer server = new MinecraftServer(world);
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        // This entry must disappear, which shows the login sends a full sync that replaces the
        // cache.
        ClientExploredChunks.add(OVERWORLD, 9, 9, "Stale", 1);

        logIn(player(server, "Alice", 0, 0));

        assertEquals(List.of(new ExploredChunk(OVERWORLD, 1, -2, "Bob", 0x88a0b0c0)), List.copyOf(ClientExploredChunks.all()));
    }

    @Test
    void ticksRecordAndShareTheChunksAroundEachPlayerAndStopSavesThem() throws Exception {
        MinecraftServer server = new MinecraftServer(world);
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        ServerPlayer alice = player(server, "Alice", 10, -3);
        ServerPlayer bob = player(server, "Bob", 10, -3);
        tick(alice, 39);
        tick(bob, 39);
        // After 39 ticks each, nothing has been shared yet.
        assertTrue(ClientExploredChunks.all().isEmpty());

        // The 40th tick records and shares the chunks around each player.
        tick(alice, 1);
        tick(bob, 1);

        Set<String> around = new HashSet<>();
        // The square x 6 to 14, z -7 to 1 is chunk 10,-3 plus 4 chunks each way: 9 × 9 = 81 chunks
        // per player.
        for (int x = 6; x <= 14; x++) {
            for (int z = -7; z <= 1; z++) {
                around.add(OVERWORLD + " " + x + " " + z);
            }
        }
        for (String name : List.of("Alice", "Bob")) {
            List<ExploredChunk> seen = ClientExploredChunks.all().stream().filter(c -> c.playerName().equals(name)).toList();
            assertEquals(around, seen.stream().map(c -> c.dimension() + " " + c.chunkX() + " " + c.chunkZ()).collect(Collectors.toSet()));
            // All of one player's chunks carry a single colour.
            assertEquals(1, seen.stream().map(ExploredChunk::color).distinct().count());
        }
        assertNotEquals(colorOf("Alice"), colorOf("Bob"));
        // Nothing is written yet: the save waits thirty seconds from the first unsaved discovery,
        // as the next test shows.
        assertFalse(Files.exists(csv()));

        // Chunks found since the last flush go out when the server stops.
        ServerPlayer carol = player(server, "Carol", 100, 100);
        // Called directly instead of through ticks, so Carol's 81 chunks are neither saved nor
        // shared when the server stops.
        ExploredChunkStore.get(server).markExploredBy(carol);
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        // 243 = 3 players × 81 chunks: stopping shares Carol's chunks with the client as well as
        // saving them.
        assertEquals(243, ClientExploredChunks.all().size());
        // One CSV line per chunk and player.
        assertEquals(243, Files.readAllLines(csv()).size());

        // The next server on this world reads the same chunks back, colours included.
        Set<ExploredChunk> known = Set.copyOf(ClientExploredChunks.all());
        MinecraftServer next = new MinecraftServer(world);
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(next));
        // Alice's login brings back the full sync from the file the new server loaded.
        logIn(player(next, "Alice", 0, 0));
        assertEquals(known, Set.copyOf(ClientExploredChunks.all()));
    }

    @Test
    void theSaveWaitsThirtySecondsFromTheFirstUnsavedDiscovery() throws Exception {
        MinecraftServer server = new MinecraftServer(world);
        ServerPlayer alice = player(server, "Alice", 0, 0);
        tick(alice, 40);
        // After 40 ticks the chunks are known but not yet saved.
        assertFalse(Files.exists(csv()));

        // 30 s pass, with no real wait: the first discovery is moved back in time.
        Field firstDiscovery = ExploredChunkStore.class.getDeclaredField("lastSaveRequestMs");
        firstDiscovery.setAccessible(true);
        // Setting the field 30 000 ms in the past makes the delay run out.
        firstDiscovery.setLong(ExploredChunkStore.get(server), System.currentTimeMillis() - 30_000L);
        // Ticks 41 to 79 are not flush ticks, so nothing is written despite the expired delay.
        tick(alice, 39);
        assertFalse(Files.exists(csv()));

        // A discovery on the flush tick itself does not put the save off.
        alice.moveTo(alice.level(), new ChunkPos(50, 50));
        tick(alice, 1);
        // Tick 80 flushes: 81 chunks around 0,0 plus 81 around 50,50 give 162 lines, so chunks
        // found on that same tick are written with the rest.
        assertEquals(162, Files.readAllLines(csv()).size());
    }

    @Test
    void aStoppedServerAndItsStoreCanBeCollected() throws Exception {
        WeakReference<MinecraftServer> stopped = startAndStop();
        // Up to 50 collections, 20 ms apart, about a second in all.
        for (int i = 0; i < 50 && stopped.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        // Fails if anything still holds a strong reference to the stopped server.
        assertNull(stopped.get());
    }

    /**
     * A separate method, so no local variable in the test keeps the server reachable.
     */
    private WeakReference<MinecraftServer> startAndStop() {
        MinecraftServer server = new MinecraftServer(world);
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        return new WeakReference<>(server);
    }

    private Path csv() {
        // The file name the store saves under in the world folder.
        return world.resolve("sharedatlasjm-explored.csv");
    }

    private static int colorOf(String name) {
        return ClientExploredChunks.all().stream().filter(c -> c.playerName().equals(name)).findAny().orElseThrow().color();
    }

    private static ServerPlayer player(MinecraftServer server, String name, int chunkX, int chunkZ) {
        // The UUID comes from the bare name.
        UUID uuid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, new GameProfile(uuid, name));
        // Every player here starts in the overworld.
        player.moveTo(new Level(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(OVERWORLD))), new ChunkPos(chunkX, chunkZ));
        return player;
    }

    /** The player joins from this machine's client, so the full sync comes back to its cache. */
    private static void logIn(ServerPlayer player) {
        Minecraft.getInstance().player = player;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private static void tick(ServerPlayer player, int ticks) {
        for (int i = 0; i < ticks; i++) {
            player.tickCount++;
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
    }
}
