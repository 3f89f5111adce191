/*
 * Starts the application. A "-config <dir>" argument sets the AppConfig override path once the
 * directory is confirmed to exist. Any other argument, or "-config" given without a following
 * value, shows the allowed usage and exits with status 1. Uncaught exceptions are then shown in a
 * dialog before exit, and the global config and employees are loaded before the window is built,
 * since its constructor reads both.
 */
package de.tallenor.shiftplanner.gui;

import de.tallenor.shiftplanner.core.AppConfig;
import de.tallenor.shiftplanner.core.Config;
import de.tallenor.shiftplanner.core.EmployeePool;

import java.io.File;

import javax.swing.JOptionPane;

public class ShiftPlannerGUIStarter {

  public static void main(String[] args) {
    // Command-Line-Optionen behandeln
    for (int i = 0; i < args.length; i++) {
      if ("-config".equals(args[i]) && (i + 1 < args.length)) {
        if (!new File(args[i + 1]).isDirectory()) {
          JOptionPane.showMessageDialog(null, "Konfigurationsverzeichnis nicht gefunden:\n" + args[i + 1]);
          System.exit(1);
        }
        AppConfig.setOverridePath(args[i + 1]);
        // Skips the path argument that was just used.
        i++;
      } else {
        JOptionPane.showMessageDialog(null, "Unbekannter Parameter: " + args[i] + "\n\n" +
                "Erlaubte Parameter:\n" +
                "-config <Pfad>"
                , "Befehlszeile", JOptionPane.ERROR_MESSAGE);
        System.exit(1);
      }
    }

    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
      public void uncaughtException(Thread t, Throwable e) {
        JOptionPane.showMessageDialog(null, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
        System.exit(1);
      }
    });

    // Konfiguration (global) laden
    Config.init();
    // Mitarbeiter laden
    EmployeePool.Init();

    // GUI erstellen
    new ShiftPlannerGUI();
  }

}
