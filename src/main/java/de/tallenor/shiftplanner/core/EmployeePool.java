package de.tallenor.shiftplanner.core;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pool of all available employees
 */
public class EmployeePool {
    private EmployeePool() {
    }

    private static Map<String, Employee> employeeMap = new HashMap<>();

    /**
     * Initializes the employee pool (call before using the employee pool)
     */
    public static void Init() {
        // Item names come from file names, so each file name and not the stored shortName is what
        // is used for loading.
        for (var employeeFile : AppConfig.findConfigItems("employee")){
            Employee empl = null;
            try {
                empl = Employee.fromJSON(new JSONObject(AppConfig.getConfigString("employee", employeeFile)));
            } catch (Exception e) {
                e.printStackTrace();
                // Unreadable employee files are skipped, so one bad file does not stop the rest
                // from loading.
                continue;
            }
            // The key is the shortName stored inside the file, which may differ from the file
            // name; a duplicate shortName overwrites the earlier entry.
            employeeMap.put(empl.getShortName(), empl);
        }
    }

    /**
     * returns all available employees
     *
     * @return set of employee short names
     */
    public static Set<String> getEmployees() {
        // The live key set of the map is returned, so removing from it also removes employees.
        return employeeMap.keySet();
    }

    /**
     * Gives a employee from a short name
     *
     * @param shortName short name of employee
     * @return selected employee
     */
    public static Employee getEmployee(String shortName) {
        if (employeeMap.containsKey(shortName))
            return employeeMap.get(shortName);
        throw new RuntimeException("no Employee with id: " + shortName);
    }

    /**
     * Adds a employee to the current pool
     *
     * @param longName long name of the employee
     * @param shortName short name of the employee
     * @param color color of the employee
     */
    public static void addEmployee(String longName, String shortName, Color color) {
        var empl = new Employee(longName, shortName, color);
        // An existing employee with the same short name is replaced.
        employeeMap.put(empl.getShortName(), empl);
    }

    /**
     * Updates values for a employee in the current pool
     *
     * @param longName long name of the employee
     * @param shortName short name of the employee
     * @param color color of the employee
     */
    public static void updateEmployee(String longName, String shortName, Color color) {
        // An unknown short name gives null here, and the next line throws NullPointerException.
        var empl = employeeMap.get(shortName);
        empl.setLongName(longName);
        empl.setColor(color);
    }

    /**
     * Deletes a employee from the current pool
     *
     * @param shortName short name of the employee
     */
    public static void deleteEmployee(String shortName) {
        employeeMap.remove(shortName);
    }

    /**
     * Stores the current employee pool on disk
     */
    public static void store(){
        // delete outdated employees
        for (var employeeFile : AppConfig.findConfigItems("employee")){
            // Files are matched by name against shortName keys, so a file whose name differs from
            // its stored shortName is deleted and then written again under the shortName.
            if (!employeeMap.containsKey(employeeFile))
                AppConfig.deleteConfigString("employee", employeeFile);
        }
        //save employees
        for (var empl : employeeMap.values()){
            try {
                AppConfig.setConfigString("employee", empl.getShortName(), empl.toJSON().toString(4));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
