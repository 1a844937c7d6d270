/*
 * Carries a single explored chunk to a client as a custom packet with five fields, written and
 * read in the same fixed order.
 */
package com.jalronia.sharedatlasjm.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ExploredChunkPayload(String dimension, int chunkX, int chunkZ, String playerName, int color) implements CustomPacketPayload {
    public static final Type<ExploredChunkPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sharedatlasjm", "explored_chunk"));
    public static final StreamCodec<FriendlyByteBuf, ExploredChunkPayload> STREAM_CODEC = StreamCodec.of((buf, payload) -> {
        buf.writeUtf(payload.dimension);
        buf.writeInt(payload.chunkX);
        buf.writeInt(payload.chunkZ);
        buf.writeUtf(payload.playerName);
        buf.writeInt(payload.color);
    }, buf -> new ExploredChunkPayload(buf.readUtf(), buf.readInt(), buf.readInt(), buf.readUtf(), buf.readInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
