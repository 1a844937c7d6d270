// Stand-in for the JourneyMap API v2: what a plug-in may ask of the map.
package journeymap.api.v2.client;

import journeymap.api.v2.client.display.DisplayType;
import journeymap.api.v2.client.display.PolygonOverlay;

public interface IClientAPI {
    boolean playerAccepts(String modId, DisplayType displayType);

    void show(PolygonOverlay overlay);

    void remove(PolygonOverlay overlay);

    void removeAll(String modId, DisplayType displayType);
}
