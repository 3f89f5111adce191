/*
 * Checks the config defaults and overrides, the week arithmetic and the listing of saved plan
 * files. Before each test, AppConfig is pointed at a fresh temporary folder, so no test sees files
 * written by another.
 */
package de.tallenor.shiftplanner.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoreTest {

    @TempDir
    Path dir;

    @BeforeEach
    void useTempDir() {
        // This must run before any config access, so that reads and writes go to this test's
        // folder.
        AppConfig.setOverridePath(dir.toString());
    }

    @Test
    void configDefaultsAreWrittenAndChangesReadBack() throws Exception {
        // The first init on an empty folder writes the defaults to config.json, which is then read
        // back as raw text to check what was stored.
        Config.init();
        var stored = new JSONObject(AppConfig.readFileAsString(new File(dir.toFile(), "config.json"))).getJSONObject("config");
        assertEquals(5, stored.getJSONArray("defaultDays").length());
        assertEquals("#5", stored.getJSONArray("defaultShifts").getString(4));
        assertEquals(4, stored.getJSONArray("defaultShiftMerge").length());

        AppConfig.setConfigString("config", "{\"config\":{\"defaultDays\":[\"Sa.:\",\"So.:\"],\"defaultShiftMerge\":[true,false]}}");
        Config.init();
        assertArrayEquals(new String[]{"Sa.:", "So.:"}, Config.getDefaultDays());
        assertArrayEquals(new String[]{"#1", "#2", "#3", "#4", "#5"}, Config.getDefaultShifts());
        assertArrayEquals(new boolean[]{true, false}, Config.getDefaultShiftMerge());
    }

    @Test
    void weekSerialsTakeTheYearOfTheWeek() {
        // the week of 30.12.2024 is 1/2025 and must not share its file with 1/2024
        assertEquals(202401, DateHelper.dateToWeekSerial(DateHelper.weekToDate("1/2024")));
        // Each serial joins the year and the week number, as 202401 for 1/2024 shows.
        assertEquals(202501, DateHelper.dateToWeekSerial(DateHelper.weekToDate("1/2025")));
        assertNotEquals(DateHelper.dateToWeekSerial(DateHelper.weekToDate("52/2024")),
                DateHelper.dateToWeekSerial(DateHelper.weekToDate("1/2025")));
    }

    @Test
    void nextWeekStepsAcrossTheYearEnd() {
        // The assertions expect 53/2026 and 52/2025 to be the last weeks of their years, so the
        // step wraps to week 1 of the next year.
        assertEquals("52/2026", DateHelper.nextWeek("51/2026"));
        assertEquals("1/2027", DateHelper.nextWeek("53/2026"));
        assertEquals("1/2026", DateHelper.nextWeek("52/2025"));
    }

    @Test
    void configIndicesOnAFreshFolderAndAfterSavedPlans() {
        // A folder with no saved plans yields an empty array and no error.
        assertEquals(0, AppConfig.findConfigIndices("plans", "plan").length);
        AppConfig.setConfigString("plans", "plan", 202650, "{}");
        AppConfig.setConfigString("plans", "plan", 202701, "{}");
        long[] serials = AppConfig.findConfigIndices("plans", "plan");
        // The order of the found indices is not fixed, so they are sorted before comparing.
        Arrays.sort(serials);
        assertArrayEquals(new long[]{202650, 202701}, serials);
    }
}
