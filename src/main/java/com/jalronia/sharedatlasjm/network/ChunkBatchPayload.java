/*
 * Carries a list of newly explored chunks from server to clients as one custom packet, encoded as
 * a count followed by the fields of each chunk in a fixed order.
 */
package com.jalronia.sharedatlasjm.network;

import com.jalronia.sharedatlasjm.server.ExploredChunk;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ChunkBatchPayload(List<ExploredChunk> chunks) implements CustomPacketPayload {
    public static final Type<ChunkBatchPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sharedatlasjm", "chunk_batch"));
    /**
     * Writer and reader must use the same field order; swapping any read or write misaligns every
     * later chunk in the buffer.
     */
    public static final StreamCodec<FriendlyByteBuf, ChunkBatchPayload> STREAM_CODEC = StreamCodec.of((buf, payload) -> {
        buf.writeVarInt(payload.chunks.size());
        for (ExploredChunk c : payload.chunks) {
            buf.writeUtf(c.dimension());
            buf.writeInt(c.chunkX());
            buf.writeInt(c.chunkZ());
            buf.writeUtf(c.playerName());
            buf.writeInt(c.color());
        }
    }, buf -> {
        // The count comes first so the reader knows how many five-field records follow.
        int size = buf.readVarInt();
        List<ExploredChunk> chunks = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            chunks.add(new ExploredChunk(buf.readUtf(), buf.readInt(), buf.readInt(), buf.readUtf(), buf.readInt()));
        }
        return new ChunkBatchPayload(chunks);
    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
