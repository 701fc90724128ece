/*
 * Keeps each debug counter as a small text file in a tagent_monitor folder, one number per file,
 * read and then rewritten whole on each update. init must run first; until then reads return 0 and
 * writes are silently skipped. A missing, empty or non-numeric file also reads as 0, so that
 * counter starts again from zero instead of failing.
 */
package com.elsavia.tagent.monitor;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/** Debug counters of recorded, saved and fetched events, each kept in a file of its own. */
public class Monitor {
    public static final String EVENT_LOG = "on_event.log";
    public static final String SAVE_LOG = "save_file.log";
    public static final String FETCH_LOG = "get_file.log";
    private static File dir;

    public static void init(Context context) {
        dir = new File(context.getFilesDir(), "tagent_monitor");
        dir.mkdirs();
    }

    public static int getEventCount() {
        return readCount(EVENT_LOG);
    }

    public static int getSaveCount() {
        return readCount(SAVE_LOG);
    }

    public static int getFetchCount() {
        return readCount(FETCH_LOG);
    }

    public static void appendLog(String name, String line) {
        // Appends a whole line; readCount looks only at a file's first line.
        write(name, line + "\n", true);
    }

    public static void writeCount(String name, int count) {
        // Overwrites rather than appends, so the file holds only the latest number.
        write(name, String.valueOf(count), false);
    }

    private static int readCount(String name) {
        if (dir == null) {
            return 0;
        }
        try (BufferedReader r = new BufferedReader(new FileReader(new File(dir, name)))) {
            // readLine returns null on an empty file, and the resulting exception falls to the
            // catch, which gives 0.
            return Integer.parseInt(r.readLine().trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static void write(String name, String text, boolean append) {
        if (dir == null) {
            return;
        }
        try (FileWriter w = new FileWriter(new File(dir, name), append)) {
            w.write(text);
        } catch (IOException e) {
            Log.e("Monitor", "write " + name + " failed", e);
        }
    }
}
