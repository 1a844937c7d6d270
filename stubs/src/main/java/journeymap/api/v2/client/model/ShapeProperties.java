// Stand-in for the JourneyMap API v2: how a shape is stroked and filled.
package journeymap.api.v2.client.model;

/**
 * Holds stroke and fill settings through chainable setters; only the fill values can be read back.
 */
public class ShapeProperties {
    private float strokeWidth;
    private int strokeColor;
    private float strokeOpacity;
    private int fillColor;
    private float fillOpacity;

    public ShapeProperties setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public ShapeProperties setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public ShapeProperties setStrokeOpacity(float strokeOpacity) {
        this.strokeOpacity = strokeOpacity;
        return this;
    }

    public ShapeProperties setFillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public ShapeProperties setFillOpacity(float fillOpacity) {
        this.fillOpacity = fillOpacity;
        return this;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getFillOpacity() {
        return fillOpacity;
    }
}
