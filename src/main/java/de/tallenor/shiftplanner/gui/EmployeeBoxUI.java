/*
 * Represents one employee as a coloured box holding a name and a comment, and converts it to JSON
 * and HTML. drawEmployeeInBox stacks the box inside a cell and stores the resulting position and
 * size. drawDirect paints at any point using that stored size. pointInside hit-tests against the
 * stored rectangle and records where inside the box the point fell. drawNothing marks the box as
 * not laid out, so hit tests fail until the next paint. A companion shift zone and short name can
 * be attached and are only stored.
 */
package de.tallenor.shiftplanner.gui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeBoxUI {

    private String fullName = "";
    private String shortName = "";
    private String comment = "";

    private Color color = Color.WHITE;

    private int x, y;
    private int width, height;
    /**
     * Height of one text line, used as the offset from the box top down to the comment row.
     */
    private int secondRowY;

    /**
     * Offset of the most recently tested point from the box's top-left corner; it is updated even
     * when the point lies outside.
     */
    private int hitOffsX, hitOffsY;

    @SuppressWarnings("UnusedDeclaration")
    private boolean hover;

    /**
     * Set and cleared only through setCompanion and resetCompanion, and only held for callers.
     */
    private ShiftZoneUI companion = null;

    private String compEmployee = "";

    public EmployeeBoxUI() {
    }

    public EmployeeBoxUI(String fullName) {
        this(fullName, "");
    }

    public EmployeeBoxUI(String fullName, String comment) {
        this(fullName, "", comment);
    }

    public EmployeeBoxUI(String fullName, String shortName, String comment) {
        this(fullName, shortName, comment, Color.WHITE);
    }

    public EmployeeBoxUI(String fullName, String shortName, String comment, Color color) {
        this.fullName = fullName;
        this.shortName = shortName;
        this.comment = comment;
        this.color = color;
    }

    public void paint(Graphics2D g2d, int x, int y, int width, int height, int index, int count) {
        drawEmployeeInBox(g2d, x, y, width, height, index, count);
    }

    private void drawString(Graphics2D g2d, String text, int posX, int posY) {
        drawString(g2d, text, posX, posY, false, false);
    }

    private void drawString(Graphics2D g2d, String text, int posX, int posY, boolean centerX, boolean centerY) {
        FontMetrics fm = g2d.getFontMetrics(g2d.getFont());

        int x = posX;
        int y = posY + fm.getAscent();
        if (centerX) x -= fm.stringWidth(text) / 2;
        if (centerY) y -= (fm.getAscent() + fm.getDescent()) / 2;
        g2d.drawString(text, x, y);
    }

    /**
     * Boxes stack vertically with 2 px gaps. Each box is two text lines tall, shrunk to fit. For
     * example, a line height of 15 gives 30; with boxHeight 100 and 4 boxes the limit is (100 - 6)
     * / 4 = 23, so the box is 23 tall, and index 2 starts at boxY + 50.
     */
    private void drawEmployeeInBox(Graphics2D g2d,
                                   int boxX, int boxY, int boxWidth, int boxHeight,
                                   int emplIndex, int emplCount) {

        FontMetrics fm = g2d.getFontMetrics(g2d.getFont());
        // secondRowY, width and height are set only here, so drawDirect before any layout draws
        // with zero size.
        this.secondRowY = fm.getAscent() + fm.getDescent();

        int emplHeight = (fm.getAscent() + fm.getDescent()) * 2;
        if (emplHeight > (boxHeight - (emplCount - 1) * 2) / emplCount) emplHeight = (boxHeight - (emplCount - 1) * 2) / emplCount;
        int y = boxY + (emplHeight + 2) * emplIndex;

        this.x = boxX;
        this.y = y;
        this.width = boxWidth;
        this.height = emplHeight;

        drawDirect(g2d, boxX, y, false);
    }

    /**
     * Uses the stored width and height from the last layout, so only the position changes; with
     * alpha set, every colour is drawn at 75% opacity.
     */
    public void drawDirect(Graphics2D g2d, int x, int y, boolean alpha) {

        Color bgColor = this.color;
        Color white = Color.WHITE;
        Color black = Color.BLACK;

        if (alpha) {
            // The Color float constructor wants components from 0 to 1, hence the division by 255.
            bgColor = new Color((float) this.color.getRed() / 255, (float) this.color.getGreen() / 255, (float) this.color.getBlue() / 255, .75f);
            white = new Color(1f, 1f, 1f, .75f);
            black = new Color(0f, 0f, 0f, .75f);
        }

        g2d.setColor(bgColor);
        g2d.fillRect(x, y, this.width, this.height);

        // Perceived brightness uses weights 30/55/15. Pure green gives 140, which counts as light,
        // so the text is black. Pure red gives 76, so the text is white.
        boolean lightBG = (this.color.getRed() * 30 + this.color.getGreen() * 55 + this.color.getBlue() * 15) / 100 > 127;

        // Clipping to the box keeps long names and comments from spilling into neighbouring boxes.
        g2d.setClip(x, y, this.width, this.height);

        g2d.setColor(lightBG ? black : white);
        drawString(g2d, this.fullName, x + this.width / 2, y, true, false);

        drawString(g2d, this.comment, x + 3, y + this.secondRowY, false, false);

        g2d.setClip(null);

        g2d.setColor(black);
        g2d.drawRect(x, y, this.width, this.height);

        // Dark boxes get an extra white inner frame so the black border still stands out.
        if (!lightBG) {
            g2d.setColor(white);
            g2d.drawRect(x+1, y+1, this.width-2, this.height-2);
        }
    }

    /**
     * A width of -1 is the marker pointInside checks, so a hidden box cannot be hit.
     */
    public void drawNothing() {
        this.width = -1;
        this.height = -1;
    }

    public boolean pointInside(int pointX, int pointY) {
        if (this.width == -1) return false;

        hitOffsX = pointX - this.x;
        hitOffsY = pointY - this.y;

        return this.x <= pointX && this.x + this.width > pointX &&
                this.y <= pointY && this.y + this.height > pointY;
    }

    public void setHover(boolean hover) {
        this.hover = hover;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public String getFullName() {
        return fullName;
    }

    public String getShortName() {
        return shortName;
    }

    public String getComment() {
        return comment;
    }

    public int getHitOffsX() {
        return hitOffsX;
    }

    public int getHitOffsY() {
        return hitOffsY;
    }

    public void resetCompanion() {
        this.companion = null;
        this.compEmployee = "";
    }

    public ShiftZoneUI getCompanion() {
        return companion;
    }

    public String getCompEmployee() {
        return compEmployee;
    }

    public void setCompanion(ShiftZoneUI companion, String shortName) {
        this.companion = companion;
        this.compEmployee = shortName;
    }

    /**
     * Copies only name, short name, comment and colour; the position, size, hit offsets and
     * companion stay at their defaults in the copy.
     */
    @Override
    @SuppressWarnings("CloneDoesntCallSuperClone")
    public EmployeeBoxUI clone() {
        EmployeeBoxUI clone = new EmployeeBoxUI();

        clone.fullName = this.fullName;
        clone.shortName = this.shortName;
        clone.comment = this.comment;
        clone.color = this.color;

        return clone;
    }

    /**
     * Builds {"employeeBox": {VERSION 1, names, comment, color{red,green,blue}}}, the shape
     * fromJSON expects; a JSONException yields null instead.
     */
    public JSONObject toJSON() {
        JSONObject json = null;

        try {
            json = new JSONObject();
            json.accumulate("VERSION", 1);

            json.accumulate("fullName", this.fullName);
            json.accumulate("shortName", this.shortName);
            json.accumulate("comment", this.comment);

            JSONObject jsonColor = new JSONObject();
            jsonColor.accumulate("red", this.color.getRed());
            jsonColor.accumulate("green", this.color.getGreen());
            jsonColor.accumulate("blue", this.color.getBlue());
            json.accumulate("color", jsonColor);

            JSONObject jsonEnvelope = new JSONObject();
            jsonEnvelope.accumulate("employeeBox", json);

            return jsonEnvelope;
        } catch (JSONException je) {
            return null;
        }
    }

    /**
     * The envelope key is checked first. Any read error, including an unknown version, is rethrown
     * wrapped, with the original exception as the cause. The alpha channel is not stored, so it
     * comes back opaque.
     */
    public static EmployeeBoxUI fromJSON(JSONObject jsonEnvelope) {
        EmployeeBoxUI ui;

        if (!jsonEnvelope.has("employeeBox")) throw new RuntimeException("this is not an employeeBox");
        try {
            JSONObject json = jsonEnvelope.getJSONObject("employeeBox");

            int version = json.getInt("VERSION");
            switch (version) {
                case 1:
                    ui = new EmployeeBoxUI(json.getString("fullName"),
                                           json.getString("shortName"),
                                           json.getString("comment"),
                                           new Color(json.getJSONObject("color").getInt("red"),
                                                     json.getJSONObject("color").getInt("green"),
                                                     json.getJSONObject("color").getInt("blue")));
                    break;
                default:
                    throw new RuntimeException("unknown employeeBox-version: " + version);
            }
        } catch (Exception e) { throw new RuntimeException("error reading the employeeBox data", e); }

        return ui;
    }

    public StringBuffer toHTML() {
        StringBuffer html = new StringBuffer();

        // The same brightness rule as drawDirect, so the HTML text colour matches the on-screen
        // box.
        boolean lightBG = (this.color.getRed() * 30 + this.color.getGreen() * 55 + this.color.getBlue() * 15) / 100 > 127;
        html.append("<tr><td style=\"border: 1px black solid; background-color: #")
            .append(String.format("%02X%02X%02X", this.color.getRed(), this.color.getGreen(), this.color.getBlue()))
            .append("; ");
        if (lightBG) html.append("color: black\">");
        else html.append("color: white\">");

        // An empty name becomes a non-breaking space so the cell does not collapse; the comment
        // goes on its own italic line only when it is non-empty.
        if (this.fullName.equals("")) html.append("&nbsp;"); else html.append(HTML.escape(this.fullName));
        if (!this.comment.equals("")) html.append("<br><i>").append(HTML.escape(this.comment)).append("</i>");
        html.append("</td></tr>");

        return html;
    }
}
