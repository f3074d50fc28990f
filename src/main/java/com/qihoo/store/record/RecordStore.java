package com.qihoo.store.record;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.utils.AppContext;

/**
 * The updates the user chose to skip, kept in prefs by key (the hash of {@code AppUpdateInfo.getKey()}).
 */
public class RecordStore {
    private static RecordStore instance = new RecordStore();

    public static RecordStore getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("update_skip_records", Context.MODE_PRIVATE);
    }

    public LocalRecord findRecord(String key) {
        return prefs().contains(key) ? new LocalRecord() : null;
    }

    public void addRecord(String key) {
        prefs().edit().putBoolean(key, true).apply();
    }

    public void clear() {
        prefs().edit().clear().apply();
    }
}
