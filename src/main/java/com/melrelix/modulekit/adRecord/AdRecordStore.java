package com.melrelix.modulekit.adRecord;

import android.util.SparseArray;

/**
 * The parsed advertising records of a scanned module, keyed by record type.
 */
public class AdRecordStore {

    private final SparseArray<AdRecord> records;

    /**
     * The array is held as given; SparseArray keeps at most one record per type key.
     */
    public AdRecordStore(SparseArray<AdRecord> records) {
        this.records = records;
    }
}
