package de.tallenor.shiftplanner.core;

import java.awt.Color;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A employee on mapping an id to an name with an color
 */
public class Employee {
    private String longName;
    private String shortName;
    private Color color;

    /**
     * Creates an instance of an Employee
     *
     * @param longName long name of employee
     * @param shortName short name of employee
     */
    public Employee(String longName, String shortName) {
        this(longName, shortName, null);
    }

    /**
     * Creates an instance of an Employee
     *
     * @param longName long name of employee
     * @param shortName short name of employee
     * @param color color of employee
     */
    public Employee(String longName, String shortName, Color color) {
        this.longName = longName;
        this.shortName = shortName;
        this.color = color;
        if (color == null) {
            // The seed comes from the long name, so the same name always gets the same color, and
            // a null long name throws here.
            var rnd = new Random(longName.hashCode());
            // Each channel falls in 150..249, which keeps the generated colors light.
            this.color = new Color(rnd.nextInt(100) + 150, rnd.nextInt(100) + 150, rnd.nextInt(100) + 150);
        }
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(final String longName) {
        this.longName = longName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(final String shortName) {
        this.shortName = shortName;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(final Color color) {
        this.color = color;
    }

    /**
     * Returns an JSON reference to this Employee
     *
     * @return JSON reference of this employee
     */
    public JSONObject toJSON() {
        try {
            var empl = new JSONObject();
            // The VERSION number must match a case in fromJSON, or the saved file cannot be read
            // back.
            empl.accumulate("VERSION", 1);
            //data
            empl.accumulate("longName", longName);
            empl.accumulate("shortName", shortName);
            var color = new JSONObject();
            // A color set to null through setColor throws here, and that exception is not caught.
            color.accumulate("red", this.color.getRed());
            color.accumulate("green", this.color.getGreen());
            color.accumulate("blue", this.color.getBlue());
            empl.accumulate("color", color);
            //wrapper
            return new JSONObject().accumulate("employee", empl);
        } catch (JSONException ignored) {
        }
        // This is reached only when a JSONException was caught.
        return null;
    }

    /**
     * Creates a new Employee from a JSON document
     *
     * @param jsonEnvelope JSON document to make an employee from
     * @return created Employee
     */
    public static Employee fromJSON(JSONObject jsonEnvelope) {
        // A missing "employee" wrapper throws here, before the try, so it is not wrapped by the
        // catch below.
        if (!jsonEnvelope.has("employee"))
            throw new RuntimeException("this is not an Employee");
        try {
            var ej = jsonEnvelope.getJSONObject("employee"); //unwrap
            int vers = ej.getInt("VERSION");
            Employee employee;
            switch (vers) {
                case 1 -> employee = new Employee(ej.getString("longName"), ej.getString("shortName"),
                        new Color(ej.getJSONObject("color").getInt("red"), ej.getJSONObject("color").getInt("green"), ej.getJSONObject("color").getInt("blue")));
                // This throw is caught below and rethrown as a cause of the general read error.
                default -> throw new RuntimeException("unknown employee-version: " + vers);
            }
            return employee;
        } catch (Exception ex) {
            throw new RuntimeException("error reading the Employee data", ex);
        }
    }

    /**
     * Returns a String representing this Employee
     *
     * @return string representing this employee
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Employee");
        sb.append("{");
        sb.append("longName='").append(longName).append('\'');
        sb.append(", shortName='").append(shortName).append('\'');
        sb.append(", color=").append(color);
        sb.append('}');
        return sb.toString();
    }
}
