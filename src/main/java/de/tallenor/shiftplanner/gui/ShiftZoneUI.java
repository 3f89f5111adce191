/*
 * Holds the employee boxes of one shift cell. Every constructed zone adds itself to a static list,
 * which the static hover and lookup methods search using the bounds each zone recorded during its
 * last paint. Painting also finds merge partners: if the previous or next zone holds a box with
 * the same short name, the box is drawn once across both and the partner zone is remembered, so
 * dragging the box away removes it from both zones. Short names act as keys for adding, updating,
 * removing and dropping. toJSON and fromJSON wrap the list in a versioned "shiftZone" envelope.
 */
package de.tallenor.shiftplanner.gui;

import de.tallenor.shiftplanner.core.Employee;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShiftZoneUI {

  /**
   * Zones created by fromJSON register here too. clear() replaces the list instead of emptying
   * each zone.
   */
  private static List<ShiftZoneUI> shiftZones = new ArrayList<>();

  /**
   * These are written only by paint and are 0 before the first paint. A zone that has never been
   * painted has zero width and is never matched by getHoverZone.
   */
  public int x, y, width, height;

  private List<EmployeeBoxUI> employeeList;
  private boolean hover;
  private boolean readOnly;

  /**
   * Rebuilt on every paint and read by dragDrop.
   */
  private ShiftZoneUI companionZone = null;
  private List<String> companionEmployees = new ArrayList<>();

  public ShiftZoneUI() {
    // Eigene Registrierung plus Liste der verfuegbaren Elemente
    shiftZones.add(this);
    employeeList = new ArrayList<>(5);
  }

  public void paint(Graphics2D g2d, int x, int y, int width, int height) {
    paint(g2d, x, y, width, height, null, null);
  }

  /**
   * When prev is given, next is not examined. A box shared with prev is drawn at x (prev.x+x)/2,
   * so with prev.x=100 and x=200 it starts at 150 and spans both cells. A box shared with next
   * draws nothing here, because next paints it. Shared boxes take the first slot indexes and
   * single boxes follow them, with the whole list size passed as the slot count.
   */
  public void paint(Graphics2D g2d, int x, int y, int width, int height, ShiftZoneUI prev, ShiftZoneUI next) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    // Cleared here so that dragDrop never uses a partner left over from an earlier layout.
    companionZone = null;
    companionEmployees.clear();
    if (hover) {
      g2d.setColor(Color.LIGHT_GRAY);
      g2d.drawRect(x, y, width, height);
    }

    List<EmployeeBoxUI> singleEmployees = new ArrayList<>();
    int offset = 0;
    for (EmployeeBoxUI employeeBox : employeeList) {
      if (prev != null) {
        if (prev.containsEmployeeBox(employeeBox.getShortName())) {
          employeeBox.paint(g2d, (prev.x+x)/2, y, width, height, offset, employeeList.size());
          employeeBox.setCompanion(prev, employeeBox.getShortName());
          offset++;
          companionZone = prev;
          companionEmployees.add(employeeBox.getShortName());
        } else {
          singleEmployees.add(employeeBox);
        }
      } else if (next != null) {
        if (next.containsEmployeeBox(employeeBox.getShortName())) {
          employeeBox.drawNothing();
          offset++;
          companionZone = next;
          companionEmployees.add(employeeBox.getShortName());
        } else {
          singleEmployees.add(employeeBox);
        }
      } else {
        singleEmployees.add(employeeBox);
      }
    }

    int i = offset;
    for (EmployeeBoxUI employeeBox : singleEmployees) {
      employeeBox.paint(g2d, x, y, width, height, i, employeeList.size());
      i++;
    }
  }

  private boolean containsEmployeeBox(String shortName) {
    for (EmployeeBoxUI employeeBox : employeeList)
      if (employeeBox.getShortName().equals(shortName))
        return true;
    return false;
  }

  // Adds a EmployeeBoxUI with the given name and comment
  public void addEmployeeDirect(Employee employee, String comment) {
    // fuege den mitarbeiter nur bei, wenn er noch nicht enthalten war
    for (EmployeeBoxUI employeeBox : employeeList)
      if (employeeBox.getShortName().equals(employee.getShortName()))
        return;
    // Copies the long name, short name and color from the employee, and a box is added only if its
    // short name is not already present.
    employeeList.add(new EmployeeBoxUI(employee.getLongName(), employee.getShortName(), comment, employee.getColor()));
  }

  // Updates a EmployeeBoxUI with the given name and comment
  public void updateEmployeeDirect(Employee employee, String comment) {
    // uptade den mitarbeiter bei
    for (EmployeeBoxUI employeeBox : employeeList)
      if (employeeBox.getShortName().equals(employee.getShortName())) {
        employeeBox.setFullName(employee.getLongName());
        employeeBox.setColor(employee.getColor());
        employeeBox.setComment(comment);
      }
  }

  // Removes a EmployeeBoxUI by its shortname
  public void removeEmployee(String shortName) {
    for (EmployeeBoxUI employeeBox : employeeList) {
      if (employeeBox.getShortName().equals(shortName)) {
        // The break is required: continuing the for-each after removing from the ArrayList would
        // throw ConcurrentModificationException.
        employeeList.remove(employeeBox);
        break;
      }
    }
  }

  // Moves or replicates a EmployeeBoxUI from this shift zone into the target shift zone
  public void dragDrop(ShiftZoneUI target, EmployeeBoxUI employeeBox) {
    dragDrop(target, employeeBox, false);
  }
  /**
   * The target gets a clone unless it is read-only or already has that short name. Dropping onto
   * this same zone does nothing. A null target only removes the box, so dropping outside any zone
   * deletes it. A read-only source, or one flagged by the caller, keeps its box and so acts as a
   * copy source.
   */
  public void dragDrop(ShiftZoneUI target, EmployeeBoxUI employeeBox, boolean sourceReadOnly) {
    if (target == this) return;
    // zum zielpanel hinzufuegen
    if (target != null && !target.readOnly) {
      boolean alreadyIn = false;
      for (EmployeeBoxUI employeeBoxL : target.employeeList) {
        if (employeeBoxL.getShortName().equals(employeeBox.getShortName())) {
          alreadyIn = true;
        }
      }
      if (!alreadyIn) target.employeeList.add(employeeBox.clone());
    }
    // vom quellpanel entfernen, wenn nicht gleiche quelle und ziel; ein kasten ueber zwei
    // verbundene schichten verlaesst auch die partnerzone, ausser er wird dorthin gezogen
    if (companionZone != null && target != companionZone) companionZone.removeEmployee(employeeBox.getShortName());
    if (!readOnly && !sourceReadOnly) employeeList.remove(employeeBox);
  }

  private boolean containsEmployeeBox(EmployeeBoxUI employeeBox) {
    return employeeList.contains(employeeBox);
  }

  // sucht in allen registrierten zonen ab, ob in einer ein element ueber einem punkt liegt
  private static EmployeeBoxUI setHoverPointInternal(int pointX, int pointY) {
    // Zones are searched in registration order, and the search stops at the first zone that
    // returns a box, so the hover flags of later zones are left untouched.
    EmployeeBoxUI ret = null;
    for (ShiftZoneUI shiftZone : shiftZones) {
      ret = shiftZone._setHoverPointInternal(pointX, pointY);
      if (ret != null) break;
    }
    return ret;
  }

  private EmployeeBoxUI _setHoverPointInternal(int pointX, int pointY) {
    EmployeeBoxUI hoverItem = null;
    for (EmployeeBoxUI employeeBox : employeeList) {
      boolean found = false;
      // Each box containing the point gets its hover flag set and the last such box is returned.
      // All other boxes are cleared.
      if (employeeBox.pointInside(pointX, pointY)) {
        if (!found) {
          employeeBox.setHover(true);
          hoverItem = employeeBox;
          found = true;
        }
      } else {
        employeeBox.setHover(false);
      }
    }
    return hoverItem;
  }

  public static EmployeeBoxUI setHoverPoint(int pointX, int pointY) {
    EmployeeBoxUI hoverItem = null;
    // Besides acting as a guard, this call updates every zone's hover flag, which paint uses to
    // draw the outline.
    ShiftZoneUI shiftZone = getHoverZone(pointX, pointY);
    if (shiftZone != null) {
      hoverItem = setHoverPointInternal(pointX, pointY);
    }
    return hoverItem;
  }

  // sucht die zone ab, die an dem punkt liegt
  public static ShiftZoneUI getHoverZone(int pointX, int pointY) {
    ShiftZoneUI hoverZone = null;
    for (ShiftZoneUI shiftZone : shiftZones) {
      boolean found = false;
      // Bounds are half-open: x=100 and width=50 cover pixels 100 to 149.
      if (
              ((shiftZone.x <= pointX) && (shiftZone.x + shiftZone.width > pointX)) &&
                      ((shiftZone.y <= pointY) && (shiftZone.y + shiftZone.height > pointY))
              ) {
        if (!found) {
          shiftZone.hover = true;
          hoverZone = shiftZone;
          found = true;
        }
      } else {
        shiftZone.hover = false;
      }
    }
    return hoverZone;
  }

  public static ShiftZoneUI getZoneForEmployeeBox(EmployeeBoxUI employeeBox) {
    for (ShiftZoneUI shiftZone : shiftZones) {
      if (shiftZone.containsEmployeeBox(employeeBox))
        return shiftZone;
    }
    return null;
  }

  public boolean isEmpty() {
    return employeeList.isEmpty();
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  public static void clear() {
    shiftZones = new ArrayList<>();
  }

  /**
   * Produces {"shiftZone": {"VERSION": 1, "employeeBox": [...]}}, with the list serialized as a
   * JSON array. It returns null if a box fails to serialize.
   */
  public JSONObject toJSON() {
    List<JSONObject> emplList = new ArrayList<>();
    try {
      for (EmployeeBoxUI emplBox : employeeList) {
        emplList.add(emplBox.toJSON());
      }

      JSONObject json = new JSONObject();
      json.accumulate("VERSION", 1);
      json.accumulate("employeeBox", emplList);

      return new JSONObject().accumulate("shiftZone", json);
    } catch (JSONException je) {
      return null;
    }
  }

  /**
   * A missing "shiftZone" key throws straight away. An unknown VERSION or any read error is caught
   * and rethrown wrapped with the "error reading the Employee data" message. The new zone
   * registers itself through its constructor.
   */
  public static ShiftZoneUI fromJSON(JSONObject jsonEnvelope) {
    if (!jsonEnvelope.has("shiftZone")) throw new RuntimeException("this is not a shiftZone");

    try {
      JSONObject json = jsonEnvelope.getJSONObject("shiftZone");
      int version = json.getInt("VERSION");

      ShiftZoneUI shiftZone;
      switch (version) {
        case 1:
          shiftZone = new ShiftZoneUI();

          JSONArray employeeBoxList = json.getJSONArray("employeeBox");
          for (int i = 0; i < employeeBoxList.length(); i++) {
            JSONObject employeeBox = employeeBoxList.getJSONObject(i);
            shiftZone.employeeList.add(EmployeeBoxUI.fromJSON(employeeBox));
          }
          break;
        default:
          throw new RuntimeException("unknown employeeBox-version: " + version);
      }

      return shiftZone;
    } catch (Exception e) {
      throw new RuntimeException("error reading the Employee data", e);
    }
  }

  public StringBuffer toHTML() {
    StringBuffer html = new StringBuffer();
    // An empty zone still produces an empty table element.
    html.append("<table style=\"width: 100%\">");
    for (EmployeeBoxUI emplBox : employeeList) {
      html.append(emplBox.toHTML());
    }
    html.append("</table>");
    return html;
  }
}
