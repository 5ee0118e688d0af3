package com.melrelix.modulekit.utils;

import android.util.SparseArray;

import com.melrelix.modulekit.adRecord.AdRecord;

import java.util.Arrays;

/**
 * Splits a raw advertising payload into length-type-data records keyed by type.
 */
public class AdRecordParser {

    public static SparseArray<AdRecord> parseAdRecords(byte[] scanRecord) {
        int index = 0;
        SparseArray<AdRecord> records = new SparseArray<AdRecord>();
        // Each record is one length byte, one type byte, then length minus one data bytes.
        while (index < scanRecord.length) {
            int length = scanRecord[index++];
            //Zero value indicates that we are done with the record now
            if (length == 0) {
                break;
            }
            // A negative length means the byte was 128 or more as a signed byte; parsing stops
            // rather than reading it as unsigned.
            if (length < 0 || index >= scanRecord.length) {
                break;
            }
            int type = scanRecord[index] & 0xFF;
            //if the type is zero, then we are past the significant section of the data,
            // and we are thus done
            if (type == 0) {
                break;
            }
            // copyOfRange pads with zeros if the declared length runs past the array end, so a
            // truncated last record still yields data.
            byte[] data = Arrays
                    .copyOfRange(scanRecord, index + 1, index + length);

            // A later record with the same type replaces the earlier one.
            records.put(type, new AdRecord(length, type, data));
            //advance
            index += length;
        }
        return records;
    }

    /**
     * Null record gives an empty string; otherwise the data bytes are decoded with the platform
     * default charset.
     */
    public static String getRecordString(AdRecord record){
        if (record == null){
            return  "";
        }else {
            return new String(record.getData());
        }
    }

}
