// Stand-in for the JourneyMap API v2: events of the full-screen map.
package journeymap.api.v2.client.event;

import journeymap.api.v2.client.fullscreen.ThemeButtonDisplay;

public class FullscreenDisplayEvent {
    /** Fired when the full-screen map lays out its button bar, so that add-ons add theirs. */
    public static class AddonButtonDisplayEvent extends FullscreenDisplayEvent {
        private final ThemeButtonDisplay themeButtonDisplay;

        public AddonButtonDisplayEvent(ThemeButtonDisplay themeButtonDisplay) {
            this.themeButtonDisplay = themeButtonDisplay;
        }

        public ThemeButtonDisplay getThemeButtonDisplay() {
            return themeButtonDisplay;
        }
    }
}
