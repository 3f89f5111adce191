package de.tallenor.shiftplanner.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Config class for global settings
 */
public class Config {

    private static String[] defaultDays;
    private static String[] defaultShifts;
    private static boolean[] defaultShiftMerge;

    /**
     * Initializes the global settings. (Call before using config)
     */
    public static void init() {
        // jobj stays null when the file is empty or not valid JSON; the getJSONObject call below
        // then throws and is swallowed, so the defaults remain.
        JSONObject jobj = null;
        if (!AppConfig.getConfigString("config").equals(""))
            try{
                jobj = new JSONObject(AppConfig.getConfigString("config"));
            }catch (JSONException e){
                jobj = null;
            }

        // Defaults are assigned after parsing but before reading values, so every missing or
        // malformed key keeps its own default.
        defaultDays = new String[]{"Mo.:","Di.:","Mi.:","Do.:","Fr.:"};
        defaultShifts = new String[]{"#1","#2","#3","#4","#5"};
        // This holds four flags against five days and five shifts.
        defaultShiftMerge = new boolean[]{false,false,false,false};

        try {
            var config = jobj.getJSONObject("config");
            try {
                // Each key is read in its own try, so a bad entry loses only that one value.
                defaultDays = JSONArrayToStringArray(config.getJSONArray("defaultDays"));
            } catch (Exception ignored) {}
            try {
                defaultShifts = JSONArrayToStringArray(config.getJSONArray("defaultShifts"));
            } catch (Exception ignored) {}
            try {
                defaultShiftMerge = JSONArrayToBooleanArray(config.getJSONArray("defaultShiftMerge"));
            } catch (Exception ignored) {}
        }catch (Exception e){
            //doesn't matter
        }
        // Storing straight after loading writes any missing keys back with their default values.
        store();
    }

    /**
     * Saves global settings to disk
     */
    public static void store() {
        try {
            //defaults
            var config = new JSONObject();
            // accumulate on a new key stores the array as a single value, and it is read back
            // later as a JSONArray.
            config.accumulate("defaultDays", defaultDays);
            config.accumulate("defaultShifts", defaultShifts);
            config.accumulate("defaultShiftMerge", defaultShiftMerge);
            var jobj = new JSONObject().accumulate("config", config);
            AppConfig.setConfigString("config", jobj.toString(4));
        } catch (JSONException ignored) {}
    }

    /**
     * Converts an JSON array to an string-array
     * @param array array to convert
     * @return converted array
     * @throws JSONException thrown if there is a error reading the array
     */
    public static String[] JSONArrayToStringArray(JSONArray array) throws JSONException {
        String[] strArray = new String[array.length()];
        for (int i = 0; i < array.length(); i++)
            strArray[i] = array.get(i).toString();
        return strArray;
    }

    /**
     * Converts an JSON array to an boolean-array
     * @param array array to convert
     * @return converted array
     * @throws JSONException thrown if there is a error reading the array
     */
    public static boolean[] JSONArrayToBooleanArray(JSONArray array) throws JSONException {
        boolean[] blnArray = new boolean[array.length()];
        for (int i = 0; i < array.length(); i++)
            blnArray[i] = array.getBoolean(i);
        return blnArray;
    }

    public static String[] getDefaultDays() {
        return defaultDays;
    }

    public static void setDefaultDays(String[] defaultDays) {
        Config.defaultDays = defaultDays;
    }

    public static String[] getDefaultShifts() {
        return defaultShifts;
    }

    public static void setDefaultShifts(String[] defaultShifts) {
        Config.defaultShifts = defaultShifts;
    }

    public static boolean[] getDefaultShiftMerge() {
        return defaultShiftMerge;
    }

    public static void setDefaultShiftMerge(boolean[] defaultShiftMerge) {
        Config.defaultShiftMerge = defaultShiftMerge;
    }
}
