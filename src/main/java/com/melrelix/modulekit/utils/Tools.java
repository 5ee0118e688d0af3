/*
 * Static helpers for advertising data and hex: decodeAdvData pulls the manufacturer-specific
 * record out of a raw scan record into JSON, and hexStringToByte turns hex text into bytes.
 */
package com.melrelix.modulekit.utils;

import com.melrelix.modulekit.adRecord.AdRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class Tools {

    /**
     * The advertising payload as JSON; "manufacturerData" holds the hex of the 0xFF record.
     */
    public static JSONObject decodeAdvData(byte[] advData) {
        JSONObject json = new JSONObject();
        // Without a 0xFF record the returned JSON stays empty.
        AdRecord record = AdRecordParser.parseAdRecords(advData).get(0xFF);
        if (record != null) {
            StringBuilder hex = new StringBuilder();
            for (byte b : record.getData()) {
                hex.append(String.format("%02X", b));
            }
            try {
                json.put("manufacturerData", hex.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return json;
    }

    public static byte[] hexStringToByte(String hex) {
        // Two hex digits make each byte and a trailing odd digit is ignored, so "A1F" gives one
        // byte, 0xA1.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
