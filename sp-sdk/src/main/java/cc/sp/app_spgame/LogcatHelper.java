/*
 * A single process-wide instance holds the files folder taken from the first Context passed to
 * getInstance, and later contexts are ignored. start may be called again and again: while the
 * earlier capture thread is alive it returns at once, and once that thread has ended it starts a
 * fresh one. That thread runs the logcat command and appends each line it reads to the day's file.
 */
package cc.sp.app_spgame;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Copies the app's log lines ("logcat -v time"; an app only reads its own) into
 * files/logcat-yyyyMMdd.log of the app, on a background thread.
 */
public class LogcatHelper {
    private static LogcatHelper sInstance;
    private final File mDir;
    private Thread mThread;

    private LogcatHelper(Context context) {
        mDir = context.getFilesDir();
    }

    public static synchronized LogcatHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LogcatHelper(context);
        }
        return sInstance;
    }

    public synchronized void start() {
        if (mThread != null && mThread.isAlive()) {
            return;
        }
        // The date is fixed when start runs, so a thread that keeps running past midnight goes on
        // appending to the file named for the day it started.
        final File file = new File(mDir, "logcat-" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".log");
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time"});
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    // Opened in append mode, so a restart on the same day adds to the earlier
                    // capture instead of replacing it.
                    FileWriter writer = new FileWriter(file, true);
                    String line;
                    while ((line = reader.readLine()) != null) {
                        writer.write(line + "\n");
                        // Flushing after every line keeps the file current even if the process
                        // dies mid-capture.
                        writer.flush();
                    }
                    writer.close();
                } catch (IOException e) {
                    Log.e("LogcatHelper", "log capture stopped", e);
                }
            }
        }, "LogcatHelper");
        mThread.start();
    }
}
