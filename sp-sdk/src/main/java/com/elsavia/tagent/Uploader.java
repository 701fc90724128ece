/*
 * Each call to upload sends one JSON POST and blocks the calling thread until the reply arrives,
 * so it must not run on the main thread. The URL is the configured host, or HOST when there is
 * none, followed by PATH. setModel, setListener and the listener field must be set first, because
 * upload calls all three. A 2xx reply deletes the files the model last read and reports the body
 * length. A failed status or an IOException is reported through the TagentCallback and leaves the
 * files for a later try. In every case completeListener runs last.
 */
package com.elsavia.tagent;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Posts the stored events with the common fields; the files go only once the server took them. */
public class Uploader {
    private static final String HOST = "http://127.0.0.1:18880";
    private static final String PATH = "/tagent/upload";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** told when an upload attempt is over */
    public interface Listener {
        void onCompleted();
    }

    /** told the byte size of each accepted upload */
    public interface ResultListener {
        void reportUploadSize(int size);
    }

    private final TagentCallback callback;
    private Listener completeListener;
    private TagentModel model;
    ResultListener listener;
    TagentConfig.UploadConfig uploadConfig;
    Context context;
    boolean uploading;

    public Uploader(TagentCallback callback) {
        this.callback = callback;
    }

    public void setListener(Listener listener) {
        completeListener = listener;
    }

    public void setModel(TagentModel model) {
        this.model = model;
    }

    /** The common fields plus "events": one entry per stored event line. */
    public String buildContent(List<String> contents) throws JSONException {
        JSONArray events = new JSONArray();
        for (String content : contents) {
            // One stored batch can hold several events separated by newlines, and blank lines are
            // dropped: "a\n\nb" gives two entries.
            for (String line : content.split("\n")) {
                if (!line.isEmpty()) {
                    events.put(line);
                }
            }
        }
        return RequestParams.toJson().put("events", events).toString();
    }

    public void upload(String content) {
        // A configured host replaces only the part before PATH; PATH is always appended.
        String host = uploadConfig == null || uploadConfig.host == null ? HOST : uploadConfig.host;
        Request request = new Request.Builder().url(host + PATH).post(RequestBody.create(JSON, content)).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (response.isSuccessful()) {
                // Files are deleted only after the server has accepted the body, so a failed
                // attempt leaves everything in place to be sent again.
                model.deleteRead();
                listener.reportUploadSize(content.length());
            } else {
                callback.onError("upload failed: HTTP " + response.code());
            }
        } catch (IOException e) {
            callback.onError("upload failed: " + e);
        }
        completeListener.onCompleted();
    }
}
