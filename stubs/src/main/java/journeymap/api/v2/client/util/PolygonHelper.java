// Stand-in for the JourneyMap API v2: builds common polygons.
package journeymap.api.v2.client.util;

import java.util.List;

import journeymap.api.v2.client.model.MapPolygon;

import net.minecraft.core.BlockPos;

public final class PolygonHelper {
    private PolygonHelper() {
    }

    /** The four corners of that chunk's 16x16 square at height y. */
    public static MapPolygon createChunkPolygon(int chunkX, int y, int chunkZ) {
        int x = chunkX * 16;
        int z = chunkZ * 16;
        return new MapPolygon(List.of(new BlockPos(x, y, z), new BlockPos(x + 16, y, z), new BlockPos(x + 16, y, z + 16), new BlockPos(x, y, z + 16)));
    }
}
