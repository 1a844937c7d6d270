/*
 * Carries the server's complete explored-chunk list to one client; its wire layout matches the
 * batch payload, and only the type id under the same namespace tells them apart, which lets the
 * receiving side treat it as a replacement rather than an addition.
 */
package com.jalronia.sharedatlasjm.network;

import com.jalronia.sharedatlasjm.server.ExploredChunk;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record FullSyncPayload(List<ExploredChunk> chunks) implements CustomPacketPayload {
    public static final Type<FullSyncPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sharedatlasjm", "full_sync"));
    public static final StreamCodec<FriendlyByteBuf, FullSyncPayload> STREAM_CODEC = StreamCodec.of((buf, payload) -> {
        buf.writeVarInt(payload.chunks.size());
        for (ExploredChunk c : payload.chunks) {
            buf.writeUtf(c.dimension());
            buf.writeInt(c.chunkX());
            buf.writeInt(c.chunkZ());
            buf.writeUtf(c.playerName());
            buf.writeInt(c.color());
        }
    }, buf -> {
        // An empty store encodes as a count of zero and decodes to an empty list.
        int size = buf.readVarInt();
        List<ExploredChunk> chunks = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            chunks.add(new ExploredChunk(buf.readUtf(), buf.readInt(), buf.readInt(), buf.readUtf(), buf.readInt()));
        }
        return new FullSyncPayload(chunks);
    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
