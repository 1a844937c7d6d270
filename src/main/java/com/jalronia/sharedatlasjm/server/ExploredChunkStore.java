/*
 * Records, per server, which chunks each player has seen, sends new discoveries to all clients in
 * batches and saves the set as CSV in the world folder. Per-player ticks drive it: every 40 ticks
 * a 9x9 area around the player is added, the pending list is sent as one batch, and a delayed save
 * is tried. Keys combine dimension, coordinates and player name, so a chunk holds one entry per
 * player. get does not read the file; load fills the map from it.
 */
package com.jalronia.sharedatlasjm.server;

import com.jalronia.sharedatlasjm.network.ChunkBatchPayload;
import com.jalronia.sharedatlasjm.network.FullSyncPayload;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ExploredChunkStore {
    private static final Map<MinecraftServer, ExploredChunkStore> STORES = new WeakHashMap<>();

    // 4 chunks autour du joueur => 9x9 chunks mémorisés.
    private static final int DISCOVERY_RADIUS_CHUNKS = 4;

    // Scan toutes les 2 secondes.
    private static final int PLAYER_SCAN_INTERVAL_TICKS = 40;

    // Envoi réseau groupé toutes les 2 secondes.
    private static final int NETWORK_FLUSH_INTERVAL_TICKS = 40;

    // Délai minimal de 30 secondes avant la sauvegarde du CSV.
    private static final long SAVE_DELAY_MS = 30_000L;

    // Le dossier du monde plutôt que le serveur, pour que la valeur ne retienne pas sa clé faible.
    private final Path worldPath;
    private final Map<String, ExploredChunk> explored = new ConcurrentHashMap<>();
    private final List<ExploredChunk> pendingBroadcast = Collections.synchronizedList(new ArrayList<>());
    private long lastSaveRequestMs = 0L;
    private boolean dirty = false;

    private ExploredChunkStore(MinecraftServer server) {
        this.worldPath = server.getWorldPath(LevelResource.ROOT);
    }

    public static ExploredChunkStore get(MinecraftServer server) {
        return STORES.computeIfAbsent(server, ExploredChunkStore::new);
    }

    public void tickPlayer(ServerPlayer player) {
        // Both intervals are 40, so scan and flush fall on the same tick; scanning first lets its
        // discoveries go out in that tick's batch.
        if (player.tickCount % PLAYER_SCAN_INTERVAL_TICKS == 0) {
            markExploredBy(player);
        }

        if (player.tickCount % NETWORK_FLUSH_INTERVAL_TICKS == 0) {
            flushNetwork();
            saveIfNeeded(false);
        }
    }

    public void markExploredBy(ServerPlayer player) {
        ChunkPos pos = player.chunkPosition();
        String dim = player.level().dimension().location().toString();
        int color = colorFor(player.getUUID());
        String playerName = player.getGameProfile().getName();

        List<ExploredChunk> newlyDiscovered = new ArrayList<>();

        // Offsets -4..4 on each axis give 9x9 = 81 chunks.
        for (int dx = -DISCOVERY_RADIUS_CHUNKS; dx <= DISCOVERY_RADIUS_CHUNKS; dx++) {
            for (int dz = -DISCOVERY_RADIUS_CHUNKS; dz <= DISCOVERY_RADIUS_CHUNKS; dz++) {
                int cx = pos.x + dx;
                int cz = pos.z + dz;
                String key = key(dim, cx, cz, playerName);

                ExploredChunk chunk = new ExploredChunk(dim, cx, cz, playerName, color);
                // putIfAbsent returns null only for a new key, so a chunk already seen by this
                // player keeps its first color and is not resent.
                if (explored.putIfAbsent(key, chunk) == null) {
                    newlyDiscovered.add(chunk);
                }
            }
        }

        if (!newlyDiscovered.isEmpty()) {
            pendingBroadcast.addAll(newlyDiscovered);
            dirty = true;
            // Set only when 0, so the 30 s delay counts from the first unsaved discovery and later
            // ones don't push the save back.
            if (lastSaveRequestMs == 0L) lastSaveRequestMs = System.currentTimeMillis();
        }
    }

    /** Envoie les nouveaux chunks découverts en un seul paquet à tous les joueurs. */
    public void flushNetwork() {
        List<ExploredChunk> batch;
        // Copy and clear under the list's own lock so entries added meanwhile are neither lost nor
        // sent twice; sending happens after the lock is released.
        synchronized (pendingBroadcast) {
            if (pendingBroadcast.isEmpty()) return;
            batch = new ArrayList<>(pendingBroadcast);
            pendingBroadcast.clear();
        }
        PacketDistributor.sendToAllPlayers(new ChunkBatchPayload(batch));
    }

    public void sendFullSync(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new FullSyncPayload(List.copyOf(explored.values())));
    }

    private static String key(String dim, int x, int z, String player) {
        return dim + ":" + x + ":" + z + ":" + player;
    }

    private static int colorFor(UUID uuid) {
        int h = uuid.hashCode();
        // floorMod keeps each channel offset in 0..175 even for a negative hash, so channels span
        // 80..255; for h = 0 each is 80 and the color is 0x88505050.
        int r = 80 + Math.floorMod(h, 176);
        int g = 80 + Math.floorMod(h >> 8, 176);
        int b = 80 + Math.floorMod(h >> 16, 176);
        // The fixed top byte 0x88 makes the value negative as an int, which is why the file stores
        // it as unsigned hex and load reads it with parseUnsignedInt.
        return 0x88000000 | (r << 16) | (g << 8) | b;
    }

    private Path file() {
        return worldPath.resolve("sharedatlasjm-explored.csv");
    }

    public void load() {
        Path f = file();
        if (!Files.exists(f)) return;
        try {
            for (String line : Files.readAllLines(f)) {
                // Limit 5 keeps any commas after the fourth inside the color field; lines with
                // fewer fields are skipped.
                String[] p = line.split(",", 5);
                if (p.length == 5) {
                    ExploredChunk c = new ExploredChunk(p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]), p[3], Integer.parseUnsignedInt(p[4], 16));
                    explored.put(key(c.dimension(), c.chunkX(), c.chunkZ(), c.playerName()), c);
                }
            }
        } catch (Exception e) {
            // One unparsable line ends the load, keeping only the entries read before it.
            System.err.println("[SharedAtlasJM] Impossible de charger la sauvegarde: " + e.getMessage());
        }
    }

    /** Sauvegarde seulement si nécessaire, après un délai de 30 secondes sauf si forcée. */
    public void saveIfNeeded(boolean force) {
        if (!dirty) return;

        long now = System.currentTimeMillis();
        // Without force, a save waits until 30 s after the first pending discovery; e.g.
        // discovered at t=0, a call at t=20 s returns and one at t=40 s writes.
        if (!force && lastSaveRequestMs != 0L && now - lastSaveRequestMs < SAVE_DELAY_MS) return;

        // Un échec d'écriture garde le store sale, pour réessayer au prochain passage.
        if (!save()) return;
        dirty = false;
        lastSaveRequestMs = 0L;
    }

    public boolean save() {
        List<String> lines = explored.values().stream()
                .map(c -> c.dimension() + "," + c.chunkX() + "," + c.chunkZ() + "," + c.playerName() + "," + Integer.toUnsignedString(c.color(), 16))
                .toList();
        try {
            Files.write(file(), lines);
            return true;
        } catch (IOException e) {
            System.err.println("[SharedAtlasJM] Impossible de sauvegarder: " + e.getMessage());
            return false;
        }
    }
}
