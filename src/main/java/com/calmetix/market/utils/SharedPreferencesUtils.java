/*
 * Reads and writes one private preferences file named "market". The account and the default
 * location are each kept as a group of keys plus a boolean flag. Their read methods check the flag
 * first and return null when it is unset, so the group's fields are never read without it.
 * setParam and getParam store single values in the same file and pick the typed accessor from the
 * runtime type of the value or the default. clearData empties the whole file, so the login flag,
 * the location and any single values go together.
 */
package com.calmetix.market.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calmetix.market.entitiy.Account;
import com.calmetix.market.entitiy.Location;

/**
 * The app's stored settings: the logged-in account, the default product location and single values.
 */
public class SharedPreferencesUtils {
    /**
     * Every method opens this file with MODE_PRIVATE through getSp.
     */
    private static final String FILE_NAME = "market";

    /**
     * Flag key: true from writeAccount until clearData.
     */
    private static final String KEY_LOGINED = "logined";
    private static final String KEY_ID = "id";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_HEADPIC = "headpic";
    /**
     * Flag key for the location group, kept apart from the coordinate keys.
     */
    private static final String KEY_LOCATION = "location";
    /**
     * Coordinates are stored as text from String.valueOf(double) and parsed back with
     * Double.parseDouble.
     */
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_ADDRESS = "address";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isLogined(Context context) {
        return getSp(context).getBoolean(KEY_LOGINED, false);
    }

    /**
     * Save the account and mark the user as logged in.
     */
    public static void writeAccount(Context context, Account account) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following readAccount already sees the new account.
        getSp(context).edit()
                .putBoolean(KEY_LOGINED, true)
                .putString(KEY_ID, account.id)
                .putString(KEY_PHONE, account.phone)
                .putString(KEY_PASSWORD, account.password)
                .putString(KEY_NICKNAME, account.nickname)
                .putString(KEY_HEADPIC, account.headpic)
                .apply();
    }

    /**
     * @return the saved account, or null when nobody is logged in
     */
    public static Account readAccount(Context context) {
        SharedPreferences sp = getSp(context);
        // Without the flag this returns null rather than an account made of empty strings.
        if (!sp.getBoolean(KEY_LOGINED, false)) {
            return null;
        }
        // Any key that is missing reads as an empty string.
        return new Account(sp.getString(KEY_ID, ""), sp.getString(KEY_PHONE, ""), sp.getString(KEY_NICKNAME, ""),
                sp.getString(KEY_PASSWORD, ""), sp.getString(KEY_HEADPIC, ""));
    }

    /**
     * Save the default location of published products.
     */
    public static void writeLocation(Context context, Location location) {
        getSp(context).edit()
                .putBoolean(KEY_LOCATION, true)
                .putString(KEY_LATITUDE, String.valueOf(location.latitude))
                .putString(KEY_LONGITUDE, String.valueOf(location.longitude))
                .putString(KEY_ADDRESS, location.address)
                .apply();
    }

    /**
     * @return the saved default location, or null if none was saved
     */
    public static Location readLocation(Context context) {
        SharedPreferences sp = getSp(context);
        if (!sp.getBoolean(KEY_LOCATION, false)) {
            return null;
        }
        Location location = new Location();
        // The round trip is exact: String.valueOf(31.23) gives "31.23", which parses back to the
        // same double. "0" is used only when the key is absent.
        location.latitude = Double.parseDouble(sp.getString(KEY_LATITUDE, "0"));
        location.longitude = Double.parseDouble(sp.getString(KEY_LONGITUDE, "0"));
        location.address = sp.getString(KEY_ADDRESS, "");
        return location;
    }

    /**
     * Remove everything (on logout).
     */
    public static void clearData(Context context) {
        // Removes every key in the file, including the location and values saved through setParam,
        // not just the account.
        getSp(context).edit().clear().apply();
    }

    /**
     * Save a single value of type String, Integer, Long, Float or Boolean.
     */
    public static void setParam(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        // The checks choose the typed put. Anything else, including Double and null, is stored as
        // its String.valueOf text, so null becomes "null" and a Double 1.5 becomes "1.5".
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * Read a single value; defaultValue's type says which type was saved.
     */
    public static Object getParam(Context context, String key, Object defaultValue) {
        SharedPreferences sp = getSp(context);
        // The default must have the same type as the saved value. SharedPreferences throws
        // ClassCastException when the stored type differs, for example an Integer saved with
        // setParam and read with a Long default.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        // Any other default, including null, falls through to getString, and the default is cast
        // to String.
        return sp.getString(key, (String) defaultValue);
    }
}
