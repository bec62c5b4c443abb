package com.raltador.pdialer.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class DeviceManager {

    // Sharedpref file name
    private static final String PREF_NAME = "PDialerDevice";

    // All Shared Preferences Keys
    public static final String KEY_APP_VERSION = "appvers";
    public static final String KEY_DROID_VERSION = "droidvers";
    public static final String KEY_DEVICE_ID = "deviceid";
    public static final String KEY_DEVICE_MAKE = "devicemake";
    public static final String KEY_DEVICE_MODEL = "devicemodel";

    // Shared Preferences
    SharedPreferences mPref;

    // Editor for Shared mSharedPreferences
    SharedPreferences.Editor mEditor;

    // Context
    Context mContext;

    // Shared mPref mode
    private static final int PRIVATE_MODE = 0;


    @SuppressLint("CommitPrefEdits")
    public DeviceManager(Context context) {

        // Assigned
        this.mContext = context;

        // Instantiate
        mPref = mContext.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is created here and shared by every method, so pending puts and clears go out
        // together on the next commit. Hence the suppressed lint warning about an uncommitted
        // editor.
        mEditor = mPref.edit();

    }

    /**
     * create Device Information
     *
     * @param appVersion  Application Version Information
     * @param droidVersion Android Version
     * @param deviceId Device ID
     * @param deviceMake Device Make Information
     * @param deviceModel Device Model Information
     */
    public void createDeviceInformation(String appVersion, String droidVersion,
                                        String deviceId, String deviceMake, String deviceModel) {

        // Storing device information in mPref
        mEditor.putString(KEY_APP_VERSION, appVersion);
        mEditor.putString(KEY_DROID_VERSION, droidVersion);
        mEditor.putString(KEY_DEVICE_ID, deviceId);
        mEditor.putString(KEY_DEVICE_MAKE, deviceMake);
        // A null value removes that key rather than storing null, so a later read gives null.
        mEditor.putString(KEY_DEVICE_MODEL, deviceModel);

        // commit changes
        mEditor.commit();
    }

    /**
     * Get stored Device data
     *
     * @return HashMap value
     */
    public HashMap<String, String> getDeviceInformation(){
        // The map always holds all five keys; any key never stored maps to null.
        HashMap<String, String> device = new HashMap<String, String>();

        // Device Information
        device.put(KEY_APP_VERSION, mPref.getString(KEY_APP_VERSION, null));
        device.put(KEY_DROID_VERSION, mPref.getString(KEY_DROID_VERSION, null));
        device.put(KEY_DEVICE_ID, mPref.getString(KEY_DEVICE_ID, null));
        device.put(KEY_DEVICE_MAKE, mPref.getString(KEY_DEVICE_MAKE, null));
        device.put(KEY_DEVICE_MODEL, mPref.getString(KEY_DEVICE_MODEL, null));

        // return device information
        return device;
    }

    /*
    * Reset Device Information
    * */
    public void resetDeviceInfo() {
        // Clears every key in this preference file, then writes synchronously.
        mEditor.clear();
        mEditor.commit();
    }



 }
