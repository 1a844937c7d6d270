/*
 * Holds the client's copy of explored chunks in a concurrent map keyed by dimension, chunk
 * coordinates and player name, so the same chunk explored by two players is two entries. Additions
 * ask for a throttled overlay refresh only when something new arrived, while a full replacement
 * forces a rebuild.
 */
package com.jalronia.sharedatlasjm.client;

import com.jalronia.sharedatlasjm.server.ExploredChunk;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ClientExploredChunks {
    private static final Map<String, ExploredChunk> CHUNKS = new ConcurrentHashMap<>();

    private ClientExploredChunks() {
    }

    public static void add(String dim, int x, int z, String player, int color) {
        ExploredChunk chunk = new ExploredChunk(dim, x, z, player, color);
        // putIfAbsent keeps the first entry for a key, so a later add for the same chunk and
        // player with a different color is ignored and triggers no refresh.
        ExploredChunk previous = CHUNKS.putIfAbsent(key(dim, x, z, player), chunk);
        if (previous == null) {
            requestJourneyMapOverlayRefresh(false);
        }
    }

    public static void addAll(List<ExploredChunk> chunks) {
        boolean changed = false;
        for (ExploredChunk c : chunks) {
            if (CHUNKS.putIfAbsent(key(c.dimension(), c.chunkX(), c.chunkZ(), c.playerName()), c) == null) {
                changed = true;
            }
        }
        if (changed) {
            requestJourneyMapOverlayRefresh(false);
        }
    }

    public static void replaceAll(List<ExploredChunk> chunks) {
        // Between the clear and the refill, a concurrent reader of all() can see a partial set.
        CHUNKS.clear();
        for (ExploredChunk c : chunks) {
            CHUNKS.put(key(c.dimension(), c.chunkX(), c.chunkZ(), c.playerName()), c);
        }
        requestJourneyMapOverlayRefresh(true);
    }

    public static Collection<ExploredChunk> all() {
        // Returns a read-only live view of the map, not a copy, so it reflects later changes.
        return Collections.unmodifiableCollection(CHUNKS.values());
    }

    public static String key(ExploredChunk c) {
        return key(c.dimension(), c.chunkX(), c.chunkZ(), c.playerName());
    }

    private static String key(String dim, int x, int z, String p) {
        return dim + ":" + x + ":" + z + ":" + p;
    }

    private static void requestJourneyMapOverlayRefresh(boolean force) {
        try {
            // The plugin is reached by name through reflection and any Throwable is swallowed, so
            // adding chunks still works when that class or JourneyMap cannot be loaded.
            Class<?> clazz = Class.forName("com.jalronia.sharedatlasjm.client.JourneyMapOverlayPlugin");
            Method method = clazz.getMethod(force ? "forceRefreshOverlays" : "requestRefreshOverlays");
            method.invoke(null);
        } catch (Throwable ignored) {
        }
    }
}
