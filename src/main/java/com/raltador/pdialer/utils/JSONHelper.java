/*
 * Reads typed values from an org.json JSONObject and never throws: a missing key, an unreadable
 * value or a null object gives a default of "" for strings, 0 for numbers or false for booleans,
 * so callers cannot tell an absent field from a real zero or empty value.
 */
package com.raltador.pdialer.utils;

import android.content.Context;

import org.json.JSONObject;

public class JSONHelper {

    private Context mContext;

    public String getJSONValue(JSONObject json, String key) {
        String swReturn = "";
        try {
            swReturn = json.getString(key);
        } catch (Exception e) {

        }
        return swReturn;
    }

    public String getJSONString(JSONObject json, String key) {
        String swReturn = "";
        try {
            swReturn = json.getString(key);
        } catch (Exception e) {

        }
        return swReturn;
    }

    public int getJSONInteger(JSONObject json, String key) {
        int swReturn = 0;
        try {
            swReturn = json.getInt(key);
        } catch (Exception e) {

        }
        return swReturn;
    }

    public long getJSONLong(JSONObject json, String key) {
        long swReturn = 0;
        try {
            swReturn = json.getLong(key);
        } catch (Exception e) {

        }
        return swReturn;
    }

    public double getJSONFloat(JSONObject json, String key) {
        double swReturn = 0;
        try {
            // Parses the string form, so 2.5 and "2.5" both give 2.5, while "abc" gives 0.
            swReturn = Double.parseDouble(json.getString(key));
        } catch (Exception e) {

        }
        return swReturn;
    }

    public boolean getJSONBoolean(JSONObject json, String key) {
        try {
            // Only a value read as exactly 1 counts as true; 0, 2 or a value getInt cannot read
            // gives false.
            int value = json.getInt(key);
            if (value == 1) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }
}
