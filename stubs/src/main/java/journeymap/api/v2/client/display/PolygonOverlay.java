// Stand-in for the JourneyMap API v2: a polygon drawn on the map.
package journeymap.api.v2.client.display;

import journeymap.api.v2.client.model.MapPolygon;
import journeymap.api.v2.client.model.ShapeProperties;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class PolygonOverlay {
    private final String modId;
    private final ResourceKey<Level> dimension;
    private final ShapeProperties shapeProperties;
    private final MapPolygon outerArea;
    /**
     * The group name, label, active UIs and display order are stored, but no getter returns them
     * here, unlike JourneyMap's PolygonOverlay, which has getters for them.
     */
    private String overlayGroupName;
    private String title;
    private String label;
    private Context.UI[] activeUIs;
    private int displayOrder;

    public PolygonOverlay(String modId, ResourceKey<Level> dimension, ShapeProperties shapeProperties, MapPolygon outerArea) {
        this.modId = modId;
        this.dimension = dimension;
        this.shapeProperties = shapeProperties;
        this.outerArea = outerArea;
    }

    public PolygonOverlay setOverlayGroupName(String overlayGroupName) {
        this.overlayGroupName = overlayGroupName;
        return this;
    }

    public PolygonOverlay setTitle(String title) {
        this.title = title;
        return this;
    }

    public PolygonOverlay setLabel(String label) {
        this.label = label;
        return this;
    }

    public PolygonOverlay setActiveUIs(Context.UI... activeUIs) {
        this.activeUIs = activeUIs;
        return this;
    }

    public PolygonOverlay setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
        return this;
    }

    public String getModId() {
        return modId;
    }

    public ResourceKey<Level> getDimension() {
        return dimension;
    }

    public ShapeProperties getShapeProperties() {
        return shapeProperties;
    }

    public MapPolygon getOuterArea() {
        return outerArea;
    }

    public String getTitle() {
        return title;
    }
}
