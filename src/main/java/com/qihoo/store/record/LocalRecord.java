package com.qihoo.store.record;

/**
 * An update the user chose to skip (see {@link RecordStore}).
 */
public class LocalRecord {
}
