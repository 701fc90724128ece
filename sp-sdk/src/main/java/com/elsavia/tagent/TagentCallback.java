package com.elsavia.tagent;

/** Told when saving, reading or uploading the event files fails. */
public interface TagentCallback {
    void onError(String msg);
}
