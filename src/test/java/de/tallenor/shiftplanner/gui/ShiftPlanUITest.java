/*
 * Drives ShiftPlanUI through dispatched mouse events and paints into an offscreen image, then
 * checks each zone's contents through its JSON. Each paint gives the zones the bounds that the
 * drag helpers aim at. panel() builds a fresh grid of two days and three shifts. Because the zone
 * lookups are static and cleared on rebuild, a newly built panel takes over hit testing from the
 * one before it. The tests cover assigning, moving, removing, merged pairs, the JSON round trip,
 * the HTML export and employee storage.
 */
package de.tallenor.shiftplanner.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.tallenor.shiftplanner.core.AppConfig;
import de.tallenor.shiftplanner.core.Employee;
import de.tallenor.shiftplanner.core.EmployeePool;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShiftPlanUITest {

  @TempDir
  Path dir;

  /** Two days, three shifts, and Anna (first) and Bert in the employee column, painted once. */
  private static ShiftPlanUI panel() {
    ShiftPlanUI panel = new ShiftPlanUI();
    panel.setDays(new String[]{"Mo.:", "Di.:"});
    panel.setShifts(new String[]{"#1", "#2", "#3"});
    panel.setEmployeeCaption("Mitarbeiter");
    panel.addEmployeeDirect(new Employee("Anna", "Anna", Color.RED), "");
    panel.addEmployeeDirect(new Employee("Bert", "Bert", Color.BLUE), "");
    // Without a size, paintComponent would compute zero-sized cells and no drag could hit a zone.
    panel.setSize(800, 600);
    paint(panel);
    return panel;
  }

  private static void paint(ShiftPlanUI panel) {
    // Painting into an image lays out the zones without a screen.
    panel.paint(new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB).createGraphics());
  }

  /** Press on the first box of a zone (or at a point), drag and release, as Swing hands them on. */
  private static void drag(ShiftPlanUI panel, int fromX, int fromY, int toX, int toY) {
    // One drag event between press and release is enough, since the panel only needs dragPoint to
    // be set before the release.
    panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, fromX, fromY, 1, false, MouseEvent.BUTTON1));
    panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, toX, toY, 0, false));
    panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, toX, toY, 1, false, MouseEvent.BUTTON1));
    paint(panel);
  }

  private static void drag(ShiftPlanUI panel, ShiftZoneUI from, ShiftZoneUI to) {
    // The grab point, 5 px inside the source's top-left corner, hits its first box; the drop point
    // lies near the bottom centre of the target.
    drag(panel, from.x + 5, from.y + 5, to.x + to.width / 2, to.y + to.height - 5);
  }

  private static List<String> names(ShiftZoneUI zone) {
    // The zone's JSON is sent through text, so the test reads the same wire format that is saved,
    // with its shiftZone and employeeBox envelopes.
    JSONArray boxes = new JSONObject(zone.toJSON().toString()).getJSONObject("shiftZone").getJSONArray("employeeBox");
    List<String> names = new ArrayList<>();
    for (int i = 0; i < boxes.length(); i++) names.add(boxes.getJSONObject(i).getJSONObject("employeeBox").getString("shortName"));
    return names;
  }

  @Test
  void assignCopiesFromTheEmployeeColumnOnce() {
    ShiftPlanUI panel = panel();
    ShiftZoneUI monday1 = panel.shiftZones[0][0];
    drag(panel, panel.employeeZone, monday1);
    drag(panel, panel.employeeZone, monday1);
    assertEquals(List.of("Anna"), names(monday1));
    assertEquals(List.of("Anna", "Bert"), names(panel.employeeZone));
    assertEquals(List.of(), names(panel.shiftZones[0][1]));
  }

  @Test
  void moveTakesTheBoxOutOfItsCell() {
    ShiftPlanUI panel = panel();
    ShiftZoneUI monday1 = panel.shiftZones[0][0], tuesday3 = panel.shiftZones[1][2];
    drag(panel, panel.employeeZone, monday1);
    // Dropping a box on its own cell keeps it there; dropping it elsewhere moves it out.
    drag(panel, monday1, monday1);
    assertEquals(List.of("Anna"), names(monday1));
    drag(panel, monday1, tuesday3);
    assertEquals(List.of(), names(monday1));
    assertEquals(List.of("Anna"), names(tuesday3));
  }

  @Test
  void removeOverTheEmployeeColumnOrOutsideEveryCell() {
    ShiftPlanUI panel = panel();
    ShiftZoneUI monday1 = panel.shiftZones[0][0], tuesday1 = panel.shiftZones[1][0];
    drag(panel, panel.employeeZone, monday1);
    drag(panel, panel.employeeZone, tuesday1);
    drag(panel, monday1, panel.employeeZone);
    // The point (1,1) lies in the header margin, outside every zone, so the drop only removes the
    // box.
    drag(panel, tuesday1.x + 5, tuesday1.y + 5, 1, 1);
    assertTrue(panel.isEmpty());
    assertEquals(List.of("Anna", "Bert"), names(panel.employeeZone));
  }

  @Test
  void mergedPairTakesAndGivesUpBothShifts() {
    ShiftPlanUI panel = panel();
    ShiftZoneUI monday1 = panel.shiftZones[0][0], monday2 = panel.shiftZones[0][1], tuesday3 = panel.shiftZones[1][2];
    // a single box of a cell that is merged afterwards, dropped on its own pair, fills both shifts
    drag(panel, panel.employeeZone, monday1);
    panel.setShiftMerge(0, true);
    // Repaints so that the next drag works on the layout with the merge in place.
    paint(panel);
    drag(panel, monday1, monday1);
    assertEquals(List.of("Anna"), names(monday1));
    assertEquals(List.of("Anna"), names(monday2));
    // the joint box lies across both cells; dropped back on its pair it stays in both
    drag(panel, monday2.x - 1, monday2.y + 5, monday1.x + 5, monday1.y + 40);
    assertEquals(List.of("Anna"), names(monday1));
    assertEquals(List.of("Anna"), names(monday2));
    // dragged away, it leaves both
    drag(panel, monday2.x - 1, monday2.y + 5, tuesday3.x + 5, tuesday3.y + 40);
    assertEquals(List.of(), names(monday1));
    assertEquals(List.of(), names(monday2));
    assertEquals(List.of("Anna"), names(tuesday3));
    // from the employee column into a merged pair of another day
    drag(panel, panel.employeeZone, panel.shiftZones[1][1]);
    assertEquals(List.of("Anna"), names(panel.shiftZones[1][0]));
    assertEquals(List.of("Anna"), names(panel.shiftZones[1][1]));
    // the last shift has none to merge with
    assertThrows(IllegalArgumentException.class, () -> panel.setShiftMerge(2, true));
  }

  @Test
  void planGoesThroughTextAndBackAndAnEmptiedWeekIsEmpty() {
    ShiftPlanUI panel = panel();
    drag(panel, panel.employeeZone, panel.shiftZones[1][2]);
    // setHoverPoint returns the box under the point, which is used here to give it a comment.
    ShiftZoneUI.setHoverPoint(panel.shiftZones[1][2].x + 5, panel.shiftZones[1][2].y + 5).setComment("früh");
    String text = panel.toJSON().toString(4);

    ShiftPlanUI loaded = panel();
    assertTrue(loaded.isEmpty());
    loaded.fromJSON(new JSONObject(text));
    paint(loaded);
    // Comparing the text shows that the reload lost nothing, the comment included.
    assertEquals(text, loaded.toJSON().toString(4));
    assertEquals(List.of("Anna"), names(loaded.shiftZones[1][2]));
    assertFalse(loaded.isEmpty());

    drag(loaded, loaded.shiftZones[1][2], loaded.employeeZone);
    assertTrue(loaded.isEmpty());

    RuntimeException unknown = assertThrows(RuntimeException.class,
            () -> loaded.fromJSON(new JSONObject("{\"shiftPlan\":{\"VERSION\":2}}")));
    assertTrue(unknown.getCause().getMessage().contains("unknown shiftPlan-version"));
  }

  @Test
  void htmlPageHoldsThePlanEscaped() {
    ShiftPlanUI panel = panel();
    drag(panel, panel.employeeZone, panel.shiftZones[0][1]);
    // The comment holds markup characters and non-ASCII letters, so the export must escape both.
    ShiftZoneUI.setHoverPoint(panel.shiftZones[0][1].x + 5, panel.shiftZones[0][1].y + 5).setComment("<Früh> & \"spät\"");
    String page = panel.toHTML("Kalenderwoche: 50/2026", "ab 07.12.2026");
    assertTrue(page.contains("<h1>Kalenderwoche: 50/2026</h1><h2>ab 07.12.2026</h2>"));
    assertTrue(page.contains("<tr><th></th><th>#1</th><th>#2</th><th>#3</th></tr><tr><th>Mo.:</th><td"));
    assertTrue(page.contains("Anna<br><i>&lt;Fr&#252;h&gt; &amp; &quot;sp&#228;t&quot;</i>"));
    // Every character is below 128, so the whole page is plain ASCII.
    assertTrue(page.chars().allMatch(c -> c < 128));
  }

  @Test
  void employeesAreStoredAndLoadedThroughThePanel() {
    // Storage is redirected before the panel stores any employee.
    AppConfig.setOverridePath(dir.toString());
    File file = new File(dir.toFile(), "employee/Carl.json");
    ShiftPlanUI panel = panel();
    panel.addEmployee(new Employee("Carl Alt", "Carl", Color.RED));
    assertTrue(file.isFile());
    assertEquals(List.of("Anna", "Bert", "Carl"), names(panel.employeeZone));

    panel.updateEmployee(new Employee("Carl Neu", "Carl", Color.GREEN));
    // Removing Carl from the pool without storing, then reloading with Init, shows that the update
    // had reached the file.
    EmployeePool.deleteEmployee("Carl");
    EmployeePool.Init();
    assertEquals("Carl Neu", EmployeePool.getEmployee("Carl").getLongName());
    assertEquals(Color.GREEN, EmployeePool.getEmployee("Carl").getColor());

    panel.deleteEmployee("Carl");
    assertFalse(file.exists());
    assertEquals(List.of("Anna", "Bert"), names(panel.employeeZone));

    // a file that can't be written is reported, not taken as saved
    new File(dir.toFile(), "employee/Dora.json").mkdir();
    assertThrows(RuntimeException.class, () -> panel.addEmployee(new Employee("Dora", "Dora", Color.RED)));
  }
}
