/*
 * Represents a drop target spanning two shift zones, from the left edge of the first to the right
 * edge of the second and as tall as the first. Each instance adds itself to a shared static list
 * when constructed. clear swaps in an empty list. getHoverDropZone tests a point against every
 * registered span and sets each hover flag. paint draws the outline only for the zone currently
 * marked as hovered, so getHoverDropZone must run before paint for the highlight to show.
 */
package de.tallenor.shiftplanner.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

public class MetaDropZoneUI {

    private static List<MetaDropZoneUI> dropZones = new ArrayList<>();

    private int x, y;
    private int width, height;
    
    private boolean hover;
    
    /**
     * The span is read from these zones' current position fields, so it follows their latest
     * layout.
     */
    public ShiftZoneUI first;
    public ShiftZoneUI second;
    
    public MetaDropZoneUI(ShiftZoneUI first, ShiftZoneUI second) {
        dropZones.add(this);

        this.first = first;
        this.second = second;
    }

    public static void clear() {
        dropZones = new ArrayList<>();
    }

    public void paint(Graphics2D g2d) {
        if (hover) { g2d.setColor(Color.LIGHT_GRAY);
                     // The width runs from first.x to the right edge of second, so first must lie
                     // to the left of second.
                     g2d.drawRect(first.x, first.y, (second.width + second.x) - first.x, first.height); }
    }
    
    public static MetaDropZoneUI getHoverDropZone(int pointX, int pointY) {
        MetaDropZoneUI hoverZone = null;
        
        for (MetaDropZoneUI dropZone : dropZones) {
            boolean found = false;

            // Same span as paint, half-open: with first.x 100, second.x 200 and second.width 80,
            // pointX 100 to 279 hits. Every matching zone is marked hovered, and the last match is
            // returned.
            if (dropZone.first.x <= pointX && dropZone.first.x + ((dropZone.second.x - dropZone.first.x) + dropZone.second.width) > pointX &&
                dropZone.first.y <= pointY && dropZone.first.y + dropZone.first.height > pointY && !found) {
                
                dropZone.hover = true;
                hoverZone = dropZone;
                found = true;
            } else {
                dropZone.hover = false;
            }
        }
        return hoverZone;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("MetaDropZoneUI");
        sb.append("{x=").append(x);
        sb.append(", y=").append(y);
        sb.append(", width=").append(width);
        sb.append(", height=").append(height);
        sb.append(", hover=").append(hover);
        sb.append(", first=").append(first);
        sb.append(", second=").append(second);
        sb.append('}');
        return sb.toString();
    }
}
