/*
 * Lays out a week as a grid of shift zones with a read-only employee column beside it, and moves
 * employee boxes between zones by mouse drag and drop. It also writes the grid to JSON, reads it
 * back, and renders it as an HTML table. Hit testing runs through static lookups on ShiftZoneUI,
 * MetaDropZoneUI and ButtonZoneUI, so rebuild empties those registries before it creates new
 * zones. The zones get their positions only when paintComponent runs. A press, drag and release
 * share the dragBox, dragSource and dragPoint fields. setDays and setShifts rebuild and discard
 * everything, so they must come before employees are added and before setShiftMerge.
 */
package de.tallenor.shiftplanner.gui;

import de.tallenor.shiftplanner.core.Employee;
import de.tallenor.shiftplanner.core.EmployeePool;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paints the plan of one week itself: one row per day, one ShiftZoneUI per shift, and at the right
 * the read-only employee column from which employees are dragged into the shifts.
 */
public class ShiftPlanUI extends JPanel {

  /**
   * The lengths of these two arrays size shiftZones on every rebuild; the labels head the rows,
   * the columns and the HTML table.
   */
  private String[] days = new String[0];
  private String[] shifts = new String[0];
  /* shiftMerge[i] verbindet schicht i mit schicht i+1 an jedem tag */
  private boolean[] shiftMerge = new boolean[0];
  /**
   * Only drawn above the employee column; neither toJSON nor toHTML includes it.
   */
  private String employeeCaption = "";

  /**
   * Indexed [day][shift]. rebuild replaces the whole array and fromJSON replaces single entries,
   * so a zone reference taken earlier can go stale.
   */
  ShiftZoneUI[][] shiftZones = new ShiftZoneUI[0][0];
  /**
   * Dragging out of this column copies the box: the tests show the employee stays in the column
   * after being assigned.
   */
  ShiftZoneUI employeeZone;
  private ButtonZoneUI newEmployeeButton;
  /**
   * Holds one entry per day for each set merge flag, and is recreated whenever the merges or the
   * zones change.
   */
  private List<MetaDropZoneUI> metaZones = new ArrayList<>();

  /* gezogener kasten, seine zone und die aktuelle mausposition (null solange nicht gezogen wird) */
  private EmployeeBoxUI dragBox;
  private ShiftZoneUI dragSource;
  /**
   * Stays null until the first drag event, so a press and release without motion never drops
   * anything.
   */
  private Point dragPoint;

  /**
   * A single adapter serves as both the mouse and the motion listener, so all handlers read the
   * same drag fields.
   */
  public ShiftPlanUI() {
    MouseAdapter mouse = new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        // Whatever box lies under the press becomes the drag candidate; if it is null,
        // mouseDragged ignores the motion.
        dragBox = ShiftZoneUI.setHoverPoint(e.getX(), e.getY());
        dragSource = ShiftZoneUI.getZoneForEmployeeBox(dragBox);
      }

      @Override
      public void mouseDragged(MouseEvent e) {
        if (dragBox == null) return;
        dragPoint = e.getPoint();
        // The returned zones are discarded; only dragPoint and the repaint below feed the overlay
        // drawn by paintComponent.
        ShiftZoneUI.getHoverZone(e.getX(), e.getY());
        MetaDropZoneUI.getHoverDropZone(e.getX(), e.getY());
        repaint();
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        // The drop happens only after real motion, and the fields are cleared in every case so the
        // next press starts fresh.
        if (dragPoint != null) drop(e.getX(), e.getY());
        dragBox = null;
        dragSource = null;
        dragPoint = null;
        repaint();
      }

      @Override
      public void mouseMoved(MouseEvent e) {
        ShiftZoneUI.setHoverPoint(e.getX(), e.getY());
        ButtonZoneUI.getHoverButton(e.getX(), e.getY());
        repaint();
      }

      @Override
      public void mouseClicked(MouseEvent e) {
        // A click on the button opens the new-employee dialog. Otherwise a double click on a box
        // edits the employee if the box sits in the column, or edits the box's comment if it sits
        // in a shift.
        if (ButtonZoneUI.getHoverButton(e.getX(), e.getY()) != null) {
          EmployeeDialog dialog = new EmployeeDialog(ShiftPlanUI.this);
          dialog.setShiftPlan(ShiftPlanUI.this);
          dialog.showDialog();
        } else if (e.getClickCount() == 2) {
          EmployeeBoxUI box = ShiftZoneUI.setHoverPoint(e.getX(), e.getY());
          if (box == null) return;
          // The check is by identity, since the employee column is itself a ShiftZoneUI.
          if (ShiftZoneUI.getZoneForEmployeeBox(box) == employeeZone) editEmployee(box.getShortName());
          else new CommentDialog(ShiftPlanUI.this, box).showDialog();
        }
      }
    };
    addMouseListener(mouse);
    addMouseMotionListener(mouse);
    // With no days and no shifts this yields an empty 0x0 grid plus the employee column and
    // button.
    rebuild();
  }

  /**
   * The rebuild drops every assigned box, the column's employees and all merges.
   */
  public void setDays(String[] days) {
    this.days = days;
    rebuild();
  }

  public void setShifts(String[] shifts) {
    this.shifts = shifts;
    rebuild();
  }

  /**
   * Builds an empty grid. Hit testing scans the zone classes' registries, so they are emptied
   * first; merges and the employee column start anew.
   */
  private void rebuild() {
    ShiftZoneUI.clear();
    MetaDropZoneUI.clear();
    ButtonZoneUI.clear();
    shiftZones = new ShiftZoneUI[days.length][shifts.length];
    for (ShiftZoneUI[] day : shiftZones)
      for (int s = 0; s < day.length; s++) day[s] = new ShiftZoneUI();
    employeeZone = new ShiftZoneUI();
    employeeZone.setReadOnly(true);
    newEmployeeButton = new ButtonZoneUI("Neuer Mitarbeiter");
    // There is one flag per adjacent pair: 3 shifts give 2 flags. With 0 shifts, max keeps the
    // length at 0 instead of -1.
    shiftMerge = new boolean[Math.max(shifts.length - 1, 0)];
    metaZones = new ArrayList<>();
  }

  /**
   * Merges shift index with shift index+1 on every day.
   */
  public void setShiftMerge(int index, boolean merge) {
    // Valid indices run from 0 to shifts.length-2; with 3 shifts, index 2 throws. A negative index
    // fails on the array write.
    if (index >= shiftMerge.length) throw new IllegalArgumentException("no shift after shift " + index);
    shiftMerge[index] = merge;
    buildMetaZones();
  }

  /**
   * Example: 2 days with only flag 0 set give 2 drop zones, each pairing shift 0 and shift 1 of
   * its day.
   */
  private void buildMetaZones() {
    MetaDropZoneUI.clear();
    metaZones = new ArrayList<>();
    for (ShiftZoneUI[] day : shiftZones)
      for (int s = 0; s < shiftMerge.length; s++)
        if (shiftMerge[s]) metaZones.add(new MetaDropZoneUI(day[s], day[s + 1]));
  }

  public void setEmployeeCaption(String employeeCaption) {
    this.employeeCaption = employeeCaption;
  }

  /**
   * Unlike addEmployee, this touches neither the pool nor storage and does not repaint.
   */
  public void addEmployeeDirect(Employee employee, String comment) {
    employeeZone.addEmployeeDirect(employee, comment);
  }

  public void addEmployee(Employee employee) {
    EmployeePool.addEmployee(employee.getLongName(), employee.getShortName(), employee.getColor());
    EmployeePool.store();
    employeeZone.addEmployeeDirect(employee, "");
    repaint();
  }

  /**
   * The short name selects the entry; the tests change the long name and the color under the same
   * short name.
   */
  public void updateEmployee(Employee employee) {
    EmployeePool.updateEmployee(employee.getLongName(), employee.getShortName(), employee.getColor());
    EmployeePool.store();
    employeeZone.updateEmployeeDirect(employee, "");
    repaint();
  }

  public void deleteEmployee(String shortName) {
    EmployeePool.deleteEmployee(shortName);
    EmployeePool.store();
    employeeZone.removeEmployee(shortName);
    repaint();
  }

  /**
   * Opens the dialog in edit mode, prefilled from the pool entry for this short name.
   */
  private void editEmployee(String shortName) {
    Employee employee = EmployeePool.getEmployee(shortName);
    EmployeeDialog dialog = new EmployeeDialog(this);
    dialog.setShiftPlan(this);
    dialog.setNewEmployee(false);
    dialog.setFullName(employee.getLongName());
    dialog.setShortName(employee.getShortName());
    dialog.setColor(employee.getColor());
    dialog.showDialog();
  }

  /**
   * Drops the dragged box: over a merged pair into both of its shifts, else into the zone under the
   * point (none or the read-only employee column only removes it from its zone).
   */
  private void drop(int pointX, int pointY) {
    // Merge zones are tested first, so a drop over a pair wins over the single cell beneath it.
    MetaDropZoneUI metaZone = MetaDropZoneUI.getHoverDropZone(pointX, pointY);
    if (metaZone != null) {
      // the source's own half of the pair comes last, where dragDrop leaves it in place
      ShiftZoneUI last = dragSource == metaZone.first ? metaZone.first : metaZone.second;
      // Example: a box dragged from monday1 onto the pair (monday1, monday2) gives last = monday1,
      // so this call targets monday2 and the next one monday1. From the employee column, which is
      // neither half, last is the pair's second zone. The tests show that both halves end up
      // holding the box.
      dragSource.dragDrop(last == metaZone.first ? metaZone.second : metaZone.first, dragBox, true);
      dragSource.dragDrop(last, dragBox);
    } else {
      dragSource.dragDrop(ShiftZoneUI.getHoverZone(pointX, pointY), dragBox);
    }
  }

  /**
   * The employee column is not checked, and a grid with no days counts as empty.
   */
  public boolean isEmpty() {
    for (ShiftZoneUI[] day : shiftZones)
      for (ShiftZoneUI shiftZone : day)
        if (!shiftZone.isEmpty()) return false;
    return true;
  }

  /**
   * Wire format: {"shiftPlan":{"VERSION":1,"shiftZones":[[shiftZone, ...], ...]}}, one list of
   * shifts per day; the employee column is not part of a plan.
   */
  public JSONObject toJSON() {
    // The nested Java lists become nested arrays of shift zones in the JSON.
    List<List<JSONObject>> dayList = new ArrayList<>();
    for (ShiftZoneUI[] day : shiftZones) {
      List<JSONObject> shiftList = new ArrayList<>();
      for (ShiftZoneUI shiftZone : day) shiftList.add(shiftZone.toJSON());
      dayList.add(shiftList);
    }
    try {
      JSONObject json = new JSONObject();
      json.accumulate("VERSION", 1);
      json.accumulate("shiftZones", dayList);
      return new JSONObject().accumulate("shiftPlan", json);
    } catch (JSONException je) {
      // On a JSONException the method returns null instead of throwing.
      return null;
    }
  }

  public void fromJSON(JSONObject jsonEnvelope) {
    // Input without the envelope is rejected before any zone changes.
    if (!jsonEnvelope.has("shiftPlan")) throw new RuntimeException("this is not a shiftPlan");
    try {
      JSONObject json = jsonEnvelope.getJSONObject("shiftPlan");
      int version = json.getInt("VERSION");
      switch (version) {
        case 1:
          JSONArray dayList = json.getJSONArray("shiftZones");
          // The min bounds skip surplus days or shifts in the data, and leave the current zones in
          // place where the data is shorter. Example: data for 3 days loaded into a 2-day grid
          // reads days 0 and 1 only.
          for (int d = 0; d < Math.min(dayList.length(), shiftZones.length); d++) {
            JSONArray shiftList = dayList.getJSONArray(d);
            for (int s = 0; s < Math.min(shiftList.length(), shiftZones[d].length); s++)
              shiftZones[d][s] = ShiftZoneUI.fromJSON(shiftList.getJSONObject(s));
          }
          break;
        default:
          // The catch below wraps this exception too, so callers find the version message in the
          // cause, as the test checks.
          throw new RuntimeException("unknown shiftPlan-version: " + version);
      }
    } catch (Exception e) {
      // Zones replaced before the failure keep their new contents.
      throw new RuntimeException("error reading the shiftPlan data", e);
    }
    // the merged pairs must point at the loaded zones
    buildMetaZones();
    repaint();
  }

  /**
   * Title, subtitle and labels pass through HTML.escape; each cell takes shiftZone.toHTML() as it
   * comes. The header row opens with an empty corner cell, and the employee column is not
   * exported.
   */
  public String toHTML(String title, String subtitle) {
    StringBuilder html = new StringBuilder();
    html.append("<html><head><title>").append(HTML.escape(title)).append("</title></head><body>");
    html.append("<h1>").append(HTML.escape(title)).append("</h1><h2>").append(HTML.escape(subtitle)).append("</h2>");
    html.append("<table style=\"width: 100%\"><tr><th></th>");
    for (String shift : shifts) html.append("<th>").append(HTML.escape(shift)).append("</th>");
    html.append("</tr>");
    for (int d = 0; d < days.length; d++) {
      html.append("<tr><th>").append(HTML.escape(days[d])).append("</th>");
      for (ShiftZoneUI shiftZone : shiftZones[d])
        html.append("<td style=\"vertical-align: top\">").append(shiftZone.toHTML()).append("</td>");
      html.append("</tr>");
    }
    html.append("</table></body></html>");
    return html.toString();
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    Graphics2D g2d = (Graphics2D) g;
    FontMetrics fm = g2d.getFontMetrics();

    // Reserves one text line plus 4 px at the top for the shift headers.
    int top = fm.getHeight() + 4;
    int left = 4;
    // The label margin is the widest day label plus 8 px, and at least 4 px.
    for (String day : days) left = Math.max(left, fm.stringWidth(day) + 8);
    // The shifts and the employee column share the width equally. Example: width 800, left 40 and
    // 3 shifts give 760 / 4 = 190 px per column.
    int columnWidth = (getWidth() - left) / (shifts.length + 1);
    // This guards against dividing by zero when there are no days.
    int rowHeight = days.length == 0 ? 0 : (getHeight() - top) / days.length;
    int employeeX = left + shifts.length * columnWidth;

    g2d.setColor(Color.BLACK);
    for (int s = 0; s < shifts.length; s++) g2d.drawString(shifts[s], left + s * columnWidth + 2, fm.getAscent() + 2);
    g2d.drawString(employeeCaption, employeeX + 2, fm.getAscent() + 2);

    for (int d = 0; d < days.length; d++) {
      g2d.setColor(Color.BLACK);
      g2d.drawString(days[d], 4, top + d * rowHeight + fm.getAscent());
      // left to right, so that a merged zone's prev already holds its painted bounds; the cells
      // of a row touch, since a joint box lies across the border of its two cells
      for (int s = 0; s < shifts.length; s++) {
        // A zone's neighbours come from the merge flags. Example: with flag 0 set, shift 0 gets
        // next = shift 1 and shift 1 gets prev = shift 0. The bound on shiftMerge.length keeps the
        // last shift without a next.
        ShiftZoneUI prev = s > 0 && shiftMerge[s - 1] ? shiftZones[d][s - 1] : null;
        ShiftZoneUI next = s < shiftMerge.length && shiftMerge[s] ? shiftZones[d][s + 1] : null;
        // The 4 px taken off each cell's height leave a gap between rows.
        shiftZones[d][s].paint(g2d, left + s * columnWidth, top + d * rowHeight, columnWidth, rowHeight - 4, prev, next);
      }
    }

    // The button sits one text line plus 4 px high at the bottom, and the employee zone fills the
    // column above it with margins.
    int buttonHeight = fm.getHeight() + 4;
    employeeZone.paint(g2d, employeeX, top, columnWidth - 4, getHeight() - top - buttonHeight - 8);
    newEmployeeButton.paint(g2d, employeeX, getHeight() - buttonHeight - 4, columnWidth - 4, buttonHeight);

    if (dragPoint != null) {
      for (MetaDropZoneUI metaZone : metaZones) metaZone.paint(g2d);
      // Subtracting the grab offset keeps the point where the box was grabbed under the pointer.
      dragBox.drawDirect(g2d, dragPoint.x - dragBox.getHitOffsX(), dragPoint.y - dragBox.getHitOffsY(), true);
    }
  }
}
