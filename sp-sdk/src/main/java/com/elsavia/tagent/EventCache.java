/*
 * Tallies how often each distinct combination of event and fields was added, and getEvents hands
 * out the live map itself. getCount sums all tallies. When TagentDebug.enabled is set, each add
 * also bumps Monitor's event counter.
 */
package com.elsavia.tagent;

import com.elsavia.tagent.monitor.Monitor;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** Counts events by their fields; each key is a run of "name=value`" pairs. */
public class EventCache {
    final HashMap<String, Integer> events = new HashMap<>();

    public void add(String event, HashMap<String, String> map) {
        StringBuilder key = new StringBuilder("busi_type=").append(event).append('`');
        if (map != null) {
            // Sorting through a TreeMap makes the key independent of map order: event x with {b=2,
            // a=1} always gives busi_type=x`a=1`b=2`.
            for (Map.Entry<String, String> e : new TreeMap<>(map).entrySet()) {
                key.append(e.getKey()).append('=').append(e.getValue()).append('`');
            }
        }
        Integer n = events.get(key.toString());
        events.put(key.toString(), n == null ? 1 : n + 1);
        if (TagentDebug.enabled) {
            Monitor.writeCount(Monitor.EVENT_LOG, Monitor.getEventCount() + 1);
        }
    }

    public HashMap<String, Integer> getEvents() {
        return events;
    }

    public int getCount() {
        int n = 0;
        for (int v : events.values()) {
            n += v;
        }
        return n;
    }
}
