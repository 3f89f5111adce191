package de.tallenor.shiftplanner.core;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Manages the saving and loading of Config files
 */
public class AppConfig {

    private AppConfig() {
    }

    private static String overridePath = null;

    /**
     * Directory where all configs are located
     * @return directory
     */
    public static File dir(){
        // A non-null override path wins over the environment, so it must be set before the first
        // call that reaches the disk.
        if (overridePath != null)
            return new File(overridePath);
        //windows
        if (System.getenv().containsKey("APPDATA"))
            return new File(System.getenv("APPDATA"), "ShiftPlanner");
        //linux
        if (System.getenv().containsKey("HOME"))
            return new File(System.getenv("HOME"), ".ShiftPlanner");
        //error
        throw new RuntimeException("can't locate the $HOME directory");
    }

    /**
     * Reads a config file with given domain
     *
     * @param domain domain to read from
     * @return The data in the config file
     */
    public static String getConfigString(String domain) {
        // The domain may contain "/", which maps to subdirectories below dir(); "employee/AB"
        // becomes dir()/employee/AB.json.
        var file = new File(dir(), domain + ".json");
        try{
            return readFileAsString(file);
        } catch (IOException e) {
            // A missing or unreadable file is reported as an empty string, so callers cannot tell
            // an absent file from an empty one.
            return "";
        }
    }

    /**
     * Reads a config file with given domain and item
     *
     * @param domain domain to read from
     * @param item item to read from
     * @return The data in the config file
     */
    public static String getConfigString(String domain, String item) {
        return getConfigString(domain + "/" + item);
    }

    /**
     * Reads a config file with given domain, item and index
     *
     * @param domain domain to read from
     * @param item item to read from
     * @param index index to read from
     * @return The data in the config file
     */
    public static String getConfigString(String domain, String item, long index) {
        return getConfigString(domain, item+ "/" + index);
    }

    /**
     * Writes a config file with given domain
     *
     * @param domain domain to write to
     * @param data data to write
     */
    public static void setConfigString(String domain, String data) {
        var file = new File(dir(), domain + ".json");
        try {
            // Without this, writing a nested key such as "employee/AB" fails when the "employee"
            // directory does not exist yet.
            file.getParentFile().mkdirs(); // Will create parent directories if not exists
            writeStringToFile(file, data);
        }
        catch (IOException e) {
            // A failed write reaches the caller, so nothing is taken as saved that is not on disk.
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes a config file with given domain
     *
     * @param domain domain to delete
     */
    public static void deleteConfigString(String domain) {
        var file = new File(dir(), domain + ".json");
        // The result of delete is ignored, so deleting a missing file is silently a no-op.
        file.delete();
    }

    /**
     * Deletes a config file with given domain and item
     *
     * @param domain domain to delete
     * @param item item to delete
     */
    public static void deleteConfigString(String domain, String item) {
        deleteConfigString(domain + "/" + item);
    }

    /**
     * Deletes a config file with given domain, item and index
     *
     * @param domain domain to delete
     * @param item item to delete
     * @param index index to delete
     */
    public static void deleteConfigString(String domain, String item, long index) {
        deleteConfigString(domain, item+ "/" + index);
    }

    /**
     * Writes a config file with given domain and item
     *
     * @param domain domain to write to
     * @param item item to write to
     * @param data data to write
     */
    public static void setConfigString(String domain, String item, String data) {
        setConfigString(domain + "/" + item, data);
    }

    /**
     * Writes a config file with given domain, item and index
     *
     * @param domain domain to read from
     * @param item item to read from
     * @param index index to read from
     * @param data data to write
     */
    public static void setConfigString(String domain, String item, long index, String data) {
        setConfigString(domain, item+ "/" + index, data);
    }

    /**
     * Searches the indices in a given domain and item
     *
     * @param domain domain to search
     * @param item item to search
     * @return all indices
     */
    public static long[] findConfigIndices(String domain, String item) {
        // Indices are the names of entries in domain/item/ without their ".json"; every such name
        // must parse as a long, or parseLong throws NumberFormatException.
        var ad = new File(dir(), domain + "/" + item + "/");
        // Like findConfigItems, a missing directory is created with its parents.
        if (!ad.exists() && !ad.mkdirs())
            throw new RuntimeException("can't create " +ad+" directory");
        // listFiles is called twice; if the directory changes in between, the array size and the
        // loop can disagree.
        var res = new long[ad.listFiles().length];
        var i = 0;
        for (var entry : ad.listFiles()){
            res[i] = Long.parseLong(entry.getName().replace(".json", ""));
            i += 1;
        }
        return res;
    }

    /**
     * Searches the items in a given domain
     *
     * @param domain domain to search
     * @return all items
     */
    public static String[] findConfigItems(String domain) {
        var ad = new File(dir(), domain + "/");
        // A missing domain directory is created, so a fresh install returns an empty array instead
        // of failing.
        if (!ad.exists() && !ad.mkdirs())
            throw new RuntimeException("can't create " +ad+" directory");
        var res = new String[ad.listFiles().length];
        var i = 0;
        for (var entry : ad.listFiles()){
            // files lose their ".json" extension, directories keep their name
            if (entry.isFile())
                res[i] = entry.getName().substring(0, entry.getName().length() - 5);
            else
                res[i] = entry.getName();
            i += 1;
        }
        return res;
    }

    /**
     * Reads a whole file into a string
     *
     * @param file file to read
     * @return content of the file
     * @throws IOException thrown if the file can't be read
     */
    public static String readFileAsString(File file) throws IOException {
        return readFileAsString(file.getAbsolutePath());
    }

    /**
     * Reads a whole file into a string
     *
     * @param filePath path of the file to read
     * @return content of the file
     * @throws IOException thrown if the file can't be read
     */
    public static String readFileAsString(String filePath) throws IOException {
        var fileData = new StringBuffer(1000);
        // FileReader uses the platform default charset, so non-ASCII text depends on the system it
        // runs on.
        try (var reader = new BufferedReader(new FileReader(filePath))) {
            var buf = new char[1024];
            int numRead = 0;
            while ((numRead = reader.read(buf)) != -1)
                fileData.append(buf, 0, numRead);
        }
        return fileData.toString();
    }

    /**
     * Writes a string into a file
     *
     * @param file file to write to
     * @param data data to write
     * @throws IOException thrown if the file can't be written
     */
    public static void writeStringToFile(File file, String data) throws IOException {
        writeStringToFile(file.getAbsolutePath(), data);
    }

    /**
     * Writes a string into a file
     *
     * @param filePath path of the file to write to
     * @param data data to write
     * @throws IOException thrown if the file can't be written
     */
    public static void writeStringToFile(String filePath, String data) throws IOException {
        // FileWriter truncates an existing file before the new data is written.
        try (var writer = new BufferedWriter(new FileWriter(filePath))) {
            writer.write(data, 0, data.length());
        }
    }

    /**
     * Sets a override path for config files
     *
     * @param overridePath path where the configs should be saved
     */
    public static void setOverridePath(String overridePath) {
        AppConfig.overridePath = overridePath;
    }

}
