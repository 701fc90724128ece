/*
 * Collects analytics events in memory, writes them encrypted to files, and later uploads the
 * stored files, with the cache, file and upload work posted to one background HandlerThread. The
 * constructor wires the cache, the TagentModel file store and the Uploader together and registers
 * this object as their callback. applyConfig must then run once, because recordEvent and
 * performAction drop calls silently until it has. Callers record events, request action 1 to flush
 * the cache to a file, and request action 2 to upload the stored files; after an upload,
 * reportUploadSize feeds a monitor event back into the same cache.
 */
package com.elsavia.tagent;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.elsavia.tagent.monitor.Monitor;
import com.elsavia.tagent.monitor.MonitorRecorder;
import com.elsavia.tool.LogUtil;
import com.elsavia.tool.Prefs;

import java.util.HashMap;
import java.util.List;

public class TagentManager implements TagentApi, TagentModel.Callback, Uploader.ResultListener, Uploader.Listener {
    /**
     * Preference key for a flag that is true until the first upload attempt; because it is saved,
     * the first-upload check below happens at most once while the preference is kept.
     */
    private static final String PREF_CHECK_PENDING = "cf79c465b621";
    /**
     * Handler on the worker thread's looper; cache and file work is posted through it so it runs
     * in order on that one thread.
     */
    Handler handler;
    EventCache cache;
    int uploadLimit;
    long uploadInterval;
    private boolean initialized = false;
    /**
     * posts a flush of the cached events
     */
    Runnable flushRunnable = new Runnable() {
        @Override
        public final void run() {
            // performAction itself posts to the handler, so running this only queues the flush
            // behind work already posted.
            performAction(1);
        }
    };
    /**
     * file storage
     */
    private TagentModel fileStore;
    /**
     * upload service
     */
    private Uploader uploader;
    /**
     * worker thread
     */
    private HandlerThread workerThread;

    private Context appContext;

    /**
     * Starts the worker thread before asking for its looper, since a HandlerThread has no looper
     * until started. The file store and uploader both get this manager as callback, and the
     * pending flag is read from preferences, defaulting to true on first run.
     */
    public TagentManager(Context context, TagentCallback callback) {
        appContext = context;
        workerThread = new HandlerThread("TagentManager",
                Process.THREAD_PRIORITY_DEFAULT);
        workerThread.start();
        handler = new Handler(workerThread.getLooper());

        cache = new EventCache();
        fileStore = new TagentModel(context, callback);
        uploader = new Uploader(callback);
        uploader.setListener(this);
        uploader.setModel(fileStore);
        fileStore.callback = this;
        uploader.listener = this;
        checkPending = Prefs.get(context).getBoolean(PREF_CHECK_PENDING, true);
    }

    @Override
    public final void applyConfig(Context context, TagentConfig config) {
        // The config is applied only once; later calls are ignored, even with a different config,
        // because initialized stays true.
        if (handler != null && !initialized) {
            if (TagentDebug.enabled) {
                Log.d("TagentManager", config.toString());
            }

            fileStore.storeConfig = config.modelConfig;
            uploader.uploadConfig = config.uploadConfig;
            uploader.context = context;
            RequestParams.init(context);
            RequestParams.setAppVersion(config.appVersion);
            RequestParams.setChannel(config.channel);
            RequestParams.setUserId(config.userId);
            RequestParams.setDeviceId(config.deviceId);
            RequestParams.setAppKey(config.appKey);
            uploadLimit = config.uploadLimit;
            uploadInterval = config.uploadInterval;
            if (TagentDebug.enabled) {
                Monitor.init(context);
            }
            initialized = true;
        }
    }

    /**
     * Volatile because it is set on the constructing thread and later read and cleared on the
     * worker thread.
     */
    private volatile boolean checkPending = true;

    @Override
    public final void recordEvent(final String event, final HashMap<String, String> map) {
        if (handler == null || !initialized) {
            return;
        }

        // The add runs on the worker thread, the same thread that clears the cache after a flush,
        // so adds and clears never overlap.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                cache.add(event, map);
            }
        });
    }

    /**
     * Queues action 1 (flush the cache to a file) or action 2 (upload the stored files); any other
     * value is posted but does nothing.
     */
    public final void performAction(final int action) {
        if (handler == null || !initialized) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public final void run() {
                boolean check;
                switch (action) {
                    case 1: {
                        // action flush
                        if (TagentDebug.enabled) Log.d("TagentManager", "action flush");
                        // The class lock serialises this with any other code that locks
                        // TagentManager.class, across all instances.
                        synchronized (TagentManager.class) {
                            TagentModel store = fileStore;
                            boolean saveSuccess = false;
                            HashMap<String,Integer> readyMap = cache.getEvents();

                            if (readyMap.isEmpty()) {
                                LogUtil.log("TagentModel", "begin save to file but cache empty, quit");
                            } else {
                                String saveTime = TagentUtils.currentTime();
                                StringBuilder stringBuilder = new StringBuilder();

                                // Each event key becomes one backtick-delimited line sharing one
                                // timestamp; for key "login" with count 3 the line is
                                // "loginev_vl=3`stm=" followed by the save time, a backtick and a
                                // newline.
                                for (String busi_type : readyMap.keySet()) {
                                    stringBuilder.append(busi_type);
                                    stringBuilder.append("ev_vl=");
                                    stringBuilder.append(readyMap.get(busi_type));
                                    stringBuilder.append("`stm=");
                                    stringBuilder.append(saveTime);
                                    stringBuilder.append("`\n");
                                }
                                if (TagentDebug.enabled) {
                                    Log.d("TagentModel", "save to file " + stringBuilder.toString());
                                }

                                // The whole batch is encrypted as one string and written as one
                                // file entry; an empty encryptor result skips the write and leaves
                                // saveSuccess false.
                                String fileContent = store.encryptor.encrypt(stringBuilder.toString());
                                LogUtil.log("TagentModel", "encrypted upload content: "+fileContent);
                                if (!TextUtils.isEmpty(fileContent)) {
                                    saveSuccess = store.saveToFile(fileContent.getBytes());
                                    LogUtil.log("TagentModel", "save file result : "+saveSuccess);
                                    if (saveSuccess && TagentDebug.enabled) {
                                        MonitorRecorder.recordSave(readyMap);
                                    }
                                }
                            }

                            // The cache is cleared only after a successful write, so on failure
                            // the same counts stay and go into the next flush.
                            if (saveSuccess) {
                                cache.events.clear();
                            } else {
                                cache.getEvents().isEmpty();
                                if (TagentDebug.enabled)
                                    Log.e("TagentManager", "save to file fail!!!");
                            }
                        }
                    }
                    break;
                    case 2: {
                        // action upload
                        if (TagentDebug.enabled) Log.d("TagentManager", "action upload");
                        synchronized (TagentManager.class) {
                            TagentUtils.prepare(uploader.context);
                            // The whole upload is skipped while the uploader flag is set; it is
                            // set just below and reset after the attempt.
                            if (uploader.uploading) {
                                if (TagentDebug.enabled) {
                                    Log.d("TagentManager",
                                            "limit by time or uploading now");
                                }
                            } else {
                                uploader.uploading = true;
                                check = false;
                                // The flag is cleared in memory and in preferences before the
                                // check, so the wait is not repeated even if later steps fail. On
                                // Android 10 (Q) and later an empty OAID leads to a 2-second sleep
                                // on the worker thread, while the class lock is held, before files
                                // are read.
                                if (checkPending) {
                                    checkPending = false;
                                    Prefs.get(appContext).edit().putBoolean(PREF_CHECK_PENDING, false).apply();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        String oaid = TagentUtils.getOaid(appContext);
                                        if (TextUtils.isEmpty(oaid)) {
                                            check = true;
                                        }
                                    }
                                }

                                if (check) {
                                    LogUtil.log("TagentManager", "upload checking...");
                                    try {
                                        Thread.sleep(2000L);
                                    } catch (Throwable ignored) {
                                    }
                                }

                                // All stored file contents are sent in one request built by
                                // buildContent, after RequestParams is refreshed.
                                List<String> contents = fileStore.readAll();
                                if (contents == null || contents.isEmpty()) {
                                    if (TagentDebug.enabled) {
                                        Log.d("TagentManager", "upload list from file is empty");
                                    }
                                } else {
                                    if (TagentDebug.enabled) {
                                        MonitorRecorder.recordUpload(contents);
                                    }

                                    Uploader uploader = TagentManager.this.uploader;
                                    // Any failure in refresh, build or upload is swallowed, so the
                                    // uploading flag below is still reset and later uploads can
                                    // run.
                                    try {
                                        RequestParams.refresh();
                                        uploader.upload(uploader.buildContent(contents));
                                    } catch (Throwable ignored) {
                                    }

                                }
                                uploader.uploading = false;
                            }
                            break;
                        }
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Called with an upload size; builds a monitor event, for example size 42 gives rst=1,
     * size=42, ev_ct=monitor, ev_ac=upSuc, and records it like any other event, so it reaches the
     * server only through a later flush and upload.
     */
    @Override
    public final void reportUploadSize(int size) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("rst", "1");
        hashMap.put("size", String.valueOf(size));
        if (TagentDebug.enabled) {
            int event_cnt = Monitor.getEventCount();
            int sv_cnt = Monitor.getSaveCount();
            int get_cnt = Monitor.getFetchCount();
            int cch_cnt = cache.getCount();
            Log.d("TagentManager",
                    "event count " + event_cnt + " save count " + sv_cnt + " get count " + get_cnt + "cache count " + cch_cnt);
            // In debug mode the counts are attached only when the save count is at least the fetch
            // count. Either way, EVENT_LOG is then written with the cache count, and SAVE_LOG and
            // FETCH_LOG with 0.
            if (sv_cnt >= get_cnt) {
                hashMap.put("ev_cnt", String.valueOf(event_cnt));
                hashMap.put("sv_cnt", String.valueOf(sv_cnt));
                hashMap.put("get_cnt", String.valueOf(get_cnt));
                hashMap.put("cch_cnt", String.valueOf(cch_cnt));
                Monitor.appendLog("upl_suc.log",
                        String.valueOf(event_cnt) + "," + sv_cnt + "," + get_cnt + "," + cch_cnt);
            }
            Monitor.writeCount(Monitor.EVENT_LOG, cch_cnt);
            Monitor.writeCount(Monitor.SAVE_LOG, 0);
            Monitor.writeCount(Monitor.FETCH_LOG, 0);
        }
        hashMap.put("ev_ct", "monitor");
        hashMap.put("ev_ac", "upSuc");
        recordEvent("monitor", hashMap);
    }

    @Override
    public final void onCompleted() {
    }
}
