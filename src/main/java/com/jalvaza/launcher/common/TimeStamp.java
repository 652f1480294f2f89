/*
 * Measures elapsed wall-clock time per string tag. startTimeStamp records the current time under
 * the tag, and a later endTimeStamp with the same tag logs the difference in milliseconds and then
 * forgets the tag.
 */
package com.jalvaza.launcher.common;

import com.jalvaza.utils.Logger;

import java.util.HashMap;

public class TimeStamp {

    private static HashMap<String, Long> sTimesMap = new HashMap<String, Long>();

    public static long startTimeStamp(final String tag) {
        final long startTime = System.currentTimeMillis();
        sTimesMap.remove(tag);
        sTimesMap.put(tag, startTime);
        return startTime;
    }

    public static long endTimeStamp(final String tag) {
        // Stays -1 and logs an error when the tag was never started or has already ended, for
        // example on a second endTimeStamp for the same tag.
        long endTime = -1;
        final Long startTimeObj = sTimesMap.get(tag);
        if (startTimeObj != null) {
            final long startTime = startTimeObj;
            endTime = System.currentTimeMillis();
            Logger.d("TimeCost=====" + tag, "" + (endTime - startTime) + "ms");
            sTimesMap.remove(tag);
        } else {
            Logger.d("TimeCost=====" + tag, "error ms");
        }
        return endTime;
    }
}
