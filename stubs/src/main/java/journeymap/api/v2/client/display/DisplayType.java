// Stand-in for the JourneyMap API v2: the kinds of things a plug-in shows.
package journeymap.api.v2.client.display;

public enum DisplayType {
    Polygon
}
