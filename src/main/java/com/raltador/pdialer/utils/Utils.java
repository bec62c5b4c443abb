package com.raltador.pdialer.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class Utils {

    public static final boolean logErrors = true;
    public static final String serverConnectionError = "Unable to connect, please check your internet connection.";
    public static final String PDIAL_SERVER_URL = "http://engine.service.example:8773";

    /**
     * Format data to a simple date format; yyyy-MM-dd
     *
     * @param date Pass whatever date data you want
     * @return a formated date
     */
    public static String toSimpleDate(Date date){
        // A new formatter per call, since SimpleDateFormat is not thread-safe; it uses the device
        // time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(date);
    }

    /**
     * Format data to a simple date time format; yyyy-MM-dd HH:mm:ss
     *
     * @param date Pass whatever date and time data you want
     * @return a formated date
     */
    public static String toDateTime(Date date){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(date);
    }

    /**
     * Get time from date
     *
     * @param date pass date time
     * @return time
     */
    public static String toTime(Date date) {
        String timeMills = String.valueOf(date.getTime());
        return timeMills;
    }

    /**
     * This will get whatever date is today
     *
     * @return string of the current date
     */
    public static String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDate = sdf.format(new Date());
        return currentDate;
    }

    /**
     * This will get the time
     *
     * @return return currentTime
     */
    public static String getTimestamp() {

        // Seconds, not milliseconds: integer division drops the remainder, so 1999 ms gives "1".
        Long tsLong = System.currentTimeMillis()/1000;
        String currentTime = tsLong.toString();

        return currentTime;
    }

    /**
     * Method for getting the formated date
     *
     * @param dateToValidate validate your date string
     * @param dateFromat specify the format you want
     * @return the formated date
     */
    public static Date getFormatDate(String dateToValidate, String dateFromat) {

        if (dateToValidate == null) {
            return null;
        }

        SimpleDateFormat sdf = new SimpleDateFormat(dateFromat);
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over. Such input, null input and other parse failures return null.
        sdf.setLenient(false);

        Date date = null;

        try {

            //if not valid, it will throw ParseException
            date = sdf.parse(dateToValidate);

        } catch (ParseException e) {

        }

        return date;
    }

    /**
     * Method for getting the formated date
     *
     * @param dateToValidate validate your date string
     * @param dateFormat specify the format you want
     * @return the formated date
     */
    public static String getFormatDateToStr(String dateToValidate, String dateFormat) {
        String mResult = null;

        if (dateToValidate == null) {
            return mResult;
        }

        // An invalid pattern throws here, outside the try, and reaches the caller.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        sdf.setLenient(false);

        try {
            Date date = sdf.parse(dateToValidate);
            // Formatting with the same pattern re-renders the value, so padding follows the
            // pattern, not the input.
            mResult = sdf.format(date);
        } catch (Exception e) {   }
        return mResult;
    }


    /**
     * Method for getting the formated date
     *
     * @param dateToValidate the date to format
     * @param dateFromat specify the format you want
     * @return the formated date
     */
    public static String getFormatDateToStr(Date dateToValidate, String dateFromat) {

        String result = null;

        if (dateToValidate == null) {
            return null;
        }

        SimpleDateFormat sdf = new SimpleDateFormat(dateFromat);
        sdf.setLenient(false);

        try {

            result = sdf.format(dateToValidate);

        } catch (Exception e) {
        }

        return result;
    }


    /**
     * Convert a UTC ISO-8601 date string to local time; yyyy-MM-dd HH:mm:ss
     *
     * @param date UTC date string
     * @return the date in the default time zone
     */
    public static String getTimeZoneDate(String date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // Input is read as UTC and written in the device zone, so "...T10:00:00.000Z" gives
        // 12:00:00 at UTC+2. The pattern needs milliseconds and a literal Z; other or null input
        // gives "", which the lists show as no date.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date value = null;
        try {
            value = formatter.parse(date);
        } catch (Exception e) {e.printStackTrace(); return "";     }

        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormatter.setTimeZone(TimeZone.getDefault());
        String dt = dateFormatter.format(value);
        return dt;
    }


    /**
     * MD5 hash as a hex string
     *
     * @param key
     * @return
     */
    public static  String getEncrypted(String key) {

        String out = null;
        try {

            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Bytes use the platform default charset; a null key throws here and the method
            // returns null.
            byte[] messageDigest = digest.digest(key.getBytes());

            // Create Hex String
            final StringBuffer hexString = new StringBuffer();
            for (int i=0;i<messageDigest.length;i++)

                hexString.append(Integer.toHexString(0xFF & messageDigest[i] | 0x100).substring(1,3));


            return hexString.toString();

        }
        catch (Exception e){

        }
        return out;
    }

    /**
     * Format Msisdn to Number
     *
     * @param msisdn
     * @return
     */
    public static String formatMsisdn(String msisdn) {
        String mobileNumber = "";

        try {

            // A leading 0 is replaced by "27", so " 0821234567 " gives "27821234567"; other input
            // is only trimmed. Null or blank input makes substring throw, giving "".
            if (msisdn.trim().substring(0, 1).equalsIgnoreCase("0")) {
                mobileNumber = "27" + msisdn.trim().substring(1);
            } else {
                mobileNumber = msisdn.trim();
            }

        } catch (Exception e) {
            mobileNumber = "";
        }


        return mobileNumber;
    }

    /**
     * Convert null values to str
     *
     * @param object
     * @return
     */
    public static String convertNullToStr(Object object) {

        String str = "";

        try {
            if (object == null) {
                str = "";
            } else {

                str = String.valueOf(object);
            }
        } catch (Exception e) {
        }

        return str;
    }


    /**
     * Convert Float to Plain Text Value
     *
     * @param object
     * @return
     */
    public static String convertFloatToPlainStr(double object) {

        String str = "0.00";

        try {
            // valueOf goes through Double.toString, so 1.5 gives "1.5" and 1e-7 gives "0.0000001";
            // NaN and infinity throw, leaving "0.00".
            BigDecimal bigDecimal = BigDecimal.valueOf(object);
            str = bigDecimal.stripTrailingZeros().toPlainString();

        } catch (Exception e) {
        }

        return str;
    }

    public static String formatFloatToPlainStr(double object) {

        String format = "0.00";

        try {
            // Fixed English symbols make the output independent of device locale: 1234567.891
            // gives "1,234,567.89", 0.5 gives "0.50".
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');

            DecimalFormat percentageFormat = new DecimalFormat("###,###,##0.00",symbols);
            Log.d("FormatDecimal", percentageFormat.format(object));
            format = percentageFormat.format(object);

        } catch (Exception e) {
        }

        return format;
    }


    /**
     * Convert null values to int
     *
     * @param object
     * @return
     */
    public static int convertNullToInt(Object object) {

        int intValue = 0;
        if (object != null) {
            try {
                // Only an Integer instance converts; a Long, Double or String gives 0.
                intValue = (Integer) object;
            } catch (Exception e) {
            }
        }

        return intValue;
    }


    /**
     * Convert null values to float
     *
     * @param object
     * @return
     */
    public static float convertNullToFloat(Object object) {

        float value = 0;

        if (object != null) {
            try {
                value = (Float) object;
            } catch (Exception e) {
            }
        }

        return value;
    }




}
