/*
 * Turns pedometer sleep samples into time-stamped SleepStatus lists, fills gaps with 0xff
 * placeholder samples, and groups the samples into per-day windows with a hex summary.
 * toDaySleepStatus drives the flow: countSameDay finds the days, filterSleepStatusWithTime cuts
 * each window, getCompleteSleepStatus adds the missing 300-second slots and formatSleepStatus
 * encodes the result. Times are whole seconds. The two shared SimpleDateFormat fields carry state,
 * because formatUtcString sets dateFormat's time zone and later formatting and parsing through
 * that field use it.
 */
package com.landato.wellnesscoach.utils;

import com.calrovia.ble.bean.PedometerSleepData;
import com.landato.wellnesscoach.entity.DaySleepStatus;
import com.landato.wellnesscoach.entity.SleepStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SleepDataUtils {

    /**
     * Shared by formatUtcString, toUtc and toDaySleepStatus; its time zone is whatever
     * formatUtcString last set, or the default until then.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    public static final SimpleDateFormat dayDateFormat = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * Sample i is stamped utc + i * deltaUtc, so utc 1000 and delta 300 give 1000, 1300, 1600;
     * each element of getSleeps is cast to Integer.
     */
    public static List<SleepStatus> toSleepStatus(PedometerSleepData pedometerSleepData) {
        long utc = pedometerSleepData.getUtc();
        int deltaUtc = pedometerSleepData.getDeltaUtc();
        List<SleepStatus> sleepStatusList = new ArrayList<>();
        int i = 0;
        for (Object sleepValue : pedometerSleepData.getSleeps()) {
            sleepStatusList.add(new SleepStatus((Integer) sleepValue, utc + i * deltaUtc));
            i++;
        }

        return sleepStatusList;
    }

    /**
     * Walks (endUtc - startUtc) / deltaUtc slots from startUtc and returns a 0xff sample for each
     * slot with no exact utc match; start 0, end 900 and delta 300 check 0, 300 and 600 but not
     * 900. Returns null for a null or empty list.
     */
    public static List<SleepStatus> countIncompleteSleepStatus(long startUtc, long endUtc, List<SleepStatus> sleepStatusList, int deltaUtc) {
        if (sleepStatusList == null || sleepStatusList.size() == 0) {
            return null;
        }

        int count = (int)((endUtc-startUtc)/deltaUtc);

        List<SleepStatus> incompleteSleepStatus = new ArrayList<>();

        for (int i = 0; i < count; i++) {

            long currentUtc = startUtc + i * deltaUtc;
            if (!isValid(currentUtc, sleepStatusList)) {
                formatUtcString(TimeZone.getDefault(), currentUtc);
                // 创建一条无效的数据
                SleepStatus sleepStatus = new SleepStatus(0xff, currentUtc);
                incompleteSleepStatus.add(sleepStatus);
            }
        }

        return incompleteSleepStatus;
    }

    /**
     * Linear scan for an exact utc match, so a sample off the slot grid never fills a slot.
     */
    public static boolean isValid(long currentUtc, List<SleepStatus> validSleepStatusList) {
        boolean matched = false;

        for (SleepStatus validSleepStatus : validSleepStatusList) {
            if (validSleepStatus.getUtc() == currentUtc) {
                matched = true;
                break;
            }
        }

        return matched;
    }

    /**
     * Returns the given list itself when there are no gaps or when it is empty, in which case no
     * placeholders are added; otherwise returns a new list of real and placeholder samples sorted
     * by SleepStatus's own ordering.
     */
    public static List<SleepStatus> getCompleteSleepStatus(long startUtc, long endUtc, List<SleepStatus> validSleepStatusList, int deltaUtc) {
        List<SleepStatus> incompleteSleepStatusList = countIncompleteSleepStatus(startUtc, endUtc, validSleepStatusList, deltaUtc);
        if (incompleteSleepStatusList != null && incompleteSleepStatusList.size() > 0) {
            // 说明存在无效的数据
            List<SleepStatus> completeSleepStatusList = new ArrayList<>();
            completeSleepStatusList.addAll(incompleteSleepStatusList);
            completeSleepStatusList.addAll(validSleepStatusList);

            Collections.sort(completeSleepStatusList);

            return completeSleepStatusList;
        }

        return validSleepStatusList;

    }

    /**
     * Two uppercase hex digits per value, e.g. 3 gives "03" and a placeholder gives "FF".
     */
    public static String formatSleepStatus(List<SleepStatus> sleepStatusList) {
        StringBuffer sleepStatusBuffer = new StringBuffer();
        for (SleepStatus sleepStatus : sleepStatusList) {
            sleepStatusBuffer.append(String.format("%02X", sleepStatus.getValue()));
        }
        return sleepStatusBuffer.toString().trim();
    }

    public static List<SleepStatus> toSleepStatusWithData(Integer[] data, long utc, int deltaUtc){
        List<SleepStatus> sleepStatusList = new ArrayList<>();
        int i = 0;
        for (Integer sleepValue : data) {
            sleepStatusList.add(new SleepStatus(sleepValue, utc + i * deltaUtc));
            i++;
        }

        return sleepStatusList;
    }

    /**
     * Compares year, month and day in the default Calendar time zone.
     */
    private static boolean isSameDay(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2
                .get(Calendar.YEAR);
        boolean isSameMonth = isSameYear
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        return isSameMonth
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2
                .get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Sorts the caller's list in place, then records the date of the first sample of each new
     * calendar day, comparing each sample only with the last recorded date. Returns null for a
     * null or empty list.
     */
    public static List<Date> countSameDay(List<SleepStatus> sleepStatusList) {
        if (sleepStatusList == null || sleepStatusList.size() == 0) {
            return null;
        }

        Collections.sort(sleepStatusList);

        Date firstSleepDate = sleepStatusList.get(0).getDate();

        Date currentDate = firstSleepDate;

        List<Date> sameDays = new ArrayList<>();
        sameDays.add(firstSleepDate);

        for (SleepStatus sleepStatus : sleepStatusList) {
            formatUtcString(TimeZone.getDefault(), sleepStatus.getUtc());

            Date sleepDate = sleepStatus.getDate();
            if (!isSameDay(currentDate, sleepDate)) {
                sameDays.add(sleepDate);
                currentDate = sleepDate;
            }
        }

        return sameDays;
    }

    public static String formatUtcString(TimeZone timeZone, long utc) {
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(new Date(utc * 1000));
    }

    /**
     * Parses with dateFormat and returns seconds; a parse failure prints the stack trace and
     * returns 0.
     */
    public static long toUtc(String sleepDate) {
        try {
            return dateFormat.parse(sleepDate).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static String toHexString(Integer[] sleepStatusArray) {
        StringBuffer sleepStatusBuffer = new StringBuffer();
        for (Integer sleepStatus : sleepStatusArray) {
            sleepStatusBuffer.append(String.format("%02X", sleepStatus));
        }
        return sleepStatusBuffer.toString().trim();
    }

    /**
     * Both bounds are inclusive.
     */
    public static List<SleepStatus> filterSleepStatusWithTime(long start, long end, List<SleepStatus> sleepStatusList) {
        List<SleepStatus> newSleepStatusList = new ArrayList<>();
        for (SleepStatus sleepStatus : sleepStatusList) {
            if (sleepStatus.getUtc() >= start && sleepStatus.getUtc() <= end) {
                newSleepStatusList.add(sleepStatus);
            }
        }

        return newSleepStatusList;
    }

    public static List<DaySleepStatus> toDaySleepStatus(List<SleepStatus> sleepStatusList) {
        List<DaySleepStatus> daySleepStatusList = new ArrayList<>();
        List<Date> days = SleepDataUtils.countSameDay(sleepStatusList);

        for (int i = 0; i < days.size(); i++){
            Date date = days.get(i);
            // Each day's window ends at 13:59:59 on that day; only the last day ends at the latest
            // sample's time instead.
            String sleepDateText = dayDateFormat.format(date) + " " + "13:59:59";
            if (i == days.size() - 1) {
                // 最后一天
                Date latestDate = sleepStatusList.get(sleepStatusList.size() - 1).getDate();
                sleepDateText = dateFormat.format(latestDate);
            }

            long endUtc = SleepDataUtils.toUtc(sleepDateText);
            // Windows are 18 hours long, so a day ending at 13:59:59 starts at 19:59:59 the day
            // before, and with 300-second slots 64800 / 300 = 216 slots are checked.
            long startUtc = endUtc - 64800; // 64800 = 18个小时 * 60 * 60

            List<SleepStatus> sleepStatuses = SleepDataUtils.filterSleepStatusWithTime(startUtc, endUtc, sleepStatusList);
            sleepStatuses = SleepDataUtils.getCompleteSleepStatus(startUtc, endUtc, sleepStatuses, 300);

            DaySleepStatus daySleepStatus = new DaySleepStatus(sleepStatuses, date);
            String s = SleepDataUtils.formatSleepStatus(sleepStatuses);
            daySleepStatus.setHexSleepData(s);
            daySleepStatus.setStartUtc(startUtc);
            daySleepStatus.setEndUtc(endUtc);

            daySleepStatusList.add(daySleepStatus);
        }

        return daySleepStatusList;

    }

    public static List<SleepStatus> getSleepStatusWithDay(Date date, List<SleepStatus> allSleepStatus) {
        return null;
    }

}
