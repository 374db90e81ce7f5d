/*
 * Date helpers that treat the date stored under PREF_SERVER_DATE as today and read every date in a
 * fixed GMT+05:30 offset. getServerDate parses that stored value. The calendar, day, month, year,
 * financial-year and display helpers build on it, so each call rereads the preference. The
 * conversion helpers take caller patterns and, instead of throwing, fall back to the server date
 * or an empty string. getTimeDiffrence turns a display timestamp into a relative label measured
 * against the device clock.
 */
package com.Renvenix.MuApp.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class PSDateUtil {

    /**
     * Display patterns put the day first, while the server and API patterns put the month first,
     * so text must be parsed with the pattern it was written in.
     */
    public static final String FORMATE_DISPLAY_DATE = "dd-MM-yyyy";
    public static final String FORMATE_SERVER = "MM-dd-yyyy";
    public static final String FORMATE_DISPLAY_TIMESTAMP = "dd-MM-yyyy HH:mm:ss";

    public final static String FORMATE_API_TIMESTAMP = "MM-dd-yyyy HH:mm:ss";
    public final static String FORMATE_API_DATE = "MM-dd-yyyy";
    public final static String FORMATE_API_DATE_SEPRATOR = "-";
    public static final String FORMATE_CRM_DATE = "dd-MMM-yyyy";

    private static PSDateUtil mInstance;
    /**
     * Every formatter and calendar here uses this zone, so results do not depend on the device's
     * own zone setting.
     */
    private String timeZone = "GMT+05:30";

    PSDateUtil() {

    }

    public static void init() {
        mInstance = new PSDateUtil();
    }

    public static PSDateUtil getInstance() {
        if (mInstance == null) {
            init();
        }
        return mInstance;
    }

    /**
     * The stored text is read as MM-dd-yyyy, giving midnight of that day at +05:30. Text that does
     * not parse, as with the default when nothing is stored, yields the current device time
     * instead, so the result is never null.
     */
    public Date getServerDate() {
        Date date;
        String serverDate = PreferenceHelper.getString("PREF_SERVER_DATE", "");

        try {
            SimpleDateFormat format = new SimpleDateFormat(FORMATE_SERVER, Locale.US);
            format.setTimeZone(getCustomeTimeZone());

            if (serverDate != null) {
                date = format.parse(serverDate);
            } else {
                date = format.parse(format.format(new Date()));
            }

        } catch (Exception e) {
            date = new Date();
        }

        return date;
    }


    /**
     * Rewrites the server date with the day first; a formatting error leaves an empty string.
     */
    public String getServerDateString() {
        Date date;
        date = getServerDate();
        String result = "";

        try {

            SimpleDateFormat format = new SimpleDateFormat(FORMATE_DISPLAY_DATE);
            format.setTimeZone(getCustomeTimeZone());

            result = format.format(date);

        } catch (Exception ex) {

        }
        return result;
    }

    /**
     * Builds a new calendar from a fresh read of the preference; the day, month and year getters
     * each call this separately.
     */
    public Calendar getServerCalender() {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeZone(getCustomeTimeZone());
        calendar.setTime(getServerDate());
        return calendar;
    }

    public int getServerDay() {
        Calendar calendar = getServerCalender();
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getServerMonth() {
        Calendar calendar = getServerCalender();
        // Calendar.MONTH is zero-based, so one is added to give 1 for January through 12 for
        // December.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getServerYear() {
        Calendar calendar = getServerCalender();
        return calendar.get(Calendar.YEAR);
    }

    private TimeZone getCustomeTimeZone() {
        return TimeZone.getTimeZone(timeZone); // IST
    }

    /**
     * The financial year runs from 1 April to 31 March, so server months 1 to 3 belong to the year
     * that began the previous April: month 2 of year Y gives 1 April of Y-1, while month 4 gives 1
     * April of Y. The time of day stays the current one, and any exception returns the server
     * date.
     */
    public Date getFINYearStartDate() {
        Date returnDate;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(getCustomeTimeZone());

            int CurrentMonth = getServerMonth();
            int CurrentYear = getServerYear();


            if (CurrentMonth < 4) {
                CurrentYear = CurrentYear - 1;
            }

            calendar.set(calendar.DATE, 1);
            // Month 3 in the zero-based field is April.
            calendar.set(calendar.MONTH, 3);
            calendar.set(calendar.YEAR, CurrentYear);
            returnDate = calendar.getTime();

        } catch (Exception ex) {
            returnDate = getServerDate();
        }

        return returnDate;
    }

    public Date getFINYearEndDate() {
        Date returnDate;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(getCustomeTimeZone());

            int CurrentMonth = getServerMonth();
            int CurrentYear = getServerYear();

            // From April on, the financial year ends in March of the next year
            if (CurrentMonth >= 4) {
                CurrentYear = CurrentYear + 1;
            }

            // Fields are resolved together at getTime, so setting day 31 before the month does not
            // roll over in a shorter current month; month 2 is March.
            calendar.set(Calendar.DATE, 31);
            calendar.set(calendar.MONTH, 2);
            calendar.set(calendar.YEAR, CurrentYear);
            returnDate = calendar.getTime();
        } catch (Exception ex) {
            returnDate = getServerDate();
        }

        return returnDate;
    }

    /**
     * The long is formatted directly, since format accepts any Number; an invalid pattern returns
     * an empty string.
     */
    public String convertLongeToString(long datetime, String formate) {
        String result = "";

        try {
            Date date = new Date(datetime);
            SimpleDateFormat format = new SimpleDateFormat(formate);
            format.setTimeZone(getCustomeTimeZone());

            result = format.format(datetime);
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    /**
     * A null date or an invalid pattern throws inside the try and returns an empty string.
     */
    public String convertDateToString(Date date, String formate) {
        String result = "";

        try {
            SimpleDateFormat format = new SimpleDateFormat(formate);
            format.setTimeZone(getCustomeTimeZone());

            result = format.format(date);
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    /**
     * A failed parse returns the server date rather than null, so callers cannot tell it from a
     * real value. Default lenient parsing rolls fields such as day 32 into the next month instead
     * of failing.
     */
    public Date convertStringToDate(String dateString, String formate) {
        Date date;
        try {
            SimpleDateFormat format = new SimpleDateFormat(formate);
            format.setTimeZone(getCustomeTimeZone());

            date = format.parse(dateString);
        } catch (Exception e) {
            date = getServerDate();
        }
        return date;
    }


    /**
     * Parsing and formatting are guarded separately: unparsable input is replaced by the server
     * date and still formatted, and only a bad target pattern gives an empty string.
     */
    public String getFormatedDateFromString(String stringDate, String formateFrom, String formateTo) {
        String result = "";
        Date date;
        try {
            SimpleDateFormat format = new SimpleDateFormat(formateFrom);
            format.setTimeZone(getCustomeTimeZone());

            date = format.parse(stringDate);
        } catch (Exception e) {
            date = getServerDate();
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(formateTo);
            format.setTimeZone(getCustomeTimeZone());
            result = format.format(date);
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    /**
     * Only input containing ':' is parsed, as a day-first timestamp with any " IST" removed, in the
     * fixed offset. Any other input, or one that does not parse, is returned unchanged.
     */
    public String getTimeDiffrence(String d1) {
        String returnValue = d1;
        float diffMinutes = 0;
        float diffSeconds = 0;
        float diffHours = 0;
        float diffDays = 0;
        float diffMonths = 0;
        float diffYears = 0;

        if (d1 != null) {
            if (d1.length() != 0) {
                if (d1.contains(":")) {
                    String dateString = d1.replace(" IST", "");
                    SimpleDateFormat format = new SimpleDateFormat(FORMATE_DISPLAY_TIMESTAMP);
                    format.setTimeZone(getCustomeTimeZone());

                    try {
                        Date parsedDate = format.parse(dateString);

                        Date now = new Date();

                        long diff = now.getTime() - parsedDate.getTime();

                        // diff is a long, so each division truncates to whole units before
                        // becoming a float: 5,400,000 ms gives 5400 secs, 90 mins, 1 hour and 0
                        // days, hence "1 Hours Ago".
                        diffSeconds = diff / 1000;
                        diffMinutes = diff / (60 * 1000);
                        diffHours = diff / (60 * 60 * 1000);
                        diffDays = diff / (24 * 60 * 60 * 1000);
                        diffMonths = diff / 889032704L;
                        diffYears = diff / 1802354688L;

                    } catch (Exception e) {
                        return returnValue;
                    }

                    // The largest unit that fits wins. Over 30 days returns the input as given. A
                    // time in the future makes every diff negative, matches no branch and returns
                    // the input.
                    if (diffDays > 30) {
                        returnValue = d1;
                    } else if (diffDays >= 1 && diffDays <= 30) {
                        returnValue = Integer.toString((int) diffDays) + " Days Ago";
                    } else {
                        if (diffHours >= 1 && diffHours <= 23) {
                            returnValue = Integer.toString((int) diffHours) + " Hours Ago";
                        } else {
                            if (diffMinutes >= 1 && diffMinutes <= 59) {
                                returnValue = Integer.toString((int) diffMinutes) + " Mins Ago";
                            } else {
                                if (diffSeconds >= 0 && diffSeconds <= 59) {
                                    returnValue = Integer.toString((int) diffSeconds) + " Secs Ago";
                                }
                            }
                        }
                    }
                }
            }
        }

        return returnValue;
    }
}
