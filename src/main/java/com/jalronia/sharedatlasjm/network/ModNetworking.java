/*
 * Registers the three server-to-client payload types with their codecs and client handlers under
 * network version "1".
 */
package com.jalronia.sharedatlasjm.network;

import com.jalronia.sharedatlasjm.client.ClientExploredChunks;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class ModNetworking {
    private ModNetworking() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        var registrar = event.registrar("1");
        // Each handler defers its work with enqueueWork so the client chunk set is changed on the
        // main thread, not the network thread.
        registrar.playToClient(ExploredChunkPayload.TYPE, ExploredChunkPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> ClientExploredChunks.add(
                        payload.dimension(), payload.chunkX(), payload.chunkZ(), payload.playerName(), payload.color()
                )));
        // Full sync replaces the client's chunk set, while batch and single payloads add to it.
        registrar.playToClient(FullSyncPayload.TYPE, FullSyncPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> ClientExploredChunks.replaceAll(payload.chunks())));
        registrar.playToClient(ChunkBatchPayload.TYPE, ChunkBatchPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> ClientExploredChunks.addAll(payload.chunks())));
    }
}
