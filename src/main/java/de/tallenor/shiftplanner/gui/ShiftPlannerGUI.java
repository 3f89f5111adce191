/*
 * Builds the main window: a top bar for choosing a calendar week and exporting it, above a
 * ShiftPlanUI panel that shows that week's plan. The text field, both arrow buttons, start-up and
 * window closing all call goToWeek. goToWeek first stores or deletes the plan of the week being
 * left in the "plans" config. It then resets the panel to the configured defaults, loads the new
 * week's JSON if there is one, and adds the stored employees again. The HTML export writes the
 * panel to a temp file and opens it with the platform command picked by the OS-name checks at the
 * end.
 */
package de.tallenor.shiftplanner.gui;

import de.tallenor.shiftplanner.core.AppConfig;
import de.tallenor.shiftplanner.core.Config;
import de.tallenor.shiftplanner.core.DateHelper;
import de.tallenor.shiftplanner.core.Employee;
import de.tallenor.shiftplanner.core.EmployeePool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class ShiftPlannerGUI extends JFrame {

  /**
   * Set by the constructor, so it refers to the most recently built window.
   */
  public static ShiftPlannerGUI inst;

  private JPanel topBar;
  private ShiftPlanUI shiftPanel;

  private JTextField week;
  private JLabel weekLbl;
  private JButton weekPrev;
  private JButton weekNext;
  private JButton export;

  /**
   * The week the panel shows. It is null before the first goToWeek and after closing, and goToWeek
   * uses it to decide which week's entry to save.
   */
  private Date currentWeek;

  /**
   * The starter calls this only after Config and EmployeePool are loaded, because Init reads
   * default days, shifts and employees from them.
   */
  ShiftPlannerGUI() {
    inst = this;

    Init();
  }

  /* aufbau der gui */
  private void Init() {
    // If the system look and feel cannot be set, the exception is ignored and Swing's default look
    // is kept.
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception e) {
    }

    /* topbar mit auswahl der kalenderwoche */
    topBar = new JPanel();
    topBar.setBackground(Color.WHITE);
    topBar.setLayout(new FlowLayout());
    topBar.add(new JLabel("Kalenderwoche: "));
    topBar.add(weekPrev = new JButton("<<"));
    // This placeholder is overwritten with the current week further down, before anything reads
    // it.
    topBar.add(week = new JTextField("00/0000"));
    topBar.add(weekLbl = new JLabel("ab 00.00.0000"));
    topBar.add(weekNext = new JButton(">>"));
    topBar.add(new JLabel("          "));
    topBar.add(export = new JButton(" HTML Export "));
    topBar.setMinimumSize(new Dimension(300, 50));

    // On Enter, the typed text is parsed by DateHelper and rewritten in normalized form. ww and
    // YYYY follow German week rules, and YYYY is the week-based year, so Monday 29 Dec 2014
    // formats as 01/2015.
    week.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        Date weekDate = DateHelper.weekToDate(week.getText());
        week.setText(new SimpleDateFormat("ww'/'YYYY", Locale.GERMANY).format(weekDate));
        weekLbl.setText(new SimpleDateFormat("'ab 'dd.MM.yyyy").format(weekDate));
        goToWeek(weekDate);
      }
    });

    // This has to come before the field is parsed for the first goToWeek call below.
    week.setText(DateHelper.getCurrentWeek());

    weekPrev.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTime(DateHelper.weekToDate(week.getText()));
        // Steps back seven days from the entered week's date, and Calendar handles rollover: 3 Jan
        // minus 7 days gives 27 Dec of the previous year, which is then formatted as that week.
        cal.add(Calendar.DATE, -7);
        Date weekDate = cal.getTime();
        week.setText(new SimpleDateFormat("ww'/'YYYY", Locale.GERMANY).format(weekDate));
        weekLbl.setText(new SimpleDateFormat("'ab 'dd.MM.yyyy").format(weekDate));
        goToWeek(weekDate);
      }
    });

    weekNext.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTime(DateHelper.weekToDate(week.getText()));
        // Steps forward seven days the same way, so the last week of a year moves into week 01 of
        // the next week-based year.
        cal.add(Calendar.DATE, +7);
        Date weekDate = cal.getTime();
        week.setText(new SimpleDateFormat("ww'/'YYYY", Locale.GERMANY).format(weekDate));
        weekLbl.setText(new SimpleDateFormat("'ab 'dd.MM.yyyy").format(weekDate));
        goToWeek(weekDate);
      }
    });

    export.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        try {
          File temp = File.createTempFile("shiftplan", ".html");
          // Passes the week text and the start-date label to the panel's HTML renderer and writes
          // the result into the new temp file.
          AppConfig.writeStringToFile(temp, shiftPanel.toHTML("Kalenderwoche: " + week.getText(), weekLbl.getText()));
          String fileName = temp.getAbsolutePath();
          System.out.println("fileName = " + fileName);
          // The 9x check must come before the general Windows branch because isWindows is also
          // true for those names. On an OS that matches no branch, the file is written but not
          // opened.
          if (ShiftPlannerGUI.isLinux()) {
            Runtime.getRuntime().exec(new String[]{"gnome-open", fileName});
          } else if (ShiftPlannerGUI.isMac()) {
            Runtime.getRuntime().exec(new String[]{"open", fileName});
          } else if (ShiftPlannerGUI.isWindows() && ShiftPlannerGUI.isWindows9X()) {
            Runtime.getRuntime().exec(new String[]{"command.com", "/C", "start", fileName});
          } else if (ShiftPlannerGUI.isWindows()) {
            Runtime.getRuntime().exec(new String[]{"cmd", "/c", "start", fileName});
          }
        } catch (IOException e) {
          // Errors from creating or writing the file, or from starting the opener, are shown in a
          // dialog with this frame as parent.
          JOptionPane.showMessageDialog(ShiftPlannerGUI.this, e.getMessage(), "HTML Export", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    // Closing calls goToWeek(null) so the visible week is saved before exiting. This works only
    // because the close operation is set to DO_NOTHING_ON_CLOSE below, leaving this listener to
    // end the program.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        goToWeek(null);
        System.exit(0);
      }
    });

    /* schichtplanpanel initialisieren */
    shiftPanel = new ShiftPlanUI();
    // Needs shiftPanel to be assigned first. goToWeek checks for a null panel for the same reason.
    ResetShiftPanel();

    /* hinteranderhang eingetragener mitarbeiter */
    UpdateShiftPanelEmployees();

    /* gui zusammenbauen */
    this.setLayout(new BorderLayout());
    this.getContentPane().add(topBar, BorderLayout.PAGE_START);
    this.getContentPane().add(shiftPanel, BorderLayout.CENTER);

    /* erste woche auswahl mit aktueller woche */
    Date weekDate = DateHelper.weekToDate(week.getText());
    weekLbl.setText(new SimpleDateFormat("'ab 'dd.MM.yyyy").format(weekDate));
    // On this first call currentWeek is still null, so nothing is saved and the current week's
    // plan is just loaded.
    goToWeek(weekDate);

    /* vorbereitungen fertig, anzeigen der gui */
    this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    this.setSize(800, 600);
    this.setLocationRelativeTo(null);
    this.setVisible(true);
  }

  /**
   * A null weekDate only saves the week being left and clears the panel. Weeks are keyed by
   * DateHelper.dateToWeekSerial, and JSON errors while saving or loading are ignored so the switch
   * still completes.
   */
  private void goToWeek(Date weekDate) {
    System.out.println(currentWeek + " -> " + weekDate);
    // Saves the week being left before switching; an empty panel drops the week's entry in the
    // "plans" config instead, so empty weeks get none and a week emptied by hand stays empty.
    if ((currentWeek != null) && (!shiftPanel.isEmpty())) {
      try {
        // Stored as JSON indented by four spaces per level.
        AppConfig.setConfigString("plans", "plan", DateHelper.dateToWeekSerial(currentWeek), shiftPanel.toJSON().toString(4));
      } catch (JSONException jse) {
      }
    } else if (currentWeek != null) {
      AppConfig.deleteConfigString("plans", "plan", DateHelper.dateToWeekSerial(currentWeek));
    }
    currentWeek = weekDate;
    if (shiftPanel != null) {
      ResetShiftPanel();
      if (currentWeek != null) {
        String weekStr = AppConfig.getConfigString("plans", "plan", DateHelper.dateToWeekSerial(currentWeek));
        // Only a non-empty stored string is parsed. Otherwise the panel keeps the defaults set by
        // the reset.
        if (!weekStr.equals("")) {
          try {
            shiftPanel.fromJSON(new JSONObject(weekStr));
          } catch (JSONException jse) {
          }
        }
      }

      // Runs after loading, so the stored employees are added both to weeks with a saved plan and
      // to empty ones.
      UpdateShiftPanelEmployees();
    }
  }

  /**
   * Um auf einen initialen Zustand zurückzukommen.
   */
  public void ResetShiftPanel() {
    shiftPanel.setBackground(Color.WHITE);
    shiftPanel.setDays(Config.getDefaultDays());
    shiftPanel.setShifts(Config.getDefaultShifts());
    // index pairs each default merge flag with its shift position. An exception for one index is
    // ignored, and the loop still advances to the next flag.
    int index = 0;
    for (boolean merge : Config.getDefaultShiftMerge()) {
      try {
        shiftPanel.setShiftMerge(index, merge);
      } catch (Exception e) {
      }
      index++;
    }
    shiftPanel.setEmployeeCaption("Mitarbeiter");
    shiftPanel.repaint();
  }

  /**
   * Fügt die gespeicherten Mitarbeiter wieder in das Panel mit Schichten hinzu.
   */
  public void UpdateShiftPanelEmployees() {
    // Every employee in the pool is added with an empty comment.
    for (String emplID : EmployeePool.getEmployees()) {
      Employee empl = EmployeePool.getEmployee(emplID);
      shiftPanel.addEmployeeDirect(empl, "");
    }
  }

  /**
   * Returns {week, year}. "12" gives {12, current year} and "7/2031" gives {7, 2031}. For "60",
   * the range check fails, the split has no second token, and the dialog appears before the
   * current week is returned.
   */
  public int[] getWeekValue() {
    int intWeek = 0;
    int intYear = Calendar.getInstance().get(Calendar.YEAR);
    try {
      intWeek = Integer.parseInt(week.getText());
      // Throwing here sends out-of-range plain numbers on to the week/year parsing below.
      if ((intWeek < 1) || (intWeek > 53)) throw new Exception();
    } catch (Exception ne) {
      String[] tokens = week.getText().split("/");
      try {
        intWeek = Integer.parseInt(tokens[0]);
        intYear = Integer.parseInt(tokens[1]);
        // Weeks are limited to 1–53 and years to 1950–2049 inclusive.
        if ((intWeek < 1) || (intWeek > 53) || (intYear < 1950) || (intYear > 2049)) throw new Exception();
      } catch (Exception e) {
        JOptionPane.showMessageDialog(this, "Bitte als Woche oder Woche/Jahr (w/jjjj) eingeben.", "Kalenderwoche", JOptionPane.INFORMATION_MESSAGE);
        week.setText(DateHelper.getCurrentWeek());
        return DateHelper.getCurrentWeekInt();
      }
    }
    return new int[]{intWeek, intYear};
  }

  /* some os compatibility functions */
  public static boolean isWindows() {
    String os = System.getProperty( "os.name" ).toLowerCase();
    // The match is case-insensitive because os.name is lower-cased, and any name containing
    // "windows" or "nt" counts.
    return (os.indexOf( "windows" ) != -1) || (os.indexOf( "nt" ) != -1);
  }

  public static boolean isMac() {
    String os = System.getProperty( "os.name" ).toLowerCase();
    return (os.indexOf( "mac" ) != -1);
  }

  public static boolean isLinux() {
    String os = System.getProperty( "os.name" ).toLowerCase();
    return (os.indexOf( "linux" ) != -1);
  }

  public static boolean isWindows9X() {
    String os = System.getProperty( "os.name" ).toLowerCase();
    // Only these two exact names match, unlike the substring checks above.
    return os.equals( "windows 95" ) || os.equals( "windows 98" );
  }
}
