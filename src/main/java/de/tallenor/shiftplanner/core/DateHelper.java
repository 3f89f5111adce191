package de.tallenor.shiftplanner.core;

import java.util.Calendar;
import java.util.Date;

/**
 * Helper function for handling with week serials and dates
 */
public class DateHelper {

    /**
     * Returns the current week
     * @return Week string
     */
    public static String getCurrentWeek(){
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        // Weeks start on Monday and need at least four days in the new year, which is the ISO 8601
        // week rule; the year is the one the week belongs to.
        cal.setMinimalDaysInFirstWeek(4);
        return cal.get(Calendar.WEEK_OF_YEAR) + "/" + cal.getWeekYear();
    }

    /**
     * Returns the current week
     * @return Week as a number
     */
    public static int[] getCurrentWeekInt(){
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setMinimalDaysInFirstWeek(4);
        return new int[]{cal.get(Calendar.WEEK_OF_YEAR), cal.getWeekYear()};
    }

    /**
     * Increase the week by 1
     * @param baseWeek input week
     * @return pushed week
     */
    public static String nextWeek(String baseWeek){
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setMinimalDaysInFirstWeek(4);
        cal.setTime(weekToDate(baseWeek));
        cal.add(Calendar.DATE, 7);
        return cal.get(Calendar.WEEK_OF_YEAR) + "/" + cal.getWeekYear();
    }

    /**
     * Converts a week string to a date
     * @param weekStr week to convert
     * @return converted date
     */
    public static Date weekToDate(String weekStr){
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setMinimalDaysInFirstWeek(4);
        String[] weekSplit = weekStr.split("/");
        int year = cal.get(Calendar.YEAR);
        int weekNum = cal.get(Calendar.WEEK_OF_YEAR);
        // An unparsable part leaves the matching current week or year in place, so "x/2024" gives
        // the current week of 2024.
        try {
            if (weekSplit.length == 1)
                weekNum = Integer.parseInt(weekSplit[0]);
            else {
                weekNum = Integer.parseInt(weekSplit[0]);
                year = Integer.parseInt(weekSplit[1]);
            }
        } catch (Exception ignored) { }
        // clear() drops the current day fields; the result is the week-of-year set here, in the
        // given year, with no time part.
        cal.clear();
        cal.set(Calendar.WEEK_OF_YEAR, weekNum);
        cal.set(Calendar.YEAR, year);
        return cal.getTime();
    }

    /**
     * Converts a date to a week serial
     * @param weekDate date to convert
     * @return the week serial for the date
     */
    public static int dateToWeekSerial(Date weekDate){
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setMinimalDaysInFirstWeek(4);
        cal.setTime(weekDate);
        // The value is encoded as year*100+week, for example week 5 of 2024 gives 202405. The year
        // is the week's own, so late-December days in week 1 get the new year.
        return cal.getWeekYear() * 100 + cal.get(Calendar.WEEK_OF_YEAR);
    }

}
