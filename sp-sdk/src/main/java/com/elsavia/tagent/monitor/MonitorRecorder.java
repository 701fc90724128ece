/*
 * Adds batch sizes to Monitor's save and fetch counters: recordSave sums the map's tallies, and
 * recordUpload sums every ev_vl=N found in the uploaded text, so "ev_vl=2 ... ev_vl=3" adds 5.
 */
package com.elsavia.tagent.monitor;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MonitorRecorder {
    private static final Pattern COUNT = Pattern.compile("ev_vl=(\\d+)");

    public static void recordSave(Map<String, Integer> saved) {
        int n = 0;
        for (int v : saved.values()) {
            n += v;
        }
        Monitor.writeCount(Monitor.SAVE_LOG, Monitor.getSaveCount() + n);
    }

    public static void recordUpload(List<String> contents) {
        int n = 0;
        for (String c : contents) {
            Matcher m = COUNT.matcher(c);
            while (m.find()) {
                n += Integer.parseInt(m.group(1));
            }
        }
        Monitor.writeCount(Monitor.FETCH_LOG, Monitor.getFetchCount() + n);
    }
}
