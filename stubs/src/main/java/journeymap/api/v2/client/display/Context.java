// Stand-in for the JourneyMap API v2: where an overlay is shown.
package journeymap.api.v2.client.display;

public interface Context {
    enum UI {
        Fullscreen
    }
}
