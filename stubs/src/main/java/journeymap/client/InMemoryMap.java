// Stand-in for JourneyMap: its map, in memory. It accepts polygons and keeps the overlays it shows.
package journeymap.client;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.display.DisplayType;
import journeymap.api.v2.client.display.PolygonOverlay;

public class InMemoryMap implements IClientAPI {
    private final Set<PolygonOverlay> shown = new LinkedHashSet<>();

    @Override
    public boolean playerAccepts(String modId, DisplayType displayType) {
        return true;
    }

    @Override
    public void show(PolygonOverlay overlay) {
        shown.add(overlay);
    }

    @Override
    public void remove(PolygonOverlay overlay) {
        shown.remove(overlay);
    }

    @Override
    public void removeAll(String modId, DisplayType displayType) {
        shown.removeIf(overlay -> overlay.getModId().equals(modId));
    }

    /** The overlays the map shows now. */
    public List<PolygonOverlay> overlays() {
        return List.copyOf(shown);
    }
}
