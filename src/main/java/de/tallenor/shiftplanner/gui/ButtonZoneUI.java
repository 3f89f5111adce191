/*
 * Draws captioned rectangular buttons and works out which one lies under a pointer. Each instance
 * adds itself to a shared static list when constructed. paint records the rectangle the button was
 * drawn at, and getHoverButton later tests points against those recorded rectangles. It also sets
 * each hover flag, so the next paint draws the darker border. clear swaps in an empty list, and
 * buttons created before it are no longer hit-tested.
 */
package de.tallenor.shiftplanner.gui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

public class ButtonZoneUI {

    /**
     * Registry read by getHoverButton; it grows with every constructor call until clear is called.
     */
    private static List<ButtonZoneUI> buttonZones = new ArrayList<>();

    /**
     * Bounds are set only by paint; until the first paint they are all 0, so a zero width makes
     * the hit test fail.
     */
    private int x;
    private int y;
    private int width;
    private int height;

    private boolean hover;

    private String caption;

    public ButtonZoneUI(String caption) {
        buttonZones.add(this);
        this.caption = caption;
    }

    public static void clear() {
        buttonZones = new ArrayList<>();
    }

    public void paint(Graphics2D g2d, int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;

        if (hover) {
            g2d.setColor(Color.DARK_GRAY);
            g2d.drawRect(x, y, width, height);
        } else {
            g2d.setColor(Color.LIGHT_GRAY);
            g2d.drawRect(x, y, width, height);
        }

        // Clipping keeps a long caption inside the frame, and resetting to null afterwards stops
        // the clip from cutting off later drawing.
        g2d.setClip(x, y, width, height);
        g2d.setColor(Color.BLACK);
        // The caption is centred horizontally on the button and hangs from the top edge, because
        // drawString adds the ascent.
        drawString(g2d, caption, x + width / 2, y, true, false);
        g2d.setClip(null);
    }

    public static ButtonZoneUI getHoverButton(int pointX, int pointY) {
        ButtonZoneUI hoverZone = null;

        for (ButtonZoneUI buttonZone : buttonZones) {
            boolean found = false;
            // The test is half-open, so a button at x 10 with width 20 accepts pointX 10 to 29.
            // Every button containing the point gets hover true, and the one returned is the last
            // such button in creation order.
            if (buttonZone.x <= pointX && buttonZone.x + buttonZone.width > pointX &&
                buttonZone.y <= pointY && buttonZone.y + buttonZone.height > pointY && !found) {
                buttonZone.hover = true;
                hoverZone = buttonZone;
                found = true;
            } else {
                buttonZone.hover = false;
            }
        }
        return hoverZone;
    }

    private void drawString(Graphics2D g2d, String text, int posX, int posY, boolean centerX, boolean centerY) {
        FontMetrics fm = g2d.getFontMetrics(g2d.getFont());

        int x = posX;
        int y = posY + fm.getAscent();
        // Centring subtracts half the text width: text 60 px wide at posX 100 starts at 70.
        if (centerX) x -= fm.stringWidth(text) / 2;
        if (centerY) y -= (fm.getAscent() + fm.getDescent()) / 2;
        g2d.drawString(text, x, y);
    }
}
