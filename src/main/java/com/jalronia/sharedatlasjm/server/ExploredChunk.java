/*
 * Ties one player, with their color, to one chunk in a dimension.
 */
package com.jalronia.sharedatlasjm.server;

public record ExploredChunk(String dimension, int chunkX, int chunkZ, String playerName, int color) {
}
