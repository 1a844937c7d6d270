// Stand-in for JourneyMap: the full-screen map's button bar, in memory; a caller clicks its buttons.
package journeymap.api.v2.client.fullscreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds toggle buttons in the order added; a click flips a button's state before running its
 * action.
 */
public class ThemeButtonDisplay {
    private final List<ToggleButton> buttons = new ArrayList<>();

    /**
     * The icon argument is ignored in this stub, unlike JourneyMap, which draws it on the button.
     */
    public IThemeButton addThemeToggleButton(String labelOn, String labelOff, ResourceLocation icon, boolean toggled, Consumer<IThemeButton> action) {
        ToggleButton button = new ToggleButton(labelOn, labelOff, toggled, action);
        buttons.add(button);
        return button;
    }

    /** The buttons in the order they were added. */
    public List<ToggleButton> buttons() {
        return buttons;
    }

    public static final class ToggleButton implements IThemeButton {
        private final String labelOn;
        private final String labelOff;
        private final Consumer<IThemeButton> action;
        private boolean toggled;
        private List<String> tooltip = List.of();

        private ToggleButton(String labelOn, String labelOff, boolean toggled, Consumer<IThemeButton> action) {
            this.labelOn = labelOn;
            this.labelOff = labelOff;
            this.toggled = toggled;
            this.action = action;
        }

        @Override
        public void setToggled(boolean toggled) {
            this.toggled = toggled;
        }

        @Override
        public void setTooltip(String... tooltip) {
            this.tooltip = List.of(tooltip);
        }

        public boolean isToggled() {
            return toggled;
        }

        public String label() {
            return toggled ? labelOn : labelOff;
        }

        public List<String> tooltip() {
            return tooltip;
        }

        /** A player's click: the button flips, then runs its action. */
        public void click() {
            toggled = !toggled;
            action.accept(this);
        }
    }
}
