// Stand-in for the JourneyMap API v2: a button of the full-screen map.
package journeymap.api.v2.client.fullscreen;

public interface IThemeButton {
    void setToggled(boolean toggled);

    void setTooltip(String... tooltip);
}
